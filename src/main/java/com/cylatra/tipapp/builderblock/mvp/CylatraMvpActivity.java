/*
 * Base activity for MVP screens that groups navigation, dialogs and fade animations. Every
 * openActivity overload ends in one method, which starts the target class with optional extras and
 * can finish the current activity. Alerts from the presenter go through an ErrorHandlingDelegate
 * bound to this activity. The loading dialog uses the shared TipDialog instance. attachBaseContext
 * wraps the base context with ViewPump.
 */
package com.cylatra.tipapp.builderblock.mvp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylatra.tipapp.builderblock.animation.CylatraAnimationListener;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpActivity;
import com.cylatra.tipapp.builderblock.network.tool.ErrorHandlingDelegate;
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class CylatraMvpActivity<CP extends CylatraActivityContractorPresenter> extends BaseMvpActivity<CP> implements CylatraActivityContractorView<CP> {

    ErrorHandlingDelegate errorHandlingDelegate = new ErrorHandlingDelegate(this);

    public View getRootView() {
        return getWindow().getDecorView().getRootView();
    }

    @SuppressWarnings("WeakerAccess")
    protected void openActivity(Class<?> cls) {
        openActivity(cls, null, false);
    }

    @SuppressWarnings("WeakerAccess")
    protected void openActivity(Class<?> cls, boolean finish) {
        openActivity(cls, null, finish);
    }

    @SuppressWarnings("WeakerAccess")
    protected void openActivity(Class<?> cls, Bundle bundle) {
        openActivity(cls, bundle, false);
    }

    @SuppressWarnings("WeakerAccess")
    protected void openActivity(Class<?> cls, Bundle bundle, boolean finish) {
        Intent intent = new Intent(this, cls);
        // Extras are attached only for a non-null bundle. finish() runs after startActivity, so
        // the new screen is launched before this one closes.
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
        if (finish) finish();
    }

    @SuppressWarnings("unused")
    protected void showLoadingProgress() {
        TipDialog.INSTANCE.showLoadingDialog(getSupportFragmentManager());
    }

    protected void dismissDialog() {
        TipDialog.INSTANCE.dismissDialog();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void showAlertDialog(String message) {
        errorHandlingDelegate.showErrorMessage(message);
    }

    private void fadeAnimator(View view, float value, int visibility) {
        // Returns early when the view already has the target visibility, so repeated calls do not
        // restart the fade.
        if(view.getVisibility() == visibility) return;
        // Animates alpha from its current value to the target over 300 ms, and passes the view and
        // the target visibility to CylatraAnimationListener. For example, animateFadeGone on a
        // visible view fades it to alpha 0.
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, value);
        fade.setDuration(300);
        fade.addListener(new CylatraAnimationListener(view, visibility));
        fade.start();
    }

    protected void animateFadeShow(View view) {
        fadeAnimator(view, 1f, View.VISIBLE);
    }

    protected void animateFadeGone(View view) {
        fadeAnimator(view, 0, View.GONE);
    }

    protected void animateFadeInvisible(View view) {
        fadeAnimator(view, 0, View.INVISIBLE);
    }
}
