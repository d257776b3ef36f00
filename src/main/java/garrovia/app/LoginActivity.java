package garrovia.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import static garrovia.app.Configurations.hideHUD;
import static garrovia.app.Configurations.showHUD;
import static garrovia.app.Configurations.simpleAlert;

/**
 * Log-in screen, where Settings sends a user who logged out. An existing user logs in with
 * username and password, a new one signs up with an email as well (the address Settings' password
 * reset mails). Either way the user then lands on HomeActivity. The Terms of Use can be read from
 * here before signing up.
 */
public class LoginActivity extends AppCompatActivity
{
    Context ctx = this;
    EditText usernameTxt, passwordTxt, emailTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameTxt = findViewById(R.id.loginUsernameTxt);
        passwordTxt = findViewById(R.id.loginPasswordTxt);
        emailTxt = findViewById(R.id.loginEmailTxt);

        findViewById(R.id.loginButt).setOnClickListener(v -> logIn());
        findViewById(R.id.signUpButt).setOnClickListener(v -> signUp());
        findViewById(R.id.touButt).setOnClickListener(v ->
        {
            Intent intent = new Intent(ctx, TermsOfUse.class);
            intent.putExtra("WHICH", "TERMS");
            startActivity(intent);
        });
    }

    void logIn()
    {
        String username = usernameTxt.getText().toString().trim();
        String password = passwordTxt.getText().toString();
        if (username.isEmpty() || password.isEmpty())
        {
            simpleAlert("Please enter your username and password.", ctx);
            return;
        }
        showHUD(ctx);
        ParseUser.logInInBackground(username, password, new LogInCallback()
        {
            @Override
            public void done(ParseUser user, ParseException e)
            {
                hideHUD();
                if (user != null)
                {
                    goHome();
                }
                else
                {
                    simpleAlert(e != null ? e.getMessage() : "Could not log in, please try again.", ctx);
                }
            }
        });
    }

    void signUp()
    {
        String username = usernameTxt.getText().toString().trim();
        String password = passwordTxt.getText().toString();
        String email = emailTxt.getText().toString().trim();
        if (username.isEmpty() || password.isEmpty() || email.isEmpty())
        {
            simpleAlert("Please enter a username, a password and your email to sign up.", ctx);
            return;
        }
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(password);
        user.setEmail(email);
        showHUD(ctx);
        user.signUpInBackground(new SignUpCallback()
        {
            @Override
            public void done(ParseException e)
            {
                hideHUD();
                if (e == null)
                {
                    goHome();
                }
                else
                {
                    simpleAlert(e.getMessage(), ctx);
                }
            }
        });
    }

    /**
     * The log-in screen is finished, so Back from home does not come back to it.
     */
    void goHome()
    {
        startActivity(new Intent(ctx, HomeActivity.class));
        finish();
    }
}
