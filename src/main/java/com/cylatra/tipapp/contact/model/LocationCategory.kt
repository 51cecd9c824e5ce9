/*
 * Each constant carries its server category string, which is its own name in lowercase.
 */
package com.cylatra.tipapp.contact.model

/**
 * The kinds of place the contact screens list, with the category name the server knows them by.
 */
enum class LocationCategory(val category: String) {
    HOSPITAL("hospital"), GARAGE("garage"), BRANCH("branch")
}
