/*
 * Marker interface for activity presenters. It adds no members to BaseMvpContractorPresenter.
 */
package com.cylatra.tipapp.builderblock.mvp;

import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorPresenter;

public interface CylatraActivityContractorPresenter extends BaseMvpContractorPresenter {
}
