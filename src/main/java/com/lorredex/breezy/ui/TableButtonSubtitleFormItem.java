/*
 * A table form row with a subtitle line that shows the picked value. A single click listener,
 * given through setClickListener, is set on the row and returned by both getItemClickListener and
 * getLabelClickListener. The subtitle view is the row's entry view.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorredex.breezy.R;

public class TableButtonSubtitleFormItem extends TableFormItem {

    /**
     * Protected so subclasses can reach the subtitle view.
     */
    protected TextView subtitleText;

    /**
     * Null until setClickListener is called, so both listener getters return null before then.
     */
    private OnClickListener clickListener;

    public TableButtonSubtitleFormItem(Context context) {
        super(context);
    }

    public TableButtonSubtitleFormItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setSelectedValue(String value) {
        subtitleText.setText(value);
    }

    /**
     * The row was wired when it was built, so a listener given later is set on it here.
     */
    public void setClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
        setOnClickListener(onClickListener);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_table_button_subtitle_form_item;
    }

    @Override
    protected OnClickListener getItemClickListener() {
        return clickListener;
    }

    @Override
    protected OnClickListener getLabelClickListener() {
        return clickListener;
    }

    @Override
    protected View getEntryView() {
        return subtitleText;
    }

    @Override
    protected void init() {
        super.init();
        // Looked up after super.init; setSelectedValue and getEntryView both rely on this field.
        subtitleText = (TextView)findViewById(R.id.subtitle);
    }
}
