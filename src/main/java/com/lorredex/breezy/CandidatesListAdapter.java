/*
 * Binds Candidate items to compact list rows and lets a search temporarily replace the displayed
 * list. The search methods swap the inherited items reference. The full list is kept in
 * tempCandidates while search results are shown, and finishSearch puts it back. getView repeats
 * the parent's binding on the row_candidate_list layout, without the added-time view, and
 * tolerates a missing updated date or overall score.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.MatchScore;
import com.lorredex.breezy.ui.CircleTransform;
import com.lorredex.breezy.utils.TimeDisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CandidatesListAdapter extends CandidatesAdapter {

    /**
     * Null when no search is running; during a search, it holds the list that was shown before the
     * search began.
     */
    private List<Candidate> tempCandidates;

    public CandidatesListAdapter(Context context) {
        super(context);
    }

    public void initTempCandidates(){
        // Saves only when nothing is saved yet, so the full list is not overwritten by results
        // from the same search.
        if (tempCandidates == null)
            tempCandidates = items;
    }

    public void setTempCandidates(List<Candidate> tempCandidates) {
        if (this.tempCandidates == null)
            this.tempCandidates = items;
        // The displayed list becomes the given list itself, and getView reads it directly.
        items = tempCandidates;
    }

    public void finishSearch(){
        // Restores the saved list; setting the field back to null lets the next search save
        // afresh.
        items = tempCandidates;
        tempCandidates = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        View view = convertView;

        if (view == null) {
            // Fresh rows use the list layout. The holder it fills has no added-time view, and this
            // method never touches one.
            view = inflater.inflate(R.layout.row_candidate_list, null);

            vh = new ViewHolder();

            vh.avatarImg = (ImageView) view.findViewById(R.id.avatar_image);
            vh.scoreContainer = view.findViewById(R.id.score_container);
            vh.matchContainer = view.findViewById(R.id.match_container);
            vh.matchText = (TextView)view.findViewById(R.id.match);
            vh.scoreBg = (ImageView) view.findViewById(R.id.score_bg);
            vh.scoreText = (TextView) view.findViewById(R.id.score);
            vh.initialText = (TextView) view.findViewById(R.id.avatar_initial_text);
            vh.heading = (TextView) view.findViewById(R.id.heading);

            vh.titleText = (TextView) view.findViewById(R.id.header_text);
            vh.subtitleText = (TextView) view.findViewById(R.id.subheader_text);
            vh.summaryText = (TextView) view.findViewById(R.id.position_summary_text);

            vh.updatedTimeAgoText = (TextView) view.findViewById(R.id.time_ago_text);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Out-of-range positions return the row without binding it.
        if (position < 0 || position >= this.items.size()) {
            return view;
        }

        Candidate thisCandidate = this.items.get(position);

        String photoUrl = thisCandidate.getProfile_photo_url();
        if (photoUrl != null && !photoUrl.isEmpty()){
            Picasso.with(context).load(photoUrl).transform(new CircleTransform()).into(vh.avatarImg);
            vh.initialText.setText("");
        } else {
            // Cancels any load still pending for this recycled avatar, so an earlier candidate's
            // photo cannot replace the placeholder.
            Picasso.with(context).cancelRequest(vh.avatarImg);
            try {
                // A hex colour that names no drawable, or a lookup that throws
                // NullPointerException, falls back to the color2 drawable.
                vh.avatarImg.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(thisCandidate.getHex_color(), "drawable", context.getPackageName())));
            }catch(Resources.NotFoundException | NullPointerException e) {
                vh.avatarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.color2));
            }
            vh.initialText.setText(thisCandidate.getInitial());
        }

        boolean showHeader = thisCandidate.getHeaderText() != null;
        if (showHeader)
            vh.heading.setText(thisCandidate.getHeaderText());
        vh.heading.setVisibility(showHeader ? View.VISIBLE : View.GONE);

        vh.titleText.setText(thisCandidate.getName());
        vh.subtitleText.setText(thisCandidate.getHeadline());
        vh.subtitleText.setVisibility(vh.subtitleText.getText().length() == 0 ? View.GONE : View.VISIBLE);

        // With a null date the view is hidden.
        vh.updatedTimeAgoText.setVisibility(View.VISIBLE);
        // Visibility is reset just above because a recycled row may have been hidden for a
        // previous candidate with no date.
        if (thisCandidate.getUpdated_date() != null)
            vh.updatedTimeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(thisCandidate.getUpdated_date().getTime(), System.currentTimeMillis()));
        else
            vh.updatedTimeAgoText.setVisibility(View.GONE);

        //set score
        if (thisCandidate.getOverall_score() != null) {
            // Same rule as the card row: score 0 with zero scorings hides the badge, 0 with
            // scorings shows the neutral blip, positive shows good and negative shows poor.
            int overallScore = thisCandidate.getOverall_score().getScore();

            if (overallScore != 0 || thisCandidate.getOverall_score().getScoredCount() != 0) {
                if (overallScore > 0)
                    vh.scoreBg.setImageResource(R.drawable.score_good_blip);
                else if (overallScore == 0)
                    vh.scoreBg.setImageResource(R.drawable.score_neutral_blip);
                else
                    vh.scoreBg.setImageResource(R.drawable.score_poor_blip);

                vh.scoreText.setText(Integer.toString(overallScore));

                vh.scoreContainer.setVisibility(View.VISIBLE);
            } else {
                vh.scoreContainer.setVisibility(View.GONE);
            }
        } else {
            // A candidate without an overall score hides the badge, as if unscored.
            vh.scoreContainer.setVisibility(View.GONE);
        }

        final MatchScore matchScore = thisCandidate.getMatch_score();
        // The match label shows only when a match score exists and has display text.
        if (matchScore != null) {
            String scoreText = matchScore.getScoreDisplay();

            if (scoreText == null) {
                vh.matchContainer.setVisibility(View.GONE);
            } else {
                vh.matchText.setText(scoreText);
                vh.matchContainer.setVisibility(View.VISIBLE);
            }
        } else {
            vh.matchContainer.setVisibility(View.GONE);
        }

        return view;
    }

}
