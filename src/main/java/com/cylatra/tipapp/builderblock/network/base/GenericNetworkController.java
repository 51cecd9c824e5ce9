/*
 * Gives network controller subclasses a log tag set to their runtime simple class name.
 */
package com.cylatra.tipapp.builderblock.network.base;

public abstract class GenericNetworkController {

// ------------------------- Class Variables ------------------------- //

    protected String TAG = this.getClass().getSimpleName();

}
