/*
 * Checks, through the messages logged under the tag "Intercom", that the support chat is
 * initialized at launch, registers the signed-in user when the app is opened again, and resets
 * that user at sign-out.
 */
package com.lorredex.breezy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

public class SupportChatTest extends BreezyTestCase {

    private static List<String> intercomLog() {
        List<String> lines = new ArrayList<>();
        // Only each entry's message text is kept, so the assertions below match whole messages
        // with contains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Intercom")) lines.add(item.msg);
        return lines;
    }

    @Test
    public void theSignedInUserIsRegisteredAtLaunchAndResetAtSignOut() throws Exception {
        assertTrue(intercomLog().contains("initialized for app YOUR_INTERCOM_APP_ID"));
        signIn().finish();
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "CompaniesCache.json");
        // The test waits until sign-in has written a non-empty companies cache file before
        // resetting caches, so the relaunch below finds the user still signed in.
        waitFor(() -> cache.length() > 0);
        resetCaches();

        MainActivity main = follow(start(BreezyActivity.class), MainActivity.class);
        assertTrue(intercomLog().contains("registered user u1 with app YOUR_INTERCOM_APP_ID"));
        clickMenu(main, R.id.action_sign_out);
        waitFor(main::isFinishing);
        assertTrue(intercomLog().contains("reset user u1"));
    }
}
