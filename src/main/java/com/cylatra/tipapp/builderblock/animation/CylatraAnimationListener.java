/*
 * An Animator listener that acts only at the end of an animation, setting the stored view to the
 * stored visibility, for example View.GONE after a fade-out.
 */
package com.cylatra.tipapp.builderblock.animation;

import android.animation.Animator;
import android.view.View;

/**
 * Gives the view its target visibility when the animation ends.
 */
public class CylatraAnimationListener implements Animator.AnimatorListener {

    private final View view;
    private final int visibility;

    public CylatraAnimationListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator also calls onAnimationEnd after a cancel, so the visibility is applied in that
        // case too.
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
