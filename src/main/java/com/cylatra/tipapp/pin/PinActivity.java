/*
 * Runs a six-digit PIN unlock screen that can also let the user through with a fingerprint. On
 * create, it wires the keypad and starts biometric unlock. From Android P it uses a
 * BiometricPrompt bound to a keystore signing key. From M up to P it launches
 * FingerprintDialogActivity and reads its result. Keypad presses fill the pin boxes in order, and
 * the sixth digit sends the PIN to the server through Retrofit. A server reply of "00" or a
 * successful biometric check goes through goToNextStep, which sets Session flags, returns result
 * code 2 and finishes; back navigation returns result code 1 instead.
 */
package com.cylatra.tipapp.pin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.LogHelper;
import com.cylatra.tipapp.login.module.activity.LoginActivity;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.singleton_info.Token;
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, so onClick tells keys apart by comparing the clicked
 * view against the stored field references.
 */
public class PinActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to the running instance in initInstance so that other code can reach this screen through
     * a static reference.
     */
    public static Activity pinActivity;
    private static final String TAG = "PinActivity";
    /**
     * Request code for FingerprintDialogActivity, checked again in onActivityResult.
     */
    private static final Integer KEY_FINGERPRINT = 1;
    private LinearLayout contentPin;
    private TextView p1, p2, p3, p4, p5, p6, k0, k1, k2, k3, k4, k5, k6, k7, k8, k9;
    private ImageView kback;
    private TextView txtForgot;
    private TextView txtTitle;
    private ImageView btnDashboardBack;
    private TextView confirmPinTxt;
    private TextView txt_title;
    private TextView txt_forgot;
    private BiometricPrompt mBiometricPrompt;
    private KeyguardManager mKeyguardManager;
    private FingerprintManager mFingerprintManager;
    /**
     * Keystore alias shared by generateKeyPair and initSignature, so the signature is initialised
     * with the key pair just generated under it.
     */
    private static final String KEY_NAME = "tip";
    /**
     * Message signed after biometric success: the URL-safe Base64 public key, the alias and a
     * fixed number, joined with colons.
     */
    private String mToBeSignedMessage;
    /**
     * Kept so isAuthenticationResultSigned can verify the biometric signature against its public
     * key; stays null if key generation throws.
     */
    private KeyPair keyPair;
    private String pinFirst;
    /**
     * Holds the six entered digits joined in box order; set when the sixth box is filled and read
     * by callCheckPin.
     */
    private Signature signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        initInstance();

        // Installs a Calligraphy interceptor whose default font path comes from the R.string.font
        // resource.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    /**
     * Order matters: views must be bound before biometric unlock starts, because a success path
     * finishes the activity.
     */
    private void initInstance(){
        pinActivity = this;
        initFindViewById();
        openDialogBiometric();
    }

    /**
     * Picks the unlock route by API level: BiometricPrompt from P, FingerprintManager checks plus
     * a separate dialog activity from M, and nothing below M (the PIN pad is then the only way
     * in).
     */
    private void openDialogBiometric(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Every check must pass. If any fails on P or later, no prompt is shown and no
            // fallback activity is launched.
            if (isSupportBiometricPrompt() && BiometricUtils.isBiometricPromptEnabled()
                    && BiometricUtils.isHardwareSupported(getApplicationContext())
                    && FingerprintManagerCompat.from(this).isHardwareDetected()
                    && BiometricUtils.isPermissionGranted(this)) {
                // Generating under KEY_NAME replaces any earlier key with that alias, so
                // initSignature below reads back this same pair.
                try {
                    keyPair = generateKeyPair(KEY_NAME, true);
                    mToBeSignedMessage = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.URL_SAFE) + ":" + KEY_NAME + ":" + 12345;
                    signature = initSignature(KEY_NAME);
                } catch (Exception e){
                    // A failure here leaves signature null, which skips the prompt further down
                    // without any message to the user.
                    Log.e("fingerPrint","not support");
                }
                // The negative button only logs. Dismissal then arrives as an error in the
                // authentication callback, which decides whether to fall back.
                mBiometricPrompt = new BiometricPrompt.Builder(this)
                        .setTitle(getResources().getString(R.string.touch_id))
                        .setNegativeButton("Cancel", getMainExecutor(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "Cancel button clicked");
                            }
                        })
                        .build();
                CancellationSignal cancellationSignal = getCancellationSignal();
                BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();

                // The prompt is bound to the signature as a CryptoObject, so the
                // user-authentication-required key is only usable after a successful biometric
                // match.
                if(signature != null) {
                    Log.i(TAG, "Show biometric prompt");
                    mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(signature), cancellationSignal, getMainExecutor(), authenticationCallback);
                }
            }
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Pre-P path: each check below returns early. Only when hardware exists, the lock
            // screen is secure and a fingerprint is enrolled does the separate dialog activity
            // open.
            mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            mFingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            // A missing service or missing sensor exits silently, with no toast, unlike the two
            // checks that follow.
            if (mFingerprintManager == null || !mFingerprintManager.isHardwareDetected()) {
                return;
            }

            if (!mKeyguardManager.isKeyguardSecure()) {
                Toast.makeText(this, "Lock screen security not enabled in Settings", Toast.LENGTH_LONG).show();
                return;
            }

            if (!mFingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
                return;
            }

            openFingerprintActivity();
        }
    }

    /**
     * The result comes back through onActivityResult under KEY_FINGERPRINT.
     */
    private void openFingerprintActivity(){
        Intent intent = new Intent(PinActivity.this,FingerprintDialogActivity.class);
        startActivityForResult(intent,KEY_FINGERPRINT);
    }

    /**
     * Binds the six pin boxes and the keypad. txt_title and txt_forgot point at the same views as
     * txtTitle and txtForgot, and only get the asset font.
     */
    private void initFindViewById(){
        contentPin = findViewById(R.id.content_pin);
        p1 = findViewById(R.id.pin1);
        p2 = findViewById(R.id.pin2);
        p3 = findViewById(R.id.pin3);
        p4 = findViewById(R.id.pin4);
        p5 = findViewById(R.id.pin5);
        p6 = findViewById(R.id.pin6);
        k0 = findViewById(R.id.t9_key_0);
        k1 = findViewById(R.id.t9_key_1);
        k2 = findViewById(R.id.t9_key_2);
        k3 = findViewById(R.id.t9_key_3);
        k4 = findViewById(R.id.t9_key_4);
        k5 = findViewById(R.id.t9_key_5);
        k6 = findViewById(R.id.t9_key_6);
        k7 = findViewById(R.id.t9_key_7);
        k8 = findViewById(R.id.t9_key_8);
        k9 = findViewById(R.id.t9_key_9);
        kback = findViewById(R.id.t9_key_backspace);
        k0.setOnClickListener(this);
        k1.setOnClickListener(this);
        k2.setOnClickListener(this);
        k3.setOnClickListener(this);
        k4.setOnClickListener(this);
        k5.setOnClickListener(this);
        k6.setOnClickListener(this);
        k7.setOnClickListener(this);
        k8.setOnClickListener(this);
        k9.setOnClickListener(this);
        kback.setOnClickListener(this);
        txtForgot = findViewById(R.id.txt_forgot);
        txtForgot.setVisibility(View.VISIBLE);
        txtForgot.setOnClickListener(this);
        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(getResources().getString(R.string.enter_pin));
        // Loads the same asset path the Calligraphy config uses as its default font.
        Typeface font = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font));
        txt_title = findViewById(R.id.txt_title);
        txt_title.setTypeface(font);
        confirmPinTxt = findViewById(R.id.confirmPinTxt);
        confirmPinTxt.setTypeface(font);
        txt_forgot = findViewById(R.id.txt_forgot);
        txt_forgot.setTypeface(font);
        btnDashboardBack = findViewById(R.id.btn_dashboardBack);
        btnDashboardBack.setVisibility(View.VISIBLE);
        btnDashboardBack.setOnClickListener(this);
    }


    /**
     * Each digit key writes its own label text into the first empty box. Backspace, "forgot" and
     * the back arrow get their own branches.
     */
    @Override
    public void onClick(View v) {
        if(v == k1){
            addInput(getTextViewFill(),k1.getText().toString());
        }else if(v == k2){
            addInput(getTextViewFill(),k2.getText().toString());
        }else if(v == k3){
            addInput(getTextViewFill(),k3.getText().toString());
        }else if(v == k4){
            addInput(getTextViewFill(),k4.getText().toString());
        }else if(v == k5){
            addInput(getTextViewFill(),k5.getText().toString());
        }else if(v == k6){
            addInput(getTextViewFill(),k6.getText().toString());
        }else if(v == k7){
            addInput(getTextViewFill(),k7.getText().toString());
        }else if(v == k8){
            addInput(getTextViewFill(),k8.getText().toString());
        }else if(v == k9){
            addInput(getTextViewFill(),k9.getText().toString());
        }else if(v == k0){
            addInput(getTextViewFill(),k0.getText().toString());
        }else if(v == kback){
            // A filled last box is cleared directly. getTextViewFill returns p6 both when only p6
            // is empty and when all are full, so deleteInput alone could not tell those cases
            // apart.
            if(!p6.getText().toString().equals("")){
                p6.setText("");
                p6.setBackground(getResources().getDrawable(R.drawable.shape_pin_active));
            }else{
                deleteInput();
            }
        }else if(v == txtForgot) {
            // Marks the session as a forgotten-PIN flow before handing over to the login screen;
            // this activity stays open.
            Session.isForgotPin = true;
            startActivity(new Intent(this, LoginActivity.class));
        }else if(v == btnDashboardBack){
            backActivity(btnDashboardBack);
        }
    }

    /**
     * Returns the first box whose text is blank, scanning p1 to p6. When all six are filled it
     * still returns p6, so a further key press overwrites the last digit.
     */
    private TextView getTextViewFill(){
        if(StringUtils.isBlank(p1.getText().toString())){
            return p1;
        }else if(StringUtils.isBlank(p2.getText().toString())){
            return p2;
        }else if(StringUtils.isBlank(p3.getText().toString())){
            return p3;
        }else if(StringUtils.isBlank(p4.getText().toString())){
            return p4;
        }else if(StringUtils.isBlank(p5.getText().toString())){
            return p5;
        }else {
            return p6;
        }
    }

    /**
     * Writes one digit and marks the box active. When the box is the last one, it assembles the
     * PIN and starts the server check.
     */
    public void addInput(TextView pSelect,String text){
        pSelect.setText(text);
        pSelect.setBackground(getResources().getDrawable(R.drawable.shape_pin_active));
        // Expects the layout to tag the boxes "p1" to "p6". Only the box tagged "p6" triggers the
        // check, so re-pressing a key after all six are full sends the PIN again.
        if(pSelect.getTag().toString().equals("p6")){
            pinFirst = p1.getText().toString() + p2.getText().toString() + p3.getText().toString() + p4.getText().toString() + p5.getText().toString() + p6.getText().toString();
            checkPin();
        }
    }

    /**
     * Thin wrapper around the network call.
     */
    private void checkPin(){
        callCheckPin();
    }

    /**
     * Shared success exit for the server PIN check, the P+ biometric prompt and the pre-P
     * fingerprint activity.
     */
    private void goToNextStep(){
        Session.isCheckedPin = true;
        Session.isForgotPin = false;
        Intent intent = new Intent();
        // Result code 2 signals success to the caller; backActivity uses 1 for a cancelled unlock.
        setResult(2, intent);
        finish();
    }

    /**
     * Resets all six boxes to empty and inactive, so the next digit lands in p1 again.
     */
    private void clearInputCpin(){
        p1.setText("");
        p1.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        p2.setText("");
        p2.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        p3.setText("");
        p3.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        p4.setText("");
        p4.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        p5.setText("");
        p5.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        p6.setText("");
        p6.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
    }

    /**
     * Clears the box just before the first empty one. For example, when p4 is the first empty box,
     * its tag "p4" gives 4 - 1 = 3, so "p3" is cleared.
     */
    public void deleteInput(){
        // Relies on the tag format "p" followed by a digit. With p1 empty, this yields "p0", which
        // matches no box, so backspace does nothing.
        int tag_child_last = Integer.parseInt(getTextViewFill().getTag().toString().split("p")[1]) - 1;
        String tagSearch = "p" + Integer.toString(tag_child_last);
        // Tags are compared rather than indexes, so the order of these branches does not matter as
        // long as the tags are unique.
        if(p1.getTag().toString().equals(tagSearch)){
            p1.setText("");
            p1.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        }else if(p2.getTag().toString().equals(tagSearch)){
            p2.setText("");
            p2.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        }else if(p3.getTag().toString().equals(tagSearch)){
            p3.setText("");
            p3.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        }else if(p4.getTag().toString().equals(tagSearch)){
            p4.setText("");
            p4.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        }else if(p5.getTag().toString().equals(tagSearch)){
            p5.setText("");
            p5.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        }else if(p6.getTag().toString().equals(tagSearch)){
            p6.setText("");
            p6.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        }
    }

    /**
     * Callbacks run on the main executor passed to authenticate, so they can start activities and
     * finish this one directly.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, final CharSequence errString) {
                Log.e("errorCode",""+errorCode);
                // Any error code other than 10 falls back to the fingerprint dialog activity. With
                // code 10, the prompt just closes and the PIN pad remains.
                if(errorCode != 10){
                    openFingerprintActivity();
                }
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, final CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // Success from the prompt alone is not enough: the returned signature must also
                // verify before the screen unlocks.
                if (isAuthenticationResultSigned(result)) {
                    goToNextStep();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        };
    }

    /**
     * Uses the biometric-unlocked signature from the result to sign mToBeSignedMessage, then
     * checks that signature with the stored public key. It returns false on any missing piece or
     * crypto exception.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private boolean isAuthenticationResultSigned(BiometricPrompt.AuthenticationResult result) {
        BiometricPrompt.CryptoObject cryptoObject = result != null ? result.getCryptoObject() : null;
        // keyPair or mToBeSignedMessage stay null when key setup threw in openDialogBiometric, so
        // a prompt result can never pass without them.
        if (cryptoObject == null || cryptoObject.getSignature() == null || keyPair == null || mToBeSignedMessage == null) {
            return false;
        }
        try {
            byte[] message = mToBeSignedMessage.getBytes(StandardCharsets.UTF_8);
            Signature authSignature = cryptoObject.getSignature();
            // This update and sign only succeed because the prompt authorised the key; the same
            // calls on an unauthenticated signature would throw and land in the catch.
            authSignature.update(message);
            byte[] signed = authSignature.sign();
            // Must match the algorithm used in initSignature, or verification fails even for a
            // genuine signature.
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(keyPair.getPublic());
            verifier.update(message);
            return verifier.verify(signed);
        } catch (Exception e) {
            Log.e(TAG, "Biometric signature failed");
            return false;
        }
    }

    /**
     * Creates a P-256 EC signing key in the Android keystore that needs user authentication for
     * every use. The boolean controls whether enrolling a new biometric invalidates it.
     */
    private KeyPair generateKeyPair(String keyName, boolean invalidatedByBiometricEnrollment) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        kpg.initialize(new KeyGenParameterSpec.Builder(
                keyName,
                KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA384,
                        KeyProperties.DIGEST_SHA512)
                // Require the user to authenticate with a biometric authentication to authorize every use of the key
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment)
                .build());

        return kpg.generateKeyPair();
    }

    /**
     * Reads the pair back from the Android keystore by alias, taking the public key from the
     * entry's certificate. It returns null when the alias is absent.
     */
    private KeyPair getKeyPair(String keyName) throws Exception {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded with a null parameter before aliases can be queried.
        ks.load(null);
        if (ks.containsAlias(keyName)) {
            // Get public key
            PublicKey publicKey = ks.getCertificate(keyName).getPublicKey();
            // Get private key
            PrivateKey privateKey = (PrivateKey) ks.getKey(keyName, null);
            // Return a key pair
            return new KeyPair(publicKey, privateKey);
        }
        // A null here makes initSignature return null, which in turn suppresses the biometric
        // prompt.
        return null;
    }

    /**
     * Prepares a SHA256withECDSA signer with the keystore private key. The private key stays
     * locked until the biometric prompt authorises it.
     */
    private Signature initSignature(String keyName) throws Exception {
        KeyPair keyPair = getKeyPair(keyName);
        if (keyPair != null) {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            return signature;
        }
        return null;
    }

    /**
     * The signal is only used to log a cancellation; nothing in this screen calls cancel on it.
     */
    private CancellationSignal getCancellationSignal() {
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.i(TAG, "Canceled");
            }
        });
        return cancellationSignal;
    }

    /**
     * Checks only for the platform fingerprint feature; the other gating checks sit in
     * openDialogBiometric.
     */
    private boolean isSupportBiometricPrompt(){
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)){
            return true;
        }
        return false;
    }
    /**
     * Handles the pre-P fingerprint dialog. Only a "status" extra equal to "success" unlocks, and
     * any other result leaves the PIN pad active.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KEY_FINGERPRINT) {
            // Checks data for null but not the extra itself, so a result intent without "status"
            // would throw here.
            if(data!=null && data.getStringExtra("status").equals("success")) {
                goToNextStep();
            }
        }
    }

    /**
     * Posts the username, the six-digit PIN, a fixed "1", the bearer token and a form content
     * type, then handles the reply asynchronously.
     */
    public void callCheckPin () {
        Interface clientService = Interface.retrofit.create(Interface.class);
        Call<PinResponse> res = clientService.checkPin(
                User.INSTANCE.getUsername(),
                this.pinFirst,
                "1",
                Token.INSTANCE.getBearerToken(),
                "application/x-www-form-urlencoded");
        // The loading dialog is dismissed in both callbacks, so every completed call closes it.
        DialogUtil.showLoadinDialog(this);
        LogHelper.i("updatePin", "result = " + res.request().url().toString());

        res.enqueue(new Callback<PinResponse>() {
            @Override
            public void onResponse(Call<PinResponse> call, Response<PinResponse> response) {
                DialogUtil.dismissLoadingDialog();
                // An HTTP error or empty body clears the digits without any message to the user.
                if(!response.isSuccessful() || response.body() == null){
                    clearInputCpin();
                    return;
                }
                LogHelper.i("updatePin", "ResultCode = " + response.body().getResultCode());

                // "00" is the only result code accepted as a correct PIN. Any other code clears
                // the boxes and shows the invalid-PIN alert.
                if(response.body().getResultCode().equals("00")){
                    goToNextStep();
                }else{
                    clearInputCpin();
                    DialogUtil.alertDialog(getResources().getString(R.string.pinInvalid), PinActivity.this);
                }
            }

            @Override
            public void onFailure(Call<PinResponse> call, Throwable t) {
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Returns result code 1 and finishes. The view argument is unused, which lets onBackPressed
     * pass null.
     */
    public void backActivity(View view) {
        Intent intent = new Intent();
        setResult(1, intent);
        finish();
    }

    /**
     * Sets result 1 and finishes before delegating to the default back handling.
     */
    @Override
    public void onBackPressed() {
        backActivity(null);
        super.onBackPressed();
    }

}
