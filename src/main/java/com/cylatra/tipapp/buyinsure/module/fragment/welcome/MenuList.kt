/*
 * Holds one menu entry: description, direct type, target and image.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.welcome

data class MenuList(
    val desc: String,
    val directType: String,
    val directTo: String,
    val image: String
)
