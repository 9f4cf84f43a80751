package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorredex.breezy.models.User;
import com.lorredex.breezy.user.UserManager;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

/**
 * Only loads if logged in to main, otherwise goes to login
 */

public class BreezyActivity extends AppCompatActivity {

    /**
     * This overload only runs for persistable activities. Ordinary launches use the one-argument
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * If they have an access token, start at the main screen, otherwise go to login
     */
    @Override
    protected void onStart() {
        // This is a routing activity: it always starts exactly one next screen and finishes
        // itself.
        super.onStart();
        Intent nextActivity;
        // Send to login if they don't have an access token
        if (UserManager.getAccessToken(BreezyActivity.this) == null) {
            nextActivity = new Intent(BreezyActivity.this, LoginActivity.class);
        } else {
            // Check the cached companies and scorecards are present, otherwise re-login
            User currentUser = UserManager.getCurrentUser(BreezyActivity.this);
            // Main needs both the cached companies and the scorecards of the current company. If
            // either is missing, the user is signed out and sent to login.
            if (UserManager.getCompanies(BreezyActivity.this) != null && UserManager.getCompanyObj(BreezyActivity.this).getScorecards() != null) {
                nextActivity = new Intent(BreezyActivity.this, MainActivity.class);
                // Register the signed in user with Intercom
                Intercom.client().registerIdentifiedUser(new Registration().withUserId(currentUser.get_id()));
            } else {
                // The email is read before signout, so the login form can be prefilled.
                nextActivity = new Intent(BreezyActivity.this, LoginActivity.class);
                // Pass through the email
                nextActivity.putExtra("email", currentUser.getEmail_address());
                Toast.makeText(this, getString(R.string.toast_relogin), Toast.LENGTH_SHORT).show();
                UserManager.signout(this);
            }
        }
        startActivity(nextActivity);
        // Finishing removes this screen from the back stack, so Back does not loop through
        // routing.
        finish();
    }
}
