/*
 * Base for table-style form rows. Each constructor inflates the subclass layout through init, and
 * the attribute constructor then fills the shared label, icon, hint and content description from
 * XML. Subclasses supply the layout, the control that takes input and what a tap on the label
 * does, and init attaches that label listener to both the label text and the image. Because init
 * runs inside the constructor, overrides run before subclass field initializers and must call
 * super.init first, so the layout exists when they look up their views.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.breezy.R;

public abstract class TableFormItem extends RelativeLayout {

    protected TextView labelText;
    protected ImageView labelImage;

    public TableFormItem(Context context) {
        super(context);
        init();
    }

    public TableFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // The date and time row skips all attribute handling below and shows its label and icon as
        // its layout defines them.
        if(this instanceof TableDateTimeDurationFormItem) {
            return;
        }

        Resources.Theme theme = getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.TableFormItem, 0, 0);
        String label;
        String description;
        String hint;
        Drawable icon;
        try {
            label       = a.getString(R.styleable.TableFormItem_label);
            description = a.getString(R.styleable.TableFormItem_description);
            hint        = a.getString(R.styleable.TableFormItem_hint);
            icon        = a.getDrawable(R.styleable.TableFormItem_icon);
        } finally {
            // A TypedArray must be recycled even if a read throws, hence the finally.
            a.recycle();
        }

        // An empty or missing label hides the text view entirely instead of leaving a blank gap.
        labelText.setVisibility(label == null || label.isEmpty() ? GONE : VISIBLE);
        if(label != null && !label.isEmpty()) {
            labelText.setText(label);

            if(getEntryView() != null) {
                getEntryView().setContentDescription(label);
            }
        }

        // This runs after the label step, so when both are given the description wins as the
        // entry's content description.
        if(description != null && !description.isEmpty()) {
            if(getEntryView() != null) {
                getEntryView().setContentDescription(description);
            }
        }

        if(icon != null) {
            labelImage.setImageDrawable(icon);
        }
        labelImage.setVisibility(icon == null ? GONE : VISIBLE);

        // Hints apply only to EditText entries; other controls ignore the attribute.
        if(hint != null && getEntryView() != null && getEntryView() instanceof EditText) {
            ((EditText) getEntryView()).setHint(hint);
        }

        // A click listener for the whole row is opt-in; with the default null the row itself gets
        // none.
        if(getItemClickListener() != null) {
            setOnClickListener(getItemClickListener());
        }
    }

    protected void init() {
        // Inflating with this as root attaches the layout's views as children, so the lookups
        // below and in subclasses search that content.
        inflate(getContext(), getLayout(), this);

        labelText = (TextView) findViewById(R.id.label);
        labelImage = (ImageView) findViewById(R.id.label_image);

        OnClickListener iconClickListener = getLabelClickListener();
        if(iconClickListener != null) {
            // The null checks let a layout leave out the label or the image.
            if(labelText != null) labelText.setOnClickListener(iconClickListener);
            if(labelImage != null) labelImage.setOnClickListener(iconClickListener);
        }
    }

    public void setLabelText(String text) {
        labelText.setText(text);
    }

    public void setValueFilled() {
        // Marks the label as filled by switching it to the R.color.text color; nothing in this
        // class switches it back.
        labelText.setTextColor(getResources().getColor(R.color.text));
    }

    protected abstract int getLayout();
    protected abstract View getEntryView();

    protected abstract OnClickListener getLabelClickListener();

    protected OnClickListener getItemClickListener() {
        return null;
    }
}
