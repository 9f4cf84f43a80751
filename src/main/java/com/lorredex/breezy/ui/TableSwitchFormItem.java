/*
 * Form row whose entry is a SwitchCompat: init finds the switch once the base layout is inflated,
 * isChecked and setChecked pass straight through to it, and a tap on the label text or image
 * toggles it.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.lorredex.breezy.R;

public class TableSwitchFormItem extends TableFormItem {

    /**
     * Assigned in init during the superclass constructor; it must keep no initializer in its
     * declaration, since Java would run that afterward and reset it to null.
     */
    private SwitchCompat entrySwitch;

    public TableSwitchFormItem(Context context) {
        super(context);
    }

    public TableSwitchFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return entrySwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        entrySwitch.setChecked(checked);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_table_switch_form_item;
    }

    @Override
    protected View.OnClickListener getLabelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrySwitch.toggle();
            }
        };
    }

    @Override
    protected void init() {
        super.init();

        entrySwitch = (SwitchCompat) findViewById(R.id.value_switch);
    }

    @Override
    protected View getEntryView() {
        // Returned so the base class can set the switch's content description from the label or
        // description attributes.
        return entrySwitch;
    }

}
