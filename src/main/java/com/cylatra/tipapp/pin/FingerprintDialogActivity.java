/*
 * Shows a fingerprint dialog and reports a successful scan back to the activity that started it.
 * On creation it checks for hardware, a secure lock screen, enrolled fingerprints and the
 * permission. If all pass, it creates an AES key under the alias "tip", wraps a cipher initialised
 * with that key in a CryptoObject, and builds a FingerprintHelper with this activity as its
 * listener. Listening starts in onResume and stops in onPause, and only when the helper exists.
 * The helper's callbacks either return KEY_FINGERPRINT with status "success", or close the dialog
 * with no result data after two failed scans.
 */
package com.cylatra.tipapp.pin;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cylatra.tipapp.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintDialogActivity extends AppCompatActivity implements FingerprintHelper.FingerprintHelperListener{

    private ImageView imgFingerprint;
    private TextView txtFingerprint;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private KeyguardManager mKeyguardManager;
    private FingerprintManager mFingerprintManager;
    private FingerprintHelper mFingerprintHelper;
    private FingerprintManager.CryptoObject mCryptoObject;
    /**
     * Counts failed scans starting at 1. The first failure shows the fail state and raises it to
     * 2; the second failure sees 2, resets it to 0 and finishes. So two failures close the dialog.
     */
    private int scanFingerFail = 1;
    /**
     * PinActivity uses the same alias for its EC signing key; here it names an AES key.
     */
    private static final String KEY_NAME = "tip";
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher cipher;
    /**
     * Result code sent with the success intent. PinActivity uses the same value as its request
     * code and matches on the request code, not on this result code.
     */
    private static final Integer KEY_FINGERPRINT = 1;
    private String menuClick;
    /**
     * Replaced on each failure and cleared in onDestroy; it runs the repeating runnable that
     * restores the idle icon and text.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_dialog);
        initInstance();
    }

    private void initInstance() {
        initFindViewById();
        // FingerprintManager exists only from API 23. On older devices no helper is created, and
        // onResume and onPause do nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            initFingerPrint();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initFingerPrint() {
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mFingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

        // Each failed check returns before a key or helper is made. That leaves mFingerprintHelper
        // null, so the dialog shows but never listens.
        if (!mFingerprintManager.isHardwareDetected()) {
            return;
        }

        if (!mKeyguardManager.isKeyguardSecure()) {
            return;
        }

        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The key must be in the keystore before initCipher reads it back under the same alias.
        generateKey();

        if (initCipher()) {
            mCryptoObject = new FingerprintManager.CryptoObject(cipher);
            mFingerprintHelper = new FingerprintHelper(this);
        }

    }

    /**
     * Loads the Android keystore and generates an AES key named KEY_NAME for CBC with PKCS7
     * padding, usable only after user authentication. Failures are only logged, and the caller
     * goes on to initCipher regardless.
     */
    protected void generateKey() {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            Log.e("catch", e.getMessage());
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            Log.e("catch", e.getMessage());
        } catch (NoSuchProviderException e) {
            Log.e("catch", e.getMessage());
        }

        try {
            mKeyStore.load(null);
            mKeyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            Log.e("catch", exc.getMessage());
        }
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the stored key. It
     * returns true only when that init succeeds. Any keystore or key error yields false, which
     * keeps the helper from being created.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            Log.e("catch", e.getMessage());
        }

        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            return false;
        }
    }

    private void initFindViewById(){
        imgFingerprint = findViewById(R.id.img_fingerprint);
        txtFingerprint = findViewById(R.id.txt_fingerprint);
    }

    @Override
    public void authenticationFailed(String errorMessage) {
        // With the counter starting at 1, the second failure takes this branch and closes the
        // dialog without setting a result.
        if(scanFingerFail == 2){
            scanFingerFail = 0;
            finish();
        }else{
            imgFingerprint.setImageDrawable(getResources().getDrawable(R.drawable.ic_fingerprint_fail));
            txtFingerprint.setText(getResources().getString(R.string.txt_touch_fingerprint_fail));
            // Removes earlier restore callbacks first, so only one repeating runnable is live
            // after repeated failures.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler();
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    imgFingerprint.setImageDrawable(getResources().getDrawable(R.drawable.ic_fingerprint));
                    txtFingerprint.setText(getResources().getString(R.string.txt_touch_fingerprint));
                    // The runnable re-posts itself, so the idle icon and text are reapplied every
                    // two seconds until the handler's callbacks are removed.
                    handler.postDelayed(this, 2000);
                }
            };
            handler.postDelayed(runnableCode, 2000);
            scanFingerFail++;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void authenticationSucceeded(String result) {
        // PinActivity.onActivityResult reads this "status" extra and proceeds only when it equals
        // "success".
        Intent intent = new Intent();
        intent.putExtra("status","success");
        setResult(KEY_FINGERPRINT,intent);
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(mFingerprintHelper!=null) {
                // Authentication restarts on every resume and is paired with stopListening in
                // onPause.
                mFingerprintHelper.startAuth(mFingerprintManager, mCryptoObject);
            }
        }
        super.onResume();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (mFingerprintHelper != null) {
                mFingerprintHelper.stopListening();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting restore runnable so it does not run after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
