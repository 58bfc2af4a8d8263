package unnamed;

import com.valtarel.paid.GreatCircle_Update_User_Acount;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class AccountAuthenticator extends Authenticator {
	final AccountUpdateTask task;
	
	AccountAuthenticator(AccountUpdateTask task){
		super();
		this.task = task;
	}
    // Called when password authorization is needed
    protected PasswordAuthentication getPasswordAuthentication() {

        // Return the information (a data holder that is used by Authenticator)
        return new PasswordAuthentication(
        		GreatCircle_Update_User_Acount.getAuthUser(this.task.updater),
        		GreatCircle_Update_User_Acount.getAuthPassword(this.task.updater).toCharArray()
        );

    }
}
