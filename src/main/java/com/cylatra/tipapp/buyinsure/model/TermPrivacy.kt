/*
 * Wraps a single immutable term_and_privacy text value.
 */
package com.cylatra.tipapp.buyinsure.model

class TermPrivacy(val term_and_privacy: String
) {
}
