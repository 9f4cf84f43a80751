package com.lorredex.breezy.ui;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Class for controlling a group of buttons such that only one can be selected at a time.
 */
public class ImageToggleButtonGroup {
    /**
     * Indices used by setSelected and getSelected follow insertion order.
     */
    private List<ImageToggleButton> buttons = new LinkedList<ImageToggleButton>();
    private View.OnClickListener onClickListener;
    private View container;

    public ImageToggleButtonGroup() {

    }

    public ImageToggleButtonGroup(View container) {
        this.container = container;
    }

    /**
     * Add a {@link com.lorredex.breezy.ui.ImageToggleButton} to the group
     * @param button Button to add
     */
    public void add(final ImageToggleButton button) {
            // Replaces any listener already on the button. Through the button's wrapper, the state
            // first toggles, then all buttons are cleared, then this one is selected, so the
            // clicked button always ends up selected.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // make sure we deselect all buttons before selecting one.
                    unselectAllButtons();
                    view.setSelected(true);
                    if (onClickListener != null) onClickListener.onClick(view);
                }
            });

            buttons.add(button);
    }

    private void unselectAllButtons() {
        for (ImageToggleButton b : buttons) {
            b.setSelected(false);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void deselect() {
        unselectAllButtons();
    }

    /**
     * Select a button based on the index it was added into the group
     * @param index Index of the button to select.
     */
    public void setSelected(int index) {
        // Out-of-range indices are ignored and leave the current selection unchanged.
        if (index < 0 || index >= buttons.size()) return;

        unselectAllButtons();

        buttons.get(index).setSelected(true);
    }

    /**
     * @return Returns the index of the selected button, or -1 if none is selected
     */
    public int getSelected() {
        // Returns the first selected button in insertion order.
        int index = 0;

        for (ImageToggleButton b : buttons) {
            if (b.isSelected()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public View getContainer() {
        return container;
    }

}
