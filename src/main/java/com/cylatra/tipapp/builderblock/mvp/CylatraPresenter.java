/*
 * Adds start and stop, which do nothing, on top of BaseMvpPresenter. The constructor accepts any
 * BaseMvpContractorView and casts it to CV without a checked cast, so the view's type is not
 * verified here.
 */
package com.cylatra.tipapp.builderblock.mvp;

import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorView;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpPresenter;

/**
 * Base presenter of the fragments' MVP pairs; start and stop do nothing unless overridden.
 */
public abstract class CylatraPresenter<CV extends CylatraContractorView> extends BaseMvpPresenter<CV> implements CylatraContractorPresenter {

    @SuppressWarnings("unchecked")
    protected CylatraPresenter(BaseMvpContractorView view) {
        super((CV) view);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
