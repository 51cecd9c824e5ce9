/*
 * Lets an MVP view receive the presenter it is bound to.
 */
package com.cylatra.tipapp.builderblock.mvp.base;

public interface BaseMvpContractorView<CP extends BaseMvpContractorPresenter> {

    void setPresenter(CP presenter);
}
