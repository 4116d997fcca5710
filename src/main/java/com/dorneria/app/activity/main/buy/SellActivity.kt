/*
 * Shows two tabs, each backed by its own instance of the same fragment class; the two are told
 * apart only by the type string in their argument Bundle. initData fills the titles and fragments,
 * then initViewPager attaches the tab strip and the pager to one adapter. A page listener toggles
 * two indicator views so that only the one for the selected page is visible. initViews sets the
 * first indicator visible, which matches the pager opening on page 0.
 */
package com.dorneria.app.activity.main.buy

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dorneria.app.R
import com.dorneria.app.adapter.FragmentPagerNewAdapter
import com.dorneria.app.fragment.main.SellEquipmentFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main_buy.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment

class SellActivity : BaseActivity() {

    private lateinit var mPagerAdapter: FragmentPagerNewAdapter

    /**
     * titleList and fragmentList are index-aligned: position 0 is the equipment page and position
     * 1 the parts page, and the same positions drive the tab texts and the indicator views.
     */
    private val titleList = mutableListOf<String>()
    private val fragmentList = mutableListOf<BaseFragment>()
    /**
     * Page selected first; nothing changes it, so the pager opens on tab 0, matching the indicator
     * made visible in initViews.
     */
    private var typeIndex = 0

    override fun getLayout(): Int {
        return R.layout.activity_main_buy
    }

    override fun initViews() {
        tvTitle.text = "我要卖"
        vEquipment.visibility= View.VISIBLE
        vParts.visibility=View.INVISIBLE
        initListener()
    }

    override fun initData() {
        titleList.clear()
        titleList.add("设备")
        titleList.add("配件")
        fragmentList.clear()
        var equip = SellEquipmentFragment()
        var equipBundle = Bundle()
        // The fragment reads this type string to know which page it serves; the second instance
        // gets the other value.
        equipBundle.putString("type","设备")
        equip.arguments = equipBundle
        fragmentList.add(equip)
        var part = SellEquipmentFragment()
        var partBundle = Bundle()
        partBundle.putString("type","配件")
        part.arguments = partBundle
        fragmentList.add(part)
        initViewPager()
    }
    private fun initListener() {
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
    }
    private fun initViewPager() {
        tabSegment.tabMode = TabLayout.MODE_FIXED
        // Tabs are added by fixed index, so titleList must already hold at least two entries or
        // these calls throw.
        tabSegment.addTab(tabSegment.newTab().setText((titleList[0])))
        tabSegment.addTab(tabSegment.newTab().setText((titleList[1])))

        // 关联ViewPager,用于连动
        mPagerAdapter = FragmentPagerNewAdapter(
                supportFragmentManager,
                fragmentList,
                titleList
        )
        viewPager.adapter = mPagerAdapter
        tabSegment.setupWithViewPager(viewPager)
        tabSegment.setTabsFromPagerAdapter(mPagerAdapter)
        viewPager.setCurrentItem(typeIndex)
        // 同时，也为ViewPage添加onPageChangerListener事件监听。
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Both indicators are hidden first, then only the one for the new page is shown; any
            // position beyond 1 leaves both hidden.
            override fun onPageSelected(position: Int) {
                vEquipment.visibility = View.INVISIBLE
                vParts.visibility = View.INVISIBLE
                when (position) {
                    0 -> {
                        vEquipment.visibility = View.VISIBLE
                    }
                    1 -> {
                        vParts.visibility = View.VISIBLE
                    }
                    else ->{}
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }
}
