/*
 * Shows one task in full: its title, due text, a done button whose image marks it as due today,
 * overdue or upcoming, its description, and each attached file as a row that opens the file's URL
 * in a browser. newInstance packs the task into the arguments. onCreateView binds the views into
 * the holder, and onViewCreated reads the task back and fills them, so the holder must exist
 * before populateView runs. Tapping done spins the button, waits 200 ms and asks the server to
 * mark the task complete. On success it disables the button and hands the task to the host
 * activity, which onAttach requires to implement TasksInteractionListener.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Attachment;
import com.lorredex.breezy.models.Task;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.ExternalUtils;
import com.lorredex.breezy.utils.HumanDates;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TaskDetailFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the task and onViewCreated reads it back.
     */
    private static final String ARG_TASK = "task";
    private static final String TAG = TaskDetailFragment.class.getSimpleName();

    /**
     * Host activity cast in onAttach; it is told about the task through completeTask once the
     * server accepts completion.
     */
    private TasksFragment.TasksInteractionListener mListener;
    /**
     * Filled in onCreateView and read by populateView and by the done button's callbacks.
     */
    private ViewHolder holder;

    /**
     * The task travels as a Parcelable in the arguments, so a fragment re-created by the framework
     * can read it again in onViewCreated.
     */
    public static TaskDetailFragment newInstance(Task task) {
        TaskDetailFragment fragment = new TaskDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_TASK, task);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_task_detail, container, false);

        // Bind the detail views
        holder = new ViewHolder();
        // These fields are inherited from the list row's holder; the heading, divider and task
        // fields it also carries stay unset on this screen.
        holder.doneButton = (ImageButton) view.findViewById(R.id.task_button);
        holder.titleText = (TextView) view.findViewById(R.id.name_text);
        holder.dueText = (TextView) view.findViewById(R.id.due_text);
        holder.assignedText = (TextView) view.findViewById(R.id.assigned_text);
        holder.detailsHeader = (TextView) view.findViewById(R.id.details_header);
        holder.details = (TextView) view.findViewById(R.id.details);
        holder.attachmentsContainer = (LinearLayout) view.findViewById(R.id.attachments_container);

        // Consume touches so they don't pass through to the views below
        view.setClickable(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A task that is absent from the arguments leaves the views as inflated.
        Task task = getArguments().getParcelable(ARG_TASK);

        if (task != null) {
            populateView(task);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails at attach, with a message naming the context,
            // rather than failing later when the task is completed.
            mListener = (TasksFragment.TasksInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TasksInteractionListener");
        }
    }

    private void populateView(final Task task) {
        if (task == null) {
            Log.e(TAG, "Task is null! No populate.");
            return;
        }

        // Taken once so that every comparison below uses the same instant.
        Date now = new Date();

        holder.titleText.setText(task.getTitle());
        holder.assignedText.setText("You");
        holder.dueText.setText("Due " + HumanDates.get(task.getDueDate()));

        // Today is tested before overdue, so a task due at 09:00 today, viewed at 15:00, gets the
        // today image even though its due date is before now.
        if (DateUtils.isToday(task.getDueDate().getTime())) {
            holder.doneButton.setImageDrawable(getResources().getDrawable(R.drawable.button_today_task_selector));
        } else if (task.getDueDate().before(now)) {
            holder.doneButton.setImageDrawable(getResources().getDrawable(R.drawable.button_overdue_task_selector));
        } else {
            holder.doneButton.setImageDrawable(getResources().getDrawable(R.drawable.button_upcoming_task_selector));
        }

        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The selected state marks the button as pending while it spins about its own
                // centre, once per second, until the callback clears the animation.
                holder.doneButton.setSelected(true);

                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                holder.doneButton.startAnimation(rotate);

                // The request goes out 200 ms after the tap, so the spinner is already showing;
                // the Handler posts to the looper of the thread that handled the click.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        RestClient.getInstance(getActivity()).getApi().updateTaskComplete(UserManager.getCompanyKey(getActivity()),
                                task.getID(),
                                new Callback<Void>() {
                                    @Override
                                    public void success(Void aVoid, Response response) {
                                        holder.doneButton.clearAnimation();
                                        // Disabling the button after success keeps the task from
                                        // being completed a second time; it stays selected.
                                        holder.doneButton.setEnabled(false);

                                        mListener.completeTask(task);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // On failure the button stops spinning and returns to
                                        // unselected, so the user can tap again; the error itself
                                        // is not shown.
                                        holder.doneButton.setSelected(false);
                                        holder.doneButton.clearAnimation();
                                    }
                                });
                    }
                }, 200);
            }
        });

        // A null or empty description hides the header along with the text.
        boolean hasDetails = task.getDescription() != null && !task.getDescription().isEmpty();
        holder.detailsHeader.setVisibility(hasDetails ? View.VISIBLE : View.GONE);
        holder.details.setVisibility(hasDetails ? View.VISIBLE : View.GONE);
        if (hasDetails) {
            holder.details.setText(task.getDescription());
        }

        // The container is shown whenever the array has entries, even if none of them has the
        // attached status and no rows are added.
        boolean hasAttachments = task.getAttachments() != null && task.getAttachments().length > 0;
        holder.attachmentsContainer.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);

        if (hasAttachments) {
            for (int i = 0; i < task.getAttachments().length; i++) {
                final Attachment attachment = task.getAttachments()[i];

                // Skip it unless it's attached
                if (!Attachment.STATUS_ATTACHED.equals(attachment.getStatus())) {
                    continue;
                }

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent, so the row takes its layout params from the container
                // when it is added.
                View row = inflater.inflate(R.layout.row_guide_attachment, null, false);
                // This local holder hides the field, which is why the container is reached through
                // this.holder below.
                DocumentsAdapter.ViewHolder holder = new DocumentsAdapter.ViewHolder(row);
                holder.setAttachment(getActivity(), attachment);

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExternalUtils.startBrowser(getActivity(), attachment.getUrl());
                    }
                });

                this.holder.attachmentsContainer.addView(row);

                // A 1 dp full-width divider follows every row, the last one included; on a screen
                // with a density of 2.0 it is 2 px tall.
                View divider = new View(getActivity());
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics())
                ));
                divider.setBackgroundColor(getResources().getColor(R.color.divider));

                this.holder.attachmentsContainer.addView(divider);
            }
        }
    }

    /**
     * Extends the list row's holder with the views found only on the detail screen.
     */
    private static class ViewHolder extends TasksAdapter.ViewHolder {
        public TextView detailsHeader;
        public TextView details;
        public LinearLayout attachmentsContainer;
    }
}
