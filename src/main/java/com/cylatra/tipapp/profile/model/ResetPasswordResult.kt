/*
 * Wraps one read-only, nullable message and stores nothing else.
 */
package com.cylatra.tipapp.profile.model

class ResetPasswordResult(val message: String?)
