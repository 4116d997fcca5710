/*
 * Shows a two-tab buying screen whose pages are both BuyEquipmentFragment instances, told apart
 * only by the "type" argument each one gets. initData fills titleList and fragmentList in matching
 * order, and initViewPager hands both lists to FragmentPagerNewAdapter and links the pager to the
 * TabLayout. When a page is selected, the listener hides both indicator views and then shows the
 * one under the current tab.
 */
package com.dorneria.app.activity.main.buy

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dorneria.app.R
import com.dorneria.app.adapter.FragmentPagerNewAdapter
import com.dorneria.app.fragment.main.BuyEquipmentFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main_buy.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment

class BuyActivity : BaseActivity() {

    /**
     * Tab titles, index-aligned with fragmentList; initViewPager reads entries 0 and 1 directly,
     * so both need to be present before it runs.
     */
    private val titleList: MutableList<String> = arrayListOf()
    private val fragmentList: MutableList<BaseFragment> = arrayListOf()
    private lateinit var mPagerAdapter: FragmentPagerNewAdapter

    /**
     * Page the pager opens on; nothing here assigns it, so it stays 0 and the first tab is shown
     * first.
     */
    private var typeIndex: Int = 0

    override fun getLayout(): Int {
        return R.layout.activity_main_buy
    }

    override fun initViews() {
        tvTitle.text = "我要买"
        // Starts with the first indicator visible to match the pager's initial page 0.
        vEquipment.visibility = View.VISIBLE
        vParts.visibility = View.INVISIBLE
        initListener()
    }

    override fun initData() {
        // Clearing both lists first keeps a repeated initData call from adding duplicate titles
        // and fragments.
        titleList.clear()
        titleList.add("设备")
        titleList.add("配件")

        fragmentList.clear()
        // Each fragment's "type" argument is the same string as its tab title, so page i and
        // titleList[i] describe the same category.
        var buyEquipmentFragment = BuyEquipmentFragment()
        var equipmentBundle = Bundle()
        equipmentBundle.putString("type", "设备")
        buyEquipmentFragment.arguments = equipmentBundle
        fragmentList.add(buyEquipmentFragment)

        var buyPartsFragment = BuyEquipmentFragment()
        var partsBundle = Bundle()
        partsBundle.putString("type", "配件")
        buyPartsFragment.arguments = partsBundle
        fragmentList.add(buyPartsFragment)

        initViewPager()
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
    }

    private fun initViewPager() {
        tabSegment.tabMode = TabLayout.MODE_FIXED

        tabSegment.addTab(
            tabSegment.newTab().setText(titleList[0])
        )
        tabSegment.addTab(
            tabSegment.newTab().setText(titleList[1])
        )

        mPagerAdapter = FragmentPagerNewAdapter(
            supportFragmentManager,
            fragmentList,
            titleList
        )
        viewPager.adapter = mPagerAdapter

        // setupWithViewPager links tab clicks and page swipes, taking the tab labels from the
        // adapter's page titles.
        tabSegment.setupWithViewPager(viewPager)
        tabSegment.setTabsFromPagerAdapter(mPagerAdapter)
        viewPager.currentItem = typeIndex

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Both indicators are hidden first, so any position other than 0 or 1 leaves neither
            // one showing.
            override fun onPageSelected(position: Int) {
                vEquipment.visibility = View.INVISIBLE
                vParts.visibility = View.INVISIBLE
                when(position) {
                    0 -> vEquipment.visibility = View.VISIBLE
                    1 -> vParts.visibility = View.VISIBLE
                }
            }
        })
    }
}
