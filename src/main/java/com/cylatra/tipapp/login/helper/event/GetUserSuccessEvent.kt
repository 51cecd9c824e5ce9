/*
 * Returned by GetUserAndEmitGetUserSuccessEvent after a non-null profile updates User.
 */
package com.cylatra.tipapp.login.helper.event

class GetUserSuccessEvent
