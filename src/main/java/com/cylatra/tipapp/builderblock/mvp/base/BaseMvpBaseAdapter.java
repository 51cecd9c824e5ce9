/*
 * A FragmentStatePagerAdapter that keeps the presenter a BaseMvpPresenter hands it through
 * setPresenter. getPresenter returns null until that presenter is built, and subclasses still
 * supply the pages and their count.
 */
package com.cylatra.tipapp.builderblock.mvp.base;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Fragment pager adapter that is also an MVP view.
 */
public abstract class BaseMvpBaseAdapter<CP extends BaseMvpContractorPresenter> extends FragmentStatePagerAdapter implements BaseMvpContractorView<CP> {

    private CP presenter;

    public BaseMvpBaseAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public CP getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(CP presenter) {
        this.presenter = presenter;
    }
}
