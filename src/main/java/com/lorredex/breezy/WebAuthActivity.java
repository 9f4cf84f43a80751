/*
 * Runs an OAuth 2 authorization-code sign-in in a WebView and returns the callback page's text to
 * the caller. onCreate builds the authorization URL with a random state value and loads it. The
 * WebViewClient checks each callback redirect for a matching state and a code parameter, and
 * cancels the activity if either check fails. When a callback page finishes loading, injected
 * JavaScript reads the body text and hands it to the finishWithJSON bridge, which returns it with
 * RESULT_OK under the successJSONString extra. The shared callbackPageLoaded flag gates that
 * bridge, so only the callback page can finish the sign-in.
 */
package com.lorredex.breezy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class WebAuthActivity extends BaseActivity {

    private WebView webView;
    private ProgressDialog pd;
    /**
     * Written on the UI thread by the WebViewClient and read on the thread that runs JavaScript
     * bridge calls, hence volatile.
     */
    private volatile boolean callbackPageLoaded = false;

    private static final String TAG = WebAuthActivity.class.getSimpleName();

    private static final String API_KEY = "YOUR_LINKEDIN_CLIENT_ID";
    /**
     * shouldOverrideUrlLoading treats any URL starting with this value as the callback, and
     * getAuthorizationUrl sends it encoded as redirect_uri.
     */
    private static final String REDIRECT_URI = "https://api.hiring-app.example/mobile/v3/linkedin/signin/callback";

    private static final char QUESTION_MARK = '?';
    private static final char AMPERSAND = '&';
    private static final char EQUALS = '=';

    private static final String RESPONSE_TYPE_PARAM = "response_type";
    private static final String CLIENT_ID_PARAM = "client_id";
    private static final String STATE_PARAM = "state";
    private static final String REDIRECT_URI_PARAM = "redirect_uri";

    private static final String RESPONSE_TYPE_VALUE = "code";
    // A new random value for each sign-in, which the callback must bring back.
    private final String state = new BigInteger(130, new SecureRandom()).toString(32);
    private static final String AUTHORIZATION_URL =  "https://www.linkedin.com/uas/oauth2/authorization";
    private static final String SCOPE_PARAM = "scope";
    /**
     * Already percent-encoded, with the two scopes separated by an encoded space, so it is
     * appended without further encoding.
     */
    private static final String SCOPE = "r_basicprofile%20r_emailaddress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_auth);

        webView = (WebView) findViewById(R.id.web_view);

        webView.requestFocus(View.FOCUS_DOWN);
        // JavaScript is needed for the injected script that reads the callback body and calls the
        // bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        class MyJavaScriptInterface
        {

            @JavascriptInterface
            public void finishWithJSON(String html)
            {
                // Ignores calls unless the page now loaded is the callback page, so scripts on
                // other pages cannot end the sign-in with their own text.
                if (callbackPageLoaded) {
                    finishWebAuth(html);
                }
            }
        }

        // Exposed to page scripts as window.INTERFACE, the name the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "INTERFACE");

        // Dismissed when the first page finishes; later loads find it already dismissed.
        pd = ProgressDialog.show(this, "", getString(R.string.loading), true);

        webView.setWebViewClient(new WebViewClient() {
            // Set when this client loads a non-callback URL itself, so the next onPageFinished
            // skips injection once and then clears it.
            boolean isRedirected = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new navigation clears the flag until onPageFinished has checked the new
                // URL.
                callbackPageLoaded = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // The callback page is matched by host prefix and path rather than the full
                // redirect URI, so its query parameters do not affect the match.
                callbackPageLoaded = url.startsWith("https://api.hiring-app.example/mobile") && url.contains("linkedin/signin/callback");

                if (!isRedirected && callbackPageLoaded) {
                    // Reads the callback body's visible text and passes it to the bridge as the
                    // result string.
                    view.loadUrl("javascript:window.INTERFACE.finishWithJSON(document.getElementsByTagName('body')[0].innerText);");
                }

                isRedirected = false;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For the callback, the state must equal this activity's value and a code
                // parameter must be present. If both hold, returning false lets the WebView load
                // the callback, whose body onPageFinished then reads.
                if (url.startsWith(REDIRECT_URI)) {
                    Uri uri = Uri.parse(url);
                    String state = uri.getQueryParameter(STATE_PARAM);
                    if(state==null || !state.equals(WebAuthActivity.this.state)){
                        Log.e(TAG, "State token doesn't match");
                        setResult(RESULT_CANCELED);
                        finish();
                        return true;
                    }

                    // RESPONSE_TYPE_VALUE is reused here as the query parameter name, so the code
                    // is read from the callback's code parameter.
                    String authorizationCode = uri.getQueryParameter(RESPONSE_TYPE_VALUE);
                    if(authorizationCode == null) {
                        setResult(RESULT_CANCELED);

                        finish();

                        return true;
                    }
                } else {
                    webView.loadUrl(url);

                    isRedirected = true;
                }

                return false;
            }
        });

        webView.loadUrl(getAuthorizationUrl());
    }

    private void finishWebAuth(String json) {
        Intent intent = new Intent();
        intent.putExtra("successJSONString", json);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Produces base?response_type=code&client_id=…&scope=…&state=…&redirect_uri=…. Only the
     * redirect URI is encoded here, because its ':' and '/' characters must be escaped inside a
     * query value.
     */
    private String getAuthorizationUrl(){
        StringBuilder sb = new StringBuilder(AUTHORIZATION_URL);
        sb.append(QUESTION_MARK).append(RESPONSE_TYPE_PARAM).append(EQUALS).append(RESPONSE_TYPE_VALUE);
        sb.append(AMPERSAND).append(CLIENT_ID_PARAM).append(EQUALS).append(API_KEY);
        sb.append(AMPERSAND).append(SCOPE_PARAM).append(EQUALS).append(SCOPE);
        sb.append(AMPERSAND).append(STATE_PARAM).append(EQUALS).append(state);

        String redirectUri = REDIRECT_URI;
        try {
            // Java requires every runtime to support UTF-8, so the catch below never runs.
            redirectUri = URLEncoder.encode(REDIRECT_URI, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // falls back to the unencoded redirect URI
        }

        sb.append(AMPERSAND).append(REDIRECT_URI_PARAM).append(EQUALS).append(redirectUri);

        return (sb.toString());
    }
}
