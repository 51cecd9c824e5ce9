/*
 * Base fragment for MVP screens with helpers around the shared TipDialog: a loading dialog,
 * dismissal, and a one-button alert. The three alertDialogAnd variants differ only in what the
 * button does. One dismisses the dialog, one posts a "menu_main" MenuClickEvent on RxBus, and one
 * finishes the activity's task affinity and posts "goto_login".
 */
package com.cylatra.tipapp.builderblock.mvp;

import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.hwangjr.rxbus.RxBus;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorPresenter;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpFragment;
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog;
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener;
import com.cylatra.tipapp.dashboard.model.MenuClickEvent;

public abstract class CylatraMvpFragment<CP extends BaseMvpContractorPresenter> extends BaseMvpFragment<CP> {

    protected void showLoading(FragmentManager fragmentManager) {
        TipDialog.INSTANCE.showLoadingDialog(fragmentManager);
    }

    protected void dismissDialog() {
        TipDialog.INSTANCE.dismissDialog();
    }

    protected void alertDialog(String message, SimpleDialogClickListener listener) {
        // Shows an empty title and a single "OK" button, and uses the fragment's own
        // FragmentManager.
        TipDialog.INSTANCE.showSimpleDialog(getFragmentManager(), "", message, "OK", listener);
    }

    protected void alertDialogAndDismiss(String message) {
        alertDialog(message, new SimpleDialogClickListener() {
            @Override
            public void onDialogNeutralButtonClick(Bundle bundle) {
                CylatraMvpFragment.this.dismissDialog();
            }
        });
    }

    protected void alertDialogAndGotoDashboard(String message) {
        alertDialog(message, new SimpleDialogClickListener() {
            @Override
            public void onDialogNeutralButtonClick(Bundle bundle) {
                RxBus.get().post(new MenuClickEvent("menu_main"));
            }
        });
    }

    protected void alertDialogAndGotoLogin(String message) {
        alertDialog(message, new SimpleDialogClickListener() {
            @Override
            public void onDialogNeutralButtonClick(Bundle bundle) {
                // Finishes this activity and the activities below it in the task that share its
                // affinity, before the login event is posted.
                ActivityCompat.finishAffinity(getActivity());
                RxBus.get().post(new MenuClickEvent("goto_login"));
            }
        });
    }
}
