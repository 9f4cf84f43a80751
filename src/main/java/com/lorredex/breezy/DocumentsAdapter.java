/*
 * Lists a candidate's documents, one row per Document, showing the file name, a file-type icon,
 * "Added by" with the acting user's name, and a short time since creation. getView inflates
 * row_document only for new rows and caches their views in a ViewHolder on the view tag, so
 * recycled rows only rebind text and icons.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredex.breezy.models.Attachment;
import com.lorredex.breezy.models.Document;
import com.lorredex.breezy.utils.TimeDisplayUtils;

public class DocumentsAdapter extends BreezyAdapter<Document> {

    private Resources resources;

    public DocumentsAdapter(Context context) {
        super(context);
        resources = context.getResources();
    }

    /**
     * Holds the four row views looked up once; setAttachment fills the title and icon from an
     * Attachment, picking the icon from its file name.
     */
    public static class ViewHolder {
        public TextView titleText, statusText, timeAgoText;
        public ImageView docIcon;

        public ViewHolder(View itemView) {
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            docIcon = (ImageView) itemView.findViewById(R.id.doc_icon);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            timeAgoText = (TextView) itemView.findViewById(R.id.time_ago_text);
        }

        public void setAttachment(Context context, Attachment attachment) {
            titleText.setText(attachment.getFileName());
            docIcon.setImageDrawable(context.getResources().getDrawable(Document.getIconRes(attachment.getFileName())));
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_document, null);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions return the row without binding it.
        if (pos >= 0 && pos < items.size()) {
            Document doc = items.get(pos);
            viewHolder.titleText.setText(doc.getFileName());
            viewHolder.docIcon.setImageDrawable(resources.getDrawable(doc.getIconRes()));
            // The status line is built by concatenation rather than from a string resource, so its
            // prefix is always English.
            viewHolder.statusText.setText("Added by " + doc.getActingUser().getName());
            viewHolder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(doc.getCreationDate().getTime(), System.currentTimeMillis()));
        }

        return rowView;
    }
}
