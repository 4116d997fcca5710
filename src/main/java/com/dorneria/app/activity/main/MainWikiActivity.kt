/*
 * Shows news categories fetched from the API as tabs over a pager, one MainWikiFragment per
 * category, and picks the starting tab from the "from" extra passed to start. initViews reads that
 * extra into typeIndex and shows the matching one of three indicator views. initData then requests
 * the categories. On a non-empty result, initViewPager rebuilds the tabs and fragments and opens
 * the pager at typeIndex. After that, a page listener moves the indicator as pages change. The
 * extra-to-page mapping (TX 0, ZX 1, DX 2) in initViews must stay in step with the one in
 * onPageSelected.
 */
package com.dorneria.app.activity.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dorneria.app.R
import com.dorneria.app.adapter.FragmentPagerNewAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.fragment.main.MainWikiFragment
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.NewsCategoryResponse
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main_wiki.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment
import org.jetbrains.anko.startActivity

/**
 * 行业知识
 */
class MainWikiActivity : BaseActivity() {
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)

    private lateinit var mPagerAdapter: FragmentPagerNewAdapter

    /**
     * Page to open on: TX gives 0, ZX gives 1, DX gives 2. Any other or missing value leaves it 0.
     * It is read only when the pager is built, so it has to be set before the categories arrive.
     */
    private var typeIndex = 0
    /**
     * titleList and fragmentList are refilled together from typeList, so index i in each refers to
     * the same category.
     */
    private var titleList = mutableListOf<String>()
    private var typeList = mutableListOf<NewsCategoryResponse>()
    private var fragmentList = mutableListOf<BaseFragment>()

    companion object {
        const val ZX = "ZX"
        const val TX = "TX"
        const val DX = "DX"

        fun start(context: Context, from: String) {
            context.startActivity<MainWikiActivity>(
                "from" to from
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        tvTitle.text = getString(R.string.m_e)

        vTX.visibility = View.INVISIBLE
        vZX.visibility = View.INVISIBLE
        vDX.visibility = View.INVISIBLE

        // With an unknown or absent extra no branch matches, so all three indicators stay hidden
        // and the pager opens on page 0 until the user changes page.
        when (intent.getStringExtra("from")) {
            ZX -> {
                typeIndex = 1
                vZX.visibility = View.VISIBLE
            }
            TX -> {
                typeIndex = 0
                vTX.visibility = View.VISIBLE
            }
            DX -> {
                typeIndex = 2
                vDX.visibility = View.VISIBLE
            }
        }

        initListener()
    }

    override fun initData() = getType()


    /**
     * 设置监听器
     */
    @SuppressLint("CheckResult")
    private fun initListener() {

        ivBack.setOnClickListener {
            finish()
        }
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // Clearing first means a later rebuild replaces the tabs and fragments instead of
        // appending to them.
        titleList.clear()
        fragmentList.clear()

        viewPager.removeAllViews()
        tabSegment.removeAllTabs()
        tabSegment.tabMode = TabLayout.MODE_FIXED
        for (i in typeList.indices) {
            titleList.add(typeList[i].title)
            val fragment = MainWikiFragment()
            val bundle = Bundle()
            // Each fragment receives its category id under the "id" key.
            bundle.putInt("id", typeList[i].id)
            fragment.arguments = bundle
            fragmentList.add(fragment)
            tabSegment.addTab(tabSegment.newTab().setText(typeList[i].title))
        }
        mPagerAdapter = FragmentPagerNewAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.adapter = mPagerAdapter
        // Keeps one page on each side of the current one alive.
        viewPager.offscreenPageLimit = 1
        tabSegment.setupWithViewPager(viewPager)
        tabSegment.setTabsFromPagerAdapter(mPagerAdapter)
        // The page listener is attached only after this jump, so the jump itself does not trigger
        // onPageSelected; the indicator chosen in initViews stays as it is.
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

            override fun onPageSelected(position: Int) {
                vTX.visibility = View.INVISIBLE
                vZX.visibility = View.INVISIBLE
                vDX.visibility = View.INVISIBLE
                // Positions above 2 leave every indicator hidden. For example, with four
                // categories, page 3 shows none.
                when (position) {
                    0 -> vTX.visibility = View.VISIBLE
                    1 -> vZX.visibility = View.VISIBLE
                    2 -> vDX.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * 获取数据
     */
    @SuppressLint("CheckResult")
    private fun getType() {
        service.getNewsCategory().execute().subscribe({
            typeList.clear()
            typeList.addAll(it.data)
            // An empty result or a failed request leaves the pager as it was; a failure says why.
            if (typeList.size > 0) {
                initViewPager()
            }
        }, {
            ErrorUtil.show(it)
        })
    }

    override fun getLayout() = R.layout.activity_main_wiki
}
