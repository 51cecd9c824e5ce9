/*
 * A TextView styled as a small rounded red label with white 10sp text, kept GONE until show(). The
 * constructor puts a FrameLayout in the target's place in its parent, using the target's index and
 * layout params. It then adds the target to that FrameLayout, filling it, and adds the badge on
 * top, so the badge overlays the target. Position and margin both feed applyLayoutParams, which
 * rebuilds the badge's gravity and margins whenever either changes.
 */
package com.cylatra.tipapp.Util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count bubble drawn over a corner of a target view. The target is moved into a
 * FrameLayout (in its place in its parent) that also holds the bubble. Hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private int position = POSITION_TOP_RIGHT;
    private int margin;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dip(4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dip(8));
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(View.GONE);
        // Without a parent ViewGroup the target is left where it is and the badge is in no
        // container, though its layout params are still set below.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            // The target has to leave its parent before the container can take it, because a view
            // can have only one parent.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            // Reusing the index and params keeps the container in the target's old slot, so the
            // siblings keep their order and the target keeps its size.
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
        applyLayoutParams();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyLayoutParams();
    }

    /** Margin from the target's edges, in dp. */
    public void setBadgeMargin(int margin) {
        this.margin = dip(margin);
        applyLayoutParams();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: POSITION_BOTTOM_LEFT gives BOTTOM|LEFT, and any value other than 1, 3 or 4
        // falls through to TOP|RIGHT.
        int vertical = position == POSITION_BOTTOM_LEFT || position == POSITION_BOTTOM_RIGHT ? Gravity.BOTTOM : Gravity.TOP;
        int horizontal = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT ? Gravity.LEFT : Gravity.RIGHT;
        params.gravity = vertical | horizontal;
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
    }

    private int dip(int value) {
        // Converts dp to pixels and truncates the result. At density 2.0, dip(4) gives 8 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
