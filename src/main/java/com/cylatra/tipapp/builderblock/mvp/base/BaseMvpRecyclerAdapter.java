/*
 * A RecyclerView.Adapter that stores the presenter handed to it through setPresenter. getPresenter
 * returns null before then, and subclasses still supply the holders, the binding and the item
 * count.
 */
package com.cylatra.tipapp.builderblock.mvp.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter that is also an MVP view.
 */
public abstract class BaseMvpRecyclerAdapter<VH extends RecyclerView.ViewHolder, CP extends BaseMvpContractorPresenter> extends RecyclerView.Adapter<VH> implements BaseMvpContractorView<CP> {

    private CP presenter;

    public CP getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(CP presenter) {
        this.presenter = presenter;
    }
}
