/*
 * Three stateless static checks, each answering one question on its own: the SDK level,
 * fingerprint hardware through the compat manager, and the USE_FINGERPRINT permission; the caller
 * combines them.
 */
package com.cylatra.tipapp.pin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Checks that decide whether the PIN screen may offer the system biometric prompt.
 */
public class BiometricUtils {

    /** The system BiometricPrompt exists from Android 9 (API 28). */
    public static boolean isBiometricPromptEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isHardwareSupported(Context context) {
        // Checks hardware only: a device with a sensor but no enrolled fingerprint still returns
        // true.
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public static boolean isPermissionGranted(Context context) {
        // USE_FINGERPRINT is a normal-level permission, granted at install when declared, so no
        // runtime prompt is involved.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
    }
}
