/*
 * Sends one email in the background from EmailSendListener's data and shows the outcome as a toast
 * with the xgate strings. doInBackground runs sendMail on a worker thread, and onPostExecute
 * passes the code to showResult on the UI thread. Recipient, subject and body come from the
 * listener's fields; the sender is the xgate_email_address value given at construction.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.Mail;
import com.valtarel.paid.R;

class XgateSendTask extends AsyncTask<Void, Void, Integer>
{
    final EmailSendListener listener;
    final Mail mail;
    final String from;


    XgateSendTask(EmailSendListener listener, final Mail mail, final String from)
    {
        this.listener = listener;
        this.mail = mail;
        this.from = from;
    }

    public Integer doInBackground(Void[] params) {
        return sendMail(new Void[0]);
    }


    protected void onPostExecute(Integer result)
    {
        showResult(result);
    }

    public Integer sendMail(Void[] params)
    {
        // The codes are 1 for sent, -1 when Mail.send returned false, and -2 when any step threw.
        int res = -2;
        try
        {
            String[] recipients = { this.listener.recipient };
            this.mail.setTo(recipients);
            this.mail.setFrom(this.from);
            this.mail.setSubject(this.listener.subject);
            this.mail.setBody(this.listener.body);
            if (this.mail.send())
                res = 1;
            else
                res = -1;
        } catch (Exception e) {
            // res stays -2 on failure
        }
        return res;
    }

    protected void showResult(Integer result) {
        Toast toast;
        // default covers -2 and any other code, so toast is always assigned before show is called.
        switch (result)
        {
            default:
                toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.error_send_email_from_xgate), Toast.LENGTH_LONG);
                break;
            case 1:
                toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.ok_send_email_from_xgate), Toast.LENGTH_LONG);
                break;
            case -1:
                toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.no_send_email_from_xgate), Toast.LENGTH_LONG);
                break;
        }
       toast.show();
    }
}
