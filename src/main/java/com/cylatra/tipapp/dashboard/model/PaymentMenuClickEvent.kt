/*
 * Like MenuClickEvent, but for payment menu clicks, with an untyped tag the receiver must cast.
 */
package com.cylatra.tipapp.dashboard.model

class PaymentMenuClickEvent(var tag: Any)
