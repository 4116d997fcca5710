/*
 * Serves a fixed list of fragments to a ViewPager; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
 * only the shown page is resumed and the others stop at STARTED.
 */
package com.dorneria.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One fragment a page, titled from titles where given.
 */
class FragmentPagerNewAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: List<String>? = null) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * Null when no titles were given; a titles list shorter than fragments throws for the missing
     * positions.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles?.get(position)
}
