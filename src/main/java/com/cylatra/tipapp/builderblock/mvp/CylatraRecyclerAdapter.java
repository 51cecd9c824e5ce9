/*
 * Binds the MVP recycler adapter base to presenters that implement BaseMvpContractorPresenter, and
 * adds no members of its own.
 */
package com.cylatra.tipapp.builderblock.mvp;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorPresenter;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpRecyclerAdapter;

public abstract class CylatraRecyclerAdapter<VH extends RecyclerView.ViewHolder, CP extends BaseMvpContractorPresenter> extends BaseMvpRecyclerAdapter<VH, CP> {
}
