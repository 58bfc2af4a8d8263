/*
 * Follows the same flow as the axcess_point version of this task, but its toasts use the xgate
 * strings. doInBackground sends the listener's body to a fixed recipient on a worker thread, and
 * onPostExecute shows the outcome on the UI thread. Codes are 1 for sent, -1 when Mail.send
 * returned false and -2 when a step threw.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.Mail;
import com.valtarel.paid.R;

class RoboGribXgateSendTask extends AsyncTask<Void, Void, Integer>
{
    final RoboGribEmailListener listener;
    final Mail mail;
    final String from;


    RoboGribXgateSendTask(RoboGribEmailListener listener, final Mail mail, final String from)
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
        int res = -2;
        try
        {
            String[] recipients = { "robogrib@globalmarinenet.com" };
            this.mail.setTo(recipients);
            // from holds the xgate_email_address preference value, which is used as the sender.
            this.mail.setFrom(this.from);
            // The body also serves as the subject; the listener's subject field is read only by
            // its chooser route.
            this.mail.setSubject(this.listener.body);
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
        // default catches -2 and any unexpected code and shows the error string for them.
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
