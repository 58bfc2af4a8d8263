package com.valtarel.paid;

import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Subclasses Authenticator so the mail session can call getPasswordAuthentication for the stored
 * user and password.
 */
public class Mail extends Authenticator {

    /**
     * The username of the mail account
     */
    private String _user = "";

    /**
     * The password of the mail account
     */
    private String _pass = "";

    /**
     * The sender email id
     */
    private String _from = "";

    /**
     * The Email subject
     */
    private String _subject = "";

    /**
     * The Email body
     */
    private String _body = "";

    /**
     * The Sender host or mail server
     */
    private String _host;

    /**
     * SMTP Port (Simple Mail Transfer Protocol)
     */
    private String _port;

    /**
     * Socket Port
     */
    private String _sport;

    /**
     * Email Address
     */
    private String[] _to;

    /**
     * Enable debug for Mail?
     */
    private boolean _debuggable = false;

    /**
     * Enable authentication?
     */
    private boolean _auth = false;

    /**
     * The multipart object to store all attachments
     */
    private Multipart _multipart = new MimeMultipart();

    /**
     * Registers the JavaMail content handlers for the used MIME types.
     */
    public Mail() {
        // Registers handlers for these MIME types on the process-wide default command map, so the
        // activation framework can write text and multipart content. Each new Mail repeats the
        // registration.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    /**
     * Constructor to setup email settings for send out mail
     *
     * @param user
     * @param pass
     * @param host
     * @param port
     */
    public Mail(String user, String pass, String host, String port) {
        this();
        this._user = user;
        this._pass = pass;
        this._host = host;
        this._port = port;
        // The socket factory port is always the same as the SMTP port.
        this._sport = port;
    }

    /**
     * Method to send mail
     *
     * @return true if the mail was sent, false if a field (user, password, to, from, subject, body) is empty
     * @throws MessagingException Invalid Email Address or sending failed
     */
    public boolean send() throws MessagingException {
        Properties props = buildSessionProperties();

        // User, password, from, subject and body must be non-empty, and at least one recipient
        // must be set; otherwise nothing is sent and false is returned. A null value in any of
        // these string fields throws NullPointerException instead.
        if (!_user.equals("") && !_pass.equals("") && _to != null && _to.length > 0 && !_from.equals("") && !_subject.equals("") && !_body.equals("")) {
            Session session = Session.getInstance(props, this);

            MimeMessage msg = new MimeMessage(session);

            msg.setFrom(new InternetAddress(_from));

            InternetAddress[] addressTo = new InternetAddress[_to.length];
            for (int i = 0; i < _to.length; i++) {
                addressTo[i] = new InternetAddress(_to[i]);
            }
            msg.setRecipients(MimeMessage.RecipientType.TO, addressTo);

            msg.setSubject(_subject);
            msg.setSentDate(new Date());

            // setup message body
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(_body);
            // The body part goes after any attachments already added. Attachments added after send
            // are not part of the message that was sent.
            _multipart.addBodyPart(messageBodyPart);

            // Put parts in message
            msg.setContent(_multipart);

            // send email
            Transport.send(msg);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Add file as attachment to your email
     *
     * @param filename The filename (or full file path of the file you wanted to attach)
     * @throws MessagingException Failed to attach file
     */
    public void addAttachment(String filename) throws MessagingException {
        BodyPart messageBodyPart = new MimeBodyPart();
        FileDataSource source = new FileDataSource(filename);

        messageBodyPart.setDataHandler(new DataHandler(source));
        // The attachment name is the full string passed in, path included.
        messageBodyPart.setFileName(filename);

        _multipart.addBodyPart(messageBodyPart);
    }

    /**
     * This session authenticate the host email account and password
     *
     * @return Authentication session
     */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this._user, this._pass);
    }

    /**
     * Setup the mail server properties
     *
     * @return Properties
     */
    private Properties buildSessionProperties() {
        Properties props = new Properties();

        // Properties rejects null values. Host and port are set only by the four-argument
        // constructor, so a Mail made with the no-argument constructor fails here.
        props.put("mail.smtp.host", this._host);

        if (_debuggable)
            props.put("mail.debug", "true");

        if (_auth)
            props.put("mail.smtp.auth", "true");

        props.put("mail.smtp.port", this._port);
        props.put("mail.smtp.socketFactory.port", this._sport);


        props.put("mail.smtp.socketFactory.fallback", "false");

        return props;
    }

    public String getBody() {
        return _body;
    }

    public void setBody(String body) {
        this._body = body;
    }

    public void setTo(String[] to) {
        this._to = to;
    }

    public void setFrom(String from) {
        this._from = from;
    }

    public void setSubject(String subject) {
        this._subject = subject;
    }

}
