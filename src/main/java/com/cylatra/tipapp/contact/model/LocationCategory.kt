package com.cylatra.tipapp.contact.model

/**
 * The kinds of place; category is sent as poi_category_name and tags each list's results.
 */
enum class LocationCategory(val category: String) {
    HOSPITAL("hospital"),
    GARAGE("garage"),
    BRANCH("branch")
}
