/*
 * Marker view contract, generic over the presenter type. It adds no members to
 * BaseMvpContractorView.
 */
package com.cylatra.tipapp.builderblock.mvp;

import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorPresenter;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorView;

public interface CylatraContractorView<CP extends BaseMvpContractorPresenter> extends BaseMvpContractorView<CP> {

}
