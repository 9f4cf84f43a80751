/*
 * An ImageView that keeps its own selected flag and swaps its drawable and background on each
 * change. Styled attributes give the selected drawable, the initial state and the selected
 * background color (white by default). The drawable set in the layout is kept as the unselected
 * image. Every click listener is wrapped so that a click first flips the state and then calls the
 * given listener.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lorredex.breezy.R;

/**
 * View that represents a custom image toggle button
 */
public class ImageToggleButton extends ImageView {

    private Drawable selectedDrawable;
    private Drawable originalDrawable;
    private int selectedColor;
    /**
     * This flag, not View's built-in selected state, is what isSelected reports.
     */
    private boolean selected = false;

    public ImageToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // A TypedArray must be recycled once read, hence the finally block.
        TypedArray a = context.obtainStyledAttributes( attributeSet, R.styleable.ImageToggleButton );

        try {
            selectedDrawable = a.getDrawable(R.styleable.ImageToggleButton_selected_drawable);
            selected = a.getBoolean(R.styleable.ImageToggleButton_initially_selected, false);
            selectedColor = a.getColor(R.styleable.ImageToggleButton_selected_color, getResources().getColor(android.R.color.white));
        } finally {
            a.recycle();
        }

        // Read after super has applied the layout's source image, so it holds the unselected
        // image.
        originalDrawable = getDrawable();

        // Applies the same visuals as setSelected(true) without going through it.
        if (selected) {
            if (selectedDrawable != null) setImageDrawable(selectedDrawable);
            setBackgroundColor(selectedColor);
        }

        // Goes through the overridden setOnClickListener below, whose wrapper toggles the state
        // on a click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    /**
     * Does not call super, so View's own selected and drawable state stay unchanged; only this
     * class's visuals follow the flag.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            if (selectedDrawable != null) setImageDrawable(selectedDrawable);
            setBackgroundColor(selectedColor);
        } else {
            setImageDrawable(originalDrawable);
            // The unselected background is transparent, not whatever background the layout set.
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // setSelected runs before l, so l sees the new state through isSelected. l must not be
        // null, or a click throws.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!selected);
                l.onClick(view);
            }
        });
    }
}
