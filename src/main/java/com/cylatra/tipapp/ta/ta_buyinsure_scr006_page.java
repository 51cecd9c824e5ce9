/*
 * Runs the travel-insurance purchase screen where the user chooses whether friends travel along
 * and, if so, enters how many. Every choice is kept in static Session fields, and later screens
 * read them from there. onCreate picks the layout, looks up the controls and matches the count
 * field to the radio state. The radio handlers switch the field on or off as the user changes the
 * choice. nextAction checks the input, writes the flag, the count and any cleared friend slots to
 * Session, then opens the next screen.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.service.common.Session;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ta_buyinsure_scr006_page extends AppCompatActivity {
    public RadioButton rdDoNotNeedFriend;
    public RadioButton rdNeedFriend;
    public TipEditText txtTotalFriends;
    /**
     * Set to this activity in onCreate and returned by getCurrentContext, so it points at the most
     * recently created instance and stays null until onCreate has run.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must define every view ID looked up below, because the same findViewById
        // calls run whichever layout is chosen.
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr006_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr006_page);
        }

        ctx = this;

        GetReferenceControls();
        // Matches the count field to the radio button's initial checked state from the layout, so
        // the field is only editable when friends are wanted.
        if (rdDoNotNeedFriend.isChecked()) {
            txtTotalFriends.disableEditText();
        } else {
            txtTotalFriends.enableEditText();
        }

        txtTotalFriends.getEditText().setGravity(4);
        setStep();

        // Installs a global ViewPump configuration whose Calligraphy interceptor applies the
        // default font named by the R.string.font resource; attachBaseContext supplies the wrapper
        // that uses it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    /**
     * Shows this screen on the step indicator as index 2 of 4 steps, the same position the receipt
     * screen uses.
     */
    private void setStep() {
        StepIndicatorHelperDelegate mStepHelperDelegate = new StepIndicatorHelperDelegate((FlexyStepIndicator) findViewById(R.id.flexyStepIndicator));
        mStepHelperDelegate.setTotalStepCount(4);
        mStepHelperDelegate.setCurrentStepIndex(2);
    }

    private void GetReferenceControls() {
        rdDoNotNeedFriend = findViewById(R.id.rdDoNotNeedFriend);
        rdNeedFriend = findViewById(R.id.rdNeedFriend);
        txtTotalFriends = findViewById(R.id.txtTotalFriends);
        // Only afterTextChanged does work; the other two callbacks are empty because the interface
        // requires them.
        txtTotalFriends.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clear single-digit entries outside the allowed 1-8 range
                if (txtTotalFriends.getEditTextString().equals("0")) {
                    txtTotalFriends.setText("");
                } else if (txtTotalFriends.getEditTextString().equals("9")) {
                    txtTotalFriends.setText("");
                }
            }
        });
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        if (this.isValidatePassed()) {
            // Stores "Y" or "N" rather than a boolean; when no friends are wanted, the count is
            // stored as 0 and the field text is not parsed.
            Session.TAIsNeedFriends = rdNeedFriend.isChecked() ? "Y" : "N";
            // isValidatePassed has already confirmed that the text is non-empty and within 1 to 8
            // whenever this branch parses it.
            Session.TATravelFriends = rdNeedFriend.isChecked() ? Integer.parseInt(txtTotalFriends.getEditTextString()) : 0;

            // Clears all eight friend slots, so details entered for friends earlier in the session
            // do not stay in Session after the user switches to travelling alone.
            if (!rdNeedFriend.isChecked()) {
                Session.FriendPrefix1 = null;
                Session.FriendFirstName1 = null;
                Session.FriendLastname1 = null;
                Session.FriendCardType1 = null;
                Session.FriendCardCode1 = null;
                Session.FriendBirthDay1 = null;
                Session.FriendTelephone1 = null;
                Session.FriendEmail1 = null;

                Session.FriendPrefix2 = null;
                Session.FriendFirstName2 = null;
                Session.FriendLastname2 = null;
                Session.FriendCardType2 = null;
                Session.FriendCardCode2 = null;
                Session.FriendBirthDay2 = null;
                Session.FriendTelephone2 = null;
                Session.FriendEmail2 = null;

                Session.FriendPrefix3 = null;
                Session.FriendFirstName3 = null;
                Session.FriendLastname3 = null;
                Session.FriendCardType3 = null;
                Session.FriendCardCode3 = null;
                Session.FriendBirthDay3 = null;
                Session.FriendTelephone3 = null;
                Session.FriendEmail3 = null;

                Session.FriendPrefix4 = null;
                Session.FriendFirstName4 = null;
                Session.FriendLastname4 = null;
                Session.FriendCardType4 = null;
                Session.FriendCardCode4 = null;
                Session.FriendBirthDay4 = null;
                Session.FriendTelephone4 = null;
                Session.FriendEmail4 = null;

                Session.FriendPrefix5 = null;
                Session.FriendFirstName5 = null;
                Session.FriendLastname5 = null;
                Session.FriendCardType5 = null;
                Session.FriendCardCode5 = null;
                Session.FriendBirthDay5 = null;
                Session.FriendTelephone5 = null;
                Session.FriendEmail5 = null;

                Session.FriendPrefix6 = null;
                Session.FriendFirstName6 = null;
                Session.FriendLastname6 = null;
                Session.FriendCardType6 = null;
                Session.FriendCardCode6 = null;
                Session.FriendBirthDay6 = null;
                Session.FriendTelephone6 = null;
                Session.FriendEmail6 = null;

                Session.FriendPrefix7 = null;
                Session.FriendFirstName7 = null;
                Session.FriendLastname7 = null;
                Session.FriendCardType7 = null;
                Session.FriendCardCode7 = null;
                Session.FriendBirthDay7 = null;
                Session.FriendTelephone7 = null;
                Session.FriendEmail7 = null;

                Session.FriendPrefix8 = null;
                Session.FriendFirstName8 = null;
                Session.FriendLastname8 = null;
                Session.FriendCardType8 = null;
                Session.FriendCardCode8 = null;
                Session.FriendBirthDay8 = null;
                Session.FriendTelephone8 = null;
                Session.FriendEmail8 = null;
            }

            // Builds the Intent from the static context set in onCreate, which is this activity
            // while it is the current screen.
            Intent goToNextPage = new Intent(getCurrentContext(), ta_buyinsure_scr007_page.class);
            startActivity(goToNextPage);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    /**
     * Clears the count before disabling the field, so a hidden old number cannot be read later.
     */
    public void noNeedFriends(View view) {
        txtTotalFriends.setText("");
        txtTotalFriends.disableEditText();
    }

    public void needFriends(View view) {
        txtTotalFriends.enableEditText();
    }

    /**
     * Only checks input when friends are wanted; returns false after showing a dialog for the
     * first rule that fails. Example: "" shows the not-covered message; "09" parses to 9, which is
     * above 8, and shows the 8-friend limit message; "08" parses to 8 and passes.
     */
    private boolean isValidatePassed() {
        if (rdNeedFriend.isChecked()) {
            if (txtTotalFriends.getEditTextString().equals("")) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), this);
                return false;
            } else if (Integer.parseInt(txtTotalFriends.getEditTextString()) < 1 || Integer.parseInt(txtTotalFriends.getEditTextString()) > 8) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_must_input_friends_only_8), this);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Session flag set elsewhere tells every open screen in the flow to close itself when it
        // comes back to the front.
        if (Session.IsGoHome) {
            finish();
        }
        // Re-applies the radio-driven enabled state whenever the screen returns to the front.
        if (rdDoNotNeedFriend.isChecked()) {
            txtTotalFriends.disableEditText();
        } else {
            txtTotalFriends.enableEditText();
        }
    }
}
