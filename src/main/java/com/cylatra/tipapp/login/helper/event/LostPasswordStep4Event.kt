/*
 * Empty marker event; it holds no state, so any instance serves.
 */
package com.cylatra.tipapp.login.helper.event

class LostPasswordStep4Event
