/*
 * Base for MVP adapters, generic over a contractor presenter type. It adds nothing to
 * BaseMvpBaseAdapter beyond passing the FragmentManager to the parent constructor.
 */
package com.cylatra.tipapp.builderblock.mvp;

import androidx.fragment.app.FragmentManager;

import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpBaseAdapter;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorPresenter;

public abstract class CylatraBaseAdapter<CP extends BaseMvpContractorPresenter> extends BaseMvpBaseAdapter<CP> {


    @SuppressWarnings("WeakerAccess")
    public CylatraBaseAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

}
