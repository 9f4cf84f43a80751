/*
 * Covers where the launcher screen sends the user. With no token it goes to login. When a token
 * and the cached companies survive a simulated restart, it goes to the main screen. When the
 * companies cache file is gone, it shows a relogin toast and opens login with the email filled in,
 * the token and stored user cleared.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.widget.EditText;

import com.lorredex.breezy.store.LocalStore;
import com.lorredex.breezy.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends BreezyTestCase {

    @Test
    public void withoutTokenOpensLogin() {
        BreezyActivity launcher = start(BreezyActivity.class);
        follow(launcher, LoginActivity.class);
        // The launcher only routes and is expected to finish once it has started login.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void afterSignInTheNextLaunchOpensMain() throws Exception {
        signIn().finish();
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "CompaniesCache.json");
        // The companies cache file must have content before the caches are reset; the last test
        // shows that a token without that file leads back to login.
        waitFor(() -> cache.length() > 0);
        // A new process reads the token from the preferences and the companies from the cache.
        resetCaches();

        BreezyActivity launcher = start(BreezyActivity.class);
        MainActivity main = follow(launcher, MainActivity.class);
        waitFor(() -> screen(main).contains("Robotics Engineer"));
    }

    @Test
    public void tokenWithoutCachedCompaniesSignsOutAndFillsTheEmail() throws Exception {
        signIn().finish();
        // Deleting the file and then resetting the in-memory caches leaves a stored token with no
        // companies to go with it.
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "CompaniesCache.json").delete();
        resetCaches();

        BreezyActivity launcher = start(BreezyActivity.class);
        assertEquals(launcher.getString(R.string.toast_relogin), ShadowToast.getTextOfLatestToast());
        LoginActivity login = follow(launcher, LoginActivity.class);
        // The email comes back in the login field while both the access token and the stored user
        // JSON are cleared.
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertNull(UserManager.getAccessToken(login));
        assertNull(LocalStore.getPrefString(login, "CurrentUserJSON"));
    }
}
