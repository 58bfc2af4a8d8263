/*
 * Sends a request mail in the background to a fixed address written into sendMail;
 * RoboGribEmailListener starts it. doInBackground runs sendMail on a worker thread, and
 * onPostExecute hands the code to showResult on the UI thread, which picks the matching
 * axcess_point toast string. Codes are 1 for sent, -1 when Mail.send returned false and -2 when
 * any step threw.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.Mail;
import com.valtarel.paid.R;

class RoboGribAxcessSendTask extends AsyncTask<Void, Void, Integer>
{
    final RoboGribEmailListener listener;
    final Mail mail;
    final String from;


    RoboGribAxcessSendTask(RoboGribEmailListener listener, final Mail mail, final String from)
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
            // from is the address the listener read from the axcess_point_email_address
            // preference.
            this.mail.setFrom(this.from);
            // The listener's body travels as both the subject and the mail body.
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
        // result is never null, because sendMail returns a boxed int; default covers -2 and any
        // other code and makes toast definitely assigned.
        switch (result)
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
