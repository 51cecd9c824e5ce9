/*
 * Checks two custom widgets outside any screen, built straight from the application context. Under
 * NOT_EMPTY validation, a TipEditText posts its result on RxBus, where the Listener collects it.
 * The test expects Thai characters to be kept out of the text and expects three results, false,
 * true and false, for the empty, filled and cleared field. TipDatePicker writes a picked date as
 * dd/MM/yyyy, the form that CommonServices' date check reads.
 */
package com.cylatra.tipapp.builderblock.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.AttributeSet;

import com.cylatra.tipapp.service.common.CommonServices;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TipWidgetsTest {

    public static class Listener {
        final List<Boolean> results = new ArrayList<>();

        @Subscribe
        public void onValidated(TipEditTextEvent event) {
            // Other schemes are ignored, so the list holds only NOT_EMPTY results, in the order
            // they were posted.
            if (event.getScheme() == Scheme.NOT_EMPTY) results.add(event.isValid());
        }
    }

    @Test
    public void tipEditTextKeepsOutThaiAndReportsWhetherFilled() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        TipEditText field = new TipEditText(RuntimeEnvironment.getApplication(), attrs);
        Listener listener = new Listener();
        RxBus.get().register(listener);
        field.validate(Scheme.NOT_EMPTY);

        field.getEditText().setText("Somchaiสมชาย");
        String typed = field.getEditTextString();
        field.getEditText().setText("");
        // Idling lets anything posted to the main looper run before the listener leaves the bus.
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.get().unregister(listener);

        assertEquals("Somchai", typed);
        assertEquals(Boolean.FALSE, listener.results.get(0));
        assertEquals(Boolean.TRUE, listener.results.get(1));
        assertEquals(Boolean.FALSE, listener.results.get(2));
    }

    @Test
    public void datePickerWritesDayMonthYearThatTheDateRulesRead() {
        TipDatePicker picker = new TipDatePicker(RuntimeEnvironment.getApplication());
        // The month is zero-based, so 0 is written as 01, and day 5 is padded to 05.
        picker.onDateSet(null, 2024, 0, 5);
        assertEquals("05/01/2024", picker.tvDate.getText().toString());
        assertEquals(true, CommonServices.isLessthanToday(picker.tvDate.getText().toString()));
    }
}
