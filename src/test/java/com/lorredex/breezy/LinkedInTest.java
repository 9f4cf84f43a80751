/*
 * Tests sign-in through LinkedIn's web flow. answer taps the LinkedIn button, checks that the web
 * sign-in screen was started for a result and feeds back a chosen result code and intent. A
 * successful answer carries the JSON that api's own sign-in endpoint returns, so the login screen
 * parses a real server reply. Other tests cover the plan check that follows sign-in, the fresh
 * state parameter of each web screen and the message shown on cancel.
 */
package com.lorredex.breezy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkedInTest extends BreezyTestCase {

    /** The signed-in answer that LinkedIn's callback page hands back, as the server gives it. */
    private static String signedInJson() throws Exception {
        // Posts the fixture email and password as JSON to api's sign-in path and returns the whole
        // response body read as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(api.url() + "/mobile/v3/signin").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps LinkedIn on the login screen and returns what the web sign-in screen answers. */
    private static LoginActivity answer(int resultCode, Intent data) {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.linkedin_button).performClick();
        ShadowActivity.IntentForResult web = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(WebAuthActivity.class.getName(), web.intent.getComponent().getClassName());
        // Discards the next started activity, so only activities started after the result count in
        // later checks such as the null check in cancellingStaysWithAMessage.
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(web.intent, resultCode, data);
        return login;
    }

    @Test
    public void signsInWithTheAnswer() throws Exception {
        // allowMobile is called here and not in thePlanCheckHoldsToo. With the same answer, that
        // test lands on the upgrade screen instead of the main screen.
        allowMobile();
        LoginActivity login = answer(Activity.RESULT_OK, new Intent().putExtra("successJSONString", signedInJson()));
        follow(login, MainActivity.class);
    }

    @Test
    public void thePlanCheckHoldsToo() throws Exception {
        LoginActivity login = answer(Activity.RESULT_OK, new Intent().putExtra("successJSONString", signedInJson()));
        follow(login, UpgradeActivity.class);
    }

    @Test
    public void theWebSignInSendsAFreshStateAndRefusesACallbackWithAnother() {
        String callback = "https://api.hiring-app.example/mobile/v3/linkedin/signin/callback";
        WebAuthActivity web = start(WebAuthActivity.class);
        WebView view = web.findViewById(R.id.web_view);
        // Each web sign-in screen puts a state query parameter in the URL it loads, and two
        // screens must not get the same value.
        String state = Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("state");
        WebView other = start(WebAuthActivity.class).findViewById(R.id.web_view);
        assertNotEquals(state, Uri.parse(shadowOf(other).getLastLoadedUrl()).getQueryParameter("state"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A callback carrying the screen's own state is not overridden and the screen stays open.
        // A callback with any other state is overridden, and the screen finishes with
        // RESULT_CANCELED.
        assertFalse(client.shouldOverrideUrlLoading(view, callback + "?code=c1&state=" + state));
        assertFalse(web.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(view, callback + "?code=c1&state=forged"));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
    }

    @Test
    public void cancellingStaysWithAMessage() {
        // A cancelled answer with no data keeps the login screen, shows the cancel message and
        // starts no other screen.
        LoginActivity login = answer(Activity.RESULT_CANCELED, null);
        TextView message = login.findViewById(R.id.login_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(login.getString(R.string.error_linkedin_cancelled), message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
