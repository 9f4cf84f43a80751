package com.lorredex.breezy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.models.Attachment;
import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.models.InterviewGuide;
import com.lorredex.breezy.utils.ExternalUtils;

/**
 * One interview (extra interview_key): its date, time, duration, location and attendees as the
 * agenda shows them, then its interview guide with the guide's attachments.
 */
public class MeetingDetailActivity extends BaseActivity {

    /**
     * Opens the interview, with the extras this screen and its callers use.
     */
    static Intent newIntent(Context context, Interview interview) {
        Intent intent = new Intent(context, MeetingDetailActivity.class);
        intent.putExtra("interview_key", interview);
        intent.putExtra("candidate_id", interview.getCandidateId());
        intent.putExtra("position_id", interview.getPositionId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Interview interview = getIntent().getParcelableExtra("interview_key");
        if (interview == null) {
            finish();
            return;
        }
        setTitle(interview.getTitle());

        // The agenda's own row, with the date heading on top.
        interview.isFirst = true;
        EventsAdapter eventsAdapter = new EventsAdapter(this);
        eventsAdapter.add(interview);
        LinearLayout details = (LinearLayout) findViewById(R.id.details);
        details.addView(eventsAdapter.getView(0, null, details), 0);

        InterviewGuide guide = interview.getInterviewGuide();
        TextView guideName = (TextView) findViewById(R.id.guide_name_text);
        if (guide == null) {
            guideName.setVisibility(View.GONE);
            return;
        }
        guideName.setText(guide.getName());

        LinearLayout guideContainer = (LinearLayout) findViewById(R.id.guide_container);
        if (guide.getSections() != null) {
            for (InterviewGuide.GuideSection section : guide.getSections()) {
                TextView sectionText = new TextView(this);
                sectionText.setText(section.getName());
                sectionText.setTextAppearance(this, R.style.TextItemTitle);
                guideContainer.addView(sectionText);
                if (section.getCriteria() == null) {
                    continue;
                }
                for (InterviewGuide.GuideSection.Criterion criterion : section.getCriteria()) {
                    TextView criterionText = new TextView(this);
                    criterionText.setText("\u2022 " + criterion.getText());
                    criterionText.setTextAppearance(this, R.style.TextItemSubtitle);
                    guideContainer.addView(criterionText);
                }
            }
        }

        LinearLayout attachments = (LinearLayout) findViewById(R.id.attachments_container);
        if (guide.getAttachments() != null) {
            for (final Attachment attachment : guide.getAttachments()) {
                View row = getLayoutInflater().inflate(R.layout.row_guide_attachment, attachments, false);
                new DocumentsAdapter.ViewHolder(row).setAttachment(this, attachment);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExternalUtils.startBrowser(MeetingDetailActivity.this, attachment.getUrl());
                    }
                });
                attachments.addView(row);
            }
        }
    }
}
