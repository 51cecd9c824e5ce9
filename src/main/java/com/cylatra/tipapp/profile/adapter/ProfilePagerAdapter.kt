/*
 * Gives a pager one page per TabEntity, taking each page's fragment and title from the tab at the
 * same index. tabs is a public var, and count, item and title always read its current contents.
 */
package com.cylatra.tipapp.profile.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cylatra.tipapp.builderblock.widget.tab.TabEntity

import org.jetbrains.anko.AnkoLogger

class ProfilePagerAdapter(fm: FragmentManager, var tabs: List<TabEntity>) : FragmentStatePagerAdapter(fm), AnkoLogger {

    override fun getItem(position: Int): Fragment {
        // Returns the fragment already stored in the tab rather than building a new one.
        return tabs[position].fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position].title
    }

    override fun getCount(): Int {
        return tabs.size
    }
}
