/*
 * Hosts three SecondHandFragment pages under tabs, with a dropdown category menu above them and a
 * drag-out filter drawer beside them. Search text, ordering, chosen category ids and chosen
 * manufacturer/category filters are all forwarded to whichever page curIndex points at, by casting
 * fragmentList[curIndex]. initViews wires listeners, the pager and the drawer list; initData then
 * requests the categories, and the dropdown menu is built only when that response arrives. The
 * drawer's rows come from the current page's getFilter(), cached per page on first open, and are
 * shown through the shared working list screenList.
 */
package com.dorneria.app.activity.main

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.adapter.FragmentPagerNewAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.fragment.main.SecondHandFragment
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CategoryChild
import com.dorneria.app.utils.https.response.Filter
import com.dorneria.app.utils.https.response.Manufacturer
import com.dorneria.app.utils.https.response.SecondHandCategoryResponse
import com.google.android.material.tabs.TabLayout

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_main_second_hand.*
import kotlinx.android.synthetic.main.item_drawer.view.*
import kotlinx.android.synthetic.main.item_drop_menu_children.view.*
import kotlinx.android.synthetic.main.item_drop_menu_header.view.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment

import org.jetbrains.anko.startActivity

class MainSecondHandActivity : BaseActivity() {
    companion object {
        /**
         * The isAuction extra is read back in initViewPager and copied into each page's arguments,
         * with 0 used when it is absent.
         */
        fun start(context: Context, isAuction: Int) {
            context.startActivity<MainSecondHandActivity>("isAuction" to isAuction)
        }
    }

    /**
     * Index of the selected page. It picks both the fragment that receives filters and the
     * per-page drawer cache; it starts at 0 to match the first page.
     */
    private var curIndex = 0
    private lateinit var dataAdapter: CommonAdapter<Manufacturer>
    private lateinit var mPagerAdapter: FragmentPagerNewAdapter
    private val service: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)
    /**
     * Backs the header adapter. Each item's isSelected is 0 for closed, 1 for expanded and 2 for
     * having chosen children after confirmation.
     */
    private var categoryList = mutableListOf<SecondHandCategoryResponse>()
    /**
     * Working list behind dataAdapter. showDrawer refills it from one of the caches below with the
     * same Manufacturer objects, so toggling a row here also changes that page's cache.
     */
    private var screenList = mutableListOf<Manufacturer>()
    /**
     * Caches for pages 0, 1 and 2. Each is filled from the fragment's filter only while it is
     * still empty.
     */
    private var screenList0 = mutableListOf<Manufacturer>()
    private var screenList1 = mutableListOf<Manufacturer>()
    private var screenList2 = mutableListOf<Manufacturer>()
    private val titleList = mutableListOf<String>()
    private var fragmentList = mutableListOf<BaseFragment>()

    override fun getLayout(): Int {
        return R.layout.activity_main_second_hand
    }

    /**
     * dataAdapter is lateinit and is assigned in initScreenRv; it is first read in showDrawer,
     * which only runs from a click after this setup.
     */
    override fun initViews() {
        initListener()
        initViewPager()
        initScreenRv()
    }

    override fun initData() {
        getCategory()
    }

    // 获取分类
    private fun getCategory() {
        // The menu is built only after the categories arrive; a failed request leaves it empty
        // and says why.
        execute(service.getCategory())
            .subscribe(Consumer {
                categoryList.clear()
                categoryList.addAll(it.data)

                initMenu()
            }, Consumer { ErrorUtil.show(it) })
    }

    // 下拉分类菜单
    private fun initMenu() {
        // The adapters are nullable vars so the header binder can refer to its own adapter, and so
        // the children adapter can be created on the first header click. children is one shared
        // list that is refilled with the tapped header's children. curTitle holds the title of the
        // header whose children were last loaded and is read by the click closures.
        var headerAdapter: CommonAdapter<SecondHandCategoryResponse>? = null
        var childrenAdapter: CommonAdapter<CategoryChild>? = null
        val children = mutableListOf<CategoryChild>()// 子分类
        var curTitle = "" // 当前正在展开的分类

        // One column per category keeps all headers on one row. GridLayoutManager rejects a span
        // count of 0, so an empty category list still gets one column.
        val manager = GridLayoutManager(this, maxOf(categoryList.size, 1))
        rvMenuHeader.layoutManager = manager
        headerAdapter = CommonAdapter(R.layout.item_drop_menu_header, categoryList) { view, header ->
            view.tvMenuHeader.text = header.title

            // 当前分类是否展开
            var drawable = getDrawable(R.mipmap.icon_arrow_down_back_1)
            // Any isSelected value other than 0, 1 or 2 keeps the default down arrow and leaves
            // the text colour and background as the recycled view had them.
            if (header.isSelected == 0) {// 关闭
                drawable = getDrawable(R.mipmap.icon_arrow_down_back_1)
                view.tvMenuHeader.setTextColor(Color.parseColor("#666666"))
                view.tvMenuHeader.setBackgroundResource(R.drawable.bg_f5f5f5_16)
            } else if (header.isSelected == 1) {// 展开
                drawable = getDrawable(R.mipmap.icon_arrow_up_back)
                view.tvMenuHeader.setTextColor(Color.parseColor("#666666"))
                view.tvMenuHeader.setBackgroundResource(R.drawable.bg_f5f5f5_16)
            } else if (header.isSelected == 2) {// 已选子分类
                drawable = getDrawable(R.mipmap.icon_arrow_down_blue)
                view.tvMenuHeader.setTextColor(Color.parseColor("#3EB7EE"))
                view.tvMenuHeader.setBackgroundResource(R.drawable.bg_frame_blue_15)
            }
            // setCompoundDrawables draws with the drawable's own bounds, so without this the arrow
            // would have zero size.
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view.tvMenuHeader.setCompoundDrawables(null, null, drawable, null)

            view.tvMenuHeader.setOnClickListener {
                // Closing a header this way sets it to 0 even if it was 2, so its blue state is
                // lost until the next confirmation.
                if (curTitle == header.title) {// 同一个分类 展开或关闭
                    if (llMenu.visibility == View.GONE) {// 展开
                        llMenu.visibility = View.VISIBLE
                        header.isSelected = 1
                        children.clear()
                        children.addAll(header.children)
                        childrenAdapter?.notifyDataSetChanged()
                    } else {// 关闭
                        llMenu.visibility = View.GONE
                        header.isSelected = 0
                    }
                    headerAdapter!!.notifyDataSetChanged()
                } else {// 不同分类，展示子分类
                    llMenu.visibility = View.VISIBLE
                    // The header opened before is closed, so only this one shows as expanded.
                    categoryList.forEach { if (it.isSelected == 1) it.isSelected = 0 }
                    header.isSelected = 1

                    headerAdapter!!.notifyDataSetChanged()
                    children.clear()
                    children.addAll(header.children)
                    // The children adapter and its layout manager are created once and then
                    // reused, with only the shared list and a refresh changing afterwards.
                    if (childrenAdapter != null) {
                        childrenAdapter?.notifyDataSetChanged()
                    } else {
                        rvMenuChildren.layoutManager = GridLayoutManager(this, 2)
                        childrenAdapter = CommonAdapter(R.layout.item_drop_menu_children, children) { view, order ->
                            view.tvMenuChildren.text = order.title
                            // Tapping a child only flips its flag and redraws. Nothing reaches the
                            // fragment until tvSure is pressed.
                            if (order.isSelected) {
                                view.tvMenuChildren.setTextColor(Color.parseColor("#00AF82"))
                                val tickDrawable = getDrawable(R.mipmap.icon_green_right)
                                tickDrawable!!.setBounds(
                                    0,
                                    0,
                                    tickDrawable.minimumWidth,
                                    tickDrawable.minimumHeight
                                )
                                view.tvMenuChildren.setCompoundDrawables(tickDrawable, null, null, null)
                            } else {
                                view.tvMenuChildren.setTextColor(Color.parseColor("#333333"))
                                view.tvMenuChildren.setCompoundDrawables(null, null, null, null)
                            }
                            view.tvMenuChildren.setOnClickListener {
                                order.isSelected = !order.isSelected
                                childrenAdapter!!.notifyDataSetChanged()
                            }
                        }
                        rvMenuChildren.adapter = childrenAdapter
                    }
                    // This listener is set again on every switch to a different header, so it
                    // always closes the header opened most recently.
                    llMenu.setOnClickListener {
                        if (llMenu.visibility == View.VISIBLE) {
                            llMenu.visibility = View.GONE
                            header.isSelected = 0
                            headerAdapter!!.notifyDataSetChanged()
                        }
                    }
                    curTitle = header.title
                    // curTitle is captured by reference, so a reset reads the current title. It
                    // clears only the first category with that title; the loop breaks after the
                    // first match.
                    tvRest.setOnClickListener {
                        for (category in categoryList) {
                            if (curTitle == category.title) {
                                category.children.forEach {
                                    it.isSelected = false
                                }
                                break
                            }
                        }
                        childrenAdapter!!.notifyDataSetChanged()
                    }
                    tvSure.setOnClickListener {
                        // Ids from every category are joined, not only the open one. For example,
                        // children 3 and 7 chosen under A and child 9 under B give "3,7,9". When
                        // none are chosen the result stays empty.
                        var categoryIds = ""
                        categoryList.forEach { category ->
                            var hasSelect = false  // 判断当前分类下是否选择了子分类
                            category.children.forEach { child ->
                                if (category.title == curTitle && child.isSelected) {
                                    hasSelect = true
                                }
                                if (child.isSelected) {
                                    if (categoryIds.isEmpty()) {
                                        categoryIds = "${child.uid}"
                                    } else {
                                        categoryIds = "$categoryIds,${child.uid}"
                                    }
                                }
                            }
                            // Only the category named by curTitle can become 2; every other header
                            // is set to 0 here, even if its children were counted above.
                            if (hasSelect) {
                                category.isSelected = 2
                            } else {
                                category.isSelected = 0
                            }
                        }
                        headerAdapter!!.notifyDataSetChanged()
                        (fragmentList[curIndex] as SecondHandFragment).setCategory(categoryIds)
                        if (llMenu.visibility == View.VISIBLE) {
                            llMenu.visibility = View.GONE
                        }
                    }
                }
            }
        }
        rvMenuHeader.adapter = headerAdapter
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        // When the flag is true only the icon changes. When it is false, the selected drawer rows
        // are turned into two comma-joined id strings and sent to the current page.
        dragLayout.setOnDragViewStatusListener {
            if (it) {
                tvScreen.setImageResource(R.mipmap.icon_screen_y)
            } else {
                tvScreen.setImageResource(R.mipmap.icon_screen)
                val fragment = fragmentList[curIndex] as SecondHandFragment

                var manufacturers = ""
                var categories = ""
                screenList.forEach {
                    // Ids -100 and -1 are the section-header and "all" rows that modifyData adds,
                    // so they never reach the filter. For example, selected manufacturers 4 and 8
                    // with no categories give ("4,8", "").
                    if (it.id != -100 && it.id != -1) {
                        if (it.type == "制造商" && it.isSelected) {
                            manufacturers = if (manufacturers.isEmpty()) {
                                "${it.id}"
                            } else {
                                "$manufacturers,${it.id}"
                            }
                        }
                        if (it.type == "类别" && it.isSelected) {
                            categories = if (categories.isEmpty()) {
                                "${it.id}"
                            } else {
                                "$categories,${it.id}"
                            }
                        }
                    }
                }
                fragment.setManufacturer(manufacturers, categories)
            }
        }
        dragLayout.setRecyclerView(rvScreen)
        // The drawer is opened first and its rows are filled afterwards, from the page that is
        // current at the time of the tap.
        tvScreen.setOnClickListener {
            dragLayout.open()
            showDrawer()
        }

        tvDefault.setOnClickListener {
            (fragmentList[curIndex] as SecondHandFragment).order()
        }

        // Every edit sends the full text to the current page. The tvSearch hint shows only while
        // the field is empty.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                (fragmentList[curIndex] as SecondHandFragment).setKeyword(etSearch.text.toString())
                if (etSearch.text.toString().isEmpty()) {
                    tvSearch.visibility = View.VISIBLE
                } else {
                    tvSearch.visibility = View.GONE
                }
            }
        })
    }

    private fun initViewPager() {
        // Both lists are cleared first, so a repeated call does not add duplicate pages.
        titleList.clear()
        fragmentList.clear()
        tabSegment.tabMode = TabLayout.MODE_FIXED

        titleList.add(this.getString(R.string.eq_all))
        titleList.add(this.getString(R.string.eq_hand))
        titleList.add(this.getString(R.string.eq_new))

        for (title in titleList) {
            val fragment = SecondHandFragment()
            val bundle = Bundle()
            // The fragment receives the localized tab title as its "type" argument.
            bundle.putString("type", title)
            bundle.putInt("isAuction", intent.getIntExtra("isAuction", 0))
            fragment.arguments = bundle
            fragmentList.add(fragment)
            tabSegment.addTab(tabSegment.newTab().setText(title))
        }

        mPagerAdapter = FragmentPagerNewAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.adapter = mPagerAdapter
        viewPager.offscreenPageLimit = 1
        // setupWithViewPager repopulates the tabs from the adapter's page titles, so the tabs
        // added in the loop above are replaced.
        tabSegment.setupWithViewPager(viewPager)
        tabSegment.setTabsFromPagerAdapter(mPagerAdapter)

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
                curIndex = position

                // One underline view per page: vTX for 0, vZX for 1, vDX for 2. All are hidden,
                // then the matching one is shown.
                vTX.visibility = View.INVISIBLE
                vZX.visibility = View.INVISIBLE
                vDX.visibility = View.INVISIBLE
                when (position) {
                    0 -> {vTX.visibility = View.VISIBLE}
                    1 -> {vZX.visibility = View.VISIBLE}
                    2 -> {vDX.visibility = View.VISIBLE}
                    else -> {}
                }
            }

        })
    }

    // 显示筛选栏
    private fun showDrawer() {
        // If getFilter() yields null or empty groups, modifyData returns an empty list and the
        // cache stays empty, so the next open asks the fragment again.
        val fragment = fragmentList[curIndex] as SecondHandFragment
        when (curIndex) {
            0 -> {
                if (screenList0.isEmpty()) {
                    screenList0.addAll(modifyData(fragment.getFilter()))
                }
                screenList.clear()
                screenList.addAll(screenList0)
            }
            1 -> {
                if (screenList1.isEmpty()) {
                    screenList1.addAll(modifyData(fragment.getFilter()))
                }
                screenList.clear()
                screenList.addAll(screenList1)
            }
            2 -> {
                if (screenList2.isEmpty()) {
                    screenList2.addAll(modifyData(fragment.getFilter()))
                }
                screenList.clear()
                screenList.addAll(screenList2)
            }
        }
        dataAdapter.notifyDataSetChanged()
    }

    // 数据格式转换
    private fun modifyData(filter: Filter?): MutableList<Manufacturer> {
        val list = mutableListOf<Manufacturer>()
        if (filter != null) {
            list.clear()
            if (filter.manufacturer.isNotEmpty()) {
                list.add(Manufacturer(-100, "MANUFACTURER 制造商", "制造商", false, 1))
                list.add(Manufacturer(-1, this.getString(R.string.eq_all), "制造商", false, 0))
                filter.manufacturer.forEach {
                    it.type = "制造商"
                    list.add(it)
                }
            }
            if (filter.custom_category.isNotEmpty()) {
                list.add(Manufacturer(-100, "CATEGORY 类别", "类别", false, 1))
                list.add(Manufacturer(-1, this.getString(R.string.eq_all), "类别", false, 0))
                filter.custom_category.forEach {
                    it.type = "类别"
                    list.add(it)
                }
            }
        }
        return list
    }

    private fun initScreenRv() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rvScreen.layoutManager = manager
        dataAdapter = CommonAdapter(R.layout.item_drawer, screenList) { view, order ->
            view.tvScreenType.visibility = View.GONE
            view.tvScreenValue.visibility = View.GONE
            view.vScreenLine.visibility = View.GONE
            // Header rows are picked by id -100 and told apart by type. Only the category header
            // also shows the separator line.
            if (order.id == -100 && order.type == "制造商") {
                view.tvScreenType.visibility = View.VISIBLE
                view.tvScreenType.text = order.name
            } else if (order.id == -100 && order.type == "类别") {
                view.tvScreenType.visibility = View.VISIBLE
                view.tvScreenType.text = order.name
                view.vScreenLine.visibility = View.VISIBLE
            } else {
                view.tvScreenValue.visibility = View.VISIBLE

                // The "all" row is recognized by its name matching the localized string, not by
                // its id.
                if (order.name == this.getString(R.string.eq_all)) {// 全部
                    view.tvScreenValue.text = order.name
                } else {// 品牌和分类 显示 商品个数
                    view.tvScreenValue.text = "${order.name}(${order.total})"
                }

                if (order.isSelected) {
                    view.tvScreenValue.setTextColor(Color.parseColor("#00AF82"))
                    val drawable = getDrawable(R.mipmap.icon_green_right)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    view.tvScreenValue.setCompoundDrawables(drawable, null, null, null)
                } else {
                    view.tvScreenValue.setTextColor(Color.parseColor("#333333"))
                    view.tvScreenValue.setCompoundDrawables(null, null, null, null)
                }
                view.tvScreenValue.setOnClickListener {
                    // Choosing every item one by one never selects the "all" row again. The
                    // group's header row is never set by this branch, so the any() check stays
                    // true and the "all" row is only ever cleared here.
                    order.isSelected = !order.isSelected
                    if (order.name != this.getString(R.string.eq_all)) {// 品牌和分类 选中时还需考虑是否全部选中
                        if (screenList.any { order.type == it.type && !it.isSelected }) {
                            for (item in screenList) {
                                if (order.type == item.type) {
                                    if (item.name == this.getString(R.string.eq_all)) {
                                        item.isSelected = false
                                        break
                                    }
                                }
                            }
                        }
                    } else {
                        // The "all" row copies its new state to every row of its type, including
                        // the -100 header, which the filter builder skips.
                        screenList.forEach {
                            if (order.type == it.type) {
                                it.isSelected = order.isSelected
                            }
                        }
                    }

                    dataAdapter.notifyDataSetChanged()
                }
            }
        }
        rvScreen.adapter = dataAdapter

        tvDrawerReset.setOnClickListener {
            // This clears the shared row objects, so the current page's cache is cleared too. The
            // fragment is told only when the drag status listener next reports false.
            screenList.forEach {
                it.isSelected = false
            }
            dataAdapter.notifyDataSetChanged()
        }
        tvDrawerSure.setOnClickListener {
            // Filters are not sent here; they go out from the drag status listener in initListener
            // when it reports false.
            dragLayout.close()
        }
    }
}
