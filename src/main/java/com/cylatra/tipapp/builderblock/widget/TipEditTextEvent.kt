/*
 * Reports one field's validation: its scheme, outcome and view id.
 */
package com.cylatra.tipapp.builderblock.widget

class TipEditTextEvent(val scheme: Scheme, val isValid: Boolean, val viewId: Int)
