/*
 * Marker event with no fields; only its class identifies this step.
 */
package com.cylatra.tipapp.login.helper.event

class LostPasswordStep3Event
