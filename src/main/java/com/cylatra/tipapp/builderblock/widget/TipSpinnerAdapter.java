/*
 * An ArrayAdapter of strings that uses the platform's simple spinner layouts for the closed item
 * and for the drop-down rows.
 */
package com.cylatra.tipapp.builderblock.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the texts a TipSpinner offers.
 */
public class TipSpinnerAdapter extends ArrayAdapter<String> {

    public TipSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
