/*
 * Drives the tasks tab of the main screen against api's data and checks the list's grouping by due
 * date, completing a task from its row or its detail, a failed completion, a refresh that leaves
 * no tasks, and the two-pane layout of a wide screen. openTasks signs in and waits until the list
 * shows a known title. completed reads a task's state straight from api's data, so a test can wait
 * for the server-side change before looking at the screen. row finds a drawn list row by the text
 * it shows.
 */
package com.lorredex.breezy;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A tall phone screen, so all the tasks' rows show. */
@Config(qualifiers = "w360dp-h1000dp")
public class TasksTest extends BreezyTestCase {

    /**
     * The method selects the third tab, then waits for a title that appears only once the tasks
     * have loaded, so no test reads a half-filled list.
     */
    private static MainActivity openTasks() {
        MainActivity main = signIn();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        waitFor(() -> screen(main).contains("Plan the design interviews"));
        return main;
    }

    /**
     * The task counts as not completed when it lacks the completed field and also when its id is
     * not in the data at all.
     */
    private static boolean completed(String taskId) {
        for (Object o : api.data().getAsJsonArray("tasks")) {
            JsonObject t = (JsonObject) o;
            if (t.get("_id").getAsString().equals(taskId)) return t.has("completed") && t.get("completed").getAsBoolean();
        }
        return false;
    }

    /**
     * Only rows currently drawn as children of the list are searched, which is why the class asks
     * for a tall screen. A title that isn't drawn fails the test here.
     */
    private static View row(MainActivity main, String title) {
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError("No row " + title);
    }

    @Test
    public void listsTheUsersTasksByDue() {
        MainActivity main = openTasks();
        List<String> screen = screen(main);
        // indexOf gives -1 for missing text, so each check fails if its second text is missing but
        // still passes if only its first is.
        assertTrue(screen.indexOf("Overdue") < screen.indexOf("Send offer to Sam"));
        assertTrue(screen.indexOf("Send offer to Sam") < screen.indexOf("Today"));
        assertTrue(screen.indexOf("Today") < screen.indexOf("Review Jordan's portfolio"));
        assertTrue(screen.indexOf("Upcoming") < screen.indexOf("Plan the design interviews"));
        assertFalse(screen.contains("Call references"));
    }

    @Test
    public void completingFromTheDetailRemovesTheTask() {
        MainActivity main = openTasks();
        ListView list = main.findViewById(android.R.id.list);
        View row = row(main, "Review Jordan's portfolio");
        // performItemClick wants the adapter position, and the child index equals it only while
        // the list is scrolled to its top.
        list.performItemClick(row, list.indexOfChild(row), 0);
        waitFor(() -> main.findViewById(R.id.details_header) != null);
        assertTrue(screen(main).contains("portfolio.pdf"));
        // In the single-pane layout the detail takes the list's place, so another task's title
        // must be absent.
        assertFalse(screen(main).contains("Plan the design interviews"));

        main.findViewById(R.id.task_button).performClick();
        // The server must record the completion first, then the list must come back without the
        // completed task.
        waitFor(() -> completed("t2"));
        waitFor(() -> screen(main).contains("Plan the design interviews"));
        assertFalse(screen(main).contains("Review Jordan's portfolio"));
        assertTrue(screen(main).contains("Send offer to Sam"));
    }

    @Test
    public void completingFromTheRowRemovesOnlyThatTask() {
        MainActivity main = openTasks();
        row(main, "Send offer to Sam").findViewById(R.id.task_button).performClick();
        waitFor(() -> completed("t1"));
        ListView list = main.findViewById(android.R.id.list);
        // The list had three tasks, so two items means the reload after completing one has landed.
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> screen = screen(main);
        assertFalse(screen.contains("Send offer to Sam"));
        assertTrue(screen.contains("Review Jordan's portfolio"));
        assertTrue(screen.contains("Plan the design interviews"));
        // Only the clicked row's button is disabled while its request runs, so another row's
        // button stays enabled.
        assertTrue(row(main, "Review Jordan's portfolio").findViewById(R.id.task_button).isEnabled());
    }

    @Test
    public void headingsStayWithTheirGroupsWhicheverRowIsDrawnFirst() {
        // The third task is copied under a new id and title, so a fourth row joins the third row's
        // due group.
        JsonObject later = api.data().getAsJsonArray("tasks").get(2).deepCopy().getAsJsonObject();
        later.addProperty("_id", "t9");
        later.addProperty("title", "Book the offsite");
        api.data().getAsJsonArray("tasks").add(later);
        MainActivity main = openTasks();
        ListView list = main.findViewById(android.R.id.list);
        TasksAdapter adapter = (TasksAdapter) list.getAdapter();
        waitFor(() -> adapter.getCount() == 4);
        // As when the list is redrawn scrolled down: the last row comes first.
        adapter.notifyDataSetChanged();
        // Position 3, drawn first with no recycled view, must hide its heading, and position 2
        // must still show "Upcoming". So a heading must not depend on which row was drawn before.
        assertEquals(View.GONE, adapter.getView(3, null, list).findViewById(R.id.heading).getVisibility());
        assertTrue(texts(adapter.getView(2, null, list)).contains("Upcoming"));
    }

    @Test
    public void aFailedCompletionLetsTheUserTryAgain() {
        MainActivity main = openTasks();
        // The task is gone from the server, which answers 404.
        api.data().getAsJsonArray("tasks").remove(0);
        View button = row(main, "Send offer to Sam").findViewById(R.id.task_button);
        button.performClick();
        // The button is disabled the moment it is clicked and enabled again once the 404 answer
        // comes back, while the row stays in the list.
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
        assertTrue(screen(main).contains("Send offer to Sam"));
    }

    @Test
    public void aRefreshWithNoTasksLeftEmptiesTheList() {
        MainActivity main = openTasks();
        // Every task is marked completed in the data, then onRefresh is called on each
        // TasksFragment present so the list reloads from the changed data.
        for (Object o : api.data().getAsJsonArray("tasks")) ((JsonObject) o).addProperty("completed", true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TasksFragment) ((TasksFragment) f).onRefresh();
        }
        waitFor(() -> screen(main).contains(main.getString(R.string.page_tasks_empty)));
        assertFalse(screen(main).contains("Send offer to Sam"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h1000dp")
    public void onAWideScreenTheDetailShowsBesideTheList() {
        MainActivity main = openTasks();
        assertTrue(main.isTwoPane());
        ListView list = main.findViewById(android.R.id.list);
        View row = row(main, "Plan the design interviews");
        list.performItemClick(row, list.indexOfChild(row), 0);
        waitFor(() -> main.findViewById(R.id.details_header) != null);
        assertTrue(screen(main).contains("Send offer to Sam"));
        // The chosen title shows twice: once in its list row and once in the detail beside it.
        assertEquals(2, screen(main).stream().filter("Plan the design interviews"::equals).count());
    }
}
