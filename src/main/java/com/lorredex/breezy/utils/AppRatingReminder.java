/*
 * Tracks weighted user actions in stored preferences and decides when to ask the user to rate the
 * app. Each didAction call adds the action's weight to a running sum saved under the AppRating
 * preferences. It returns true once the sum reaches the threshold and no reminder has been shown
 * yet. The caller then calls remind, which shows a snackbar linking to the store and saves that
 * the reminder happened, so later didAction calls return false. The reminded flag is cached in a
 * static field that is read from preferences on first use.
 */
package com.lorredex.breezy.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.annotation.StringDef;

import com.lorredex.breezy.R;
import com.lorredex.breezy.store.LocalStore;
import com.google.android.material.snackbar.Snackbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppRatingReminder {

    @StringDef({
            ADD_NOTE,
            UPDATE_SCORECARD,
            MOVE_CANDIDATE,
            SEND_MESSAGE,
            SEND_QUESTIONNAIRE,
            DRAG_MOVE_CANDIDATE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {}
    public static final String ADD_NOTE = "Add note";
    public static final String UPDATE_SCORECARD = "Update scorecard";
    public static final String MOVE_CANDIDATE = "Move candidate";
    public static final String SEND_MESSAGE = "Send message";
    public static final String SEND_QUESTIONNAIRE = "Send questionnaire";
    public static final String DRAG_MOVE_CANDIDATE = "Drag-move candidate";

    private static final String PREFS_FILENAME = "AppRating";
    private static final String PREF_DID_REMIND_KEY = "did-native-remind-snackbar";
    private static final String PREF_SUM_KEY = "sum-native";
    /**
     * Sum at which a reminder becomes due; for example, three notes and three messages give 3*3 +
     * 3*3 = 18.
     */
    private static final int REMINDER_THRESHOLD = 18;

    /**
     * Stays null until first read; it is boxed so that null can mean the preference has not been
     * loaded yet.
     */
    private static Boolean didRemind;

    private static void init(Context context) {
        didRemind = LocalStore.getPref(context, PREFS_FILENAME, PREF_DID_REMIND_KEY, false);
    }

    /**
     * Check to see if the action warrants ratings reminder
     * @param context context
     * @return true if a reminder is warranted
     */
    public static boolean didAction(Context context, @ActionType String actionType) {
        if (didRemind == null) init(context);

        // The sum keeps growing and is saved even after the reminder was shown; only didRemind
        // stops repeat reminders.
        int currentSum = LocalStore.getPref(context, PREFS_FILENAME, PREF_SUM_KEY, 0) + getWeight(actionType);

        LocalStore.putPref(context, PREFS_FILENAME, PREF_SUM_KEY, currentSum);

        return !didRemind && currentSum >= REMINDER_THRESHOLD;
    }

    private static int getWeight(@ActionType String actionType) {
        switch (actionType) {
            case ADD_NOTE:
                return 3;

            case UPDATE_SCORECARD:
                return 3;

            case MOVE_CANDIDATE:
                return 1;

            case SEND_MESSAGE:
                return 3;

            case SEND_QUESTIONNAIRE:
                return 2;

            case DRAG_MOVE_CANDIDATE:
                return 2;

            // Strings outside the listed constants still count, with weight 1, rather than
            // failing.
            default:
                LogUtils.i("AppRatingReminder", "Uncaught @ActionType '"+actionType+"'. Returning weight 1.");
                return 1;
        }
    }

    /**
     * Display a reminder asking the user to rate the app
     */
    public static void remind(final Context context, final View v) {
        remind(context, v, 0);
    }

    /**
     * Display a reminder asking the user to rate the app
     * @param atDelay delay before the alert is presented to the user
     */
    public static void remind(final Context context, final View v, int atDelay) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar.make(v, "Like Breezy? How about a quick review?", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Rate", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ExternalUtils.startPlayStore(context);
                                }
                            })
                            .setActionTextColor(context.getResources().getColor(R.color.green))
                            .show();

                    // The flag is set only after show succeeds; if make throws
                    // IllegalArgumentException, the flag stays false and a later didAction can
                    // prompt again.
                    didRemind = true;
                    LocalStore.putPref(context, PREFS_FILENAME, PREF_DID_REMIND_KEY, didRemind);
                } catch (IllegalArgumentException e) {}
            }
        }, atDelay);

    }

}
