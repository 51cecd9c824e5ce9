/*
 * An event holding an integer title value, whose meaning is agreed by sender and receiver.
 */
package com.cylatra.tipapp.dashboard.model

class MenuTitleEvent(var title: Int)
