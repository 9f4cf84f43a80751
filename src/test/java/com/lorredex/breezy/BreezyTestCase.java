package com.lorredex.breezy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorredex.breezy.api.Reporter;
import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.AppRatingReminder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stub.ApiStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in, started once for the test JVM's
 * sandbox with the shipped data and reloaded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BreezyTestCase {
    protected static final String EMAIL = "avery@acme.example";
    protected static final String PASSWORD = "breezy-avery";

    protected static ApiStub api;

    @Before
    public void startApi() throws Exception {
        // Robolectric's clock starts apart from the wall clock, which the stand-in dates its data by.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        JsonObject data = ApiStub.readData(ApiStub.SHIPPED_DATA);
        if (api == null) {
            api = new ApiStub(data);
            System.setProperty("breezy.api.host", api.url());
        } else {
            api.load(data);
        }
        resetCaches();
    }

    /**
     * Lets the answers to calls still on their way arrive within this test, not in the next one.
     */
    @After
    public void drainCalls() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Empties the given classes' process-wide caches, or all of the app's, as a new process of the
     * app would start.
     */
    protected static void resetCaches(Class<?>... classes) throws IllegalAccessException {
        if (classes.length == 0) {
            classes = new Class<?>[]{UserManager.class, PipelineCache.class, MessageTemplates.class,
                    RestClient.class, Reporter.class, AppRatingReminder.class};
        }
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    if (Set.class.isAssignableFrom(f.getType())) {
                        // Made with the class rather than on first use.
                        ((Set<?>) f.get(null)).clear();
                    } else {
                        f.set(null, null);
                    }
                }
            }
        }
    }

    /**
     * The plan check: the shipped company has no mobile access, so tests that sign in give it
     * mobile first.
     */
    protected static void allowMobile() {
        api.data().getAsJsonArray("companies").get(0).getAsJsonObject()
                .getAsJsonObject("company").getAsJsonObject("features").addProperty("mobile", true);
    }

    /**
     * Runs the main looper until the condition holds; calls to the stand-in answer on other
     * threads and come back through it.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // Lets the clock of the main looper run too, for delayed messages and animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the activity that the given one started last, as the system would.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("Expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(next);
    }

    /**
     * Fills in the login screen and taps Sign in.
     */
    protected static LoginActivity submit(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /**
     * Signs in through the login screen as the user would and returns the main screen.
     */
    protected static MainActivity signIn() {
        return signIn(EMAIL, PASSWORD);
    }

    protected static MainActivity signIn(String email, String password) {
        allowMobile();
        LoginActivity login = submit(email, password);
        waitFor(login::isFinishing);
        return follow(login, MainActivity.class);
    }

    /**
     * Chooses the item of the screen's toolbar menu, as a tap on it would.
     */
    protected static void clickMenu(Activity activity, int itemId) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> menu.findItem(itemId) != null);
        if (!menu.performIdentifierAction(itemId, 0)) {
            throw new AssertionError("Menu item not handled");
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the shown row of the list that holds the text.
     */
    protected static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /**
     * Taps the row of the list dialog shown last.
     */
    protected static void chooseInDialog(int index) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The text of every shown TextView under the view, in order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
