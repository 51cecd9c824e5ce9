/*
 * Feeds a view pager from a tab list, taking each page's fragment and title from the TabEntity at
 * that index.
 */
package com.cylatra.tipapp.contact.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cylatra.tipapp.builderblock.widget.tab.TabEntity

import org.jetbrains.anko.AnkoLogger

class ContactCategoryPagerAdapter (fm: FragmentManager, var tabs: List<TabEntity>) : FragmentStatePagerAdapter(fm) , AnkoLogger {
    /**
     * Indexes tabs directly, so a position at or beyond tabs.size throws.
     */
    override fun getItem(position: Int): Fragment {
        return tabs[position].fragment
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position].title
    }
}
