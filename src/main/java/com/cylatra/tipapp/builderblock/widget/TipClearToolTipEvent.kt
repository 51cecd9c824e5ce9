/*
 * A class with no members, whose instances carry only their type.
 */
package com.cylatra.tipapp.builderblock.widget

class TipClearToolTipEvent
