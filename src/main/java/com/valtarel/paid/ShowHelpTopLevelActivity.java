/*
 * Top-level help menu that picks its window title from the stored plan preferences, shows a
 * first-run message only once, and gives each of six buttons its own listener object built with
 * this activity. When a network is reported, showHelp opens the online help URL in Chrome or,
 * failing that, any browser. Offline, it copies help files out of the app assets to external
 * storage and opens them with a PDF viewer, falling back to a plain text file. It starts
 * activities from the application context, so its intents carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valtarel.util.NetworkUtil;

import java.io.File;

import unnamed.ShowHelpTopLevelClickListener;
import unnamed.ShowHelpTopLevelButtonListener;
import unnamed.ShowHelpTopLevelTapListener;
import unnamed.ShowHelpTopLevelOkListener;
import unnamed.TopLevelButtonListenerFive;
import unnamed.ShowHelpTopLevelCloseListener;

public class ShowHelpTopLevelActivity extends BaseActivity{
	private static final String TAG = ShowHelpTopLevelActivity.class.getSimpleName();
	/**
	 * Set to this instance in onCreate and null before that.
	 */
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_help_top_level);
		
		activity=this;
		
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = preferences.edit(); // get a new editor to edit these
											// preferences.

		String sailgrib_free_paid_text=preferences.getString("sailgrib_free_paid", "0");
		
		int  sailgrib_free_paid=Integer.parseInt(sailgrib_free_paid_text);
		boolean is_premium = preferences.getBoolean("isPremium", false);
		setTitle(getString(R.string.app_version_paid));

		// Same title rule as the other help screens: the pro title only when sailgrib_free_paid
		// parses to 0 and isPremium is true.
		if(sailgrib_free_paid==0 && is_premium==true){
			setTitle(getString(R.string.pro_app_version));
		}

		// The default true makes an absent key count as a first run.
		boolean firstrun = preferences.getBoolean("splash_first_run", true);
		
		// on the first run, set the first run flag to false;
		// otherwise hide the first run message

		if (firstrun) {
			editor.putBoolean("splash_first_run", false);
			// commit writes synchronously, so the false flag is stored before onCreate goes on to
			// bind the buttons.
			editor.commit();
		} else { // hide message
		
			final TextView first_run_text_view = (TextView) findViewById(R.id.first_run_message);
			first_run_text_view.setVisibility(View.GONE);
			
		}

		// All six binders look up their button by id in show_help_top_level, so they must run
		// after setContentView; each also registers its button for a context menu.
		bindFourthButton(); //ok button
		bindFirstButton(); //help button
		bindSecondButton(); //tutorial
		bindThirdButton(); //about
		bindFifthButton(); //latest features
		bindSixthButton(); //close
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}
	//help button
	private void bindFirstButton(){
		OnClickListener clickListener = new ShowHelpTopLevelClickListener(this);
				
		Button firstButton =  (Button) findViewById(R.id.buttonHelp);
		firstButton.setOnClickListener(clickListener);
		registerForContextMenu(firstButton);
	}
	
	//tutorial button
	private void bindSecondButton(){
		OnClickListener clickListener = new ShowHelpTopLevelButtonListener(this);

		Button firstButton =  (Button) findViewById(R.id.buttonTutorial);
		firstButton.setOnClickListener(clickListener);
		registerForContextMenu(firstButton);
	}
	
	//about button 
	private void bindThirdButton(){
		OnClickListener clickListener = new ShowHelpTopLevelTapListener(this);

		Button firstButton =  (Button) findViewById(R.id.buttonAbout);
		firstButton.setOnClickListener(clickListener);
		registerForContextMenu(firstButton);
	}
	
	//ok button
	private void bindFourthButton(){
		OnClickListener clickListener = new ShowHelpTopLevelOkListener(this);

		Button firstButton =  (Button) findViewById(R.id.ok_btn);
		firstButton.setOnClickListener(clickListener);
		registerForContextMenu(firstButton);
	}
	
	//latest features button
	private void bindFifthButton(){
		OnClickListener clickListener = new TopLevelButtonListenerFive(this);

		Button firstButton =  (Button) findViewById(R.id.buttonLatest);
		firstButton.setOnClickListener(clickListener);
		registerForContextMenu(firstButton);
	}
	
	//close button
	private void bindSixthButton(){
		OnClickListener clickListener = new ShowHelpTopLevelCloseListener(this);

		Button firstButton =  (Button) findViewById(R.id.buttonClose);
		firstButton.setOnClickListener(clickListener);
		registerForContextMenu(firstButton);
	}
	
	public void showHelp(){
		
		Context context=SailGribApp.getAppContext();
		// Online path: try Chrome first by pinning its package, and if no activity matches, clear
		// the package so any browser can take the URL.
		if(NetworkUtil.isOnline()){
			
			String url = context.getString(R.string.help_url);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Needed because the intent is started from the application context rather than from
			// an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setPackage("com.android.chrome");
			try {
			    context.startActivity(i);
			} catch (ActivityNotFoundException e) {
			    // Chrome is not installed
			    i.setPackage(null);
			    try {
					context.startActivity(i);
				} catch (Exception ex) {
					Log.e(TAG, " "+ex.getMessage());
				}
			}
			
			
			catch(Exception e) {
				Log.e(TAG, " "+e.getMessage());			
				
			}
			
			
			
		}else{
			// Offline path: the PDF user guide named by a string resource is copied from the help
			// assets, then opened only if a file exists at the built path; otherwise the method
			// ends with nothing shown.
			String dest_filename = context.getString(R.string.user_guide_00);
			String fileType="pdf";
			FileUtil.coyFileFromAsset("help", dest_filename, true, false);
			String pdfPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/sailgrib/help/"+dest_filename;
			File file = new File(pdfPath); 

			if(file.exists()){
				Uri path=Uri.fromFile(file);
				Intent objIntent = new Intent(Intent.ACTION_VIEW);
				objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				objIntent.setDataAndType(path,"application/"+fileType);
				// Lets the receiving viewer read the file through its file URI.
				objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					context.startActivity(objIntent);
				} catch (ActivityNotFoundException e) {
					dest_filename = context.getString(R.string.markdown_help);
					fileType="txt";
					FileUtil.coyFileFromAsset("help", dest_filename, true, false);
					pdfPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/sailgrib/help/"+dest_filename;
					file = new File(pdfPath); 

					if(file.exists()){
						path=Uri.fromFile(file);
						objIntent = new Intent(Intent.ACTION_VIEW);
						objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						objIntent.setDataAndType(path,"text/plain");
						objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						try {
							context.startActivity(objIntent);
						} catch (ActivityNotFoundException e1) {
							Log.e(TAG, " "+e1.getMessage());
						}

					}					
				}
			}
		}
	}
	
	public static void showHelpWebview() {
		
	}
	
}
