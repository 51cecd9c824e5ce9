/*
 * Declares the start and stop pair that each MVP presenter implements.
 */
package com.cylatra.tipapp.builderblock.mvp.base;

public interface BaseMvpContractorPresenter {

    void start();

    void stop();
}
