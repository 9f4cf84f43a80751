/*
 * Feeds a list of tasks, sorted by due date, into rows grouped as Overdue, Today and Upcoming. A
 * heading is shown on the first row of each group, and the divider is hidden on the row just
 * before a group starts. notifyDataSetChanged works out the three group start positions from the
 * items, and getView reads them, claiming a start on the fly when one is still -1. Tapping a row's
 * done button spins it, asks the server to mark the task complete, then slides the row off and
 * collapses it. Once that animation ends the task leaves the items and the groups are worked out
 * again.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Task;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.HumanDates;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TasksAdapter extends BreezyAdapter<Task> {

    /**
     * Milliseconds for the slide and the collapse, which run together in slide.
     */
    private long ANIMATION_DURATION = 500;

    public TasksAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views found once; recycled rows get their holder back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_task, parent, false);
            holder = new ViewHolder();

            holder.doneButton = (ImageButton) convertView.findViewById(R.id.task_button);
            holder.titleText = (TextView) convertView.findViewById(R.id.name_text);
            holder.dueText = (TextView) convertView.findViewById(R.id.due_text);
            holder.assignedText = (TextView) convertView.findViewById(R.id.assigned_text);
            holder.heading = (TextView) convertView.findViewById(R.id.heading);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position outside the items returns the row as it is, without binding a task.
        if (position >= 0 && position < items.size()) {
            final Task task = items.get(position);
            final Date now = new Date();

            // The group start positions are found again in notifyDataSetChanged. "Overdue" is only
            // claimed at position 0, since sorted overdue tasks come first. Matching the stored
            // index keeps the heading on that row when it is scrolled back into view.
            if ((task.getDueDate().before(now) && overdueIdx == -1 && position == 0) || position == overdueIdx) {
                // The position test keeps the heading on the recorded row; the index is claimed
                // here only when notifyDataSetChanged found none.
                holder.heading.setText("Overdue");
                holder.heading.setVisibility(View.VISIBLE);

                if (overdueIdx == -1) {
                    overdueIdx = position;
                }
            } else if ((DateUtils.isToday(task.getDueDate().getTime()) && todayIdx == -1) || position == todayIdx) {
                // With items [yesterday, today 09:00, tomorrow] and now at noon, todayIdx is 1, so
                // only row 1 shows this heading.
                holder.heading.setText("Today");
                holder.heading.setVisibility(View.VISIBLE);

                if (todayIdx == -1) {
                    todayIdx = position;
                }
            } else if ((task.getDueDate().after(now) && upcomingIdx == -1) || position == upcomingIdx) {
                // In the same example, upcomingIdx is 2 and row 2 carries this heading.
                holder.heading.setText("Upcoming");
                holder.heading.setVisibility(View.VISIBLE);

                if (upcomingIdx == -1) {
                    upcomingIdx = position;
                }
            } else {
                // A recycled view may still show a heading from its last task, so rows that start
                // no group must hide it.
                holder.heading.setVisibility(View.GONE);
            }

            // Final copies for the callbacks; the holder's task field is rebound on each getView,
            // which lets the success callback tell whether the row now shows another task.
            final ViewHolder selected = holder;
            final View selectedView = convertView;
            holder.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Selecting and disabling at once blocks a second request while the first is
                    // pending.
                    selected.doneButton.setSelected(true);
                    selected.doneButton.setEnabled(false);

                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(1000);
                    rotate.setInterpolator(new LinearInterpolator());
                    rotate.setRepeatCount(Animation.INFINITE);
                    selected.doneButton.startAnimation(rotate);

                    // The request is sent 200 ms after the tap, once the spinner is showing.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            RestClient.getInstance(context).getApi().updateTaskComplete(UserManager.getCompanyKey(context),
                                    task.getID(),
                                    new Callback<Void>() {
                                        @Override
                                        public void success(Void aVoid, Response response) {
                                            // The row may show another task by now; then the
                                            // task just leaves the list.
                                            if (!task.getID().equals(selected.task.getID())) {
                                                remove(task);
                                                return;
                                            }
                                            // The button stays disabled; deleteCell re-enables it
                                            // once the row has been animated away.
                                            selected.doneButton.clearAnimation();
                                            selected.doneButton.setEnabled(false);

                                            // The slide-out starts 100 ms after the spinner stops.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override public void run() {
                                                    deleteCell(selectedView, task);
                                                }
                                            }, 100);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // Failure restores the button fully (unselected,
                                            // still, enabled) so the task can be tried again.
                                            selected.doneButton.setSelected(false);
                                            selected.doneButton.clearAnimation();
                                            selected.doneButton.setEnabled(true);
                                        }
                                    });
                            }
                    }, 200);
                }
            });

            // Records which task this row now shows; the done callbacks compare it with the task
            // they captured.
            holder.task = task;
            holder.titleText.setText(task.getTitle());
            holder.assignedText.setText("You");
            holder.dueText.setText("Due " + HumanDates.get(task.getDueDate()));

            // Today is tested before overdue, as on the detail screen, so a task due earlier today
            // keeps the today image.
            if (DateUtils.isToday(task.getDueDate().getTime())) {
                holder.doneButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_today_task_selector));
            } else if (task.getDueDate().before(now)) {
                holder.doneButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_overdue_task_selector));
            } else {
                holder.doneButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_upcoming_task_selector));
            }

            // The row just before a group start hides its divider so the next heading stands
            // alone; with todayIdx 1, row 0 shows no divider.
            holder.divider.setVisibility((position + 1 == todayIdx || position + 1 == upcomingIdx || position + 1 == overdueIdx) ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Start position of each group, or -1 when none has been found; notifyDataSetChanged resets
     * them and getView may fill them in.
     */
    private int overdueIdx = -1;
    private int todayIdx = -1;
    private int upcomingIdx = -1;
    @Override
    public void notifyDataSetChanged() {
        // The group starts must be found again after any data change, because the positions shift,
        // from the items in order rather than from whichever rows are drawn first.
        overdueIdx = todayIdx = upcomingIdx = -1;
        Date now = new Date();
        // Each index takes the first match in the branch order; with [yesterday, today 09:00,
        // tomorrow] and now at noon, the loop gives overdue 0, today 1, upcoming 2.
        for (int i = 0; i < items.size(); i++) {
            Date due = items.get(i).getDueDate();
            if (due.before(now) && i == 0) {
                overdueIdx = i;
            } else if (DateUtils.isToday(due.getTime()) && todayIdx == -1) {
                todayIdx = i;
            } else if (due.after(now) && upcomingIdx == -1) {
                upcomingIdx = i;
            }
        }

        // The indexes are set before the framework is told, so the rows redrawn after this call
        // already use them.
        super.notifyDataSetChanged();
    }

    /**
     * Matches on ID, so a different object with the same ID removes the entry; only the first
     * match is removed, and an ID that is not found changes nothing.
     */
    public void remove(Task task) {
        for (int i = 0; i < items.size(); i++) {
            if (task.getID().equals(items.get(i).getID())) {
                items.remove(i);
                // Goes through the override, so the group starts are worked out again for the
                // shifted positions.
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Animates the row away, then removes the task; the row view is made whole again, since the
     * list hands it on to another task.
     */
    private void deleteCell(final View view, final Task task) {
        slide(view, new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // The collapse left the view GONE with a fixed height, so visibility, height and
                // button state are restored before the task is removed.
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.doneButton.setSelected(false);
                holder.doneButton.setEnabled(true);
                remove(task);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Moves the row right by the screen width while shrinking its height to zero, both over
     * ANIMATION_DURATION, and reports the end to the listener.
     */
    private void slide(final View v, Animation.AnimationListener listener) {
        // The screen width from the default display is how far the row travels, which carries it
        // fully off screen.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // false keeps each child's own interpolator, so the slide accelerates while the collapse
        // runs on its own curve.
        AnimationSet animation = new AnimationSet(false);
        Animation translate = new TranslateAnimation(0, screenWidth, 0, 0);
        translate.setInterpolator(new AccelerateInterpolator());

        // Read before the animation starts; a row 120 px tall is 120 - 30 = 90 px tall at an
        // interpolated time of 0.25.
        final int initialHeight = v.getMeasuredHeight();
        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the very end the row is hidden rather than left at zero height.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                } else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        // The duration set on the set is applied to both children.
        animation.setDuration(ANIMATION_DURATION);
        animation.addAnimation(translate);
        animation.addAnimation(collapseAnimation);

        v.startAnimation(animation);
    }

    /**
     * Row views plus the task currently bound, kept as the row view's tag; the detail fragment
     * extends it with its own views.
     */
    public static class ViewHolder {
        public ImageButton doneButton;
        public TextView titleText;
        public TextView dueText;
        public TextView assignedText;
        public TextView heading;
        public View divider;
        public Task task;
    }
}
