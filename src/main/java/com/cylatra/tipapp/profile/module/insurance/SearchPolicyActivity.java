/*
 * Shows a two-tab form for looking up an insurance policy, either by first name, last name and ID
 * document, or by policy number and ID document, and returns the entered values to the calling
 * activity. onCreate binds the views, wires the listeners, pre-fills the fields from the User
 * singleton and then pins each field's cursor to the end of its text. Two flags record which tab
 * is showing and which document type is chosen, and the search button reads both to decide which
 * fields to check and which extras to send back. A policy number can also come from a QR scan,
 * which runs only after the camera permission is granted and feeds its result back through
 * onActivityResult.
 */
package com.cylatra.tipapp.profile.module.insurance;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.ValidateUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.constant.ConstantCommon;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class SearchPolicyActivity extends AppCompatActivity {
    Button closeBtn;
    Button btnSearch;

    Button policySearchBtn;
    Button cardIdSearchBtn;
    ImageView imgIdCard;
    ImageView imgPolicy;
    TextView tvIdCard;
    TextView tvPolicy;
    Button btnIdCard;
    Button btnPassport;
    TipEditText etFirstname;
    TipEditText etLastname;
       TipEditText etIDCardPassport;
       MaskedEditText etPolicyNumber;
    Button btnScanQRCode;
    LinearLayout layoutAddPolicyByIdCard;
    LinearLayout layoutAddPolicyByPolicy;
    Button btnIdCard2;
    Button btnPassport2;
    TipEditText etIDCardPassport2;
    /**
     * Shared by both tabs: true means the ID card type is selected (13-character numeric input),
     * false means passport (20-character text input). The search validator reads it to pick the
     * check for whichever ID field is showing.
     */
    Boolean isIdCard = true;
    /**
     * True while the name tab is visible and false while the policy-number tab is visible. The
     * search button uses it to choose between its two validation paths.
     */
    Boolean isSearchByName = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_policy);
        closeBtn = findViewById(R.id.btnClose);
        policySearchBtn = findViewById(R.id.policySearchBtn);
        cardIdSearchBtn = findViewById(R.id.cardIdSearchBtn);
        imgIdCard = findViewById(R.id.imgIdCard);
        imgPolicy = findViewById(R.id.imgPolicy);
        tvIdCard = findViewById(R.id.tvIdCard);
        tvPolicy = findViewById(R.id.tvPolicy);
        btnIdCard = findViewById(R.id.btnIdCard);
        btnPassport = findViewById(R.id.btnPassport);
        etFirstname = findViewById(R.id.etFirstname);
        etLastname = findViewById(R.id.etLastname);
        etIDCardPassport = findViewById(R.id.etIDCardPassport);
        etPolicyNumber = findViewById(R.id.etPolicyNumber);
        btnScanQRCode = findViewById(R.id.btnScanQRCode);
        layoutAddPolicyByIdCard = findViewById(R.id.layoutAddPolicyByIdCard);
        layoutAddPolicyByPolicy = findViewById(R.id.layoutAddPolicyByPolicy);
        btnIdCard2 = findViewById(R.id.btnIdCard2);
        btnPassport2 = findViewById(R.id.btnPassport2);
        etIDCardPassport2 = findViewById(R.id.etIDCardPassport2);
        btnSearch = findViewById(R.id.btnSearch);
        // Listeners are wired before autoFill, so the default numeric input type set there is
        // later replaced when autoFill switches to passport.
        setupListener();
        // Must run before the setRightCursor calls, because setRightCursor attaches its touch
        // listener only to fields that already hold non-blank text.
        autoFill();
        setRightCursor(etFirstname);
        setRightCursor(etLastname);
        setRightCursor(etIDCardPassport);
        setRightCursor(etIDCardPassport2);
        setRightCursorForMaskEditText(etPolicyNumber);

        // Installs a global ViewPump with a Calligraphy interceptor whose default font path comes
        // from R.string.font. Views are routed through it only when inflated from a context
        // wrapped as in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation for this activity goes through ViewPump
        // and its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void setupListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etIDCardPassport.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Switches to the policy-number tab by swapping the icons and label colours, hiding the
        // name layout and clearing isSearchByName.
        policySearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgIdCard.setImageResource(R.drawable.id_inactive);
                imgPolicy.setImageResource(R.drawable.policy_active);
                tvIdCard.setTextColor(getResources().getColor(R.color.dark_gray));
                tvPolicy.setTextColor(getResources().getColor(R.color.white));
                layoutAddPolicyByIdCard.setVisibility(View.GONE);
                layoutAddPolicyByPolicy.setVisibility(View.VISIBLE);
                isSearchByName = false;
                // Carries the ID typed on the name tab over to the policy tab. A blank value is
                // not copied, so it never erases text already in the other field. For example,
                // "1234" replaces whatever the second field holds, but "  " leaves it unchanged.
                if (StringUtils.isNotBlank(etIDCardPassport.getEditTextString())) {
                    etIDCardPassport2.setText(etIDCardPassport.getEditTextString());
                }
            }
        });
        // Mirror of the policy-tab handler: it shows the name layout, sets isSearchByName and
        // copies a non-blank ID from the policy tab back to the name tab.
        cardIdSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgIdCard.setImageResource(R.drawable.id_active);
                imgPolicy.setImageResource(R.drawable.policy_inactive);
                tvIdCard.setTextColor(getResources().getColor(R.color.white));
                tvPolicy.setTextColor(getResources().getColor(R.color.dark_gray));
                layoutAddPolicyByIdCard.setVisibility(View.VISIBLE);
                layoutAddPolicyByPolicy.setVisibility(View.GONE);
                isSearchByName = true;
                if (StringUtils.isNotBlank(etIDCardPassport2.getEditTextString())) {
                    etIDCardPassport.setText(etIDCardPassport2.getEditTextString());
                }

            }
        });
        // Both pairs of document-type buttons call the same helpers, and each helper updates the
        // fields on both tabs, so the two tabs always share one document type.
        btnIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIdCard();
            }
        });
        btnPassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIdPassport();
            }
        });
        btnIdCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIdCard();
            }
        });
        btnPassport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIdPassport();
            }
        });
        btnScanQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
            }
        });

        // Runs the checks in order and stops at the first failure, showing an alert and leaving
        // the activity open. Only input that passes every check produces a result and closes the
        // screen.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSearchByName) {
                    // Uses isEmpty, not isBlank, so a name made only of spaces passes this check
                    // and is sent back trimmed to an empty string.
                    if (etFirstname.getEditTextString().isEmpty()) {
                        DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_name), SearchPolicyActivity.this);
                        return;
                    }
                    if (etLastname.getEditTextString().isEmpty()) {
                        DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_lastname), SearchPolicyActivity.this);
                        return;
                    }
                    if (isIdCard) {
                        if (StringUtils.isBlank(etIDCardPassport.getEditTextString())) {
                            DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_card_number), SearchPolicyActivity.this);
                            return;
                        } else {
                            if (!CommonServices.isValidIdCard(etIDCardPassport.getEditTextString())) {
                                DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_card_number_error), SearchPolicyActivity.this);
                                return;
                            }
                        }
                    } else {
                        if (StringUtils.isBlank(etIDCardPassport.getEditTextString())) {
                            DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_card_number), SearchPolicyActivity.this);
                            return;
                        } else {
                            // BooleanUtils.isFalse is true only for Boolean.FALSE, so the format
                            // alert appears only when the validator explicitly returns false.
                            if (BooleanUtils.isFalse(ValidateUtil.validatePassport(etIDCardPassport.getEditTextString()))) {
                                DialogUtil.alertDialog(getString(R.string.ta_error_validate_pass_port_format), SearchPolicyActivity.this);
                                return;
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra(ConstantCommon.INSTANCE.getFIRST_NAME(), etFirstname.getEditTextString().trim());
                    intent.putExtra(ConstantCommon.INSTANCE.getLAST_NAME(), etLastname.getEditTextString().trim());
                    intent.putExtra(ConstantCommon.INSTANCE.getID_CARD(), etIDCardPassport.getEditTextString().trim());
                    // On this path the flag is true, matching isSearchByName, so the caller can
                    // tell a name search from a policy-number search.
                    intent.putExtra(ConstantCommon.INSTANCE.getIS_IDCARD_SEARCH(), true);
                    // Result code 3 is returned with the extras. The caller must check for this
                    // code to read FIRST_NAME, LAST_NAME and ID_CARD.
                    setResult(3, intent);
                    finish();
                } else {
                    if (StringUtils.isBlank(etPolicyNumber.getText().toString())) {
                        DialogUtil.alertDialog(getString(R.string.car_inspection_search_validate_policy_number_blank), SearchPolicyActivity.this);
                        return;
                    }
                    // Measures getText(), the masked display text, rather than getRawText(). Any
                    // displayed value shorter than 19 characters, for example 18, is rejected as a
                    // wrong policy number.
                    if (etPolicyNumber.getText().length() < 19) {
                        DialogUtil.alertDialog(getString(R.string.profile_message_policy_number_wrong), SearchPolicyActivity.this);
                        return;
                    }
                    // Same document-type checks as the name tab, but applied to the second ID
                    // field, which belongs to the policy tab.
                    if (isIdCard) {
                        if (StringUtils.isBlank(etIDCardPassport2.getEditTextString())) {
                            DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_card_number), SearchPolicyActivity.this);
                            return;
                        } else {
                            if (!CommonServices.isValidIdCard(etIDCardPassport2.getEditTextString())) {
                                DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_card_number_error), SearchPolicyActivity.this);
                                return;
                            }
                        }
                    } else {
                        if (StringUtils.isBlank(etIDCardPassport2.getEditTextString())) {
                            DialogUtil.alertDialog(getString(R.string.profile_message_alert_validate_card_number), SearchPolicyActivity.this);
                            return;
                        } else {
                            if (BooleanUtils.isFalse(ValidateUtil.validatePassport(etIDCardPassport2.getEditTextString()))) {
                                DialogUtil.alertDialog(getString(R.string.ta_error_validate_pass_port_format), SearchPolicyActivity.this);
                                return;
                            }
                        }
                    }
                    Intent intent = new Intent();
                    // The policy number is sent back as the displayed text, trimmed, together with
                    // the second ID field and a false search flag.
                    intent.putExtra(ConstantCommon.INSTANCE.getPOLICY_NUMBER(), etPolicyNumber.getText().toString().trim());
                    intent.putExtra(ConstantCommon.INSTANCE.getID_CARD(), etIDCardPassport2.getEditTextString().trim());
                    intent.putExtra(ConstantCommon.INSTANCE.getIS_IDCARD_SEARCH(), false);
                    setResult(3, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Resets all four document-type buttons to the unselected background. The click helpers then
     * highlight the chosen one on each tab.
     */
    private void unSelectTab() {
        btnIdCard.setBackgroundResource(R.drawable.squar_border_corners_search_tab_unclick_insurance);
        btnPassport.setBackgroundResource(R.drawable.squar_border_corners_search_tab_unclick_insurance);
        btnIdCard2.setBackgroundResource(R.drawable.squar_border_corners_search_tab_unclick_insurance);
        btnPassport2.setBackgroundResource(R.drawable.squar_border_corners_search_tab_unclick_insurance);
    }

    private void goToScanQrcodeActivity() {
            // Request code 2. onActivityResult tests the result code, not this request code.
            startActivityForResult(new Intent(this, ScanQrcodeActivity.class), 2);
    }

    /**
     * Nammu is initialised with this activity before the request is made. The scanner opens only
     * from permissionGranted, and a refusal does nothing.
     */
    private void checkCameraPermission() {
            Nammu.init(this);
            Nammu.askForPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    goToScanQrcodeActivity();
                }

                @Override
                public void permissionRefused() {

                }
            });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission result to Nammu so it can call the callback registered in
        // checkCameraPermission.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts whenever the returned result code is 2, whatever the request code was. A blank
        // policy number is ignored without an alert.
        if (resultCode == 2) {
            String policyNumber = data.getStringExtra(ConstantCommon.INSTANCE.getPOLICY_NUMBER_INTENT());
            if (StringUtils.isNotBlank(policyNumber)) {
                // Dashes and surrounding spaces are removed before the digit check. For example,
                // "12-34-56" becomes "123456" and fills the field, while "12-3A" becomes "123A"
                // and shows the invalid-QR alert. A value made only of dashes becomes empty, which
                // isNumeric rejects.
                policyNumber = policyNumber.replace("-", "").trim();
                if(StringUtils.isNumeric(policyNumber)){
                    etPolicyNumber.setText(policyNumber);
                }else{
                    DialogUtil.alertDialog(getString(R.string.qr_code_invalid),SearchPolicyActivity.this);
                }
            }
        }
    }

    /**
     * Places the cursor at the end of a pre-filled field and keeps it there. Fields that are blank
     * when this is called get no listener.
     */
    private void setRightCursor(TipEditText editText) {
        if (StringUtils.isNotBlank(editText.getEditTextString())) {
            editText.getEditText().setSelection(editText.getEditTextString().length());
            editText.getEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The event is forwarded first so that focus and the keyboard still work.
                    // Selection is then forced back to the end, and returning true consumes the
                    // touch, so the user cannot place the cursor mid-text.
                    editText.getEditText().onTouchEvent(motionEvent);
                    editText.getEditText().setSelection(editText.getEditTextString().length());
                    return true;
                }
            });
        }
    }

    /**
     * Same end-of-text cursor behaviour for the masked policy field. Here the listener is attached
     * whatever the field's content, and the position is the length of the masked display text.
     */
    private void setRightCursorForMaskEditText(MaskedEditText editText){
        StringUtils.isNotBlank(editText.getRawText());
        editText.setSelection(editText.getText().toString().length());
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.onTouchEvent(event);
                editText.setSelection(editText.getText().toString().length());
                return true;
            }
        });

    }

    private void autoFill() {
        // The string resource "locale" chooses the name language. When it equals "TH" the
        // native-script names are used, and any other value falls back to the English names.
        if (getString(R.string.locale).equals("TH")) {
            etFirstname.setText(User.INSTANCE.getFirstName());
            etLastname.setText(User.INSTANCE.getLastName());
        } else {
            etFirstname.setText(User.INSTANCE.getFirstNameEn());
            etLastname.setText(User.INSTANCE.getLastNameEn());
        }
        // Only the exact value "passport" switches the type. Any other card type, including null,
        // keeps the default ID card mode.
        if ("passport".equals(User.INSTANCE.getCardType())) {
            clickIdPassport();
        }
        // Must come after clickIdPassport, which clears both ID fields. If this order were
        // reversed, the citizen ID would be wiped straight after being filled.
        etIDCardPassport.setText(User.INSTANCE.getCitizenId());
        etIDCardPassport2.setText(User.INSTANCE.getCitizenId());
    }

    /**
     * Selects the ID card type on both tabs. Both ID fields are cleared, limited to 13 characters
     * and set to numeric input, and isIdCard is set to true.
     */
    private void clickIdCard() {
        unSelectTab();
        btnIdCard.setBackgroundResource(R.drawable.squar_border_corners_search_tab_click_insurance);
        // Text is cleared before the new limit and input type are applied, so text entered for the
        // other document type never stays behind, for example a 20-character passport value in a
        // 13-digit field.
        etIDCardPassport.setText("");
        etIDCardPassport.setMaxLength(13);
        etIDCardPassport.setInputType(InputType.TYPE_CLASS_NUMBER);
        isIdCard = true;

        btnIdCard2.setBackgroundResource(R.drawable.squar_border_corners_search_tab_click_insurance);
        etIDCardPassport2.setText("");
        etIDCardPassport2.setMaxLength(13);
        etIDCardPassport2.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Selects the passport type on both tabs. Both ID fields are cleared, limited to 20 characters
     * and set to plain text input, and isIdCard is set to false.
     */
    private void clickIdPassport() {
        unSelectTab();
        btnPassport.setBackgroundResource(R.drawable.squar_border_corners_search_tab_click_insurance);
        etIDCardPassport.setText("");
        etIDCardPassport.setMaxLength(20);
        etIDCardPassport.setInputType(InputType.TYPE_CLASS_TEXT);
        isIdCard = false;

        btnPassport2.setBackgroundResource(R.drawable.squar_border_corners_search_tab_click_insurance);
        etIDCardPassport2.setText("");
        etIDCardPassport2.setMaxLength(20);
        etIDCardPassport2.setInputType(InputType.TYPE_CLASS_TEXT);
    }
}
