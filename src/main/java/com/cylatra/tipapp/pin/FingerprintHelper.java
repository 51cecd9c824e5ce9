/*
 * Wraps one FingerprintManager.authenticate call: startAuth makes a fresh CancellationSignal and
 * registers this object as the callback, and stopListening cancels that signal. Every platform
 * callback becomes one of the two listener methods, so the listener can tell a final error from a
 * single unrecognised finger only by the message text.
 */
package com.cylatra.tipapp.pin;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;

/**
 * Listens to one fingerprint authentication and reports its outcome to the listener: each failed
 * or erroneous reading as a failure with its message, a recognised finger as a success.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintHelperListener {
        void authenticationFailed(String errorMessage);

        void authenticationSucceeded(String result);
    }

    private final FingerprintHelperListener listener;
    /**
     * Null before startAuth and after stopListening; each startAuth replaces it, so only the
     * latest authentication can be cancelled.
     */
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(FingerprintHelperListener listener) {
        this.listener = listener;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        // Flags 0 and a null handler, so the callbacks arrive on the main thread's looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // A null errString reaches the listener as the text "null".
        listener.authenticationFailed(String.valueOf(errString));
    }

    @Override
    public void onAuthenticationFailed() {
        listener.authenticationFailed("Authentication failed");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The result, including any CryptoObject, is dropped; the listener only gets the fixed
        // text "success".
        listener.authenticationSucceeded("success");
    }
}
