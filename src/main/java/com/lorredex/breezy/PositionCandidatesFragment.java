/*
 * Shows one position's hiring pipeline as a horizontal row of stage columns, each listing its
 * candidates, and lets the user drag a candidate card from one column to another to change its
 * stage. Stages come from PipelineCache, which is fetched when nothing is cached, and candidates
 * come from the REST API. PopulateTask joins the two off the main thread into one
 * CandidatesAdapter per stage, kept in the same order as pipelineStages and the tabs. A long press
 * lifts a card into containerView, the stage row's touch listener moves it and auto-scrolls, and
 * on release the card lands on the highlighted column or, when none is highlighted, a stage list
 * dialog opens. The move is shown at once and undone if the server call fails.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.CandidateStage;
import com.lorredex.breezy.models.GrantPermission;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.ui.Dialogs;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.AppRatingReminder;
import com.lorredex.breezy.utils.CompatUtils;
import com.lorredex.breezy.utils.LogUtils;
import com.lorredex.breezy.utils.RestResponseUtils;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PositionCandidatesFragment extends Fragment {

    public static final String STAGE_APPLIED = "applied";
    public static final String STAGE_DISQUALIFY = "disqualify";

    /**
     * Log tag used when a stage icon drawable cannot be found.
     */
    private static final String TAG = "PositionCandidatesFragment";
    /**
     * Stages in display order; index i here is also column i, tab i and adapters entry i. It stays
     * null until stages are known, and while it is null populateStages returns early.
     */
    private CandidateStage[] pipelineStages;
    /**
     * One adapter per stage, built by PopulateTask; the drag code and onBindViewHolder index it by
     * stage position, so it must stay parallel to pipelineStages.
     */
    private List<CandidatesAdapter> adapters;
    private String positionID;
    private RecyclerView stagesView;
    private StagesAdapter stagesAdapter;
    /**
     * Latest list from fetchData; it is null until the first success, and in that case
     * PopulateTask builds only empty columns.
     */
    private List<Candidate> candidates;
    private View quickDrop;
    private TabLayout tabLayout;
    /**
     * Read from a resource flag; when true the tabs, the quick-drop strip and the snap-to-column
     * behaviour are active.
     */
    private boolean isPagingEnabled;
    /**
     * Distance the quick-drop strip slides in and out; the band that triggers the quick drop is
     * three times this height above the bottom of the screen.
     */
    private float quickDropOffset;
    /**
     * The handler and runnable form the auto-scroll loop: handleScrolling reposts the runnable
     * every SCROLL_DELAY_MILLIS until the drag ends.
     */
    private Handler scrollHandler;
    private Runnable scrollRunnable;
    private RelativeLayout containerView;

    // Used for scrolling effect when dragging
    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;
    /**
     * Auto-scroll speed unit in pixels per tick, set to 8 dp in onViewCreated; at the very edge of
     * the screen the speed reaches twice this value.
     */
    private float MAX_SCROLL_SPEED;
    /**
     * 16 ms between auto-scroll steps, roughly one step per frame at 60 frames per second.
     */
    private final int SCROLL_DELAY_MILLIS = 16;
    private final int INVALID_POINTER_ID = -1;

    /**
     * Pointer id captured on ACTION_DOWN in a candidate list; move events are ignored while it
     * holds INVALID_POINTER_ID.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private int mLastEventY = -1;
    private int mLastEventX = -1;
    /**
     * Down position in the touched candidate list's own coordinates; the long-press handler uses
     * it to work out the card offsets, and the paging snap uses mDownX to decide direction.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Distance from the touch point to the card's corner, subtracted in moveCard so the card keeps
     * the same grip point under the finger.
     */
    private int mOffsetY;
    private int mOffsetX;
    /**
     * True from the long press that lifts a card until release or cancel; it switches the stage
     * row's touch listener into drag mode.
     */
    private boolean mCellIsMobile = false;
    /**
     * Guards the auto-scroll loop so only one runnable is posted per drag.
     */
    private boolean mIsMobileScrolling = false;
    /**
     * The candidate removed from its column while dragging; it is kept so it can be reinserted or
     * sent to the server, and is cleared once the server answers.
     */
    private Candidate selectedCandidate;
    private View cardView;
    /**
     * Column and row the dragged candidate came from, or -1 when no move is pending; they are used
     * to put the candidate back on cancel or on a failed move.
     */
    private int origStageIndex = -1;
    private int origCandidateIndex = -1;
    /**
     * Column view whose background transition is currently shown; on release it is the drop
     * target.
     */
    private View lastHighlightStage = null;

    private CandidatesFragment.CandidatesInteractionListener mListener;

    /**
     * Stage id to candidates, replaced as a whole by each PopulateTask run; stages with no
     * candidates have no entry.
     */
    private HashMap<String, List<Candidate>> pipeline = new HashMap<>();

    public PositionCandidatesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores positionID in the arguments bundle so it survives fragment recreation; onCreate reads
     * it back.
     */
    public static PositionCandidatesFragment newInstance(String positionID) {
        PositionCandidatesFragment fragment = new PositionCandidatesFragment();
        Bundle args = new Bundle();
        args.putString("positionID", positionID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments positionID stays null.
        if (getArguments() != null) {
            positionID = getArguments().getString("positionID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_position_candidates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        containerView = view.findViewById(R.id.pipeline_container);

        stagesView = view.findViewById(R.id.stages);
        quickDrop = view.findViewById(R.id.quick_drop_area);
        tabLayout = view.findViewById(R.id.tabs);

        // Looks up the stages configured for this position; null means the cache has not been
        // filled yet.
        List<CandidateStage> stages = PipelineCache.getStages(getActivity(), UserManager.getCompanyObj(getActivity()).getPosition(positionID));
        if (stages == null) {
            // Fetch stages and populate candidates on callback
            PipelineCache.fetch(getActivity(), new OnRetrievedCallback<List<CandidateStage>>() {
                @Override
                public void onSuccess(List<CandidateStage> stages) {
                    // The fetch refreshed the cache; the position's own pipeline wins over the
                    // default stages handed here.
                    List<CandidateStage> positionStages = PipelineCache.getStages(getActivity(), UserManager.getCompanyObj(getActivity()).getPosition(positionID));
                    if (positionStages != null) {
                        stages = positionStages;
                    }
                    // Copied into an array so tabs, columns and per-stage adapters all share one
                    // order.
                    pipelineStages = stages.toArray(new CandidateStage[stages.size()]);
                    stagesAdapter = new StagesAdapter(Arrays.asList(pipelineStages));
                    stagesView.setAdapter(stagesAdapter);
                    // Tabs are created before populateStages because PopulateTask's onPostExecute
                    // writes candidate counts into the tabs by index.
                    populateTabs();
                    populateStages();
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            // Cached path: the adapter is attached to stagesView below, and the columns are filled
            // when fetchData's success calls populateStages.
            pipelineStages = stages.toArray(new CandidateStage[stages.size()]);
            stagesAdapter = new StagesAdapter(Arrays.asList(pipelineStages));
            populateTabs();
        }

        LinearLayoutManager stagesLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Spacing between columns depends on isPagingEnabled; see SpacesItemDecoration.
        stagesView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.pipeline_stage_margin)));
        stagesView.setLayoutManager(stagesLinearLayoutManager);

        stagesView.setAdapter(stagesAdapter);

        // Drives the drag: while a card is lifted, move events reposition it and start
        // auto-scroll, and up or cancel end the drag; every other event is passed on to the
        // RecyclerView.
        stagesView.setOnTouchListener(new RecyclerView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;

                switch (actionCode) {
                    case MotionEvent.ACTION_UP:
                        touchEventsEnded();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The lifted pointer's index is packed into the action bits; only the
                        // pointer that started the drag ends it.
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == mActivePointerId) {
                            touchEventsEnded();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchEventsCancelled();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // No pointer was recorded by a candidate list's ACTION_DOWN, so there is
                        // nothing to track.
                        if (mActivePointerId == INVALID_POINTER_ID) {
                            break;
                        }

                        int pointerIndex2 = event.findPointerIndex(mActivePointerId);
                        if (pointerIndex2 == -1) {
                            // Attempt to find it with a different pointer
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                if (event.findPointerIndex(i) > -1) {
                                    pointerIndex2 = i;
                                    break;
                                }
                            }

                            // Couldn't find a pointer, let's bail out
                            if (pointerIndex2 == -1) {
                                break;
                            }
                        }

                        // Saved for moveCard, handleScrolling and the paging snap in
                        // touchEventsCancelled.
                        mLastEventX = (int) event.getX(pointerIndex2);
                        mLastEventY = (int) event.getY(pointerIndex2);

                        // If we have a candidate being moved
                        if (mCellIsMobile) {
                            // Move our viewItem
                            moveCard();

                            // If we're not auto scrolling, then scroll
                            if (!mIsMobileScrolling) {
                                // Starts the auto-scroll loop once per drag; handleScrolling keeps
                                // reposting itself, so the flag prevents a second loop.
                                scrollHandler.postDelayed(scrollRunnable, SCROLL_DELAY_MILLIS);
                                mIsMobileScrolling = true;
                            }
                            // Consuming the event keeps the RecyclerView from scrolling on its own
                            // while dragging; horizontal movement then comes only from
                            // handleScrolling.
                            return true;
                        }
                        break;
                }
                return stagesView.onTouchEvent(event);
            }
        });

        // Created here on the main thread so the scroll runnable runs there too.
        scrollHandler = new Handler();
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                handleScrolling();
            }
        };


        // Use display point for screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Screen size in pixels, used for the scroll bounds, the quick-drop threshold and the
        // fallback column width.
        Point size = new Point();
        display.getSize(size);
        SCREEN_WIDTH = size.x;
        SCREEN_HEIGHT = size.y;

        quickDropOffset = getResources().getDimension(R.dimen.quick_drop_offset);

        isPagingEnabled = getResources().getBoolean(R.bool.pipeline_paging_enabled);
        tabLayout.setVisibility(isPagingEnabled ? View.VISIBLE : View.GONE);


        // For example, with density 2.0 the value is 16 px per tick.
        MAX_SCROLL_SPEED = 8 * getResources().getDisplayMetrics().density;
        // Candidates are requested in parallel with any stage fetch; whichever arrives second
        // makes populateStages produce filled columns, since populateStages returns early while
        // stages are missing.
        fetchData();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener, otherwise attaching fails with a
            // message naming the interface.
            mListener = (CandidatesFragment.CandidatesInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CandidatesFragment.CandidatesInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a request failing after detach skips reporting.
        mListener = null;
    }

    /**
     * Loads this position's candidates; success replaces the list and rebuilds the columns, and
     * failure reports the HTTP status to the host as unrecoverable.
     */
    protected void fetchData() {
        RestClient.getInstance(this.getActivity()).getApi(RestClient.Api_Version.V3)
                .getPositionCandidates(UserManager.getCompanyKey(this.getActivity()), positionID, new Callback<List<Candidate>>() {
            @Override
            public void success(List<Candidate> candidateList, Response response) {
                candidates = candidateList;
                populateStages();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (mListener != null) {
                    mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(retrofitError));
                }
            }
        });
    }

    public void doRefresh() {
        fetchData();
    }

    /**
     * Adds one tab per stage in pipelineStages order, with the count badge hidden until
     * PopulateTask fills it; selecting a tab scrolls the column row to that stage.
     */
    private void populateTabs() {
        for (CandidateStage stage : pipelineStages) {
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.pipeline_tab).setText(stage.getName());
            View view = tab.getCustomView();
            TextView count = view.findViewById(R.id.count);
            count.setVisibility(View.GONE);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                stagesView.smoothScrollToPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // This is a fully asynchronous operation
    private void populateStages() {

        // A detached fragment has no activity for building adapters.
        if (isDetached()) {
            return;
        }
        if (pipelineStages == null) {
            return;
        }
        // Hands the task the current candidates; a later fetch starts another task with the new
        // list.
        new PopulateTask(candidates).execute();
    }

    /**
     * Builds the per-stage adapters in the background and publishes them, together with the bucket
     * map, on the main thread.
     */
    private class PopulateTask extends AsyncTask<Void, Void, Void> {

        private List<Candidate> candidates;
        // Filled off the main thread and handed to the fragment in onPostExecute, so the columns
        // never read them half filled.
        private HashMap<String, List<Candidate>> buckets = new HashMap<>();
        private List<CandidatesAdapter> stageAdapters;

        /**
         * Keeps the list that was current when the task started.
         */
        public PopulateTask(List<Candidate> candidates) {
            this.candidates = candidates;
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // Dynamically track pipeline stages
            Set<String> stageIds = new HashSet<>(pipelineStages.length);
            // Stage ids that parse as numbers are rewritten without decimals, for example "3.0"
            // becomes "3"; ids that are not numbers throw and are kept unchanged. The stage
            // objects themselves are changed, so later lookups and the move request use the
            // rewritten id.
            for (CandidateStage stage : pipelineStages) {
                String newId = stage.getId();
                try {
                    double v = Double.parseDouble(newId);
                    DecimalFormat f1 = new DecimalFormat("####");
                    newId = f1.format(v);
                    stage.setId(newId);
                } catch (NumberFormatException ignored) {
                }
                stageIds.add(newId);
            }

            // Bucket the candidates by stage
            if (candidates != null) {
                for (Candidate candidate : candidates) {
                    // Candidates are keyed by their own stage id exactly as received.
                    String stageId = candidate.getStage().getId();

                    List<Candidate> list = buckets.get(stageId);
                    boolean isNew = false;

                    // A stage's list is created on its first candidate, so stages with none have
                    // no entry in buckets.
                    if (list == null) {
                        list = new LinkedList<Candidate>();
                        isNew = true;
                    }

                    list.add(candidate);
                    if (isNew) {
                        buckets.put(stageId, list);
                    }
                }
            }

            // For all stages, we've fleshed out the lists, add them
            LogUtils.i("PCF", "Populating stages");
            // Adapters are appended in stage order, so index i matches column i.
            stageAdapters = new ArrayList<>(pipelineStages.length);
            for (CandidateStage stage : pipelineStages) {
                // If detached partway through, stageAdapters holds fewer entries than there are stages.
                if (isDetached()) {
                    return null;
                }

                // Create the CandidatesAdapter for this stage
                CandidatesAdapter adapter = new CandidatesAdapter(getActivity());

                String stageId = stage.getId();
                List<Candidate> list = buckets.get(stageId);
                if (list != null) {
                    // Sort the data according to most recent first
                    Collections.sort(list, new Comparator<Candidate>() {
                        @Override
                        public int compare(Candidate o1, Candidate o2) {
                            // Descending by updated date: a candidate updated Tuesday is placed
                            // before one updated Monday.
                            return o2.getUpdated_date().compareTo(o1.getUpdated_date());
                        }
                    });
                    adapter.addAll(list);
                } else {
                    LogUtils.i("PCF", "Skipping " + stage.getName() + "-" + stage.getId() + " (list null)");
                }
                // Every stage gets an adapter, even an empty one, so the indexes stay aligned with
                // the columns.
                stageAdapters.add(adapter);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each run buckets the candidates anew, so a refresh shows each candidate once.
            pipeline = buckets;
            adapters = stageAdapters;
            stagesAdapter.notifyDataSetChanged();

            int i = 0;
            for(CandidateStage stage : pipelineStages) {
                List<Candidate> list = pipeline.get(stage.getId());

                // Tab i belongs to stage i because populateTabs added the tabs in the same order.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                View view = tab.getCustomView();
                TextView count = view.findViewById(R.id.count);
                // The badge shows only for non-empty stages; with three candidates it reads "3".
                boolean visible = list != null && list.size() > 0;
                count.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (visible) {
                    count.setText(String.format("%d", list.size()));
                }

                i++;
            }
        }
    }



    /**
     * Positions the floating card with margins so the grip point stays under the finger (finger at
     * y 900 with mOffsetY 40 gives topMargin 860), then chooses what to highlight: the quick-drop
     * strip near the bottom, otherwise the column under the pointer.
     */
    private void moveCard() {
        if (cardView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.topMargin = mLastEventY - mOffsetY;
        layoutParams.leftMargin = mLastEventX - mOffsetX;
        cardView.setLayoutParams(layoutParams);

        // Quick-drop band: with SCREEN_HEIGHT 1920 and quickDropOffset 60, any y above 1740
        // highlights the strip and clears the column highlight, so a release there opens the
        // dialog.
        if (isPagingEnabled && mLastEventY > (SCREEN_HEIGHT - quickDropOffset * 3)) {
            CompatUtils.setBackground(quickDrop, getResources().getDrawable(R.color.light_green));
            if (lastHighlightStage != null) {
                // The highlighted column's background was switched to a TransitionDrawable further
                // down in this method.
                TransitionDrawable transition = (TransitionDrawable) lastHighlightStage.getBackground();
                transition.resetTransition();
                lastHighlightStage = null;
            }
        } else {
            CompatUtils.setBackground(quickDrop, getResources().getDrawable(R.color.green));

            // Looks for the column under the pointer in stagesView's coordinates; nothing is found
            // in the gaps between columns, and the previous highlight is then kept.
            View viewUnder = stagesView.findChildViewUnder(mLastEventX, mLastEventY);
            if (viewUnder != null) {
                Drawable background = viewUnder.getBackground();
                TransitionDrawable transitionDrawable;
                // On the first hover the column's background is replaced with the transition
                // drawable.
                if (!(background instanceof TransitionDrawable)) {
                    CompatUtils.setBackground(viewUnder, getResources().getDrawable(R.drawable.stage_background_transition));
                    transitionDrawable  = (TransitionDrawable) viewUnder.getBackground();
                } else {
                    transitionDrawable = (TransitionDrawable) background;
                }

                // The 300 ms transition starts only when entering a different column, and the
                // previous column's transition is reset.
                if (lastHighlightStage == null || lastHighlightStage != viewUnder) {

                    if (lastHighlightStage != null) {
                        TransitionDrawable transition = (TransitionDrawable) lastHighlightStage.getBackground();
                        transition.resetTransition();
                    }

                    transitionDrawable.startTransition(300);
                }
                lastHighlightStage = viewUnder;
            }
        }

    }

    /**
     * Ends a drag: a highlighted column becomes the target, otherwise the stage dialog decides.
     * The floating card is removed and auto-scroll stopped in both cases; without an active drag
     * the release is handled as a cancel so the paging snap still runs.
     */
    private void touchEventsEnded() {
        if (mCellIsMobile) {
            mCellIsMobile = false;
            mIsMobileScrolling = false;
            mActivePointerId = INVALID_POINTER_ID;
            if (lastHighlightStage != null) {
                // The adapter position of the column view is the stage index used by
                // moveCandidate.
                int index = stagesView.getChildAdapterPosition(lastHighlightStage);
                showQuickDrop(false);
                moveCandidate(index);
                // Puts back the plain background that was replaced by the transition drawable.
                CompatUtils.setBackground(lastHighlightStage, getResources().getDrawable(R.drawable.stage_background));
                lastHighlightStage = null;
            } else {
                showQuickDrop(false);
                // The user picks a stage by name; cancelling the dialog puts the candidate back.
                showMoveCandidateDialog(pipelineStages);
            }

            // remove the card view
            containerView.removeView(cardView);
            cardView = null;

            scrollHandler.removeCallbacks(scrollRunnable);

        } else {
            touchEventsCancelled();
        }
    }

    /**
     * Aborts a drag by reinserting the candidate at its original row and removing the floating
     * card, then, when paging, snaps the row to a whole column.
     */
    private void touchEventsCancelled() {

        if (mCellIsMobile) {
            mCellIsMobile = false;
            mIsMobileScrolling = false;
            mActivePointerId = INVALID_POINTER_ID;
            // Reinsertion relies on the origin indexes set by the long press.
            adapters.get(origStageIndex).add(origCandidateIndex, selectedCandidate);
            adapters.get(origStageIndex).notifyDataSetChanged();
            if (isPagingEnabled) {
                showQuickDrop(false);
            }

        }
        // scrollHandler is non-null once the view has been created, so this cleanup runs on every
        // call after setup.
        if (scrollHandler != null) {
            containerView.removeView(cardView);
            cardView = null;
            selectedCandidate = null;

            scrollHandler.removeCallbacks(scrollRunnable);
        }

        if (isPagingEnabled) {

            // Snap: with column 2 first visible, a touch that went down at x 500 and ended at x
            // 300 gives offset -200, so the row scrolls to column 3 and tab 3 is selected; a
            // rightward move stays on column 2.
            int firstItemPosition = ((LinearLayoutManager) stagesView.getLayoutManager()).findFirstVisibleItemPosition();
            if (firstItemPosition != -1) {
                int offset = mLastEventX - mDownX;
                if (offset < 0) ++firstItemPosition;
                stagesView.smoothScrollToPosition(firstItemPosition);
                // The tab may be missing
                try {
                    tabLayout.getTabAt(firstItemPosition).select();
                } catch (NullPointerException e) {

                }
            }
        }
    }

    /**
     * Builds name and id arrays parallel to pipelineStages, so the index clicked in the dialog is
     * a stage index for moveCandidate.
     */
    private void showMoveCandidateDialog(final CandidateStage[] pipelineStages) {
        List<CandidateStage> stages = Arrays.asList(pipelineStages);
        String[] stageNames = new String[stages.size()];
        final String[] stageIDs = new String[stages.size()];
        int i = 0;
        for (CandidateStage stage : stages) {
            try {
                stageNames[i] = stage.getName();
                stageIDs[i] = stage.getId();
            } catch (ArrayIndexOutOfBoundsException e) {

            }
            i++;
        }
        // The title names the candidate's current stage.
        Dialogs.newListDialog(getActivity(),
            getString(R.string.dialog_move_candidate_title, selectedCandidate.getStage().getName()), stageNames,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int selectedIndex) {

                    moveCandidate(selectedIndex);
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    // put back
                    adapters.get(origStageIndex).add(origCandidateIndex, selectedCandidate);
                    adapters.get(origStageIndex).notifyDataSetChanged();
                }
            }).show();
    }

    /**
     * Moves the dragged candidate to stage idx: the candidate is shown at the top of the target
     * column at once, then the new stage is sent to the server, and the move is reverted if the
     * request fails. Dropping on the original column just restores the original row without a
     * request.
     */
    private void moveCandidate(final int idx) {
        if (idx != origStageIndex) {
            // Inserted at the top to match the newest-first sort, since the move counts as an
            // update.
            adapters.get(idx).add(0, selectedCandidate);
            adapters.get(idx).notifyDataSetChanged();
            if (isPagingEnabled) {
                stagesView.smoothScrollToPosition(idx);
                tabLayout.getTabAt(idx).select();
            }

            RestClient.getInstance(getActivity()).getApi().updatePositionCandidateStage(UserManager.getCompanyKey(getActivity()),
                    selectedCandidate.getPosition_id(), selectedCandidate.get_id(), pipelineStages[idx].getId(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // Counts the drag move for the app rating reminder and shows the
                            // reminder when it reports true.
                            if (AppRatingReminder.didAction(getActivity(), AppRatingReminder.DRAG_MOVE_CANDIDATE)) {
                                AppRatingReminder.remind(getActivity(), getActivity().findViewById(R.id.main_layout));
                            }
                            // Stamps item 0, where the candidate was inserted, with the current
                            // time so its date agrees with its place at the top.
                            adapters.get(idx).getItem(0).setUpdated_date(new Date());

                            adapters.get(idx).notifyDataSetChanged();
                            origCandidateIndex = -1;
                            origStageIndex = -1;
                            selectedCandidate = null;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Put the candidate back where they came from, and remove them from this one
                            Toast.makeText(getActivity(), R.string.status_candidate_move_failed, Toast.LENGTH_SHORT).show();
                            // Reverts the optimistic move: the candidate is taken off the top of
                            // the target column and returned to its original row.
                            adapters.get(idx).remove(0);
                            adapters.get(idx).notifyDataSetChanged();
                            adapters.get(origStageIndex).add(origCandidateIndex, selectedCandidate);
                            adapters.get(origStageIndex).notifyDataSetChanged();
                            origCandidateIndex = -1;
                            origStageIndex = -1;
                            selectedCandidate = null;
                        }
                    });
        } else {
            // Same column: the candidate goes back to its original row and nothing is sent.
            adapters.get(origStageIndex).add(origCandidateIndex, selectedCandidate);
            adapters.get(origStageIndex).notifyDataSetChanged();
        }
    }

    /**
     * Called repeatedly while a card is dragged. Scrolls the stages horizontally
     * when the pointer is near the left or right edge of the screen.
     */
    private void handleScrolling() {
        // Removes any queued run before posting the next one, so only one step is ever pending.
        scrollHandler.removeCallbacks(scrollRunnable);
        // The outer 30% of the screen on each side scrolls. With width 1000 the bounds are 300 and
        // 700; x 150 gives -MAX_SCROLL_SPEED, x 850 gives +MAX_SCROLL_SPEED, and the very edges
        // give twice that. Between the bounds the speed is 0.
        float upperScrollBound = SCREEN_WIDTH * 0.7f;
        float lowerScrollBound = SCREEN_WIDTH * 0.3f;
        float speed = 0.0f;

        if (mLastEventX < lowerScrollBound) {
            speed = -(lowerScrollBound - mLastEventX) * (MAX_SCROLL_SPEED / (lowerScrollBound - lowerScrollBound / 2.0f));
        } else if (mLastEventX > upperScrollBound) {
            speed = (mLastEventX - upperScrollBound) * (MAX_SCROLL_SPEED / ((SCREEN_WIDTH - upperScrollBound) / 2.0f));
        }
        // The cast truncates, so speeds below one pixel in size do not scroll.
        stagesView.scrollBy((int) speed, 0);
        scrollHandler.postDelayed(scrollRunnable, SCROLL_DELAY_MILLIS);
    }

    /**
     * Slides the quick-drop strip in or out over 100 ms by animating its bottom margin; it does
     * nothing when paging is off.
     */
    private void showQuickDrop(final boolean show) {

        if (!isPagingEnabled) {
            return;
        }

        Animation quickDropAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) quickDrop.getLayoutParams();
                if (show) {
                    // Showing moves the margin from -quickDropOffset up to 0; with an offset of 60
                    // it is -30 halfway through. Hiding moves it from 0 down to -quickDropOffset.
                    lp.bottomMargin = (int) (-quickDropOffset + quickDropOffset * interpolatedTime);
                } else {
                    lp.bottomMargin = (int) (-quickDropOffset * interpolatedTime);
                }
                quickDrop.setLayoutParams(lp);
            }
        };

        quickDropAnimation.setDuration(100);

        // Posted so the animation starts after the current layout pass.
        containerView.post(new Runnable() {
            @Override
            public void run() {
                quickDrop.startAnimation(quickDropAnimation);
            }
        });
    }

    /**
     * Binds each stage to a column view holding the stage icon, label and candidate list, and
     * wires up the list gestures that open a profile or start a drag.
     */
    private class StagesAdapter extends RecyclerView.Adapter<StagesAdapter.ViewHolder> {

        private List<CandidateStage> stages;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView stageLabel;
            public ImageView stageIcon;
            public ListView candidatesList;

            public ViewHolder(View view) {
                super(view);
                stageIcon = view.findViewById(R.id.stage_icon);
                stageLabel = view.findViewById(R.id.stage_label);
                candidatesList = view.findViewById(R.id.candidates_list);
            }

        }

        public StagesAdapter(List<CandidateStage> stages) {
            this.stages = stages;
        }

        public void clear() {
            stages.clear();
        }

        public void add(CandidateStage stage) {
            stages.add(stage);
        }

        @Override
        public StagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View view = (View) LayoutInflater.from(parent.getContext()).inflate(R.layout.column_stage, parent, false);

            // A width of 0 in resources means one column fills the screen minus both margins; for
            // example 1080 - 2 × 16 = 1048 px.
            float widthPX = getResources().getDimension(R.dimen.pipeline_stage_width);
            if (widthPX == 0) {
                widthPX = SCREEN_WIDTH - (getResources().getDimension(R.dimen.pipeline_stage_margin) * 2);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams((int) widthPX, RecyclerView.LayoutParams.MATCH_PARENT));

            return new StagesAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StagesAdapter.ViewHolder holder, int position) {
            final CandidateStage stage = stages.get(position);

            // The stage's own icon wins; otherwise the icon of its type is used.
            String icon = stage.getIcon();
            if (icon == null) {
                if (stage.getType() != null) {
                    icon = stage.getType().getIcon();
                }
            }

            if (icon != null) {
                // Only these icon names are known to have drawables; any other name falls back to
                // list_ul.
                switch (icon) {
                    case "user":
                    case "group":
                    case "list_ul":
                    case "trophy":
                    case "phone":
                    case "upload":
                    case "trash":
                    case "comments":
                    case "gift":
                        break;
                    default:
                        icon = "list_ul";
                }
            } else {
                icon = "list_ul";
            }

            // Builds the drawable name, for example "ic_stage_trophy"; an unknown name resolves to
            // id 0, getDrawable throws NotFoundException, and the list icon is used instead.
            String iconID = "ic_stage_" + icon;
            try {
                holder.stageIcon.setImageDrawable(getResources()
                       .getDrawable(getResources().getIdentifier(iconID, "drawable", getActivity().getPackageName())));
            } catch (Resources.NotFoundException e) {
                LogUtils.e(TAG, "Didn't find icon " + iconID);
                holder.stageIcon.setImageDrawable(getResources()
                       .getDrawable(R.drawable.ic_stage_list_ul));
            }
            holder.stageLabel.setText(stage.getName());

            // Until PopulateTask publishes adapters, columns show only the label and icon; its
            // notifyDataSetChanged rebinds them with lists.
            if (adapters != null) {
                final CandidatesAdapter adapter = adapters.get(position);

                if (adapter != null) {
                    holder.candidatesList.setAdapter(adapter);
                    // A tap opens the candidate's profile for this position.
                    holder.candidatesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent(getActivity(), CandidateProfileActivity.class);
                            intent.putExtra("candidate_id", ((Candidate)adapter.getItem(i)).get_id());
                            intent.putExtra("position_id", positionID);
                            startActivity(intent);
                        }
                    });
                    // A long press lifts the card: the candidate is removed from this column, a
                    // copy of its row is floated in containerView at the same place, and drag mode
                    // is switched on.
                    holder.candidatesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                            // If the user can't move them anywhere, don't respond
                            if (!UserManager.permissionsFor("candidateStatus", positionID, getActivity())
                                    .contains(GrantPermission.GrantPermissionValue.UPDATE)) {
                                return false;
                            }

                            // The floating card takes the measured size of the pressed row.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
                            int[] sl = new int[2];
                            view.getLocationInWindow(sl);
                            int top = (int) view.getY();
                            int left = (int) view.getX();

                            // Grip offsets: touching 30 px below the top of a row at y 200 gives
                            // mOffsetY 30.
                            mOffsetX = mDownX - left;
                            mOffsetY = mDownY - top;

                            lp.leftMargin = sl[0];
                            lp.topMargin = top + mOffsetY;

                            // Fades the card to 60% and tilts it from 2 to 7 degrees about its
                            // centre in 25 ms, holding the end state for the rest of the drag.
                            final AnimationSet animationSet = new AnimationSet(true);
                            animationSet.setFillAfter(true);
                            animationSet.setFillEnabled(true);
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
                            alphaAnimation.setDuration(25);
                            alphaAnimation.setFillAfter(true);

                            RotateAnimation tiltAnimation = new RotateAnimation(2f, 7f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            tiltAnimation.setDuration(25);
                            tiltAnimation.setFillAfter(true);


                            animationSet.addAnimation(alphaAnimation);
                            animationSet.addAnimation(tiltAnimation);

                            // Captured before the row is removed so it can be reinserted or sent
                            // to the server later.
                            selectedCandidate = (Candidate) adapter.getItem(i);
                            // A fresh row view from the adapter, separate from the one shown in
                            // the list.
                            cardView = adapter.getView(i, null, null);

                            CompatUtils.setBackground(cardView.findViewById(R.id.container), getResources().getDrawable(R.drawable.card_background_selected));

                            cardView.setAlpha(0.6f);

                            // The origin is remembered so cancel, a same-column drop or a failed
                            // request can restore the candidate.
                            origStageIndex = position;
                            origCandidateIndex = i;
                            adapter.remove(i);
                            adapter.notifyDataSetChanged();
                            // Added to the root container so the card floats above all columns.
                            containerView.addView(cardView, lp);
                            containerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    cardView.startAnimation(animationSet);
                                }
                            });

                            if (isPagingEnabled) {
                                showQuickDrop(true);
                            }

                            // From here on the stage row's touch listener moves this card.
                            mCellIsMobile = true;

                            // We've handled the event and are now in charge
                            return true;
                        }


                    });

                    // Records the down point and pointer id that the long-press handler and the
                    // drag tracking read later.
                    holder.candidatesList.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            int action = event.getAction();
                            int actionCode = action & MotionEvent.ACTION_MASK;

                            switch (actionCode) {
                                case MotionEvent.ACTION_DOWN:
                                    mDownX = (int) event.getX();
                                    mDownY = (int) event.getY();
                                    mActivePointerId = event.getPointerId(0);

                                    final int tempPointerIndex = event.findPointerIndex(mActivePointerId);
                                    mLastEventX = (int) event.getX(tempPointerIndex);
                                    mLastEventY = (int) event.getY(tempPointerIndex);
                            }


                            // Passes every event on so the list still scrolls, and taps and long
                            // presses still fire.
                            return holder.candidatesList.onTouchEvent(event);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return stages.size();
        }
    }

    /**
     * Pads the columns: with paging each column gets the full space on both sides, otherwise
     * neighbouring columns share it so every gap equals one space.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Without paging and with space 16, the first column gets 16 left and 8 right, middle
            // columns 8 and 8, and the last 8 and 16, so the gaps between columns are also 16.
            outRect.top = space;
            outRect.bottom = space;
            if (isPagingEnabled) {
                outRect.left = space;
                outRect.right = space;
            } else {
                // Full outer margins only at the ends to avoid double space between items
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = space;
                } else {
                    outRect.left = space / 2;
                }

                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = space;
                } else {
                    outRect.right = space / 2;
                }
            }
        }
    }

    /**
     * Fixed text for a stage with no candidates; subclasses can override it.
     */
    protected String getEmptyMessage() {
        return "No candidates";
    }



}
