/*
 * Drives the sign-in screen against the fake server and checks the outcome of each case: whether
 * the main screen, a message or the upgrade screen follows, and whether UserManager has stored a
 * token.
 */
package com.lorredex.breezy;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorredex.breezy.user.UserManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends BreezyTestCase {

    private static TextView message(LoginActivity login) {
        return login.findViewById(R.id.login_message);
    }

    @Test
    public void successOpensMainAndKeepsTheToken() {
        MainActivity main = signIn();
        // A successful sign-in stores the user's access token and company key.
        assertEquals("token-avery", UserManager.getAccessToken(main));
        assertEquals("c1", UserManager.getCompanyKey(main));
    }

    @Test
    public void wrongPasswordShowsAMessageAndStays() {
        // Without allowMobile, the plan check sends the user to the upgrade screen instead, as the
        // upgrade test shows.
        allowMobile();
        LoginActivity login = submit(EMAIL, "wrong");
        waitFor(() -> message(login).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.error_sign_in), message(login).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in stores no token.
        assertNull(UserManager.getAccessToken(login));
    }

    @Test
    public void planWithoutMobileOpensUpgrade() {
        LoginActivity login = submit(EMAIL, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        UpgradeActivity upgrade = follow(login, UpgradeActivity.class);
        assertTrue(screen(upgrade).contains(upgrade.getString(R.string.upgrade_title)));
        // Being sent to the upgrade screen also leaves no token stored.
        assertNull(UserManager.getAccessToken(login));
    }

    @Test
    public void companyRequiringAnotherSignInShowsAMessage() {
        allowMobile();
        // The company's enforced-auth settings in the server data.
        JsonObject enforce = api.data().getAsJsonArray("companies").get(0).getAsJsonObject()
                .getAsJsonObject("company").getAsJsonObject("settings").getAsJsonObject("ats").getAsJsonObject("enforceauth");
        // Enables the rule and requires another sign-in type, so a password sign-in is refused.
        enforce.addProperty("enabled", true);
        enforce.addProperty("type", "google");
        LoginActivity login = submit(EMAIL, PASSWORD);
        waitFor(() -> message(login).getVisibility() == View.VISIBLE);
        // The refusal is shown as the restricted-auth message and no token is kept.
        assertEquals(login.getString(R.string.error_auth_restricted), message(login).getText().toString());
        assertNull(UserManager.getAccessToken(login));
    }
}
