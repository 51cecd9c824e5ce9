/*
 * Fixes the order of the abstract hooks a screen implements, so each one runs once its inputs
 * exist. The presenter field is filled during createPresenter through setPresenter and read
 * afterwards with getPresenter. State goes into the Bundle through saveInstanceState and comes
 * back through restoreInstanceState and then restoreView after recreation.
 */
package com.cylatra.tipapp.builderblock.mvp.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity half of the MVP pair: inflates the layout, creates the presenter (which hands itself
 * to the view through setPresenter), binds and sets up the views, and on a fresh start reads the
 * intent's extras and initializes. The presenter is started and stopped by the subclasses.
 */
public abstract class BaseMvpActivity<CP extends BaseMvpContractorPresenter> extends AppCompatActivity implements BaseMvpContractorView<CP> {

    private CP presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutView());
        // createPresenter runs after setContentView and before bindView, so getPresenter already
        // returns the presenter when the views are bound.
        createPresenter();
        bindView();
        setupView();
        // On recreation the extras are not read again and initialize is skipped. State comes back
        // instead through onRestoreInstanceState, which the system calls after onStart and
        // therefore after setupView.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            restoreArgument(extras != null ? extras : new Bundle());
            initialize();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
        restoreView();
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

    protected abstract void bindView();

    protected abstract void setupView();

    protected abstract void restoreArgument(Bundle bundle);

    protected abstract void initialize();

    protected abstract void restoreInstanceState(Bundle savedInstanceState);

    protected abstract void restoreView();

    protected abstract void saveInstanceState(Bundle outState);
}
