/*
 * Signs the user in with a phone number and password, or skips the form when WebService already
 * holds a token. attemptLogin validates the fields and starts at most one UserLoginTask at a time.
 * That task sends "36" plus the phone number to webService.userLogin, saves the number in
 * preferences, and on failure fills alertType, alertTitle and alertMsg. onPostExecute either opens
 * MyChannelsActivity and finishes this screen, or shows a dialog built from those alert fields.
 * Type 1 offers a retry that calls attemptLogin again.
 */
package hu.brilador.levelsott;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import hu.priverix.levelsott.WebService;
import hu.priverix.levelsott.coreTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via phone number/password.
 */
public class LoginActivity extends Activity {

	/**
	 * Keep track of the login task so that only one runs at a time.
	 */
	private UserLoginTask mAuthTask = null;

	private WebService webService = null;
	private ProgressDialog pdialog;
	
	// Values for phone number and password at the time of the login attempt.
	private String mPhoneNumber;
	private String mPassword;

	// UI references.
	private EditText mPhoneNumberView;
	private EditText mPasswordView;
	
	private Animation contentAnim;
	private View content;
	
	/**
	 * These three fields are shared between the task and makeAndShowDialogBox; a null title or
	 * message is replaced by a default string when the dialog is built.
	 */
	private int alertType = 0;  //0-default 1-retry alert
	private String alertTitle = null;
	private String alertMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		webService = new WebService(getApplicationContext());
		pdialog = new ProgressDialog(LoginActivity.this);
		pdialog.setCancelable( false );
		// Set up the login form.
		mPhoneNumberView = (EditText) findViewById(R.id.email);
	    // mPhoneNumber has not been assigned at this point; onResume fills the field from the
	    // saved preference.
	    mPhoneNumberView.setText(mPhoneNumber);
	    
	    contentAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);  
	    
	    this.content = findViewById(R.id.login_form);
	     
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Both the custom login action and a plain enter key (IME_NULL) submit the
						// form.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});
		
		findViewById(R.id.info_buttonimg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Type 0 with these strings gives a plain one-button info dialog; the same
						// setup is repeated for the text link below.
						alertType = 0;
						alertTitle = getString(R.string.pleaseregtitle);
						alertMsg = getString(R.string.pleasereg);
						AlertDialog messagebox = makeAndShowDialogBox();
						messagebox.show();
					}
				});
		
		findViewById(R.id.info_buttontext).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertType = 0;
						alertTitle = getString(R.string.pleaseregtitle);
						alertMsg = getString(R.string.pleasereg);
						AlertDialog messagebox = makeAndShowDialogBox();
						messagebox.show();
					}
				});
		
		content.startAnimation(contentAnim);
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If fields are missing, the errors are presented and no actual login
	 * attempt is made.
	 */
	public void attemptLogin() {
		// Ignores repeated submits while a login task is running; the task clears mAuthTask when
		// it finishes or is cancelled.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mPhoneNumberView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mPhoneNumber = mPhoneNumberView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;
		
		// The password is checked before the phone number, so when both are empty the phone field
		// is the one that receives focus.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}
		if (TextUtils.isEmpty(mPhoneNumber)) {
			mPhoneNumberView.setError(getString(R.string.error_field_required));
			focusView = mPhoneNumberView;
			cancel = true;
		} 

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// The loading dialog is shown only when a network is available, but the task still
			// runs so it can report the no-network retry alert.
			if (coreTools.checkNetworkAvailable(getApplicationContext())) {
				showLoadingDialog(getString(R.string.loginprogress));
			}
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the phone field on every return to the screen, then jumps ahead if a token is
		// already stored.
		mPhoneNumberView.setText(coreTools.getStringPref(getApplicationContext(), "phonenum"));
		loadActivity();
	}
	
	public void loadActivity() {
		if ( this.webService.hasToken() ) {
			startNextActivity();
		}
	}
	
	private void setDefAlert() {
		alertType = 0;
		alertTitle = null;
		alertMsg = null;
	}
	
	/**
	 * Despite its name this only builds the dialog; every caller calls show on the result.
	 */
	private AlertDialog makeAndShowDialogBox() {
		if (alertMsg==null) {
			alertMsg = getString(R.string.unknowerror);
		}
		if (alertTitle==null) {
			alertTitle = getString(R.string.erroralertdeftitle);
		}
		AlertDialog myQuittingDialogBox = null;
		
		// The retry variant uses a fixed literal title and ignores alertTitle.
		if ( this.alertType==1) {
			myQuittingDialogBox =  new AlertDialog.Builder(this)
			.setCancelable( false )
			.setTitle("Hiba")
			.setMessage(alertMsg)
			.setPositiveButton( "Újra", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {
					attemptLogin();
				}
			})
			.setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				}
			})
			.create();
		} else {
			myQuittingDialogBox =  new AlertDialog.Builder(this)
			.setCancelable( false )
			.setTitle(alertTitle)
			.setMessage(alertMsg)
			.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {
		
				}
			})
			.create();
		}
		return myQuittingDialogBox;
	}
	
	private void showLoadingDialog(String msg) {
		if (msg==null) {
			msg = "Betöltés...";
		}
		pdialog.setMessage(msg);
		pdialog.show();
	}
	
	private void hideLoadingDialog() {
		pdialog.cancel();
	}
	
	private void startNextActivity() {
		Intent i = new Intent(this, MyChannelsActivity.class);
		startActivity(i);
		// Finishing keeps the login screen off the back stack once the user is signed in.
		finish();
	}

	/**
	 * Represents an asynchronous login task used to authenticate
	 * the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		public UserLoginTask() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Clears the alert fields left over from a previous attempt before any failure path
			// sets them again.
			setDefAlert();
			
			JSONObject json = webService.userLogin("36"+mPhoneNumber,mPassword);

			// The entered number is saved whatever the outcome, so onResume shows it next time.
			coreTools.setPref(getApplicationContext(),
					"phonenum", mPhoneNumber);
			
			try {
				if ( !coreTools.checkNetworkAvailable(getApplicationContext()) ) {
					alertType = 1;
					alertMsg = getString(R.string.nonetwork);
					return false;
				} else {
					if (json.getString("succes") != null) {
						int succes = json.getInt("loginok");
						// Only loginok equal to 1 counts as success; any other value takes the
						// server's errormsg as the alert message.
						if (succes==1) {
							return true;
						} else {
							alertTitle = getString(R.string.unsucceslogin);
							alertMsg = json.getString("errormsg");
						}
						
					}
				}
			} catch (JSONException e) {
				// On a missing field the alert keeps whatever was set so far; after setDefAlert
				// that usually means the default error title and message.
				return false;
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before the dialog is shown so the retry button can start a new attempt.
			mAuthTask = null;
			hideLoadingDialog();
			if (success) {
				startNextActivity();
			} else {
				AlertDialog messagebox = makeAndShowDialogBox();
				messagebox.show();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			hideLoadingDialog();
		}
	}
}
