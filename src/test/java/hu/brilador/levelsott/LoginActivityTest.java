/*
 * Tests the login screen against the local API server: a good login opens MyChannelsActivity and
 * stores the token and phone number, empty fields are marked and nothing is stored, and a refused
 * login or a missing network shows a dialog. It also covers a stored token skipping the form and
 * the info buttons. attempt drives the form the way a user would, typing both fields and pressing
 * sign in.
 */
package hu.brilador.levelsott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import hu.priverix.levelsott.coreTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubServerTestBase {

    private LoginActivity attempt(String phone, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.email)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void goodPhoneAndPasswordOpenMyChannels() {
        attempt(PHONE, PASSWORD);
        // The login runs in the background, so the test waits until an activity start has been
        // recorded.
        idleUntil(() -> startedActivity() != null);

        assertEquals(MyChannelsActivity.class.getName(), startedActivity().getComponent().getClassName());
        assertNotNull(token());
        // The phone number is stored exactly as typed into the field.
        assertEquals(PHONE, coreTools.getStringPref(app, "phonenum"));
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        LoginActivity activity = attempt("", "");

        String required = activity.getString(R.string.error_field_required);
        assertEquals(required, ((EditText) activity.findViewById(R.id.email)).getError());
        assertEquals(required, ((EditText) activity.findViewById(R.id.password)).getError());
        // The stored phone number stays at the empty default, which shows no login request was
        // completed.
        assertEquals("", coreTools.getStringPref(app, "phonenum"));
    }

    @Test
    public void refusalShowsServerMessageAndNoNetworkOffersRetry() {
        // A wrong password gets the server's own message in the dialog, and no token is saved.
        attempt(PHONE, "rossz");
        idleUntil(() -> shownDialog() != null);
        assertEquals("Hibás telefonszám vagy jelszó.", message(shownDialog()));
        assertNull(token());

        // The first dialog is closed before the network is cut, so the dialog checked next is the
        // one from the second attempt.
        clickPositive(shownDialog());
        cutNetwork();
        attempt(PHONE, PASSWORD);
        idleUntil(() -> shownDialog() != null);
        assertEquals(app.getString(R.string.nonetwork), message(shownDialog()));
        // The no-network dialog's positive button offers a retry ("Újra").
        assertEquals("Újra", shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void storedTokenSkipsLoginAndPhoneIsFilledIn() {
        // A saved phone number with no token only fills in the field and starts nothing.
        coreTools.setPref(app, "phonenum", PHONE);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(PHONE, ((EditText) activity.findViewById(R.id.email)).getText().toString());
        assertNull(startedActivity());

        // Once a token exists, a freshly created login screen goes straight to MyChannelsActivity
        // without user input.
        logIn();
        Robolectric.setupActivity(LoginActivity.class);
        Intent next = startedActivity();
        assertEquals(MyChannelsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bothInfoButtonsShowRegistrationInfo() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        for (int id : new int[] {R.id.info_buttonimg, R.id.info_buttontext}) {
            // Each dialog is dismissed before the next click, so a second button that opened
            // nothing would leave shownDialog() null and fail the test.
            activity.findViewById(id).performClick();
            assertEquals(activity.getString(R.string.pleasereg), message(shownDialog()));
            shownDialog().dismiss();
        }
    }
}
