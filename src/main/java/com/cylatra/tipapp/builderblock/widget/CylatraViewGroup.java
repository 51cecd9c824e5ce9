/*
 * Both constructors lead into setup, which fixes the hook order for subclasses. Inflating with
 * attachToRoot set to true makes the layout's views children of this FrameLayout, so bindView can
 * find them by id.
 */
package com.cylatra.tipapp.builderblock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Compound view: reads its attributes first (they may pick the layout), then inflates
 * getLayoutRes() into itself, binds the children and sets them up.
 */
public abstract class CylatraViewGroup extends FrameLayout {

    public CylatraViewGroup(Context context) {
        super(context);
        setup(null);
    }

    public CylatraViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    /**
     * These hooks run inside the superclass constructor, before the subclass's field initializers.
     * Any field given a value in its declaration is therefore set again after the hooks have run.
     */
    private void setup(AttributeSet attrs) {
        // An instance built in code has no attributes, so setupStyleables is skipped and the
        // subclass's defaults stand.
        if (attrs != null) setupStyleables(attrs);
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        bindView();
        setupView();
    }

    public abstract int getLayoutRes();

    public abstract void setupStyleables(AttributeSet attrs);

    public abstract void bindView();

    public abstract void setupView();
}
