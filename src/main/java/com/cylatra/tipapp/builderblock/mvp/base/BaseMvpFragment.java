/*
 * Runs a fixed order of abstract hooks in onViewCreated, so subclasses can count on the presenter
 * and views existing. Unlike the activity base, state restore also happens here. A fresh view
 * reads its arguments and then initializes, while a recreated one restores saved state and then
 * its views. setupView runs last in both cases, and onSaveInstanceState hands the Bundle to
 * saveInstanceState.
 */
package com.cylatra.tipapp.builderblock.mvp.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment half of the MVP pair: inflates getLayoutView(), creates the presenter, binds the
 * views, and on a fresh start reads the arguments (an empty Bundle when there are none) and
 * initializes before the views are set up.
 */
public abstract class BaseMvpFragment<CP extends BaseMvpContractorPresenter> extends Fragment implements BaseMvpContractorView<CP> {

    private CP presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutView(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showLog()) Log.d(getClass().getSimpleName(), "onViewCreated, restored: " + (savedInstanceState != null));
        // A presenter is made each time the view is created, so when the view is destroyed and
        // rebuilt the earlier presenter is replaced.
        createPresenter();
        bindView(view);
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            restoreArgument(arguments != null ? arguments : new Bundle());
            initialize();
        } else {
            restoreInstanceState(savedInstanceState);
            restoreView();
        }
        // setupView runs after initialize or restoreView, so it sees either the arguments or the
        // restored state.
        setupView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    /**
     * Whether the fragment logs its set-up; screens that want it return true.
     */
    protected boolean showLog() {
        return false;
    }

    public CP getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(CP presenter) {
        this.presenter = presenter;
    }

    protected abstract int getLayoutView();

    protected abstract void createPresenter();

    protected abstract void bindView(View view);

    protected abstract void setupView();

    protected abstract void restoreArgument(Bundle bundle);

    protected abstract void initialize();

    protected abstract void restoreInstanceState(Bundle savedInstanceState);

    protected abstract void restoreView();

    protected abstract void saveInstanceState(Bundle outState);
}
