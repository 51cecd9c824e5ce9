/*
 * Static pass-throughs to ContextCompat that load a drawable or a colour state list by resource
 * id, so callers need no version checks of their own.
 */
package com.cylatra.tipapp.Util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads drawables and colour lists the same way on every Android version.
 */
public class BuildVersionUtil {

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static ColorStateList getColorStateList(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }
}
