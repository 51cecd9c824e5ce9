package com.cylatra.tipapp.builderblock.widget.tab

import androidx.fragment.app.Fragment

/**
 * @param title set title for tab button
 * @param fragment set fragment
 */
class TabEntity(
    val title: String,
    val fragment: Fragment
)
