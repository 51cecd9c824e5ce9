/*
 * Collects a new six-digit PIN twice through an on-screen keypad and, when both entries match,
 * sends it to the server. Each key press goes through onClick to getTextViewFill, which picks the
 * first empty slot of whichever row is visible, and addInput writes the digit there. Filling the
 * sixth slot of the first row stores pinFirst and slides in the confirmation row. Filling the
 * sixth confirmation slot stores pinSecond and calls checkInput, which calls updatePin on a match.
 * A successful response sets Session flags and closes this screen along with PinActivity if that
 * one is still open.
 */
package com.cylatra.tipapp.pin;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.LogHelper;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.singleton_info.Token;
import com.cylatra.tipapp.singleton_info.User;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two rows of six one-digit slots share one keypad. The row whose container is visible decides
 * where input lands and what backspace clears.
 */
public class SetPinActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static reference to the running instance, assigned in initInstance so other screens can
     * reach it.
     */
    public static Activity setPinActivity;
    private LinearLayout contentPin, contentCpin;
    /**
     * The p slots hold the first entry and the cp slots the confirmation. addInput and deleteInput
     * tell them apart by their view tags, which must read "p1".."p6" and "cp1".."cp6".
     */
    private TextView p1, p2, p3, p4, p5, p6, cp1, cp2, cp3, cp4, cp5, cp6;

    private TextView k0, k1, k2, k3, k4, k5, k6, k7, k8, k9;
    private ImageView kback, btnBack;
    /**
     * pinFirst is set when the first row is completed and reset to an empty string by
     * backToFirstpin. pinSecond is set when the confirmation row is completed and is the value
     * sent to the server.
     */
    private String pinFirst, pinSecond;
    private TextView txt_title, confirmPinTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);

        initInstance();
    }

    private void initInstance() {
        setPinActivity = this;

        initFindViewById();
    }

    private void initFindViewById() {
        contentPin = findViewById(R.id.content_pin);
        contentCpin = findViewById(R.id.content_cpin);

        p1 = findViewById(R.id.pin1);
        p2 = findViewById(R.id.pin2);
        p3 = findViewById(R.id.pin3);
        p4 = findViewById(R.id.pin4);
        p5 = findViewById(R.id.pin5);
        p6 = findViewById(R.id.pin6);

        cp1 = findViewById(R.id.cpin1);
        cp2 = findViewById(R.id.cpin2);
        cp3 = findViewById(R.id.cpin3);
        cp4 = findViewById(R.id.cpin4);
        cp5 = findViewById(R.id.cpin5);
        cp6 = findViewById(R.id.cpin6);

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

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);


        // The font asset path comes from a string resource. createFromAsset throws if that asset
        // cannot be found, which would stop onCreate.
        Typeface typefacePrompt = Typeface.createFromAsset(
                this.getAssets(),
                this.getResources().getString(R.string.font)
        );
        txt_title = findViewById(R.id.txt_title);
        txt_title.setTypeface(typefacePrompt);

        confirmPinTxt = findViewById(R.id.confirmPinTxt);
        confirmPinTxt.setTypeface(typefacePrompt);
    }

    /**
     * Every digit key passes its own label text as the digit, so the keypad layout decides which
     * value each key enters.
     */
    @Override
    public void onClick(View view) {

        if (view == k1) {
            addInput(getTextViewFill(), k1.getText().toString());
        } else if (view == k2) {
            addInput(getTextViewFill(), k2.getText().toString());

        } else if (view == k3) {
            addInput(getTextViewFill(), k3.getText().toString());

        } else if (view == k4) {
            addInput(getTextViewFill(), k4.getText().toString());

        } else if (view == k5) {
            addInput(getTextViewFill(), k5.getText().toString());

        } else if (view == k6) {
            addInput(getTextViewFill(), k6.getText().toString());

        } else if (view == k7) {
            addInput(getTextViewFill(), k7.getText().toString());

        } else if (view == k8) {
            addInput(getTextViewFill(), k8.getText().toString());

        } else if (view == k9) {
            addInput(getTextViewFill(), k9.getText().toString());

        } else if (view == k0) {
            addInput(getTextViewFill(), k0.getText().toString());

        } else if (view == kback) {
            // Only the first row's last slot is checked here. In the normal flow it is already
            // cleared when that row completes, so backspace usually falls through to deleteInput;
            // when it does clear p6 here, the slot is given the active background.
            if (!p6.getText().toString().equals("")) {
                p6.setText("");
                p6.setBackground(getResources().getDrawable(R.drawable.shape_pin_active));
            } else {
                deleteInput();
            }

        } else if (view == btnBack) {
            // Routes through onBackPressed, so on the confirmation row it returns to the first row
            // and otherwise does nothing.
            onBackPressed();
        }

    }

    /**
     * pinFirst is always set before this runs, because the confirmation row only becomes visible
     * once the first row is complete. On a mismatch the confirmation slots are already empty, so
     * the user retypes only the confirmation while pinFirst is kept.
     */
    private void checkInput() {
        if (pinFirst.equals(pinSecond)) {
            goNextStep();
        } else {
            DialogUtil.alertDialog(getResources().getString(R.string.pinNotSame), this);
        }
    }

    private void goNextStep() {
        updatePin();
    }

    /**
     * Scans the visible row left to right and returns the first blank slot. When slots one to five
     * are filled it returns the sixth whether or not it is blank. For example, with "1" and "2"
     * entered in the first row it returns p3.
     */
    private TextView getTextViewFill() {
        if (contentPin.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(p1.getText().toString())) {
                return p1;
            } else if (StringUtils.isBlank(p2.getText().toString())) {
                return p2;
            } else if (StringUtils.isBlank(p3.getText().toString())) {
                return p3;
            } else if (StringUtils.isBlank(p4.getText().toString())) {
                return p4;
            } else if (StringUtils.isBlank(p5.getText().toString())) {
                return p5;
            } else {
                return p6;
            }

        } else {
            if (StringUtils.isBlank(cp1.getText().toString())) {
                return cp1;
            } else if (StringUtils.isBlank(cp2.getText().toString())) {
                return cp2;
            } else if (StringUtils.isBlank(cp3.getText().toString())) {
                return cp3;
            } else if (StringUtils.isBlank(cp4.getText().toString())) {
                return cp4;
            } else if (StringUtils.isBlank(cp5.getText().toString())) {
                return cp5;
            } else {
                return cp6;
            }
        }

    }

    /**
     * After writing the digit, the slot's tag decides whether a row is complete. Tags other than
     * "p6" and "cp6" only update the display.
     */
    public void addInput(TextView view, String value) {
        view.setText(value);
        view.setBackground(getResources().getDrawable(R.drawable.shape_pin_active));

        if (view.getTag().toString().equals("p6")) {
            pinFirst = p1.getText().toString() + p2.getText().toString() + p3.getText().toString() + p4.getText().toString()
                    + p5.getText().toString() + p6.getText().toString();
            // Clearing the first row before hiding it means returning to it later starts from
            // empty slots.
            clearInputPin();
            Animation animFromleft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
            contentPin.startAnimation(animFromleft);
            contentPin.setVisibility(View.GONE);


            // The back button is shown only while the confirmation row is visible, and
            // backToFirstpin hides it again.
            btnBack.setVisibility(View.VISIBLE);
            contentCpin.setVisibility(View.VISIBLE);
            Animation animFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
            contentCpin.startAnimation(animFromRight);

        } else if (view.getTag().toString().equals("cp6")) {
            // The digits are joined in slot order, so entering 1,2,3,4,5,6 gives "123456".
            pinSecond = cp1.getText().toString() + cp2.getText().toString() + cp3.getText().toString() + cp4.getText().toString()
                    + cp5.getText().toString() + cp6.getText().toString();
            // The row is cleared before the comparison, so whether checkInput succeeds or shows
            // the mismatch dialog, the slots are empty for another attempt.
            clearInputCpin();

            checkInput();
        }
    }

    /**
     * Resets all six first-row slots to empty with the inactive background.
     */
    private void clearInputPin() {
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

    private void clearInputCpin() {
        cp1.setText("");
        cp1.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));

        cp2.setText("");
        cp2.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));

        cp3.setText("");
        cp3.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));

        cp4.setText("");
        cp4.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));

        cp5.setText("");
        cp5.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));

        cp6.setText("");
        cp6.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
    }

    public void deleteInput() {
        // Slot tags are "p1".."p6" / "cp1".."cp6"; clear the slot before the next empty one
        int index = Integer.parseInt(getTextViewFill().getTag().toString().split("p")[1]) - 1;

        // For example, with three slots filled the next empty slot is p4 or cp4, so index is 3 and
        // the tag becomes "p3" or "cp3". With no slot filled the next slot is the first, index is
        // 0, and the tag "p0" or "cp0" matches no slot, so nothing is cleared. With five filled
        // the sixth slot is returned, index is 5, and the fifth slot is cleared.
        String tag;
        if (contentCpin.getVisibility() == View.VISIBLE) {
            tag = "cp" + Integer.toString(index);
        } else {
            tag = "p" + Integer.toString(index);
        }

        // Each slot's tag is compared in turn and only the first match is cleared, so at most one
        // slot changes per press.
        if (p1.getTag().toString().equals(tag)) {
            p1.setText("");
            p1.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (p2.getTag().toString().equals(tag)) {
            p2.setText("");
            p2.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (p3.getTag().toString().equals(tag)) {
            p3.setText("");
            p3.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (p4.getTag().toString().equals(tag)) {
            p4.setText("");
            p4.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (p5.getTag().toString().equals(tag)) {
            p5.setText("");
            p5.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (p6.getTag().toString().equals(tag)) {
            p6.setText("");
            p6.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (cp1.getTag().toString().equals(tag)) {
            cp1.setText("");
            cp1.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (cp2.getTag().toString().equals(tag)) {
            cp2.setText("");
            cp2.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (cp3.getTag().toString().equals(tag)) {
            cp3.setText("");
            cp3.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (cp4.getTag().toString().equals(tag)) {
            cp4.setText("");
            cp4.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (cp5.getTag().toString().equals(tag)) {
            cp5.setText("");
            cp5.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        } else if (cp6.getTag().toString().equals(tag)) {
            cp6.setText("");
            cp6.setBackground(getResources().getDrawable(R.drawable.shape_pin_inactive));
        }
    }

    /**
     * Sends the username, pinSecond and bearer token taken from the User and Token singletons with
     * a form-encoded content type, and shows a loading dialog while the call runs.
     */
    public void updatePin() {
        Interface api = Interface.retrofit.create(Interface.class);
        Call<PinResponse> call = api.updatePin(User.INSTANCE.getUsername(), pinSecond, Token.INSTANCE.getBearerToken(), "application/x-www-form-urlencoded");
        DialogUtil.showLoadinDialog(this);
        LogHelper.i("updatePin", "result = " + call.request().url().toString());
        // enqueue runs the request in the background and delivers exactly one of the two
        // callbacks, on the main thread on Android, so the dialog and finish calls below run on
        // the UI thread.
        call.enqueue(new Callback<PinResponse>() {
            @Override
            public void onResponse(Call<PinResponse> call, Response<PinResponse> response) {
                DialogUtil.dismissLoadingDialog();
                // An empty body only dismisses the dialog, and the user stays on the confirmation
                // row with no message.
                if (response.body() == null) {
                    return;
                }
                LogHelper.i("updatePin", "ResultCode = " + response.body().getResultCode());

                // Any result code other than "200" leaves the screen as it is, with no message
                // shown.
                if (response.body().getResultCode().equals("200")) {
                    Session.isCheckedPin = true;
                    Session.isForgotPin = false;

                    // PinActivity.pinActivity may be null if that screen was never opened, hence
                    // the check before finishing it.
                    if (PinActivity.pinActivity != null) {
                        PinActivity.pinActivity.finish();
                    }

                    finish();
                }

            }

            @Override
            public void onFailure(Call<PinResponse> call, Throwable t) {
                // A network failure also ends quietly after the dialog is dismissed, with the
                // confirmation slots already cleared.
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * super.onBackPressed is not called, so the system back action never closes this screen. It
     * only steps back from the confirmation row.
     */
    @Override
    public void onBackPressed() {
        if (contentCpin.getVisibility() == View.VISIBLE) {
            backToFirstpin();
        }
    }

    /**
     * Reverses the transition made in addInput: clears the confirmation row, slides the first row
     * back in and discards pinFirst, so the PIN must be entered again from the start.
     */
    private void backToFirstpin() {
        clearInputCpin();
        Animation animFromleft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
        contentCpin.startAnimation(animFromleft);
        contentCpin.setVisibility(View.GONE);


        // INVISIBLE rather than GONE keeps the button's space in the layout, so the header does
        // not shift between the two rows.
        btnBack.setVisibility(View.INVISIBLE);
        contentPin.setVisibility(View.VISIBLE);
        Animation animFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
        contentPin.startAnimation(animFromRight);

        pinFirst = "";
    }

}
