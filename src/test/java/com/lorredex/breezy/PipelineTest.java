/*
 * Exercises the position board, where each stage is a column in a RecyclerView and each column
 * holds a ListView of candidate cards. openBoard signs in and opens a position, column finds a
 * stage's list by its adapter position, pickUp starts a drag on the first card, and touch
 * dispatches a synthetic MotionEvent. Moves are confirmed through stageOf, which reads the fake
 * server's candidate JSON, so a test passes only once the move has reached the server rather than
 * just the screen.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorredex.breezy.store.LocalStore;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PipelineTest extends BreezyTestCase {

    /** Signs in and opens the board of the position with the given name. */
    private MainActivity openBoard(String positionName) {
        MainActivity main = signIn();
        // The row must be shown before clickRow can find it by text, so the board is opened only
        // after the positions list has loaded.
        waitFor(() -> screen(main).contains(positionName));
        clickRow(main.findViewById(android.R.id.list), positionName);
        // Waits until the stages view exists and has at least one laid-out column, so a following
        // column(main, 0) call finds a view instead of null.
        waitFor(() -> main.findViewById(R.id.stages) != null && ((RecyclerView) main.findViewById(R.id.stages)).getChildCount() > 0);
        return main;
    }

    private static RecyclerView stages(MainActivity main) {
        return main.findViewById(R.id.stages);
    }

    /** The candidate list of the stage column at the adapter position. */
    private static ListView column(MainActivity main, int index) {
        // findViewByPosition returns only columns that are laid out, so the column must be on
        // screen before this is called; the Product Designer test scrolls to column 1 first for
        // this reason.
        View column = stages(main).getLayoutManager().findViewByPosition(index);
        return column.findViewById(R.id.candidates_list);
    }

    /**
     * Looks up the candidate's stage id in the server data, not in the UI, so the move is seen
     * only once the app has sent it.
     */
    private static String stageOf(String candidateId) {
        for (Object o : api.data().getAsJsonArray("candidates")) {
            JsonObject c = (JsonObject) o;
            if (c.get("_id").getAsString().equals(candidateId)) return c.getAsJsonObject("stage").get("id").getAsString();
        }
        // Null when no candidate has that id, which makes the waits on stageOf keep waiting rather
        // than fail at once.
        return null;
    }

    /** Long-presses the first card of the column, as the start of a drag. */
    private static void pickUp(MainActivity main, int columnIndex) {
        ListView list = column(main, columnIndex);
        // getChildAt(0) is null until the list has laid out its rows, so the first card must exist
        // before it is touched.
        waitFor(() -> list.getChildCount() > 0);
        View card = list.getChildAt(0);
        // The down event lands 10 pixels inside the card's top-left corner, giving the drag a
        // start point within the list before the long-press begins.
        touch(list, MotionEvent.ACTION_DOWN, card.getX() + 10, card.getY() + 10);
        // Calls the long-click listener directly with position 0 and id 0, rather than waiting out
        // a real long-press timeout.
        list.getOnItemLongClickListener().onItemLongClick(list, card, 0, 0);
        waitFor(() -> true);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant and the meta state is 0, so each call
        // makes a standalone event of the given action.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the shared pool after dispatch and must not be used after this.
        event.recycle();
    }

    @Test
    public void choosingAStageFromTheMoveListMovesTheCandidate() {
        MainActivity main = openBoard("Robotics Engineer");
        waitFor(() -> texts(column(main, 0)).contains("Jordan Lee"));

        pickUp(main, 0);
        // Let go away from any column: the move list opens.
        touch(stages(main), MotionEvent.ACTION_UP, 5, 5);
        // Picks the entry at index 3 in the move list that just opened; the wait below expects
        // that entry to be the offered stage.
        chooseInDialog(3);

        // Passes only when the server records the new stage for the candidate.
        waitFor(() -> "offered".equals(stageOf("cand1")));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void draggingACardOntoAColumnMovesTheCandidate() {
        MainActivity main = openBoard("Robotics Engineer");
        waitFor(() -> texts(column(main, 0)).contains("Jordan Lee"));
        // The wide screen set by the Config qualifier lets the second column be laid out beside
        // the first, so this is not null; it is read before the drag begins.
        View feedback = stages(main).getLayoutManager().findViewByPosition(1);

        pickUp(main, 0);
        // getX and getY are relative to the RecyclerView, and the events go to that same view, so
        // the centre maps straight into its coordinates: a column at x 400 with width 300 gives x
        // 550.
        float x = feedback.getX() + feedback.getWidth() / 2f;
        float y = feedback.getY() + feedback.getHeight() / 2f;
        touch(stages(main), MotionEvent.ACTION_MOVE, x, y);
        touch(stages(main), MotionEvent.ACTION_UP, x, y);

        waitFor(() -> "feedback".equals(stageOf("cand1")));
        // Checks the screen as well: after the move, the card is shown in the second column.
        assertTrue(texts(column(main, 1)).contains("Jordan Lee"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void enoughDragMovesShowTheRatingReminder() {
        // Stores 16 under the AppRating pref sum-native before the app starts; the test relies on
        // the single drag below taking that count far enough for the reminder to appear.
        LocalStore.putPref(org.robolectric.RuntimeEnvironment.getApplication(), "AppRating", "sum-native", 16);
        MainActivity main = openBoard("Robotics Engineer");
        waitFor(() -> texts(column(main, 0)).contains("Jordan Lee"));
        View feedback = stages(main).getLayoutManager().findViewByPosition(1);

        pickUp(main, 0);
        float x = feedback.getX() + feedback.getWidth() / 2f;
        // Only x is taken from the second column's centre; y is a fixed 100 within the board.
        touch(stages(main), MotionEvent.ACTION_MOVE, x, 100);
        touch(stages(main), MotionEvent.ACTION_UP, x, 100);

        waitFor(() -> screen(main).contains("Like Breezy? How about a quick review?"));
    }

    @Test
    public void aRefreshShowsEachCandidateOnce() {
        MainActivity main = openBoard("Robotics Engineer");
        waitFor(() -> texts(column(main, 0)).contains("Jordan Lee"));
        PositionCandidatesFragment board = (PositionCandidatesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);

        // Keeps the current adapter so the wait below can tell when the refresh has bound a new
        // one.
        ListAdapter before = column(main, 0).getAdapter();

        board.doRefresh();
        // A new adapter instance is the sign that the refreshed data has been bound to the column.
        waitFor(() -> column(main, 0).getAdapter() != before);
        // Exactly one card after the refresh shows the reloaded candidate was not added a second
        // time.
        assertEquals(1, column(main, 0).getAdapter().getCount());
    }

    @Test
    public void candidatesLandInTheirColumnsWhenTheStagesAreFetchedFirst() {
        // A pipeline the app has not cached yet.
        JsonObject company = api.data().getAsJsonArray("companies").get(0).getAsJsonObject();
        // A pipeline with two stages whose ids do not appear in the seeded data.
        JsonObject pipeline = JsonParser.parseString("{\"_id\":\"pl-new\",\"name\":\"New\",\"pipeline\":["
                + "{\"id\":\"intro\",\"name\":\"Intro call\"},{\"id\":\"portfolio\",\"name\":\"Portfolio review\"}]}").getAsJsonObject();
        for (Object o : api.data().getAsJsonArray("positions")) {
            JsonObject position = (JsonObject) o;
            // Points position p2 at the new pipeline.
            if (position.get("_id").getAsString().equals("p2")) position.addProperty("pipeline_id", "pl-new");
        }
        // Signing in before the pipeline is added to the company means the company data read at
        // sign-in lacks it, so the board must fetch the stages itself.
        MainActivity main = signIn();
        company.getAsJsonObject("pipelines").add("pl-new", pipeline);
        waitFor(() -> screen(main).contains("Product Designer"));
        clickRow(main.findViewById(android.R.id.list), "Product Designer");
        // Two stage columns match the two stages of the new pipeline.
        waitFor(() -> stages(main) != null && stages(main).getAdapter() != null && stages(main).getAdapter().getItemCount() == 2);
        // Column 1 must be laid out before column() can find its list.
        stages(main).scrollToPosition(1);
        waitFor(() -> stages(main).getLayoutManager().findViewByPosition(1) != null
                && texts(column(main, 1)).contains("Morgan Patel"));
    }

    @Test
    public void aCardOpensTheCandidateProfile() {
        MainActivity main = openBoard("Robotics Engineer");
        ListView list = column(main, 0);
        waitFor(() -> texts(list).contains("Jordan Lee"));
        // A click on the first card, the same as a tap on it.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The activity that the click started, captured by the shadow instead of being launched.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CandidateProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The profile is told which candidate and which position through the candidate_id and
        // position_id extras.
        assertEquals("cand1", intent.getStringExtra("candidate_id"));
        assertEquals("p1", intent.getStringExtra("position_id"));
    }
}
