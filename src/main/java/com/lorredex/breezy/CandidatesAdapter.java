/*
 * Binds each Candidate in the adapter's items list to a card row: avatar photo or coloured
 * initial, optional section heading, name and headline, updated and added ages, an overall-score
 * badge and a match label. A row is inflated only once. Its child views are looked up once into a
 * ViewHolder, which is stored as the row's tag. Recycled rows reuse that holder, so every bind
 * step sets or hides each view explicitly to clear the previous candidate's values.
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

/**
 * Gets items, inflater and context from BreezyAdapter, since none of them is declared here.
 */
public class CandidatesAdapter extends BreezyAdapter<Candidate> {

    /**
     * Holds the child views of one row; it is filled once when the row is inflated and read back
     * from the row's tag when the row is reused.
     */
    protected class ViewHolder {
        public ImageView avatarImg;

        public ImageView scoreBg;
        public TextView scoreText;

        public View matchContainer;
        public TextView matchText;

        public TextView initialText;

        public TextView heading;
        public TextView titleText;
        public TextView subtitleText;

        public TextView summaryText;

        public TextView updatedTimeAgoText;
        public TextView addedTimeAgoText;

        public View scoreContainer;
    }

    public CandidatesAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        View view = convertView;

        // Only a fresh row is inflated and searched for its children; a recycled convertView
        // already carries its holder.
        if (view == null) {
            view = inflater.inflate(R.layout.row_candidate_card, null);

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
            vh.addedTimeAgoText = (TextView) view.findViewById(R.id.added_time_ago_text);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // A position outside items leaves the row unbound and returns it as it is.
        if (position < 0 || position >= this.items.size()) {
            return view;
        }

        Candidate thisCandidate = this.items.get(position);

        String photoUrl = thisCandidate.getProfile_photo_url();
        if (photoUrl != null && !photoUrl.isEmpty()) {
            // Picasso loads the photo asynchronously into the avatar, cropped by CircleTransform;
            // the initial is cleared so it doesn't sit over the photo.
            Picasso.with(context).load(photoUrl).transform(new CircleTransform()).into(vh.avatarImg);
            vh.initialText.setText("");
        } else {
            // Cancelling first stops a photo load started for this recycled ImageView by an
            // earlier candidate from landing on top of the placeholder.
            Picasso.with(context).cancelRequest(vh.avatarImg);
            try {
                // The hex colour names a drawable resource. When no such resource exists,
                // getIdentifier returns 0 and getDrawable throws NotFoundException, so the color2
                // drawable is used instead.
                vh.avatarImg.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(thisCandidate.getHex_color(), "drawable", context.getPackageName())));
            } catch (Resources.NotFoundException e) {
                vh.avatarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.color2));
            }
            vh.initialText.setText(thisCandidate.getInitial());
        }

        boolean showHeader = thisCandidate.getHeaderText() != null;
        if (showHeader)
            vh.heading.setText(thisCandidate.getHeaderText());
        // GONE rather than INVISIBLE, so a row without a header takes no space for it.
        vh.heading.setVisibility(showHeader ? View.VISIBLE : View.GONE);

        vh.titleText.setText(thisCandidate.getName());
        vh.subtitleText.setText(thisCandidate.getHeadline());
        // Setting a null headline leaves empty text, so this also hides the subtitle when the
        // headline is null.
        vh.subtitleText.setVisibility(vh.subtitleText.getText().length() == 0 ? View.GONE : View.VISIBLE);

        // Both ages are measured against the current clock in milliseconds by
        // TimeDisplayUtils.getShortTimeAgo.
        vh.updatedTimeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(thisCandidate.getUpdated_date().getTime(), System.currentTimeMillis()));
        vh.addedTimeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(thisCandidate.getCreation_date().getTime(), System.currentTimeMillis()));

        //set score
        int overallScore = thisCandidate.getOverall_score().getScore();
        // A score of 0 with no scorings counts as unscored and hides the badge. A score of 0 from,
        // say, two scorings shows "0" on the neutral blip; 3 shows the good blip and -2 the poor
        // one.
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

        final MatchScore matchScore = thisCandidate.getMatch_score();
        // The match label shows only when there is a match score with display text; both other
        // cases hide it.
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
