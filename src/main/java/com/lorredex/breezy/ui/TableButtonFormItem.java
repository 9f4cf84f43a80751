/*
 * A table form row whose label acts as a button, showing placeholder text until a value is picked.
 * The label is also the entry view. setSelectedValue shows a value in the normal text color, and
 * resetValue restores the placeholder captured at construction in the lighter color. The click
 * listener is kept here so getItemClickListener can return it.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lorredex.breezy.R;

public class TableButtonFormItem extends TableFormItem {

    private String originalValue;
    private OnClickListener clickListener;

    public TableButtonFormItem(Context context) {
        super(context);
    }

    public TableButtonFormItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Captures the label text as it stands when super's constructor returns. With the
        // one-argument constructor this stays null, and resetValue then clears the label.
        originalValue = labelText.getText().toString();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected int getLayout() {
        return R.layout.view_table_button_form_item;
    }

    @Override
    protected OnClickListener getLabelClickListener() {
        // There is no separate label listener; clicks reach the row through setClickListener.
        return null;
    }

    @Override
    protected View getEntryView() {
        return labelText;
    }

    public void setSelectedValue(String value) {
        // The normal text color marks a chosen value, as opposed to resetValue's lighter
        // placeholder color.
        labelText.setTextColor(getResources().getColor(R.color.text));
        labelText.setText(value);
    }

    public void resetValue() {
        labelText.setTextColor(getResources().getColor(R.color.textVeryLight));
        labelText.setText(originalValue);
    }

    /**
     * The row was wired when it was built, so a listener given later is set on it here.
     */
    public void setClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
        setOnClickListener(onClickListener);
    }

    @Override
    protected OnClickListener getItemClickListener() {
        return clickListener;
    }
}
