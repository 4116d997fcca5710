/*
 * Lists products on a single pager page and drives its filters from two places. A network request
 * builds a drop-down menu of category and supplier options, and a slide-out drawer shows
 * manufacturer and category rows taken from the current page's filter data. Each control sends its
 * result straight to the ProduceDetailPage at curIndex: confirmed menu picks through setCategory,
 * drawer picks through setManufacturer when the drawer closes, and search text through setKeyword
 * on every edit. Menu and drawer selections are stored as isSelected flags on the shown item
 * objects, and each adapter is refreshed from those flags.
 */
package com.dorneria.app.activity.main.produce

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.adapter.FragmentPagerNewAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.fragment.main.ProduceDetailPage
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SecondHandBodyNew
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CategoryChild
import com.dorneria.app.utils.https.response.Filter
import com.dorneria.app.utils.https.response.Manufacturer
import com.dorneria.app.utils.https.response.SecondHandCategoryResponse
import com.yanxuwen.mydrawer.BaseDragLayout
import kotlinx.android.synthetic.main.activity_produce_using.*
import kotlinx.android.synthetic.main.item_drawer.view.*
import kotlinx.android.synthetic.main.item_drop_menu_children.view.*
import kotlinx.android.synthetic.main.item_drop_menu_header.view.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment
import org.jetbrains.anko.startActivity

/**
 * Entry is through start, whose isAuction extra is copied into the arguments of every page built
 * in initViewPager.
 */
class ProduceUsing : BaseActivity() {

    /** 筛选列表适配器 **/
    private lateinit var dataAdapter: CommonAdapter<Manufacturer>

    /** 菜单分类集合 **/
    private var categoryList = mutableListOf<SecondHandCategoryResponse>()


    // 筛选列表数据的全局变量
    private var screenList: MutableList<Manufacturer> = mutableListOf()

    /** 当前页数 **/
    private var curIndex = 0


    /** 标题集合 **/
    private val titleList: MutableList<String> = mutableListOf()

    /** 页面集合 **/
    private var fragmentList: MutableList<BaseFragment> = mutableListOf()

    /** ViewPager适配器 **/
    private lateinit var mPagerAdapter: FragmentPagerNewAdapter

    /**
     * The fields from here to supplier only fill the request body in getNewCategory. Nothing in
     * this class assigns them again, so every request is sent with these starting values.
     */
    private var page = 0

    private var manufacturer = ""

    private var customCategory = ""

    private var category = ""

    private var isAuction = 0

    private var type = ""

    private var orderDirection = "asc"  //排序

    private var pageSize = 10

    private var keyWord = ""

    private var devType = 2

    private var filterType = 1

    private var orderBy = ""

    private var enableFilter = 1 // 是否获取筛选参数

    private var supplier = ""

    /** 接口 **/
    private val service: MainApi =
            RetrofitFactory.getInstance().create(MainApi::class.java)


    override fun getLayout(): Int {
        return R.layout.activity_produce_using
    }

    /**
     * initViewPager must run before any listener fires, because the click, drag and text listeners
     * all cast fragmentList[curIndex]. dataAdapter is only touched inside the tvScreen click
     * handler, so initScreenRv can safely come after initListener.
     */
    override fun initViews() {
        // 初始化监听
        initListener()
        // 初始化ViewPager
        initViewPager()
        // 初始化筛选列表
        initScreenRv()
    }

    override fun initData() {
        getNewCategory()
    }

    private fun getNewCategory() {
        // Argument order follows the SecondHandBodyNew constructor. Only the filter part of the
        // response is used, to build the menu.
        val body = SecondHandBodyNew(
                devType,
                keyWord,
                filterType,
                category,
                manufacturer,
                customCategory,
                isAuction,
                page,
                pageSize,
                orderBy,
                orderDirection,
                enableFilter,
                supplier
        )

        execute(service.getSecondHandEquipmentNew(body))
                .subscribe({
                    Log.e("UUUUUUUU", "" + it.data)
                    categoryList.clear()

                    val categoryChildren = mutableListOf<CategoryChild>()
                    val supplierChildren = mutableListOf<CategoryChild>()
                    // Category children keep the server's id, total, selection and name, so an
                    // option the server marks as selected starts out checked.
                    it.filter.custom_category.forEach {
                        categoryChildren.add(CategoryChild(it.id, it.total, it.isSelected, it.name))
                    }

                    // Supplier children always start unselected, whatever the response holds.
                    it.filter.supplier.forEach {
                        supplierChildren.add(CategoryChild(it.id, 6, false, it.name))
                    }
                    // Index 0 is always the category menu and index 1 the supplier menu. A failed
                    // request leaves the menu unbuilt and shows its error.
                    categoryList.add(SecondHandCategoryResponse(0, 0, "分类", 0, categoryChildren))
                    categoryList.add(SecondHandCategoryResponse(1, 0, "供应商", 0, supplierChildren))
                    // initMenu is called after every successful response. Because it resets its
                    // local state, the menu is rebuilt from scratch each time.
                    initMenu()
                }, {
                    ErrorUtil.show(it)
                })
    }

    private fun getCategory() {
        execute(service.getCategory())
                .subscribe({

                    Log.e("TTTT", "" + it.data)
                    categoryList.clear()
                    categoryList.addAll(it.data)
                    initMenu()
                }, {

                })
    }

    /**
     * 初始化菜单
     * */
    private fun initMenu() {
        // curTitle, children and childrenAdapter are captured by every click closure below. They
        // track the header that is currently open, and the one children grid is reused by all
        // headers.
        var curTitle = ""
        var headerAdapter: CommonAdapter<SecondHandCategoryResponse>? = null
        var childrenAdapter: CommonAdapter<CategoryChild>? = null
        val children = mutableListOf<CategoryChild>()

        // One grid column per menu header, so the two menus built by getNewCategory sit side by
        // side.
        rvMenuHeader.layoutManager = GridLayoutManager(this, categoryList.size)
        headerAdapter = CommonAdapter(R.layout.item_drop_menu_header, categoryList){ itemView, header ->
            itemView.tvMenuHeader.text = header.title

            var drawable: Drawable? = getDrawable(R.mipmap.icon_arrow_down_back_1)
            // Header state: 0 means closed with nothing confirmed (grey down arrow), 1 means its
            // drop-down is open (up arrow), 2 means a confirmed selection (blue down arrow). Any
            // other value keeps the grey down arrow without setting colour or background.
            if(header.isSelected == 0) {
                itemView.tvMenuHeader.setTextColor(Color.parseColor("#666666"))
                drawable = getDrawable(R.mipmap.icon_arrow_down_back_1)
                itemView.tvMenuHeader.setBackgroundResource(R.drawable.bg_f5f5f5_16)
            }else if(header.isSelected == 1) {
                drawable = getDrawable(R.mipmap.icon_arrow_up_back)
                itemView.tvMenuHeader.setTextColor(Color.parseColor("#666666"))
                itemView.tvMenuHeader.setBackgroundResource(R.drawable.bg_f5f5f5_16)
            }else if(header.isSelected == 2) {
                drawable = getDrawable(R.mipmap.icon_arrow_down_blue)
                itemView.tvMenuHeader.setTextColor(Color.parseColor("#3EB7EE"))
                itemView.tvMenuHeader.setBackgroundResource(R.drawable.bg_frame_blue_15)
            }

            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // dimensions before it is attached on the right.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            itemView.tvMenuHeader.setCompoundDrawables(null, null, drawable, null)

            itemView.tvMenuHeader.setOnClickListener {
                // Clicking the header that is already current only toggles llMenu. Reopening
                // reloads that header's children into the shared list, in case they were replaced.
                if(curTitle == header.title) {
                    // 再次点击同一标题，切换菜单显示
                    if(llMenu.visibility == View.GONE) {
                        llMenu.visibility = View.VISIBLE
                        header.isSelected = 1
                        children.clear()
                        children.addAll(header.children)
                        if(childrenAdapter != null) childrenAdapter!!.notifyDataSetChanged()
                    } else {
                        llMenu.visibility = View.GONE
                        header.isSelected = 0
                    }
                    headerAdapter!!.notifyDataSetChanged()
                }else {
                    // 显示当前选择
                    llMenu.visibility = View.VISIBLE
                    // The clicked header is marked open. Its children are copied into the shared
                    // list rather than assigned, because the children adapter holds the list
                    // object itself.
                    header.isSelected = 1
                    headerAdapter!!.notifyDataSetChanged()

                    // 赋子级数据
                    children.clear()
                    children.addAll(header.children)
                    if(childrenAdapter != null) childrenAdapter!!.notifyDataSetChanged()
                    else {
                        // The children adapter is created on the first header click only. Later
                        // clicks just swap the list contents and notify.
                        rvMenuChildren.layoutManager = GridLayoutManager(this, 2)
                        childrenAdapter = CommonAdapter(R.layout.item_drop_menu_children, children){itemView, order ->
                            itemView.tvMenuChildren.text = order.title

                            if(order.isSelected) {
                                itemView.tvMenuChildren.setTextColor(Color.parseColor("#00AF82"))
                                val drawableRight = getDrawable(R.mipmap.icon_green_right)
                                drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                                itemView.tvMenuChildren.setCompoundDrawables(drawableRight, null, null, null)
                            }else {
                                itemView.tvMenuChildren.setTextColor(Color.parseColor("#333333"))
                                itemView.tvMenuChildren.setCompoundDrawables(null, null, null, null)
                            }


                            // Tapping an option only flips its flag. Nothing is sent to the page
                            // until tvSure is pressed.
                            itemView.tvMenuChildren.setOnClickListener {
                                // order.isSelected 控制选中
                                order.isSelected = !order.isSelected

                                childrenAdapter!!.notifyDataSetChanged()
                            }
                        }

                        rvMenuChildren.adapter = childrenAdapter
                    }


                    // 点击任意区域关闭
                    llMenu.setOnClickListener {
                        // A tap anywhere on the overlay closes it and puts the header that was
                        // current when this listener was set back to state 0, leaving any
                        // confirmed selection unshown.
                        if(llMenu.visibility == View.VISIBLE) {
                            llMenu.visibility = View.GONE
                            header.isSelected = 0
                            headerAdapter!!.notifyDataSetChanged()
                        }
                    }


                    // The llMenu, tvRest and tvSure listeners are replaced on each switch of
                    // header, so they always act on the header most recently opened.
                    curTitle = header.title
                    // 重置
                    tvRest.setOnClickListener {
                        // Reset clears only the children of the header named curTitle. Other menus
                        // keep their picks until the next confirm.
                        for (item in categoryList) {
                            if(curTitle == item.title) {
                                item.children.forEach{
                                    it.isSelected = false
                                }
                                break
                            }
                        }
                        childrenAdapter!!.notifyDataSetChanged()
                    }

                    // 确定
                    tvSure.setOnClickListener {

                        // uids joins the selected children of every header, not just the current
                        // one. For example, category uid 3 plus supplier uid 9 gives "3,9". If
                        // nothing is selected, an empty string is passed to setCategory.
                        var uids = ""
                        categoryList.forEach { response ->
                            var flag = false
                            response.children.forEach {
                                // flag only becomes true for the header named curTitle. So on
                                // confirm, that header turns to 2 if any of its children are
                                // selected, and every other header is set to 0.
                                if(it.isSelected && response.title == curTitle) flag = true

                                if(it.isSelected) {
                                    if(uids.length == 0) uids = it.uid.toString()
                                    else {
                                        uids += ("," + it.uid)
                                    }
                                }

                            }

                            if(flag) response.isSelected = 2
                            else response.isSelected = 0
                        }
                        headerAdapter!!.notifyDataSetChanged()

                        (fragmentList[curIndex] as ProduceDetailPage).setCategory(uids)

                        if(llMenu.visibility == View.VISIBLE) {
                            llMenu.visibility = View.GONE
                        }
                    }
                }
            }
        }

        rvMenuHeader.adapter = headerAdapter
    }


    private fun initListener() {
        // The panel only opens from here. A tap on the panel itself or the back button hides it.
        add_new.setOnClickListener {
            if(panel.visibility == View.GONE) {
                panel.visibility = View.VISIBLE
            }
        }
        // 点击面板关闭
        panel.setOnClickListener {
            panel.visibility = View.GONE
        }
        ivBack.setOnClickListener {
            finish()
        }

        // 筛选弹出图片控制
        dragLayout.setOnDragViewStatusListener(object : BaseDragLayout.OnDragViewStatusListener {
            // flag is false when the drawer closes. Closing is what applies the drawer filter, so
            // tvDrawerSure only has to close it.
            override fun onDragViewStatus(flag: Boolean) {
                if(!flag) {
                    tvScreen.setImageResource(R.mipmap.icon_screen)

                  // These locals shadow the fields of the same names, so the request fields keep
                  // their starting values.
                  var manufacturer = ""
                    var category = ""
                    screenList.forEach {
                        // Rows with id -100 are section titles and rows with id -1 are the "all"
                        // rows, so only real options are joined. For example, manufacturers 4 and
                        // 8 selected give "4,8". An empty string means no filter of that type.
                        if(it.id != -100 && it.id != -1) {
                            if(it.type == "制造商" && it.isSelected) {
                                if(manufacturer.length == 0) manufacturer = it.id.toString()
                                else manufacturer += ("," + it.id)
                            }
                            if(it.type == "类别" && it.isSelected) {
                                if(category.length == 0) category = it.id.toString()
                                else category += ("," + it.id)
                            }
                        }
                    }

                    (fragmentList[curIndex] as ProduceDetailPage).setManufacturer(manufacturer, category)
                }
                else tvScreen.setImageResource(R.mipmap.icon_screen_y)
            }
        })

        // 设置筛选控制滑动, 单独设置滑动控制
        dragLayout.setRecyclerView(rvScreen)
        tvScreen.setOnClickListener {
            // The rows are built from the page's filter on the first open after its list loaded.
            val page = fragmentList[curIndex] as ProduceDetailPage
            // If the page has no filter yet, the list stays empty and the build is tried again on
            // the next open. Once built, the rows and their selections are kept for later opens.
            if (screenList.isEmpty() && page.hasFilter()) screenList.addAll(modifyData(page.filter))
            dataAdapter.notifyDataSetChanged()
            dragLayout.open()
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            // The keyword goes to the page on every change, including when the field is cleared.
            // The tvSearch hint shows only while the field is empty.
            override fun afterTextChanged(s: Editable?) {
                (fragmentList[curIndex] as ProduceDetailPage).setKeyword(etSearch.text.toString())

                if(etSearch.text.toString().isEmpty()) tvSearch.visibility = View.VISIBLE
                else tvSearch.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }


    /**
     * 初始化ViewPager
     * */
    private fun initViewPager() {
        // Only one title is added, so there is a single page and curIndex stays 0 unless pages are
        // added here.
        titleList.clear()
        fragmentList.clear()
        //添加标题
        titleList.add(getString(R.string.eq_all))

        //添加页面
        for (s in titleList){
            val page =
                    ProduceDetailPage()
            val args = Bundle()
            args.putString("type", s)
            // Every page gets the isAuction value that start put in the intent, or 0 if it was not
            // set.
            args.putInt("isAuction", intent.getIntExtra("isAuction", 0))
            page.arguments = args
            fragmentList.add(page)
        }
        mPagerAdapter = FragmentPagerNewAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.adapter = mPagerAdapter

        //viewPager默认就是只会设置一个缓存
        viewPager.offscreenPageLimit = 1

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // curIndex tells the menu, drawer and search listeners which page to send their
                // results to.
                curIndex = position
            }

        })
    }


    /**
     * Flattens the filter into one list for the drawer. Each non-empty section gets a title row
     * (id -100), then an "all" row (id -1), then the filter's own items tagged with the section
     * type. With a null filter, or two empty sections, the result is empty.
     */
    private fun modifyData(filter: Filter?): List<Manufacturer> {
        var manuList = mutableListOf<Manufacturer>()
        if(filter != null) {
            manuList.clear()
            if(filter.manufacturer.isNotEmpty()) {
                // 添加标题
                manuList.add(Manufacturer(-100, "MANUFACTURER 制造商","制造商", false, 1))
                manuList.add(Manufacturer(-1, getString(R.string.eq_all),"制造商", false, 0))
                // The filter's own objects are tagged and added, not copied, so drawer selections
                // are stored on the page's filter items.
                filter.manufacturer.forEach { manu ->
                    manu.type = "制造商"
                    manuList.add(manu)
                }

            }
            if(filter.custom_category.isNotEmpty()) {
                // 添加标题
                manuList.add(Manufacturer(-100, "CATEGORY 类别","类别", false, 1))
                manuList.add(Manufacturer(-1, getString(R.string.eq_all),"类别", false, 0))
                filter.custom_category.forEach {cate ->
                    cate.type = "类别"
                    manuList.add(cate)
                }
            }
        }
        return manuList
    }

    /**
     * 初始化筛选列表
     * */
    private fun initScreenRv() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayout.VERTICAL
        rvScreen.layoutManager = manager

        // Rows are recycled, so every visibility is reset before the branch below picks which view
        // to show.
        dataAdapter = CommonAdapter(R.layout.item_drawer, screenList) { itemView, order ->
            // 默认不显示
            itemView.tvScreenType.visibility = View.GONE
            itemView.tvScreenValue.visibility = View.GONE
            itemView.vScreenLine.visibility = View.GONE

            // A category title also shows the divider line, which separates it from the
            // manufacturer section above.
            if(order.id == -100 && order.type == "制造商") {
                itemView.tvScreenType.visibility = View.VISIBLE
                itemView.tvScreenType.text = order.name
            }else if(order.id == -100 && order.type == "类别") {
                itemView.tvScreenType.visibility = View.VISIBLE
                itemView.tvScreenType.text = order.name
                itemView.vScreenLine.visibility = View.VISIBLE
            }else {
                itemView.tvScreenValue.visibility = View.VISIBLE
                // Real options show their total in brackets, for example "Acme(12)". The "all" row
                // shows its name alone.
                if(order.name == getString(R.string.eq_all)) itemView.tvScreenValue.text = order.name
                else itemView.tvScreenValue.text = order.name + "(" + order.total + ")"
                if(order.isSelected) {
                    itemView.tvScreenValue.setTextColor(Color.parseColor("#00AF82"))
                    val drawableRight = getDrawable(R.mipmap.icon_green_right)
                    drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                    itemView.tvScreenValue.setCompoundDrawables(drawableRight, null, null, null)
                }else {
                    itemView.tvScreenValue.setTextColor(Color.parseColor("#333333"))
                    itemView.tvScreenValue.setCompoundDrawables(null, null, null, null)
                }

                itemView.tvScreenValue.setOnClickListener {
                    // Toggling "all" copies its new state to every row of that type, including the
                    // title row. Toggling any other row clears that type's "all" row whenever
                    // firstOrNull finds an unselected row of the same type. Title and "all" rows
                    // also carry the type, so they count in that search.
                    order.isSelected = !order.isSelected
                    // 选中 全部 时同类全部跟随；选中其他项时，同类存在未选中项则取消 全部
                    if(order.name != getString(R.string.eq_all)) {
                        // 获取同类中的未选中项
                        val unselected = screenList.firstOrNull {
                            it.type == order.type && !it.isSelected
                        }
                        // 存在未选中项，则取消同类 全部 的选中状态
                        if(unselected != null) {
                            screenList.firstOrNull { it.type == order.type && it.name == getString(R.string.eq_all) }?.isSelected = false
                        }
                    }else {
                        screenList.forEach {
                            if(order.type == it.type) it.isSelected = order.isSelected
                        }
                    }

                    dataAdapter.notifyDataSetChanged()
                }
            }
        }

        rvScreen.adapter = dataAdapter

        // Reset clears every row in both sections, but nothing is sent to the page until the
        // drawer closes.
        tvDrawerReset.setOnClickListener {
            screenList.forEach {
                it.isSelected = false
            }
            dataAdapter.notifyDataSetChanged()
        }

        tvDrawerSure.setOnClickListener {
            // Closing fires onDragViewStatus(false), which builds the manufacturer and category
            // strings and passes them to the page.
            dragLayout.close()
        }
    }

    /**
     * An open panel is closed first, and only a second back press leaves the screen.
     */
    override fun onBackPressed() {
        if(panel.visibility == View.VISIBLE) {
            panel.visibility = View.GONE
        }else super.onBackPressed()
    }

    companion object {
        /**
         * isAuction is passed as an intent extra under "isAuction". initViewPager reads it back
         * with a default of 0.
         */
        fun start(context: Context, isAuction: Int) {
            context.startActivity<ProduceUsing>("isAuction" to isAuction)
        }
    }
}
