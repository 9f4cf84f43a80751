package com.lorredex.breezy;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.lorredex.breezy.user.UserManager;

/**
 * Base of the app's screens: the Up arrow goes back, and a rejected access token signs out.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signs the user out, shows the login screen and closes this one.
     */
    protected void forceSignout() {
        UserManager.signout(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
