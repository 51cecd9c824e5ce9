/*
 * A single eager instance holds one Context. Each init replaces it, and getContext returns null
 * until init has run.
 */
package com.cylatra.tipapp.Util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own; the application sets
 * it at start.
 */
public class Contextor {

    private static final Contextor INSTANCE = new Contextor();

    private Context context;

    public static Contextor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
