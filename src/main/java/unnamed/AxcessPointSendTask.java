/*
 * Sends one email in the background and reports the outcome as a toast. The listener that started
 * the task supplies recipient, subject and body through its fields, and the constructor supplies
 * the Mail and the sender address. doInBackground runs sendMail on a worker thread, and
 * onPostExecute passes its code to showResult on the UI thread. Codes are 1 for sent, -1 when
 * Mail.send returned false and -2 when any step threw.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.Mail;
import com.valtarel.paid.R;

class AxcessPointSendTask extends AsyncTask<Void, Void, Integer>
{
    final EmailSendListener listener;
    final Mail mail;
    final String from;


    AxcessPointSendTask(EmailSendListener listener, final Mail mail, final String from)
    {
        this.listener = listener;
        this.mail = mail;
        this.from = from;
    }

    /**
     * The params array is ignored; the listener calls execute with an empty array.
     */
    public Integer doInBackground(Void[] params) {
        return sendMail(new Void[0]);
    }


    protected void onPostExecute(Integer result)
    {
        showResult(result);
    }

    public Integer sendMail(Void[] params)
    {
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

    /**
     * The default case covers -2 and any other code, and it also makes sure toast is assigned
     * before show is called.
     */
    protected void showResult(Integer result) {
        Toast toast;
        int res = result;
        switch (res)
        {
            default:
                toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.error_send_email_from_axcess_point), Toast.LENGTH_LONG);
                break;
            case 1:
                toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.ok_send_email_from_axcess_point), Toast.LENGTH_LONG);
                break;
            case -1:
                toast = Toast.makeText(GribRequest.getContext(), GribRequest.getResources().getString(R.string.no_send_email_from_axcess_point), Toast.LENGTH_LONG);
                break;
        }
        toast.show();
    }
}
