/*
 * Binds Position items to row_position rows, reusing each row's child views through a tag-stored
 * holder. The row shows the title, a location or pool label, an applicant count, a status icon and
 * the time since creation. The filter type set by the owning fragment decides the icon only for
 * positions that are neither starred nor pending.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.utils.TimeDisplayUtils;

public class PositionsAdapter extends BreezyAdapter<Position> {
	/**
	 * Compared with PositionsFragment.FILTER_DRAFT by calling equals on it, so it must not be
	 * null.
	 */
	private String filterType;

	public PositionsAdapter(Context context, String filterType) {
		super(context);
		this.filterType = filterType;
	}

	public void changeFilter(String filterType) {
		this.filterType = filterType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder as its tag, so the view lookups run only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_position, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.locationText = (TextView) convertView.findViewById(R.id.location_text);
			holder.numAppliedText = (TextView) convertView.findViewById(R.id.number_applied_text);
			holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicator_image);
			holder.timeAgoText = (TextView) convertView.findViewById(R.id.time_ago_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Out of range, the view is returned unchanged, and a recycled row keeps its old content.
		if (position < 0 || position >= items.size()) {
			return convertView;
		}

		Position pos = items.get(position);
		holder.titleText.setText(pos.getName());

		String locationText;
		// Pool positions show a fixed label in place of a location.
		if (Position.ORG_POOL.equals(pos.getOrgType())) {
			locationText = "Candidate pool";
		} else {
			try {
				locationText = pos.getLocation().getName();
			} catch (NullPointerException e) {
				// A missing location hides the view, which has to be shown again explicitly when
				// the row is recycled for a position that has one.
				holder.locationText.setVisibility(View.GONE);
				locationText = "";
			}
		}
		if (!locationText.isEmpty()) {
			holder.locationText.setText(locationText);
			holder.locationText.setVisibility(View.VISIBLE);
		}

		// Stays "0" when the stats are missing, so the row reads "0 applied".
		String applicants = "0";
		try {
			applicants = String.valueOf(pos.getStats().getApplicantCount());
		} catch (NullPointerException ignored) { }
		holder.numAppliedText.setText(applicants + " applied");

		int indicatorImgID;
		// Starred takes priority over pending, and only positions that are neither get the draft
		// or published icon from the filter.
		if (pos.isStarred()) {
			indicatorImgID = R.drawable.position_starred;
		} else if (pos.isPending()) {
			indicatorImgID = R.drawable.position_pending;
		} else {
			if (filterType.equals(PositionsFragment.FILTER_DRAFT)) {
				indicatorImgID = R.drawable.position_draft;
			} else {
				indicatorImgID = R.drawable.position_published;
			}
		}
		holder.indicatorImg.setImageDrawable(context.getResources().getDrawable(indicatorImgID));

		// A missing creation date throws NullPointerException before setText runs, so the view is
		// hidden instead.
		try {
			holder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(
					pos.getCreationDate().getTime(), System.currentTimeMillis()));
			holder.timeAgoText.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			// Hidden when the creation date is missing.
			holder.timeAgoText.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView titleText;
		public TextView locationText;
		public TextView numAppliedText;
		public ImageView indicatorImg;
		public TextView timeAgoText;
	}
}
