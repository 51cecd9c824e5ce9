package com.cylatra.tipapp.buyinsure.model.location

/**
 * Read-only vals with "" defaults, as in the other id/label data classes.
 */
class AmphurData {
    val id: String = ""
    val label: String = ""
}
