/*
 * Adds nothing to ArrayAdapter: the constructor hands the context, row layout and list straight to
 * it, and ArrayAdapter puts each string's toString into the row's TextView.
 */
package com.cylatra.tipapp.userGuide.fragment;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each guide description in one row of the given layout, whose root is a TextView. The list
 * is read live, so notifyDataSetChanged shows items added to it later.
 */
public class UserGuideAdapter extends ArrayAdapter<String> {

    public UserGuideAdapter(Context context, int resource, List<String> descriptions) {
        super(context, resource, descriptions);
    }
}
