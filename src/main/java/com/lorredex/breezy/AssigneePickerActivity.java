/*
 * Lets the user pick one team member from a SingleUserFragment list and returns the choice to the
 * caller under EXTRA_ASSIGNEE. The back button, the toolbar navigation and the home menu item all
 * end through finishWithResult(null). The caller therefore always gets RESULT_OK and must read a
 * null assignee as no choice made.
 */
package com.lorredex.breezy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.User;

import java.util.ArrayList;

public class AssigneePickerActivity extends AppCompatActivity implements SingleUserFragment.AssigneeInteractionListener {
    public static final String EXTRA_TEAM_MEMBERS = "teamMembers";
    public static final String EXTRA_ASSIGNEE = "assignee";

    private SingleUserFragment usersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_holder);

        // Initiate Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(null);
            }
        });

        // The starting intent must carry the team members as a parcelable list of User; each one
        // is wrapped in a ParcelableUser for the fragment's arguments.
        ArrayList members = getIntent().getParcelableArrayListExtra(EXTRA_TEAM_MEMBERS);
        ArrayList<ParcelableUser> pUsers = new ArrayList<>();
        for (User user : (ArrayList<User>) members) {
            pUsers.add(new ParcelableUser(user));
        }

        usersFragment = SingleUserFragment.newInstance(pUsers);
        // Both flags are set before the transaction commits, so they are in place when the
        // fragment's lifecycle runs.
        usersFragment.isInPager = true;
        usersFragment.noRefresh = true;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, usersFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishWithResult(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(null);
    }

    private void finishWithResult(User user) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ASSIGNEE, user);
        // RESULT_OK is sent even when the user is null.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void selectAssignee(User user) {
        finishWithResult(user);
    }

    @Override
    public void unrecoverableFailure(int statusCode) {
        // Do nothing
    }
}
