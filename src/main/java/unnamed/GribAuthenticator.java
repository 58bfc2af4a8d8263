package unnamed;

import com.valtarel.paid.GreatCircle_GribRequestPost;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class GribAuthenticator extends Authenticator {
	final GreatCircleGribDownloadTask task;
	
	GribAuthenticator(GreatCircleGribDownloadTask task){
		super();
		this.task = task;
	}
    // Called when password authorization is needed
    protected PasswordAuthentication getPasswordAuthentication() {

        // Return the information (a data holder that is used by Authenticator)
        return new PasswordAuthentication(
        		GreatCircle_GribRequestPost.getGribRegion(this.task.request),
				GreatCircle_GribRequestPost.getGribDate(this.task.request).toCharArray()
        );

    }
}
