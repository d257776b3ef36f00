package garrovia.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Has no fields, so all per-screen state lives in final locals that the query callback captures.
 */
public class TermsOfUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use);
        // Keeps this screen in portrait whatever the device rotation.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Final so the anonymous callback can capture it; content is loaded into this view only
        // after the query returns.
        final WebView webView = findViewById(R.id.webView);

        // Callers must pass exactly CONTACT, PRIVACY, COPY-RIGHTS or TERMS. Any other value
        // matches no case, so the HUD is hidden but the title keeps its layout default and the
        // WebView stays empty.
        final String WHICH = getIntent().getStringExtra("WHICH");

        // Shown before the query starts and hidden as the first step of the callback, so it is
        // dismissed whether or not the load succeeded.
        Configurations.showHUD(this);
        // Reads only the first row of the Settings class; all four page texts are expected as
        // fields on that one object.
        ParseQuery<ParseObject> settingsQuery = ParseQuery.getQuery("Settings");
        // The callback receives either the fetched object or an exception, and the null check
        // below treats any missing object as a failure.
        settingsQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {

                Configurations.hideHUD();

                // Nothing to show if the settings could not be loaded, apart from the error
                if (object == null) {
                    // The exception message becomes the alert text and the activity stays open
                    // with an empty WebView, so the user leaves through the back button.
                    Configurations.simpleAlert(e.getMessage(), TermsOfUse.this);
                    return;
                }

                switch (WHICH) {

                    case "CONTACT":
                        ((TextView)findViewById(R.id.tvTitle)).setText("Contact Us");
                        // The base URL points at the app's assets folder, which lets the relative
                        // font url in the stylesheet resolve to assets/fonts. Without it, that
                        // relative path would have nothing to resolve against. The ContactUs field
                        // is inserted as raw markup between body and footer, so its own h2, strong
                        // and a tags pick up the styles above. If getString yields null, Java
                        // string concatenation puts the text null into the page.
                        webView.loadDataWithBaseURL("file:///android_asset/",
                                "<!DOCTYPE html>" +
                                        "<html>" +
                                        "    <head>" +
                                        "        <title>Terms Of Use & Privacy Policy</title>" +

                                        "        <style>" +
                                        "    @font-face { font-family: 'titillium_web_bold'; src: url('fonts/YandexSansText-Regular.ttf');}" +

                                        "             body {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                font-size: 14px;" +
                                        "                padding: 15px 15px;" +
                                        "            }" +

                                        "            h2 {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            strong {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            a {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                color: purple;" +
                                        "                font-weight: 600;" +
                                        "            }" +
                                        "        </style>" +
                                        "    </head>" +
                                        "    <body>" + (object.getString("ContactUs")) +
                                        "        <footer>" +
                                        "            <h5>Powered by StoryPond @2021 - All Rights Reserved</h5>" +
                                        "        </footer>" +
                                        "    </body>" +
                                        "</html>",
                                "text/html", "UTF-8", null);
                        break;

                    // Matched with a case-sensitive String comparison, so privacy or Privacy would
                    // fall through every case.
                    case "PRIVACY":
                        ((TextView)findViewById(R.id.tvTitle)).setText("Privacy Policy");
                        // Same shell as the contact page; only the title and the PrivacyPolicy
                        // field differ, so any style or footer change has to be repeated in all
                        // four copies.
                        webView.loadDataWithBaseURL("file:///android_asset/",
                                "<!DOCTYPE html>" +
                                        "<html>" +
                                        "    <head>" +
                                        "        <title>Terms Of Use & Privacy Policy</title>" +

                                        "        <style>" +
                                        "    @font-face { font-family: 'titillium_web_bold'; src: url('fonts/YandexSansText-Regular.ttf');}" +

                                        "             body {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                font-size: 14px;" +
                                        "                padding: 15px 15px;" +
                                        "            }" +

                                        "            h2 {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            strong {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            a {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                color: purple;" +
                                        "                font-weight: 600;" +
                                        "            }" +
                                        "        </style>" +
                                        "    </head>" +
                                        "    <body>" + (object.getString("PrivacyPolicy")) +
                                        "        <footer>" +
                                        "            <h5>Powered by StoryPond @2021 - All Rights Reserved</h5>" +
                                        "        </footer>" +
                                        "    </body>" +
                                        "</html>",
                                "text/html", "UTF-8", null);
                        break;

                    // The label includes the hyphen, so the caller's extra must be COPY-RIGHTS
                    // exactly, with the hyphen and in capitals.
                    case "COPY-RIGHTS":
                        ((TextView)findViewById(R.id.tvTitle)).setText("Copyrights Policy");
                        webView.loadDataWithBaseURL("file:///android_asset/",
                                "<!DOCTYPE html>" +
                                        "<html>" +
                                        "    <head>" +
                                        "        <title>Terms Of Use & Privacy Policy</title>" +

                                        "        <style>" +
                                        "    @font-face { font-family: 'titillium_web_bold'; src: url('fonts/YandexSansText-Regular.ttf');}" +

                                        "             body {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                font-size: 14px;" +
                                        "                padding: 15px 15px;" +
                                        "            }" +

                                        "            h2 {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            strong {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            a {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                color: purple;" +
                                        "                font-weight: 600;" +
                                        "            }" +
                                        "        </style>" +
                                        "    </head>" +
                                        "    <body>" + (object.getString("CopyRights")) +
                                        "        <footer>" +
                                        "            <h5>Powered by StoryPond @2021 - All Rights Reserved</h5>" +
                                        "        </footer>" +
                                        "    </body>" +
                                        "</html>",
                                "text/html", "UTF-8", null);
                        break;

                    case "TERMS":
                        ((TextView)findViewById(R.id.tvTitle)).setText("Terms & Conditions");
                        // Same shell filled from the TermsAndConditions field; the head title text
                        // is identical on all four pages and only the TextView header tells them
                        // apart.
                        webView.loadDataWithBaseURL("file:///android_asset/",
                                "<!DOCTYPE html>" +
                                        "<html>" +
                                        "    <head>" +
                                        "        <title>Terms Of Use & Privacy Policy</title>" +

                                        "        <style>" +
                                        "    @font-face { font-family: 'titillium_web_bold'; src: url('fonts/YandexSansText-Regular.ttf');}" +

                                        "             body {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                font-size: 14px;" +
                                        "                padding: 15px 15px;" +
                                        "            }" +

                                        "            h2 {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            strong {" +
                                        "               font-family: \"titillium_web_bold\";" +
                                        "            }" +

                                        "            a {" +
                                        "                font-family: \"titillium_web_bold\";" +
                                        "                color: purple;" +
                                        "                font-weight: 600;" +
                                        "            }" +
                                        "        </style>" +
                                        "    </head>" +
                                        "    <body>" + (object.getString("TermsAndConditions")) +
                                        "        <footer>" +
                                        "            <h5>Powered by StoryPond @2021 - All Rights Reserved</h5>" +
                                        "        </footer>" +
                                        "    </body>" +
                                        "</html>",
                                "text/html", "UTF-8", null);
                        break;

                }
            }
        });

        // Registered after the query starts, so the user can leave while the HUD is still showing.
        findViewById(R.id.tosBackButt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this activity without setting a result.
                finish();
            }
        });
    }
}
