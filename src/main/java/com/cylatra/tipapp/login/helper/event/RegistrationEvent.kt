/*
 * Marker event without fields; receivers can tell it apart only by its class.
 */
package com.cylatra.tipapp.login.helper.event

class RegistrationEvent
