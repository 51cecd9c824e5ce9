/*
 * The only lost-password step event carrying data: the given email address.
 */
package com.cylatra.tipapp.login.helper.event

class LostPasswordStep1Event(val email: String)
