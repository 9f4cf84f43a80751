/*
 * Robolectric tests of AssigneePickerActivity, started with the stub data's users as its team. One
 * test checks that tapping a row finishes the picker with RESULT_OK and that user in the result;
 * the other checks that back finishes it with no user.
 */
package com.lorredex.breezy;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorredex.breezy.models.User;
import com.lorredex.breezy.utils.GsonInstance;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssigneePickerTest extends BreezyTestCase {

    private static AssigneePickerActivity openPicker() {
        ArrayList<User> team = new ArrayList<>();
        for (Object user : api.data().getAsJsonArray("users")) {
            // Each user is read through the app's Gson, so its fields parse as the app would parse
            // them.
            team.add(GsonInstance.get().fromJson(user.toString(), User.class));
        }
        AssigneePickerActivity picker = start(new Intent(RuntimeEnvironment.getApplication(), AssigneePickerActivity.class)
                .putParcelableArrayListExtra(AssigneePickerActivity.EXTRA_TEAM_MEMBERS, team));
        ListView list = picker.findViewById(android.R.id.list);
        // Rows appear only once the main looper has run, so the test waits for a known member's
        // name.
        waitFor(() -> texts(list).contains("Carmen Diaz"));
        return picker;
    }

    @Test
    public void tappingAMemberReturnsIt() {
        AssigneePickerActivity picker = openPicker();
        ListView list = picker.findViewById(android.R.id.list);
        // Position and id 1 pick the second row, which the stub data's order makes the user with
        // id u2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        User assignee = shadowOf(picker).getResultIntent().getParcelableExtra(AssigneePickerActivity.EXTRA_ASSIGNEE);
        assertEquals("u2", assignee.get_id());
    }

    @Test
    public void backReturnsNone() {
        AssigneePickerActivity picker = openPicker();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // The picker must still set a result intent on back, since only the assignee extra is
        // expected to be absent.
        assertNull(shadowOf(picker).getResultIntent().getParcelableExtra(AssigneePickerActivity.EXTRA_ASSIGNEE));
    }
}
