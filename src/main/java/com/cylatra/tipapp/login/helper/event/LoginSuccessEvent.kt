/*
 * Returned by SaveTokenAndEmitLoginSuccessEvent once the access token has been stored.
 */
package com.cylatra.tipapp.login.helper.event

class LoginSuccessEvent
