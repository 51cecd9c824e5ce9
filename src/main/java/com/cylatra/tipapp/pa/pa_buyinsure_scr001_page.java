/*
 * Collects sex, birth date and an optional lifestyle, checks them, stores them in static Session
 * fields and asks the server for premium packages before opening screen 002. onCreate finds the
 * controls and starts a worker-thread request that fills the lifestyle radio group with one button
 * per returned item. nextAction runs isValidatePassed and copies the inputs into Session. It then
 * calls getPAPackages, which posts them from another worker thread and runs a callback on the main
 * thread that starts screen 002. No intent extras are used; the screens read each other's values
 * from Session.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.pa.LifeStyleModel;
import com.cylatra.tipapp.service.models.pa.LifeStylePost;
import com.cylatra.tipapp.service.models.pa.LifeStyleSubModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.Iterator;

import retrofit2.Call;

public class pa_buyinsure_scr001_page extends AppCompatActivity {
    // Controls
    private RadioGroup rdgLifeStyle;
    private RadioGroup rdgSex;
    private TipDatePicker dateBirthDay;
    private TipEditText txtLifeStyleOther;
    private CheckBox cbLiftStyle;

    // Other
    private static Context ctx;

    // Override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr001_page);

        // Kept in a static so getCurrentContext can give the lifestyle-inflating callback a
        // Context; it points at the most recently created instance of this screen.
        ctx = this;

        GetReferenceControls();
        // The radio buttons are inflated when the lifestyle list comes, on the main thread.
        BindingLifeStyle();

        // Installs a process-wide ViewPump. Its Calligraphy interceptor applies the R.string.font
        // default font to views inflated through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Session.IsGoHome is static and shared; while it is set, this screen closes itself each
        // time it returns to the front, as screens 002 and 003 do.
        if (Session.IsGoHome)
            finish();
    }

    // Private Method
    private void GetReferenceControls() {
        rdgLifeStyle = (RadioGroup) findViewById(R.id.rdLifeStyle);
        rdgSex = (RadioGroup) findViewById(R.id.rdSex);
        dateBirthDay = (TipDatePicker) findViewById(R.id.dateBirthDay);
        txtLifeStyleOther = (TipEditText) findViewById(R.id.txtLifeStyleOther);
        cbLiftStyle = (CheckBox) findViewById(R.id.cbLiftStyle);
    }

    public void viewDashboardHamburger(View v) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void nextAction(View v) {
        if (isValidatePassed()) {
            // The checked sex button's tag is the code sent to the server and its label is the
            // display text. isValidatePassed has already ensured a button is checked, so the id is
            // not -1 here.
            Session.SexCode = ((RadioButton) findViewById(rdgSex.getCheckedRadioButtonId())).getTag().toString();
            Session.SexText = ((RadioButton) findViewById(rdgSex.getCheckedRadioButtonId())).getText().toString();
            Session.BirthDay = dateBirthDay.getTvDate().getText().toString();

            // Lifestyle fields hold the choice when the box is ticked, and none when it is unticked.
            if (cbLiftStyle.isChecked()) {
                // Lifestyle buttons carry item.id as their tag and use their list index as view id
                // (see BindingLifeStyle), so findViewById with the checked id finds the chosen
                // one.
                Session.LiftStyleCode = ((RadioButton) findViewById(rdgLifeStyle.getCheckedRadioButtonId())).getTag().toString();
                Session.LiftStyleText = ((RadioButton) findViewById(rdgLifeStyle.getCheckedRadioButtonId())).getText().toString();
                Session.LiftStyleOtherText = txtLifeStyleOther.getEditTextString();
            } else {
                Session.LiftStyleCode = null;
                Session.LiftStyleText = null;
                Session.LiftStyleOtherText = null;
            }

            // Screen 002 opens on the main thread when the premium call returns, so Session.Packages
            // is set or left as it was before screen 002 renders it.
            getPAPackages(new Runnable() {
                public void run() {
                    Intent it = new Intent(pa_buyinsure_scr001_page.this, pa_buyinsure_scr002_page.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });
        }
    }

    /**
     * Shows or hides the lifestyle section by the ticked state of the clicked box; GONE also
     * removes its space. Only visibility changes, so a lifestyle radio checked earlier stays
     * checked, and nextAction ignores it while the box is unticked.
     */
    public void checkLifeStyle(View v) {
        if (((CheckBox) v).isChecked())
            findViewById(R.id.divLifeStyle).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.divLifeStyle).setVisibility(View.GONE);
    }

    public void backActivity(View v) {
        this.finish();
    }

    private void BindingLifeStyle() {
        // The network call runs on a worker thread because a synchronous execute() isn't allowed
        // on the main thread; the list is added on the main thread when it comes.
        Thread th = new Thread() {
            public void run() {
                Interface services = Interface.retrofit.create(Interface.class);
                Call<LifeStyleModel> callApi = services.getLifeStyle();

                try {
                    // body() is null on a non-2xx response; no lifestyle is then listed.
                    final LifeStyleModel model = callApi.execute().body();
                    if (model == null) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            LayoutInflater layoutInflater
                                    = LayoutInflater.from(getCurrentContext());

                            // Each button's view id is its list index: three items get ids 0, 1
                            // and 2, so -1 from getCheckedRadioButtonId still means nothing is
                            // checked.
                            int jj = 0;
                            for (LifeStyleSubModel item : model.lifestyles) {
                                View popupView = layoutInflater.inflate(R.layout.template_radio_item, rdgLifeStyle, false);

                                RadioButton rd = (RadioButton) popupView.findViewById(R.id.rdItem);
                                rd.setId(jj++);
                                rd.setTag(item.id);
                                rd.setText(item.label);

                                rdgLifeStyle.addView(rd);
                            }
                        }
                    });
                } catch (IOException e) {
                    // On a network failure the group stays empty; a ticked lifestyle box then
                    // fails validation because no button can be checked.
                    e.printStackTrace();
                }
            }
        };

        th.start();
    }

    /**
     * Must be called after nextAction has stored the inputs, since the request body is built from
     * Session.SexCode, LiftStyleCode and BirthDay; the locale string goes with it.
     */
    private void getPAPackages(final Runnable then) {
        Thread th = new Thread() {
            public void run() {
                LifeStylePost post = new LifeStylePost();
                post.prefix = Session.SexCode;
                // Holds null when the lifestyle box is unticked.
                post.liftstyle = Session.LiftStyleCode;
                post.birthDate = Session.BirthDay;

                Interface services = Interface.retrofit.create(Interface.class);
                Call<Packages> callApi = services.getPAPremium(getString(R.string.locale), post);

                try {
                    // A non-2xx response yields a null body, which replaces any earlier
                    // Session.Packages; an IOException instead leaves the earlier value in place.
                    // then runs after both.
                    Session.Packages = callApi.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(then);
            }
        };

        th.start();
    }


    /**
     * Checks in order and reports only the first failure: sex and birth date given, then a
     * lifestyle chosen if the box is ticked, then a birth date not after today. The first two
     * share one message, so a ticked box with no lifestyle shows it even when the date is also in
     * the future.
     */
    private boolean isValidatePassed() {
        boolean result = true;

        if (rdgSex.getCheckedRadioButtonId() == -1 || dateBirthDay.getTvDate().getText().equals("")) {
            DialogUtil.alertDialog(getResources().getString(R.string.message_input_not_cover), this);
            result = false;
        } else if (cbLiftStyle.isChecked() && rdgLifeStyle.getCheckedRadioButtonId() == -1) {
            DialogUtil.alertDialog(getResources().getString(R.string.message_input_not_cover), this);
            result = false;
        } else if (CommonServices.isMorethanToday(dateBirthDay.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.message_dob_cannot_more_than_today), this);
            result = false;
        }

        return result;
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    /**
     * Opens screen 002 without validation or the premium request, so that screen renders whatever
     * Session.Packages already holds.
     */
    public void SkipPage() {
        Intent it = new Intent(pa_buyinsure_scr001_page.this, pa_buyinsure_scr002_page.class);
        startActivity(it);
        finishActivity(0);
    }
}
