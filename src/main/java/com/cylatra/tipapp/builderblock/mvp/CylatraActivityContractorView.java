/*
 * View contract for activity screens. On top of BaseMvpContractorView, it requires a method that
 * shows an alert with a message, which CylatraActivityPresenter uses to report errors.
 */
package com.cylatra.tipapp.builderblock.mvp;

import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorPresenter;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorView;

public interface CylatraActivityContractorView<CP extends BaseMvpContractorPresenter> extends BaseMvpContractorView<CP> {


    void showAlertDialog(String message);
}
