/*
 * Form row wrapping an EditText: init finds it in the inflated layout, setText and getValue write
 * and read its contents, and a tap on the label moves focus into it, while the base class applies
 * the XML hint and content description.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.lorredex.breezy.R;

public class TableTextFormItem extends TableFormItem {

    /**
     * Set in init from the superclass constructor, so it must keep no declaration initializer that
     * would overwrite it.
     */
    private EditText entryText;

    public TableTextFormItem(Context context) {
        super(context);
    }

    public TableTextFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        entryText.setText(text);
    }

    public String getValue() {
        // Returns an empty string, not null, when the field holds no text.
        return entryText.getText().toString();
    }

    @Override
    protected int getLayout() {
        return R.layout.view_table_text_form_item;
    }

    @Override
    protected OnClickListener getLabelClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                entryText.requestFocus();
            }
        };
    }

    @Override
    protected void init() {
        super.init();

        entryText = (EditText) findViewById(R.id.value_text);
    }

    @Override
    protected View getEntryView() {
        return entryText;
    }
}
