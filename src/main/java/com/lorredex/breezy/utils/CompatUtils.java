/*
 * Sets a view's background drawable through View.setBackground.
 */
package com.lorredex.breezy.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class CompatUtils {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
