/*
 * Shows second-hand equipment in five tabs, one SecondHandFragment per tab, with a drop-down
 * category menu and a side drawer of manufacturer and category filters. initViews sets up
 * listeners, the pager and the drawer list, and initData fetches the categories that build the
 * menu headers. curIndex follows the selected page and decides which fragment gets the keyword,
 * sort, category and manufacturer filters. Header rows use states 0, 1 and 2 to choose their arrow
 * icon, and modifyData builds drawer rows marked by the ids -100 and -1. Listeners index
 * fragmentList and dataAdapter only when they fire, so the lists and adapters must be filled
 * during initViews before any click.
 */
package com.dorneria.app.activity.main

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.adapter.FragmentPagerNewAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.fragment.main.SecondHandFragment
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.DeviceType
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CategoryChild
import com.dorneria.app.utils.https.response.Filter
import com.dorneria.app.utils.https.response.Manufacturer
import com.dorneria.app.utils.https.response.SecondHandCategoryResponse
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_three_device_aty.*
import kotlinx.android.synthetic.main.item_devtab.view.*
import kotlinx.android.synthetic.main.item_drawer.view.*
import kotlinx.android.synthetic.main.item_drop_menu_children.view.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment

import org.jetbrains.anko.startActivity

class ThreeDeviceAty : BaseActivity() {

    /**
     * Index into fragmentList and into the screenList0..4 caches. It starts at 0 to match the
     * first page, and onPageSelected keeps it current.
     */
    var curIndex = 0
    /**
     * Assigned in initScreenRv. showDrawer, the row click handler and the reset button call
     * notifyDataSetChanged on it.
     */
    lateinit var dataAdapter: CommonAdapter<Manufacturer>

    /**
     * Built over fragmentList and titleList in initViewPager, so those two lists must be filled
     * first.
     */
    private lateinit var mPagerAdapter: FragmentPagerNewAdapter

    /**
     * MainApi proxy from the shared Retrofit factory, used only by getCategory.
     */
    private val service = RetrofitFactory.getInstance()
        .create(MainApi::class.java)

    /**
     * Menu headers. The header adapter and every menu click handler read this same list object, so
     * it is cleared and refilled in place rather than replaced.
     */
    var categoryList = mutableListOf<SecondHandCategoryResponse>()
    /**
     * Backing list of dataAdapter. showDrawer swaps in one tab's cached rows, and the drawer close
     * listener reads the selections back out of it.
     */
    var screenList = mutableListOf<Manufacturer>()
    /**
     * These cache the drawer rows for tabs 0 to 4. showDrawer fills each one lazily.
     */
    private val screenList0 = mutableListOf<Manufacturer>()
    private val screenList1 = mutableListOf<Manufacturer>()
    private val screenList2 = mutableListOf<Manufacturer>()
    private val screenList3 = mutableListOf<Manufacturer>()
    private val screenList4 = mutableListOf<Manufacturer>()

    /**
     * Tab titles. Each title is also passed as the "type" argument of its fragment.
     */
    private val titleList = mutableListOf<String>()
    /**
     * One SecondHandFragment per title, in tab order. Every use casts an entry to
     * SecondHandFragment and indexes it with curIndex.
     */
    var fragmentList = mutableListOf<BaseFragment>()

    companion object {
        // The isAuction extra is read in initViewPager and forwarded to every tab fragment; 0 is
        // used when it is missing.
        fun start(context: Context, isAuction: Int) {
            context.startActivity<ThreeDeviceAty>("isAuction" to isAuction)
        }
    }

    /**
     * Listeners come before the pager is built. This works because they touch fragmentList only
     * when a user event fires, after initViewPager has filled it.
     */
    override fun initViews() {
        initListener()
        initViewPager()
        initScreenRv()
    }

    override fun initData() {
        getCategory()
    }

    /**
     * Requests categories with type 1. On success it replaces categoryList and rebuilds the menu;
     * on failure it hands the error to ErrorUtil and the menu is never built.
     */
    private fun getCategory() {
        service.getCategoryNew(DeviceType(type = 1))
            .execute()
            .subscribe({
                // Clearing first means a repeated call replaces the headers instead of adding
                // duplicates.
                categoryList.clear()
                categoryList.addAll(it.data!!)
                initMenu()
            }, {
                ErrorUtil.show(it)
            })
    }

    /**
     * The local variables below are captured by the click closures, so they keep their values
     * across clicks for as long as this menu instance exists. A later initMenu call starts them
     * again from scratch.
     */
    private fun initMenu() {
        /**
         * 当前展开的列表
         */
        var curTitle: String = ""

        // Both are nullable vars because the binding lambdas refer to the adapters themselves.
        // childrenAdapter is created only on the first tap of a header different from curTitle.
        var headerAdapter: CommonAdapter<SecondHandCategoryResponse>? = null
        var childrenAdapter: CommonAdapter<CategoryChild>? = null

        // The only list childrenAdapter ever shows. Each header tap refills it from that header's
        // children, so the adapter never needs replacing.
        val children = mutableListOf<CategoryChild>()

        // There is one span per category, so all headers sit in a single row. GridLayoutManager
        // rejects a span count below 1, so an empty categoryList still gets one span.
        val manager = GridLayoutManager(this@ThreeDeviceAty, maxOf(categoryList.size, 1))
        rvMenuHeader.layoutManager = manager
        headerAdapter =
            CommonAdapter(R.layout.item_devtab, categoryList) { view, header ->
                view.tvHeader.text = header.title
                // Any isSelected value other than 0, 1 or 2 keeps this down arrow and leaves the
                // text colour as it was.
                var drawable: Drawable = getDrawable(R.mipmap.icon_arrow_down_back_1)!!
                // 0 means closed, 1 means its drop-down is open, and 2 means closed with a
                // confirmed child selection, drawn with the blue arrow.
                when (header.isSelected) {
                    0 -> {
                        view.tvHeader.setTextColor(Color.parseColor("#666666"))
                        drawable = getDrawable(R.mipmap.icon_arrow_down_back_1)!!
                    }
                    1 -> {
                        drawable = getDrawable(R.mipmap.icon_arrow_up_back)!!
                        view.tvHeader.setTextColor(Color.parseColor("#666666"))
                    }
                    2 -> {
                        drawable = getDrawable(R.mipmap.icon_arrow_down_blue)!!
                        view.tvHeader.setTextColor(Color.parseColor("#3EB7EE"))
                    }
                }
                // setCompoundDrawables draws a drawable within its bounds, so without this
                // setBounds call the icon would not appear.
                drawable.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                ) //设置边界
                view.tvHeader.setCompoundDrawables(null, null, drawable, null)
                view.tvHeader.setOnClickListener {
                    // Tapping the header that already owns the drop-down just toggles the panel
                    // and keeps the listeners set on an earlier tap.
                    if (curTitle == header.title) {
                        // Reopening refills children from this header, because another path may
                        // have left the shared list holding stale contents.
                        if (llMenu.visibility == View.GONE) {
                            llMenu.visibility = View.VISIBLE
                            header.isSelected = 1
                            children.clear()
                            children.addAll(header.children)
                            childrenAdapter?.run {
                                notifyDataSetChanged()
                            }
                        } else {
                            // Closing sets the header to 0 even if it was in state 2, so the blue
                            // arrow is lost until confirm runs again.
                            llMenu.visibility = View.GONE
                            header.isSelected = 0
                        }
                        headerAdapter!!.notifyDataSetChanged()
                    } else {
                        llMenu.visibility = View.VISIBLE
                        // The header opened before is closed, so only this one shows as open.
                        categoryList.forEach { if (it.isSelected == 1) it.isSelected = 0 }
                        header.isSelected = 1
                        headerAdapter!!.notifyDataSetChanged()

                        children.clear()
                        children.addAll(header.children)
                        // Later taps only notify, since the adapter already observes the shared
                        // children list.
                        if (childrenAdapter != null) {
                            childrenAdapter!!.notifyDataSetChanged()
                        } else {
                            // Children are laid out in two columns.
                            val manager = GridLayoutManager(this@ThreeDeviceAty, 2)
                            rvMenuChildren.layoutManager = manager
                            childrenAdapter =
                                CommonAdapter(
                                    R.layout.item_drop_menu_children,
                                    children
                                ) { view, order ->
                                    view.tvMenuChildren.text = order.title
                                    // A selected child is shown in green with a check icon on its
                                    // left. An unselected child clears the icon, because rows are
                                    // recycled.
                                    if (order.isSelected) {
                                        view.tvMenuChildren.setTextColor(Color.parseColor("#00AF82"))
                                        val drawable = getDrawable(R.mipmap.icon_green_right)!!
                                        drawable.setBounds(
                                            0,
                                            0,
                                            drawable.minimumWidth,
                                            drawable.minimumHeight
                                        ) //设置边界
                                        view.tvMenuChildren.setCompoundDrawables(
                                            drawable,
                                            null,
                                            null,
                                            null
                                        )
                                    } else {
                                        view.tvMenuChildren.setTextColor(Color.parseColor("#333333"))
                                        view.tvMenuChildren.setCompoundDrawables(
                                            null,
                                            null,
                                            null,
                                            null
                                        )
                                    }

                                    // Children are toggled one at a time, and several may be
                                    // selected. The flag lives on the CategoryChild object, so it
                                    // survives switching headers and is read later by confirm.
                                    view.tvMenuChildren.setOnClickListener {
                                        order.isSelected = !order.isSelected
                                        childrenAdapter!!.notifyDataSetChanged()
                                    }
                                }
                            rvMenuChildren.adapter = childrenAdapter

                        }

                        // Replaced on every new header tap, so a tap on the panel background
                        // closes it and resets only the header that opened it last.
                        llMenu.setOnClickListener {
                            if (llMenu.visibility == View.VISIBLE) {
                                llMenu.visibility = View.GONE
                                header.isSelected = 0
                                headerAdapter!!.notifyDataSetChanged()
                            }
                        }
                        // The button handlers below read curTitle when they are clicked, not when
                        // they are created, so they always see the latest value.
                        curTitle = header.title
                        // Reset clears the children only of the first header whose title matches
                        // curTitle. It leaves header states alone and sends nothing to the
                        // fragment.
                        tvRest.setOnClickListener {
                            for (menu in categoryList) {
                                if (curTitle == menu.title) {
                                    for (item in menu.children) {
                                        item.isSelected = false
                                    }
                                    break
                                }
                            }
                            childrenAdapter!!.notifyDataSetChanged()

                        }
                        // categoryIds joins the uids of every selected child across all headers;
                        // for example, uids 5 and 9 give "5,9". Only the open header can reach
                        // state 2. Every other header is set to 0 even while its children stay
                        // selected and their uids are still in categoryIds.
                        tvSure.setOnClickListener {
                            var categoryIds = ""
                            for (menu in categoryList) {
                                var isSelect = false
                                for (item in menu.children) {
                                    if (menu.title == curTitle && item.isSelected) {
                                        isSelect = true
                                    }
                                    if (item.isSelected) {
                                        if (categoryIds.length == 0) {
                                            categoryIds = item.uid.toString()
                                        } else {
                                            categoryIds = categoryIds + "," + item.uid
                                        }
                                    }
                                }
                                if (isSelect) {
                                    menu.isSelected = 2
                                } else {
                                    menu.isSelected = 0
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
        // The back arrow simply finishes the activity.
        ivBack.setOnClickListener { finish() }
        // it is true when the drawer opens. On close, the selected ids are joined per section; for
        // example, manufacturers 3 and 7 give manufacturers "3,7". Header rows (-100) and "all"
        // rows (-1) are skipped, so choosing only "all" sends empty strings.
        dragLayout.setOnDragViewStatusListener {
            if (it) {
                tvScreen.setImageResource(R.mipmap.icon_screen_y)
            } else {
                tvScreen.setImageResource(R.mipmap.icon_screen)
                val fragment = fragmentList[curIndex] as SecondHandFragment
                var manufacturers = ""
                var categories = ""
                for (item in screenList) {
                    if (item.id != -100 && item.id != -1) {
                        // These type strings must match exactly the ones that modifyData writes
                        // onto the rows.
                        if (item.type == "制造商" && item.isSelected) {
                            if (manufacturers.isEmpty()) {
                                manufacturers = item.id.toString()
                            } else {
                                manufacturers = manufacturers + "," + item.id
                            }
                        }
                        if (item.type == "类别" && item.isSelected) {
                            if (categories.isEmpty()) {
                                categories = item.id.toString()
                            } else {
                                categories = categories + "," + item.id
                            }
                        }
                    }
                }

                // The manufacturer and category filters go to the current tab's fragment only, and
                // both strings are sent even when empty.
                fragment.setManufacturer(manufacturers, categories)
            }

        }

        dragLayout.setRecyclerView(rvScreen)
        // The drawer is opened first, and then its list is refilled for the current tab.
        tvScreen.setOnClickListener {
            dragLayout.open()
            showDrawer()
        }

        // Asks the current fragment to apply its default ordering.
        tvDefault.setOnClickListener {
            (fragmentList[curIndex] as SecondHandFragment).order()
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit, clearing included, sends the whole text as the keyword to the current
            // fragment only. tvSearch is visible only while the field is empty.
            override fun afterTextChanged(editable: Editable?) {
                (fragmentList[curIndex] as SecondHandFragment).setKeyword(etSearch.text.toString())
                if (etSearch.text.toString().isEmpty())
                    tvSearch.visibility = View.VISIBLE
                else
                    tvSearch.visibility = View.GONE
            }
        })
    }

    /**
     * Both lists are cleared first so their contents cannot double up. Each of the five titles
     * gets a fragment whose arguments carry the title, the isAuction extra and dev_type 1.
     */
    private fun initViewPager() {
        titleList.clear()
        fragmentList.clear()
        tabSegment.tabMode = TabLayout.MODE_FIXED

        titleList.run {
            add(getString(R.string.eq_all))
            add(getString(R.string.eq_dev))
            add(getString(R.string.eq_cl))
            add(getString(R.string.eq_mchin))
            add(getString(R.string.eq_other))
        }

        for (item in titleList) {
            val fragment = SecondHandFragment()
            val bundle = Bundle()
            bundle.putString("type", item)
            bundle.putInt("isAuction", intent.getIntExtra("isAuction", 0))
            bundle.putInt("dev_type", 1)
            fragment.arguments = bundle
            fragmentList.add(fragment)
            tabSegment.addTab(tabSegment.newTab().setText(item))
        }

        mPagerAdapter = FragmentPagerNewAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.adapter = mPagerAdapter
        // Keeps one page on each side of the current page alive.
        viewPager.offscreenPageLimit = 1

        // Links the tab strip and the pager so that tapping a tab changes the page and swiping a
        // page changes the selected tab.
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

            // curIndex is updated before anything else. Then all five indicator views are hidden,
            // and only the one for this position is shown again.
            override fun onPageSelected(position: Int) {
                curIndex = position
                vTX.visibility = View.INVISIBLE
                vZX.visibility = View.INVISIBLE
                vDX.visibility = View.INVISIBLE
                vEX.visibility = View.INVISIBLE
                vFX.visibility = View.INVISIBLE
                when (position) {
                    0 -> {
                        vTX.visibility = View.VISIBLE
                    }
                    1 -> {
                        vZX.visibility = View.VISIBLE
                    }
                    2 -> {
                        vDX.visibility = View.VISIBLE
                    }
                    3 -> {
                        vEX.visibility = View.VISIBLE
                    }
                    4 -> {
                        vFX.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Each tab fills its cache from the fragment's filter once, when it first yields rows. An
     * empty result is retried on the next open. screenList holds the same Manufacturer objects as
     * the cache, so selections survive switching tabs.
     */
    private fun showDrawer() {
        // The cast holds because initViewPager puts only SecondHandFragment instances into
        // fragmentList.
        val fragment = fragmentList[curIndex] as SecondHandFragment
        when (curIndex) {
            0 -> {
                if (screenList0.isEmpty())
                    screenList0.addAll(modifyData(fragment.getFilter()))
                screenList.clear()
                screenList.addAll(screenList0)
            }
            1 -> {
                if (screenList1.isEmpty())
                    screenList1.addAll(modifyData(fragment.getFilter()))
                screenList.clear()
                screenList.addAll(screenList1)
            }
            2 -> {
                if (screenList2.isEmpty())
                    screenList2.addAll(modifyData(fragment.getFilter()))
                screenList.clear()
                screenList.addAll(screenList2)
            }
            3 -> {
                if (screenList3.isEmpty())
                    screenList3.addAll(modifyData(fragment.getFilter()))
                screenList.clear()
                screenList.addAll(screenList3)
            }
            4 -> {
                if (screenList4.isEmpty())
                    screenList4.addAll(modifyData(fragment.getFilter()))
                screenList.clear()
                screenList.addAll(screenList4)
            }
        }
        // screenList was changed in place, so the adapter must be told to rebind.
        dataAdapter.notifyDataSetChanged()

    }

    /**
     * Builds the drawer rows. Each non-empty section gets a header row with id -100, then an "all"
     * row with id -1, then the filter's own items tagged with the section type. For example, two
     * manufacturers and no categories give four rows. A null filter gives an empty list, which
     * lets showDrawer try again on the next open.
     */
    private fun modifyData(filter: Filter?): MutableList<Manufacturer> {
        val list = mutableListOf<Manufacturer>()
        filter?.apply {
            list.clear()
            if (manufacturer.isNotEmpty()) {
                list.add(Manufacturer(-100, "MANUFACTURER 制造商", "制造商", false, 1))
                list.add(Manufacturer(-1, getString(R.string.eq_all), "制造商", false, 0))
                for (itemManufacturer in manufacturer) {
                    // The type is written onto the filter's own Manufacturer objects. The row
                    // binding and the drawer close listener tell the sections apart by this
                    // string.
                    itemManufacturer.type = "制造商"
                    list.add(itemManufacturer)
                }
            }
            if (custom_category.isNotEmpty()) {
                list.add(Manufacturer(-100, "CATEGORY 类别", "类别", false, 1))
                list.add(Manufacturer(-1, getString(R.string.eq_all), "类别", false, 0))
                for (item in custom_category) {
                    item.type = "类别"
                    list.add(item)
                }
            }
        }
        return list

    }

    /**
     * Layout inflated by BaseActivity for this screen.
     */
    override fun getLayout(): Int {
        return R.layout.activity_three_device_aty
    }

    /**
     * Builds the drawer list and its reset and confirm buttons. It must run before any call to
     * showDrawer, which uses dataAdapter.
     */
    private fun initScreenRv() {
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rvScreen.layoutManager = manager

        // The adapter is bound to screenList itself, so the in-place swap done in showDrawer is
        // what it displays.
        dataAdapter = CommonAdapter<Manufacturer>(R.layout.item_drawer, screenList
        ) { view, entry ->
            view.tvScreenType.visibility = View.GONE
            view.tvScreenValue.visibility = View.GONE
            view.vScreenLine.visibility = View.GONE

            // Both header kinds show their name, and only the category header also shows the
            // divider line.
            if (entry.id == -100 && entry.type == "制造商") {
                view.tvScreenType.visibility = View.VISIBLE
                view.tvScreenType.text = entry.name
            } else if (entry.id == -100 && entry.type == "类别") {
                view.tvScreenType.visibility = View.VISIBLE
                view.tvScreenType.text = entry.name
                view.vScreenLine.visibility = View.VISIBLE
            } else {
                view.tvScreenValue.visibility = View.VISIBLE
                // An "all" row is recognised by its name, not by its id, and is shown without a
                // count. Any other row shows its total in brackets.
                if (entry.name == getString(R.string.eq_all)) {
                    view.tvScreenValue.text = entry.name
                } else {
                    view.tvScreenValue.text = entry.name + "(" + entry.total + ")"
                }
                if (entry.isSelected) {
                    view.tvScreenValue.setTextColor(Color.parseColor("#00AF82"))
                    val drawable = getDrawable(R.mipmap.icon_green_right)!!
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    ) //设置边界
                    view.tvScreenValue.setCompoundDrawables(drawable, null, null, null)
                } else {
                    view.tvScreenValue.setTextColor(Color.parseColor("#333333"))
                    view.tvScreenValue.setCompoundDrawables(null, null, null, null)
                }

                // Tapping toggles the row. Tapping a normal item that leaves any row of its
                // section unselected also clears that section's "all" row. For example, with rows
                // header, all, A and B, choosing "all" selects all four, and then tapping B off
                // leaves only A selected.
                view.tvScreenValue.setOnClickListener {
                    entry.isSelected = !entry.isSelected

                    if (entry.name != getString(R.string.eq_all)) {
                        for (item in screenList) {
                            if (entry.type == item.type && !item.isSelected) {
                                for (item in screenList) {
                                    if (entry.type == item.type && item.name == getString(R.string.eq_all)) {
                                        item.isSelected = false
                                        break
                                    }
                                }
                                break
                            }
                        }
                    } else {
                        // "all" copies its new state to every row of its type, the hidden header
                        // row included. The close listener skips that header row.
                        for (item in screenList) {
                            if (entry.type == item.type) {
                                item.isSelected = entry.isSelected
                            }
                        }
                    }

                    dataAdapter.notifyDataSetChanged()

                }
            }
        }
        rvScreen.adapter = dataAdapter

        // Clears every row of the current tab. These are the cached objects, so the cleared state
        // stays after switching tabs.
        tvDrawerReset.setOnClickListener {
            for (item in screenList) {
                item.isSelected = false
            }
            dataAdapter.notifyDataSetChanged()
        }

        // Confirm only closes the drawer. The selections are read from screenList by the drag
        // status listener set in initListener.
        tvDrawerSure.setOnClickListener {
            dragLayout.close()
        }
    }

}
