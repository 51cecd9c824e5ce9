package com.cylatra.tipapp.builderblock.mvp;

import android.util.Log;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpPresenter;
import com.cylatra.tipapp.builderblock.network.tool.ErrorReceiver;
import com.cylatra.tipapp.login.exception.ServerErrorException;
import com.cylatra.tipapp.login.exception.TipBadTokenException;

import java.util.List;

/**
 * Base presenter for activities that turns errors into alert dialogs on its view. It is its own
 * ErrorReceiver.ErrorMessenger: the receiver built with this presenter reports errors through
 * onNormalError, onServiceUnavailable and onNonGlobalException, and start and stop are forwarded
 * to that receiver. The first two callbacks show the error's message, or a fixed fallback text
 * when the message is null. The third callback only logs.
 */
public abstract class CylatraActivityPresenter<CV extends CylatraActivityContractorView> extends BaseMvpPresenter<CV> implements CylatraActivityContractorPresenter, ErrorReceiver.ErrorMessenger {

    private ErrorReceiver errorReceiver = new ErrorReceiver(this, true);
    private Object errorHandingSubscriber = new Object() {
        @Subscribe
        public void onSomeErrorEvent(Throwable error) {
            if (error instanceof  ServerErrorException || error instanceof TipBadTokenException) {
                if(error.getMessage() == null) {
                    Log.d(getClass().getSimpleName(), "onSomeErrorEvent: ");
                    getView().showAlertDialog("ขออภัย บริการไม่สามารถใช้งานได้ในขณะนี้");
                }else {
                    Log.d(getClass().getSimpleName(), "onSomeErrorEvent: ");
                    getView().showAlertDialog(error.getMessage());
                }
            }
        }
    };

    protected CylatraActivityPresenter(CV view) {
        super(view);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onNormalError(Throwable error, List<String> onTopVisibleFragment) {
        error.printStackTrace();
        if(error.getMessage() == null) {
            Log.d(getClass().getSimpleName(), "onNormalError: ");
            getView().showAlertDialog("ขออภัย บริการไม่สามารถใช้งานได้ในขณะนี้");
        }else {
            Log.d(getClass().getSimpleName(), "onNormalError: not empty message");
            Log.d(getClass().getSimpleName(), error.getMessage());
            getView().showAlertDialog(error.getMessage());
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onServiceUnavailable(Throwable error, List<String> onTopVisibleFragment) {
        error.printStackTrace();
        if(error.getMessage() == null) {
            Log.d(getClass().getSimpleName(), "onNormalError: ");
            getView().showAlertDialog("ขออภัย บริการไม่สามารถใช้งานได้ในขณะนี้");
        }else {
            Log.d(getClass().getSimpleName(), "onNormalError: ");
            getView().showAlertDialog(error.getMessage());
        }

    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onNonGlobalException(Throwable error, List<String> onTopVisibleFragment) {
        error.printStackTrace();
        Log.e(getClass().getSimpleName(), error.getClass().getSimpleName() + " hasn't been handled. If you want it to be handled globally then Come to CylatraActivityPresenter.\n" +
                "If you handle it in the subclass of CylatraActivityPresenter with @Subscribe then ignore this message");
    }

    @Override
    public void stop() {
        errorReceiver.stop();
    }

    @Override
    public void start() {
        errorReceiver.start();
    }
}
