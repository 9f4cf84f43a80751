/*
 * Binds each Experience in the adapter's list to a recycled row_experience row, choosing which
 * sections of the row to show from the item's runtime type. Summary and CoverLetter items show
 * plain text, ExperienceLink items show a document or link block, DisplayQuestionnaire items get
 * answer widgets built fresh on each bind, and any other Experience is shown as a history entry
 * with title, subtitle, date range and summary. Because rows are reused, each branch sets the
 * visibility of the containers it depends on instead of relying on the layout's defaults. getDate
 * turns a FuzzyDate into the text used for the date range.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorredex.breezy.models.CoverLetter;
import com.lorredex.breezy.models.DisplayQuestionnaire;
import com.lorredex.breezy.models.Document;
import com.lorredex.breezy.models.Experience;
import com.lorredex.breezy.models.ExperienceLink;
import com.lorredex.breezy.models.FuzzyDate;
import com.lorredex.breezy.models.Option;
import com.lorredex.breezy.models.Question;
import com.lorredex.breezy.models.Summary;
import com.lorredex.breezy.utils.ExternalUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ExperienceAdapter extends BreezyAdapter<Experience> {

	SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy h:mma", Locale.US);

	public ExperienceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.row_experience, null);
			holder = new ViewHolder();
			holder.historyContainer = view.findViewById(R.id.history_container);
			holder.questionnaireContainer = (LinearLayout) view.findViewById(R.id.questionnaire_container);
			holder.questionnaireAnswersContainer = (LinearLayout) view.findViewById(R.id.questionnaire_answers_container);
			holder.linkContainer = (LinearLayout) view.findViewById(R.id.link_container);
			holder.documentContainer = view.findViewById(R.id.document_container);
			holder.heading = (TextView) view.findViewById(R.id.heading);
			holder.candidateSummaryText = (TextView) view.findViewById(R.id.candidate_summary_text);
			holder.titleText = (TextView) view.findViewById(R.id.header_text);
			holder.subtitleText = (TextView) view.findViewById(R.id.subheader_text);
			holder.subsubtitleText = (TextView) view.findViewById(R.id.subsubheader_text);
			holder.summaryText = (TextView) view.findViewById(R.id.position_summary_text);
			holder.questionText = (TextView) view.findViewById(R.id.question_text);
			holder.fileQuestionText = (TextView) view.findViewById(R.id.file_question_text);
			holder.linkTitleText = (TextView) view.findViewById(R.id.link_title_text);
			holder.linkSubtitleText = (TextView) view.findViewById(R.id.link_subtitle_text);
			holder.documentTitle = (TextView) view.findViewById(R.id.title_text);
			holder.documentIcon = (ImageView) view.findViewById(R.id.doc_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// An out-of-range position returns the row without binding, so a recycled row keeps
		// whatever it showed before.
		if (position < 0 || position >= items.size()) {
			return view;
		}

		Experience item = items.get(position);

		// A null header hides the heading; an empty header still shows it, but only as a spacer of
		// divider_height; non-empty text wraps its content.
		boolean heading = item.getHeaderText() != null;
		holder.heading.setVisibility(heading ? View.VISIBLE : View.GONE);
		if (heading) {
			holder.heading.setText(item.getHeaderText());
			if (item.getHeaderText().isEmpty()) {
				holder.heading.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.divider_height);
			} else {
				holder.heading.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

		// Only a file questionnaire with a document shows its own question text.
		holder.fileQuestionText.setVisibility(View.GONE);
		// Summary and CoverLetter share one text view, so the text is read through whichever
		// subtype the item is.
		if (item instanceof Summary || item instanceof CoverLetter) {
			holder.candidateSummaryText.setVisibility(View.VISIBLE);
			String text = item instanceof Summary ? ((Summary) item).getText() : ((CoverLetter) item).getText();
			holder.candidateSummaryText.setText(text);
			holder.historyContainer.setVisibility(View.GONE);
			holder.questionnaireContainer.setVisibility(View.GONE);
			holder.summaryText.setVisibility(View.GONE);
			holder.documentContainer.setVisibility(View.GONE);
			holder.linkContainer.setVisibility(View.GONE);
		} else if (item instanceof ExperienceLink) {
			holder.candidateSummaryText.setVisibility(View.GONE);
			holder.historyContainer.setVisibility(View.GONE);
			holder.questionnaireContainer.setVisibility(View.GONE);
			// A link with no subtitle counts as a document: for example a null or "" subtitle
			// shows the document block with an icon chosen from the URL, while any non-empty
			// subtitle shows the link block with title and subtitle.
			boolean document = item.getSubtitle() == null || item.getSubtitle().isEmpty();
			holder.documentContainer.setVisibility(document ? View.VISIBLE : View.GONE);
			holder.linkContainer.setVisibility(document ? View.GONE : View.VISIBLE);
			if (document) {
				holder.documentTitle.setText(item.getTitle());
				holder.documentIcon.setImageDrawable(context.getResources().getDrawable(Document.getIconRes(((ExperienceLink) item).getURL())));
			} else {
				holder.linkTitleText.setText(item.getTitle());
				holder.linkSubtitleText.setText(item.getSubtitle());
			}
		} else if (item instanceof DisplayQuestionnaire) {
			final DisplayQuestionnaire questionnaire = ((DisplayQuestionnaire)item);
			// File questions use their own layout, because the answer is a document block rather
			// than widgets in the answers container.
			final boolean isFile = Question.TYPE_FILE.equals(questionnaire.getType());
			holder.candidateSummaryText.setVisibility(View.GONE);
			holder.historyContainer.setVisibility(View.GONE);
			holder.linkContainer.setVisibility(View.GONE);
			if (isFile) {
				// The file response is cast to a LinkedTreeMap, so any other non-null response
				// type fails with a ClassCastException here.
				final LinkedTreeMap doc = (LinkedTreeMap) questionnaire.getResponse();
				// No file was given as a response, so show the "no response" message instead
				if (doc == null) {
					holder.questionText.setText(questionnaire.getQuestion());

					// Cleared first because a recycled row still holds the answer views added for
					// an earlier item.
					holder.questionnaireAnswersContainer.removeAllViews();
					TextView label = new TextView(context);
					label.setText(context.getString(R.string.message_candidate_no_response));
					label.setTextAppearance(context, R.style.TextNoResponse);
					holder.questionnaireAnswersContainer.addView(label);

				} else {
					holder.fileQuestionText.setText(questionnaire.getQuestion());

					// The file_name entry serves both as the shown title and as the input for
					// picking the document icon.
					final String title = (String) doc.get("file_name");
					holder.documentTitle.setText(title);
					holder.documentIcon.setImageDrawable(context.getResources().getDrawable(Document.getIconRes(title)));

				}
				// These three lines keep the two cases apart: without a document only the
				// questionnaire block is visible, and with one only the document block and its
				// question text are.
				holder.questionnaireContainer.setVisibility(doc == null ? View.VISIBLE : View.GONE);
				holder.documentContainer.setVisibility(doc == null ? View.GONE : View.VISIBLE);
				holder.fileQuestionText.setVisibility(doc == null ? View.GONE : View.VISIBLE);
			} else {
				holder.questionnaireContainer.setVisibility(View.VISIBLE);
				holder.documentContainer.setVisibility(View.GONE);
				holder.fileQuestionText.setVisibility(View.GONE);

				holder.questionText.setText(questionnaire.getQuestion());
			}
			// The type checks run again after the file branch, so each answer style below rebuilds
			// the answers container only for its own question type.
			if (Question.TYPE_MULTIPLE_CHOICE.equals(questionnaire.getType())) {
				holder.questionnaireAnswersContainer.removeAllViews();
				// A multiple-choice answer is shown as one checked, disabled radio button holding
				// the chosen response text, not the full option list.
				RadioButton radioButton = new RadioButton(context);
				radioButton.setText((String) questionnaire.getResponse());
				radioButton.setChecked(true);
				radioButton.setEnabled(false);
				radioButton.setTextAppearance(context, R.style.TextItemSubtitle);
				radioButton.setButtonTintMode(PorterDuff.Mode.MULTIPLY);
				radioButton.setButtonTintList(context.getResources().getColorStateList(R.color.questionnaire_radio_check));

				holder.questionnaireAnswersContainer.addView(radioButton);
			} else if (Question.TYPE_CHECKBOXES.equals(questionnaire.getType())) {
				holder.questionnaireAnswersContainer.removeAllViews();
				// Every option gets its own disabled checkbox whose checked state comes from the
				// option, so both picked and unpicked choices are shown.
				for (Option option : questionnaire.getOptions()) {
					CheckBox checkBox = new CheckBox(context);
					checkBox.setText(option.getText());
					checkBox.setChecked(option.isChecked());
					checkBox.setEnabled(false);
					checkBox.setTextAppearance(context, R.style.TextItemSubtitle);
					checkBox.setButtonTintMode(PorterDuff.Mode.MULTIPLY);
					checkBox.setButtonTintList(context.getResources().getColorStateList(R.color.questionnaire_radio_check));

					holder.questionnaireAnswersContainer.addView(checkBox);
				}
			} else if (Question.TYPE_PARAGRAPH.equals(questionnaire.getType()) || Question.TYPE_TEXT.equals(questionnaire.getType()) || Question.TYPE_DROPDOWN.equals(questionnaire.getType())) {
				holder.questionnaireAnswersContainer.removeAllViews();
				TextView label = new TextView(context);

				// check for empty responses
				String response = (String) questionnaire.getResponse();
				// Null and empty responses both get the no-response message and its style, so an
				// unanswered text question never shows a blank label.
				if (response == null || response.isEmpty()) {
					label.setText(context.getString(R.string.message_candidate_no_response));
					label.setTextAppearance(context, R.style.TextNoResponse);
				} else {
					label.setText(response);
					label.setTextAppearance(context, R.style.TextItemSubtitle);
				}

				holder.questionnaireAnswersContainer.addView(label);
			} else if (Question.TYPE_VIDEO.equals(questionnaire.getType())) {
				holder.questionnaireAnswersContainer.removeAllViews();
				FrameLayout videoPreviewLayout = new FrameLayout(context);
				// The preview frame has a fixed size from the video_preview dimens, and the
				// thumbnail fills it completely.
				videoPreviewLayout.setLayoutParams(new FrameLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.video_preview_width), (int)context.getResources().getDimension(R.dimen.video_preview_height)));
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				final LinkedTreeMap video = (LinkedTreeMap) questionnaire.getResponse();
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener is attached even without a response, but it only opens the
						// browser when a video map exists, using its ogg_video_url entry.
						if (video != null) {
							ExternalUtils.startBrowser(context, (String) video.get("ogg_video_url"));
						}
					}
				});

				ImageView playButton = new ImageView(context);
				playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
				// The play icon keeps its own size and is centered over the thumbnail, since it is
				// added to the frame after the image view.
				FrameLayout.LayoutParams playButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				playButtonParams.gravity = Gravity.CENTER;
				playButton.setLayoutParams(playButtonParams);

				videoPreviewLayout.addView(imageView);
				videoPreviewLayout.addView(playButton);

				holder.questionnaireAnswersContainer.addView(videoPreviewLayout);

				if (video != null) {
					String thumbnailUrl = (String) video.get("thumbnail_url");
					// A thumbnail URL starting with "//" has no scheme, so "https:" is put in
					// front of it; any other URL is loaded unchanged.
					Picasso.with(context).load((thumbnailUrl.startsWith("//") ? "https:" : "") + thumbnailUrl).into(imageView);
				} else {
					// Without a video response no image is loaded, and the frame shows the
					// oldListBackground color instead.
					imageView.setBackgroundColor(context.getResources().getColor(R.color.oldListBackground));
				}
			}
		} else {
			holder.candidateSummaryText.setVisibility(View.GONE);
			holder.historyContainer.setVisibility(View.VISIBLE);
			holder.questionnaireContainer.setVisibility(View.GONE);
			holder.documentContainer.setVisibility(View.GONE);
			holder.linkContainer.setVisibility(View.GONE);
			holder.titleText.setText(item.getTitle());
			// Title and subtitle are hidden when null or empty, so no blank lines are left in the
			// history entry.
			holder.titleText.setVisibility(item.getTitle() == null || item.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
			holder.subtitleText.setText(item.getSubtitle());
			holder.subtitleText.setVisibility(item.getSubtitle() == null || item.getSubtitle().isEmpty() ? View.GONE : View.VISIBLE);

			StringBuilder subsubtitle = new StringBuilder();
			String start = getDate(item.getStart_date());
			// A current position shows the date_current string as its end, whatever its end date
			// holds.
			String end = item.is_current() ? context.getString(R.string.date_current) : getDate(item.getEnd_date());
			// With both dates present, for example start "3/2019" and end "2021", the line reads
			// "3/2019 – 2021"; with only a start it is just "3/2019".
			if (!start.isEmpty()) {
				subsubtitle.append(start);
				if (!end.isEmpty()) {
					subsubtitle.append(" \u2013 ").append(end);
				}
			} else if (!end.isEmpty()) {
				// With only an end date, an education entry reads for example "Until 6/2020",
				// while any other entry shows the bare end date.
				if (item.is_education()) {
					subsubtitle.append("Until ");
				}
				subsubtitle.append(end);
			}
			// The subsubtitle is hidden when neither date produced text.
			if (!subsubtitle.toString().isEmpty()) {
				holder.subsubtitleText.setText(subsubtitle);
				holder.subsubtitleText.setVisibility(View.VISIBLE);
			} else {
				holder.subsubtitleText.setVisibility(View.GONE);
			}

			if (item.getSummary() != null && !item.getSummary().isEmpty()) {
				holder.summaryText.setVisibility(View.VISIBLE);
				holder.summaryText.setText(item.getSummary());
			} else {
				holder.summaryText.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Formats as month/year when both are present, for example month 3 and year 2019 give
	 * "3/2019", and as the year alone when the month is null. A null date or a null year gives "",
	 * even if a month is set.
	 */
	private String getDate(FuzzyDate fuzzyDate) {
		StringBuilder date = new StringBuilder();
		if (fuzzyDate != null && fuzzyDate.getYear() != null) {
			if (fuzzyDate.getMonth() != null) {
				date.append(fuzzyDate.getMonth()).append('/');
			}
			date.append(fuzzyDate.getYear());
		}
		return date.toString();
	}

	/**
	 * Holds the child views found when a row is inflated, so later binds of the same row skip the
	 * findViewById calls.
	 */
	private class ViewHolder {
		public View historyContainer;
		public LinearLayout questionnaireContainer;
		public LinearLayout questionnaireAnswersContainer;
		public LinearLayout linkContainer;
		public View documentContainer;
		public TextView heading;
		public TextView candidateSummaryText;
		public TextView titleText;
		public TextView subtitleText;
		public TextView subsubtitleText;
		public TextView summaryText;
		public TextView questionText;
		public TextView fileQuestionText;
		public TextView linkTitleText;
		public TextView linkSubtitleText;
		public TextView documentTitle;
		public ImageView documentIcon;
	}

}
