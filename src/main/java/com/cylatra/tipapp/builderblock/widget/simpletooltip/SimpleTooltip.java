/*
 * The Builder collects every option, and the tooltip reads them only in show(). show() inflates
 * the content layout, fills its text view, wraps it in a PopupWindow anchored to the view and
 * positions it. The PopupWindow reports each close to onDismiss, which forwards it to the
 * builder's listener. Every way of closing, whether dismiss() or a touch inside or outside,
 * therefore reaches that listener. A tooltip can be shown again after it closes, each time with a
 * new PopupWindow.
 */
package com.cylatra.tipapp.builderblock.widget.simpletooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text bubble shown next to an anchor view, in a PopupWindow, built with {@link Builder}.
 * Gravity.TOP places it above the anchor; any other gravity (the widgets pass their own code)
 * places it below. It closes on the touches the builder allows and then reports to its
 * {@link OnDismissListener}.
 */
public class SimpleTooltip implements PopupWindow.OnDismissListener {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    /**
     * Null until the first show(), and after that it holds the last window created, whether or not
     * it is still showing.
     */
    private PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        // Without an anchor, or while already showing, show() does nothing, so repeated calls
        // never stack windows.
        if (builder.anchorView == null || isShowing()) return;
        // The content is inflated with no parent, so the layout root's own layout params are
        // dropped and the popup size set below decides.
        View content = LayoutInflater.from(builder.context).inflate(builder.contentLayoutId, null);
        TextView textView = content.findViewById(builder.textViewId);
        // If the text view id is not found, the layout's own text stays in place.
        if (textView != null) textView.setText(builder.text);
        int padding = (int) builder.padding;
        content.setPadding(padding, padding, padding, padding);
        // The popup takes the anchor's width once the anchor is laid out. Before that the width is
        // 0 and -2 (WRAP_CONTENT) is used instead, and the height always wraps. modal becomes the
        // focusable flag, so a modal tooltip takes focus and key events.
        popupWindow = new PopupWindow(content, builder.anchorView.getWidth() > 0 ? builder.anchorView.getWidth() : -2, -2, builder.modal);
        // The arrow colour fills the whole popup background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.arrowColor));
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popupWindow.setOnDismissListener(this);
        if (builder.dismissOnInsideTouch) {
            content.setOnTouchListener((v, event) -> {
                // Returning true consumes every touch on the content. Only ACTION_UP closes the
                // tooltip, so one press and release closes it once.
                if (event.getAction() == MotionEvent.ACTION_UP) dismiss();
                return true;
            });
        }
        int margin = (int) builder.margin;
        if (builder.gravity == Gravity.TOP) {
            // The padding was set before this measurement, so it counts in the measured height.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Example: with an anchor 40 px high, content measuring 100 px and a margin of 8, the
            // y offset is -40 - 100 - 8 = -148. Since showAsDropDown starts below the anchor, this
            // puts the bubble's bottom 8 px above the anchor's top.
            popupWindow.showAsDropDown(builder.anchorView, 0, -builder.anchorView.getHeight() - content.getMeasuredHeight() - margin);
        } else {
            // Below the anchor, margin is the gap between the anchor's bottom and the bubble.
            popupWindow.showAsDropDown(builder.anchorView, 0, margin);
        }
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        if (builder.onDismissListener != null) builder.onDismissListener.onDismiss(this);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;
        /**
         * By default the tooltip shows below the anchor, is not modal, and closes on touches
         * inside or outside.
         */
        private int gravity = Gravity.BOTTOM;
        private boolean modal;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private float arrowWidth;
        private float padding;
        private float margin;
        private int arrowColor;
        private int contentLayoutId;
        private int textViewId;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder arrowWidth(int arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        /** Padding in pixels. */
        public Builder padding(float padding) {
            this.padding = padding;
            return this;
        }

        /** Padding from a dimension resource. */
        public Builder padding(int paddingRes) {
            // getDimension converts the resource to pixels for the current display.
            this.padding = context.getResources().getDimension(paddingRes);
            return this;
        }

        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        /** The bubble's layout and the id of the TextView in it that shows the text. */
        public Builder contentView(int contentLayoutId, int textViewId) {
            this.contentLayoutId = contentLayoutId;
            this.textViewId = textViewId;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
