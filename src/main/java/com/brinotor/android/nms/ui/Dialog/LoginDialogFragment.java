/*
 * Builds a login dialog whose email and password fields are checked on focus loss and again when a
 * button is pressed, before any call to BrinotorMobileServices. Replies arrive through listeners
 * set with static calls on BrinotorMobileServices: an authentication listener is set just before
 * each forgot-password or login request, and a products-refresh listener set in onCreateView
 * dismisses the dialog and, when a user is logged in, opens SubscriptionsDialogFragment.
 * onDestroyView clears the refresh listener, and enable locks the form while a login request is
 * pending.
 */
package com.brinotor.android.nms.ui.Dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotor.android.nms.NMSBrinotorProduct;
import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.BrinotorMobileServices$OnAuthenticationListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnRefreshProductsListListener;
import com.brinotor.android.nms.R;

import java.util.List;

/**
 * Login form that validates email and password locally before calling BrinotorMobileServices. On
 * success it opens the subscriptions dialog.
 */
public class LoginDialogFragment extends DialogFragment {
	final static String TAG = LoginDialogFragment.class.getSimpleName();
	/**
	 * These view fields are assigned in onCreateView; enable and every listener rely on them being
	 * set.
	 */
	EditText email;
	EditText password;
	TextView emailError;
	TextView passwordError;
	Button back_button;
	Button login_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_login, container, false);

		back_button = (Button) view.findViewById(R.id.sl_toolbar_backbutton);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogFragment.this.dismiss();
			}
		});

		email = (EditText)view.findViewById(R.id.LoginEmailEditText);
		emailError = (TextView)view.findViewById(R.id.LoginEmailEditTextError);

		// Spaces cannot be typed or pasted into the email field; see excludeSpaceFilter.
		email.setFilters(new InputFilter[] { excludeSpaceFilter });

		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field with an invalid address shows the error, choosing the empty or
                // the invalid message; gaining focus, or leaving with a valid address, hides it.
                if (!hasFocus && !isMail(email.getText().toString())) {
            		if (TextUtils.isEmpty(email.getText()))
            			emailError.setText(R.string.email_empty);
            		else
            			emailError.setText(R.string.sl_email_invalid_error);
            		emailError.setVisibility(View.VISIBLE);
                } else {
            		emailError.setVisibility(View.INVISIBLE);
                }
            }
        });

		email.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides the error until the next focus loss or button press re-validates.
				emailError.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		password = (EditText)view.findViewById(R.id.LoginPasswordEditText);
		passwordError = (TextView)view.findViewById(R.id.LoginPasswordEditTextError);

		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Only emptiness is checked here, so a password of spaces passes this check but is
                // rejected by the login button, which trims before testing.
                if (!hasFocus && !validatePassword(password.getText().toString())) {
            		passwordError.setText(R.string.password_empty);
            		passwordError.setVisibility(View.VISIBLE);
                } else {
            		passwordError.setVisibility(View.INVISIBLE);
                }
            }
        });

		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				passwordError.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// setSingleLine installs its own transformation method, so the password transformation
		// must be set after it or it would be replaced.
		password.setSingleLine();
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());

		Button forgot_password_button = (Button)view.findViewById(R.id.LoginForgotPasswordButton);
		forgot_password_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the email is needed to request a reset, so any password error is cleared.
				passwordError.setVisibility(View.INVISIBLE);

				if (!isMail(email.getText().toString())) {
					if ("".equals(email.getText().toString()))
						emailError.setText(R.string.email_empty);
					else emailError.setText(R.string.sl_email_invalid_error);
					emailError.setVisibility(View.VISIBLE);
				} else {
					final String emailStr = email.getText().toString().trim();
					emailError.setVisibility(View.INVISIBLE);

					Log.e(TAG, "FORGOT PASSWORD: " + email.getText().toString());
					// Set before the request is sent so the reply has a receiver.
					BrinotorMobileServices.setOnAuthentication(new BrinotorMobileServices$OnAuthenticationListener() {
						@Override
						public void onStatusChanged(String pValue) {
							Activity context = LoginDialogFragment.this.getActivity();
							// The reply can come after the dialog has left its activity, so
							// nothing is shown when getActivity is null or finishing.
							if (context == null || context.isFinishing()) return;
							// Only the exact string "Succeded" counts as success; any other status
							// shows the invalid-email toast.
							if ("Succeded".equals(pValue))
								Toast.makeText(context, R.string.forgot_password_email_sent, Toast.LENGTH_LONG).show();
							else
								Toast.makeText(context, R.string.sl_email_invalid_error, Toast.LENGTH_LONG).show();
						}
					});

					// A false return is reported at once with the same invalid-email toast,
					// without waiting for the listener.
					if (!BrinotorMobileServices.loginForgotPassword(emailStr)) {
						Activity context = LoginDialogFragment.this.getActivity();
						if (context == null || context.isFinishing()) return;
						Toast.makeText(context, R.string.sl_email_invalid_error, Toast.LENGTH_LONG).show();
					}

				}
			}

		});

		login_button = (Button)view.findViewById(R.id.LoginButton);
		login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isMail(email.getText().toString())) {
					if ("".equals(email.getText().toString()))
						emailError.setText(R.string.email_empty);
					else emailError.setText(R.string.sl_email_invalid_error);
					emailError.setVisibility(View.VISIBLE);
				} else {
					final String emailStr = email.getText().toString().trim();
					emailError.setVisibility(View.INVISIBLE);
					final String passwordStr;
					// The password is trimmed both for this test and for sending, so "  pw " is
					// sent as "pw" and "   " is rejected.
					if ("".equals(password.getText().toString().trim())) {
						passwordError.setText(R.string.password_empty);
						passwordError.setVisibility(View.VISIBLE);
						passwordStr = null;
					} else {
						passwordStr = password.getText().toString().trim();
						passwordError.setVisibility(View.INVISIBLE);
					}
					if (emailStr != null && passwordStr != null) {
						BrinotorMobileServices.setOnAuthentication(new BrinotorMobileServices$OnAuthenticationListener() {

							@Override
							public void onStatusChanged(String pValue) {
								// Only failures are handled here: the form is re-enabled,
								// "Unregistered" in any case gets the invalid-email toast and any
								// other failure the wrong-credentials one. On success the form
								// stays disabled and closing is left to the refresh listener
								// below.
								if (!"Succeded".equals(pValue)) {
									Activity context = LoginDialogFragment.this.getActivity();
									enable(true);
									if (context != null && !context.isFinishing()) {
										if (pValue.equalsIgnoreCase("Unregistered")) {
											Toast.makeText(context, R.string.error_invalid_email, Toast.LENGTH_LONG)
											.show();
										} else {
											Toast.makeText(context, R.string.alert_uid_pwd_incorrect, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						});

						// Try to log in
						if (BrinotorMobileServices.loginWithUser(emailStr, passwordStr)) {
							// A true return disables the form until the listener re-enables it on
							// failure; a false return leaves it usable for another try.
							enable(false);
						} else {
							enable(true);
						}

					} else {
						// Reached when the password is empty; the field error is already shown and
						// a short toast is added.
						Activity context = LoginDialogFragment.this.getActivity();
						if (context != null) {
							Toast.makeText(context, R.string.alert_uid_pwd_incorrect, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		});

		BrinotorMobileServices.setOnRefreshProducts(new BrinotorMobileServices$OnRefreshProductsListListener() {

			@Override
			public void onRefresh(List<NMSBrinotorProduct> pValue) {
				// The dialog is dismissed on every refresh, whether or not a user is logged in;
				// the subscriptions dialog is shown only for a logged-in user.
				LoginDialogFragment.this.dismiss();
				if (BrinotorMobileServices.isBrinotorUserLoggedIn()) {
					try {
						// Any failure while showing the subscriptions dialog is swallowed, so no
						// error from this block leaves the callback.
						FragmentManager fragmentM = getFragmentManager();
						SubscriptionsDialogFragment productsDialog =
								new SubscriptionsDialogFragment();
						productsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
						productsDialog.show(fragmentM, getString(R.string.subscription_tag));
					} catch(Throwable t) {
					}
				}
			}
		});

		return view;
	}


	@Override
	public void onDestroyView() {
		// Clears the shared refresh listener so a later refresh no longer dismisses or calls into
		// this fragment once its views are gone; the authentication listener is left as set.
		BrinotorMobileServices.setOnRefreshProducts(null);
		super.onDestroyView();
	}

	/**
	 * Toggles the login button and both fields; the back and forgot-password buttons stay enabled.
	 */
	final void enable(boolean pValue) {
		login_button.setEnabled(pValue);
		email.setEnabled(pValue);
		password.setEnabled(pValue);
	}

	final boolean isMail(String emailStr) {
		// Rejects null, empty or blank input, then requires a full match against
		// Patterns.EMAIL_ADDRESS; the input is not trimmed here, so callers trim only after it has
		// passed.
		if (emailStr == null || "".equals(emailStr) || emailStr.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches())
			return false;
		return true;
	}

	/**
	 * Any non-empty text passes, including whitespace only.
	 */
	final boolean validatePassword(String password) {
    	return !TextUtils.isEmpty(password);
    }

	/**
	 * This input filter allows for filtering out spaces when used on an EditText.
	 */
	public static InputFilter excludeSpaceFilter = new InputFilter() {

	    @Override
	    public CharSequence filter(CharSequence source, int start, int end,
	                               Spanned dest, int dstart, int dend) {
	       
	        // Get rid of spaces
	        boolean containsSpaces = false;

	        // Only the new text between start and end is scanned; content already in dest is not.
	        for (int i = start; i < end; i++) {
	            if (Character.isSpaceChar(source.charAt(i))) {
	            	containsSpaces = true;
	            	break;
	            }
	        }

	        if (containsSpaces) {
	            return "";
	        } else {
	            // Allow the change
	            return null;
	        }
	    }
	};
}
