/*
 * Thrown on a null profile or missing access token; the message is always Bad Token.
 */
package com.cylatra.tipapp.login.exception

class TipBadTokenException : NullPointerException("Bad Token")
