/*
 * Shows and hides one shared loading indicator and pops simple one-button message dialogs through
 * TipDialog. The progress field links the two loading calls: showLoadinDialog replaces it each
 * time, and dismissLoadingDialog closes the one shown last.
 */
package com.cylatra.tipapp.Util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog;
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener;
import com.cylatra.tipapp.common.ProgressDialogHelper;

public class DialogUtil {
    private static ProgressDialogHelper progress;

    public static void showLoadinDialog(Context context){
        progress = new ProgressDialogHelper(context);
        progress.show();
    }

    /**
     * Must follow showLoadinDialog, since progress is null until then; an indicator replaced by a
     * later show can no longer be dismissed here.
     */
    public static void dismissLoadingDialog(){
        progress.dismiss();
    }

    public static void alertDialog(String message, Context context) {
        try {
            // The context must be a FragmentActivity; otherwise the cast fails, the
            // ClassCastException is swallowed and no dialog appears. The "OK" click listener does
            // nothing.
            FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
            TipDialog.INSTANCE.showSimpleDialog(fragmentManager, "", message, "OK", new SimpleDialogClickListener() {
                @Override
                public void onDialogNeutralButtonClick(Bundle bundle) {
                }
            });
        } catch (ClassCastException ignored) {
        }
    }

    public static void alertDialog(String message, String title, Context context) {
        try {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            TipDialog.INSTANCE.showSimpleDialog(fragmentManager, title, message, "OK", new SimpleDialogClickListener() {
                @Override
                public void onDialogNeutralButtonClick(Bundle bundle) {
                }
            });
        } catch (ClassCastException ignored) {
        }
    }



}
