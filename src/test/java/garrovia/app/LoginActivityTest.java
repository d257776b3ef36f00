/*
 * Covers LoginActivity: an empty and a wrong password, a successful log-in and sign-up that finish
 * the screen and start HomeActivity, and the terms link that opens TermsOfUse. The open helper
 * fills the three text fields, and alert reads the newest dialog's message. assertWentHome waits
 * for the screen to finish and checks the intent it started.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private static LoginActivity open(String username, String password, String email)
    {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginUsernameTxt)).setText(username);
        ((EditText) activity.findViewById(R.id.loginPasswordTxt)).setText(password);
        ((EditText) activity.findViewById(R.id.loginEmailTxt)).setText(email);
        return activity;
    }

    private static String alert()
    {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // An empty string instead of null lets callers compare with equals while the top dialog
        // has no message view.
        return message == null ? "" : message.getText().toString();
    }

    private static void assertWentHome(LoginActivity activity)
    {
        Backend.waitFor("Home", activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInAndSignUpGoHomeAndShowErrors() throws Exception
    {
        // The user is logged out so the screen starts with no current user; the later log-in uses
        // secret as this account's password.
        String name = Backend.signUp().getUsername();
        ParseUser.logOut();
        LoginActivity activity = open(name, "", "");
        activity.findViewById(R.id.loginButt).performClick();
        // The empty password is rejected without a server call, so the message is there at once
        // and needs no wait.
        assertEquals("Please enter your username and password.", alert());
        ((EditText) activity.findViewById(R.id.loginPasswordTxt)).setText("wrong");
        activity.findViewById(R.id.loginButt).performClick();
        // A wrong password goes to the server, so the error dialog appears asynchronously.
        Backend.waitFor("the log-in error", () -> alert().equals("Invalid username/password."));

        ((EditText) activity.findViewById(R.id.loginPasswordTxt)).setText("secret");
        activity.findViewById(R.id.loginButt).performClick();
        assertWentHome(activity);
        assertEquals(name, ParseUser.getCurrentUser().getUsername());

        ParseUser.logOut();
        // Prefixing n keeps the new name unique as long as the signed-up name is.
        String newName = "n" + name;
        activity = open(newName, "secret", newName + "@example.com");
        activity.findViewById(R.id.signUpButt).performClick();
        assertWentHome(activity);
        assertEquals(newName, ParseUser.getCurrentUser().getUsername());
        assertTrue(ParseUser.getCurrentUser().getObjectId() != null);
    }

    @Test
    public void termsOfUseLinkShowsTheTermsAndBackClosesThem() throws Exception
    {
        LoginActivity login = open("", "", "");
        login.findViewById(R.id.touButt).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The WHICH extra selects the document TermsOfUse shows.
        assertEquals("TERMS", intent.getStringExtra("WHICH"));

        TermsOfUse terms = Robolectric.buildActivity(TermsOfUse.class, intent).setup().get();
        WebView page = terms.findViewById(R.id.webView);
        Backend.waitFor("the terms", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = ParseQuery.getQuery("Settings").getFirst().getString("TermsAndConditions");
        // The first Settings row's TermsAndConditions HTML must follow the opening body tag of the
        // loaded page data.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body>" + html));
        assertEquals("Terms & Conditions", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
        terms.findViewById(R.id.tosBackButt).performClick();
        assertTrue(terms.isFinishing());
    }
}
