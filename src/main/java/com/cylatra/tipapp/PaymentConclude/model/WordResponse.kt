/*
 * A mutable holder of a single nullable string, word, which stays null until something sets it.
 */
package com.cylatra.tipapp.PaymentConclude.model

/**
 * The text shown after a bill is paid.
 */
class WordResponse {
    var word: String? = null
}
