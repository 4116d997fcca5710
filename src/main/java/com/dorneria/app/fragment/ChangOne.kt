/*
 * Shows one supplier's second-hand equipment page: a search box with three hot-keyword shortcuts,
 * two rows of three featured items, and two 2-column grids of four items each. initViews reads the
 * company id and the hot keywords from the hosting ChangDetail activity and builds both grid
 * adapters. It then sends four requests to getSecondHandEquipmentNew that differ only in sort
 * field and page size. Each fetch method first rewrites the shared query fields, then builds its
 * request body at once, so each body holds that method's values before the next method overwrites
 * them. Responses fill the featured slots' ids, images and price labels, or append cards to the
 * grid lists and refresh the adapters.
 */
package com.dorneria.app.fragment

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.produce.ChangDetail
import com.dorneria.app.activity.main.produce.ProduceDetail
import com.dorneria.app.activity.main.produce.ProduceSearch
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SecondHandBodyNew
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ProduceCardData
import com.dorneria.app.utils.https.response.SecondHandListResponse

import io.reactivex.functions.Consumer

import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.ToastUtils

/**
 * The host activity must be ChangDetail, because initViews and initPanelViews cast activity to it,
 * and that cast throws ClassCastException for any other host.
 */
class ChangOne : BaseFragment(){

    /**
     * Both adapters are assigned in initRecyclerViewOne and initRecyclerViewTwo, which initViews
     * calls before getHotBuy and getNowHave, whose callbacks call notifyDataSetChanged on them.
     */
    private lateinit var dataAdapterOne: CommonAdapter<ProduceCardData>
    private lateinit var dataAdapterTwo: CommonAdapter<ProduceCardData>
    /**
     * These hold the supplier_id of the first three results sorted by is_top, and the top_btn
     * buttons pass them to ProduceDetail; each stays 0 until a response fills its slot.
     */
    private var hotId01 = 0
    private var hotId02 = 0
    private var hotId03 = 0
    private var isAuction = 0                        //二手拍卖 1，不拍卖 0
    /**
     * Same role as hotId01..03, but for the results sorted by crdate, opened by the new_btn
     * buttons.
     */
    private var newId01 = 0
    private var newId02 = 0
    private var newId03 = 0
    /**
     * Sent as page 0 in every request, since nothing in this class changes it.
     */
    private var page = 0                              //页码
    /**
     * Stays -100 until initViews reads the real id from the activity; every fetch turns it into
     * the supplier string, e.g. 57 becomes "57".
     */
    private var companyId = -100
    /**
     * Both lists are handed to their adapters and then refilled in place by clear and add, never
     * replaced.
     */
    private var dataListOne: MutableList<ProduceCardData> = ArrayList()
    private var dataListTwo: MutableList<ProduceCardData> = ArrayList()

    /**
     * One API proxy per fragment instance, created from the shared RetrofitFactory and reused by
     * all four fetches.
     */
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)

    /**
     * manufacturer, customCategory, category and keyWord stay empty in every request body, and
     * filterType stays 1.
     */
    private var manufacturer = ""
    private var customCategory = ""
    private var category = ""
    private var type = ""
    private var orderDirection = "asc"                 //asc升序，desc降序
    private var pageSize = 10                          //页面数量
    private var keyWord = ""
    /**
     * Every fetch sets devType to 2 again before building its body, together with pageSize,
     * orderBy, orderDirection, enableFilter and supplier.
     */
    private var devType = 2
    private var filterType = 1
    private var orderBy = ""
    private var enableFilter = 1
    private var supplier = ""

    override fun initData() {

    }

    /**
     * companyId must be read first because every fetch builds supplier from it, and the adapters
     * must exist before getHotBuy and getNowHave can refresh them.
     */
    override fun initViews() {
        companyId = (activity as ChangDetail).getComId()

        initRecyclerViewOne()
        initRecyclerViewTwo()
        getTop3()
        getNew3()
        initPanelViews()
        getHotBuy()
        getNowHave()
    }

    private fun initPanelViews() {
        // The keyword list is read once here, and the three shortcut listeners use this same list.
        val keys = (activity as ChangDetail).getHotKey()
        // search_cancel works as the submit button: the text is trimmed, so "  abc " searches for
        // "abc", and blank or whitespace-only input shows a toast instead of starting a search.
        requireView().findViewById<TextView>(R.id.search_cancel).setOnClickListener {
            val s: String = requireView().findViewById<EditText>(R.id.etSearchs).text.toString()
            if ("" != s.trim()) {
                ProduceSearch.start(activity!!, requireView().findViewById<EditText>(R.id.etSearchs).text.toString().trim(),companyId)
            } else {
                ToastUtils.showLongToast("您没输入关键字哦")
            }

        }
        // Each shortcut falls back to a fixed term when its index is missing or empty; for keys =
        // ["x"], key01 searches "x" while key02 and key03 use their fixed terms.
        requireView().findViewById<TextView>(R.id.key01).setOnClickListener {
            if (keys.size > 0 && "" != keys[0]) {
                ProduceSearch.start(activity!!, keys[0],companyId)
            } else {
                ProduceSearch.start(activity!!, "TOHONNIT",companyId)
            }
        }
        requireView().findViewById<TextView>(R.id.key02).setOnClickListener {
            if (keys.size > 1 && "" != keys[1]) {
                ProduceSearch.start(activity!!, keys[1],companyId)
            } else {
                ProduceSearch.start(activity!!, "广电耦合器",companyId)
            }
        }
        requireView().findViewById<TextView>(R.id.key03).setOnClickListener {
            if (keys.size > 2 && "" != keys[2]) {
                ProduceSearch.start(activity!!, keys[2],companyId)
            } else {
                ProduceSearch.start(activity!!, "蓝牙芯片",companyId)
            }
        }
        // Empties the search field and hides this icon; INVISIBLE keeps the icon's space in the
        // layout.
        requireView().findViewById<ImageView>(R.id.edt_clears).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearchs).setText("")
            requireView().findViewById<ImageView>(R.id.edt_clears).visibility = View.INVISIBLE
        }

        //圆角框输入监听
        requireView().findViewById<EditText>(R.id.etSearchs).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Shows the clear icon whenever the field has text and hides it when the field is
            // empty, so typing and clearing both keep the icon in step with the field.
            override fun afterTextChanged(editable: Editable?) {
                if (editable!!.isNotEmpty()) {
                    // 输入文字后的状态
                    requireView().findViewById<ImageView>(R.id.edt_clears).visibility = View.VISIBLE
                } else {
                    //输入文字为空，清空了状态
                    requireView().findViewById<ImageView>(R.id.edt_clears).visibility =
                        View.INVISIBLE
                }
            }
        })
        // Each listener reads its id when clicked, not when it is set, so it sees values that the
        // responses write later; before any response, it opens ProduceDetail with 0.
        requireView().findViewById<Button>(R.id.top_btn01)
            .setOnClickListener { ProduceDetail.start(activity!!,hotId01) }
        requireView().findViewById<Button>(R.id.top_btn02)
            .setOnClickListener { ProduceDetail.start(activity!!,hotId02) }
        requireView().findViewById<Button>(R.id.top_btn03)
            .setOnClickListener { ProduceDetail.start(activity!!,hotId03) }
        requireView().findViewById<Button>(R.id.new_btn01)
            .setOnClickListener { ProduceDetail.start(activity!!,newId01) }
        requireView().findViewById<Button>(R.id.new_btn02)
            .setOnClickListener { ProduceDetail.start(activity!!,newId02) }
        requireView().findViewById<Button>(R.id.new_btn03)
            .setOnClickListener { ProduceDetail.start(activity!!,newId03) }
    }


    //初始化热点热卖数据
    private fun initRecyclerViewOne() {

        // Two columns, so the four items that getHotBuy requests show as two rows.
        requireView().findViewById<RecyclerView>(R.id.hot_grid).setLayoutManager(GridLayoutManager(activity, 2))
        // Binds each card: image via Glide tied to this fragment's lifecycle, title, price in
        // tvDate, and "销量:" followed by number; tapping the card root opens ProduceDetail with the
        // card's id.
        dataAdapterOne =
            CommonAdapter(R.layout.card_buy, dataListOne) { view, order ->
                Glide.with(this).load(order.image).into(view.findViewById<ImageView>(R.id.ivImg))
                view.findViewById<TextView>(R.id.tvName).setText(order.title)
                view.findViewById<TextView>(R.id.tvDate).setText(order.price)
                view.findViewById<TextView>(R.id.tvNum).setText("销量:" + order.number)
                view.findViewById<RelativeLayout>(R.id.rlRoot)
                    .setOnClickListener { ProduceDetail.start(activity!!,order.id) }
            }
        requireView().findViewById<RecyclerView>(R.id.hot_grid).setAdapter(dataAdapterOne)
        // Fixed size and disabled nested scrolling let an enclosing scrolling parent handle all
        // scrolling of this grid.
        requireView().findViewById<RecyclerView>(R.id.hot_grid).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.hot_grid).isNestedScrollingEnabled = false
    }

    //初始化第二列表数据
    private fun initRecyclerViewTwo() {
        requireView().findViewById<RecyclerView>(R.id.now_grid).setLayoutManager(GridLayoutManager(activity, 2))
        // Same card binding as the first grid, backed by dataListTwo.
        dataAdapterTwo = CommonAdapter(R.layout.card_buy, dataListTwo) { view, order ->
            Glide.with(this).load(order.image).into(view.findViewById<ImageView>(R.id.ivImg))
            view.findViewById<TextView>(R.id.tvName).setText(order.title)
            view.findViewById<TextView>(R.id.tvDate).setText(order.price)
            view.findViewById<TextView>(R.id.tvNum).setText("销量:" + order.number)
            view.findViewById<RelativeLayout>(R.id.rlRoot)
                .setOnClickListener { ProduceDetail.start(activity!!,order.id) }
        }
        requireView().findViewById<RecyclerView>(R.id.now_grid).setAdapter(dataAdapterTwo)
        requireView().findViewById<RecyclerView>(R.id.now_grid).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.now_grid).isNestedScrollingEnabled = false
    }


    //热门推荐数据
    private fun getTop3() {

        // Asks for 3 items of this supplier, sorted by is_top descending, with enableFilter 0.
        devType = 2
        pageSize = 3
        orderBy = "is_top"
        orderDirection = "desc"
        enableFilter = 0
        supplier = "" + companyId
        // Failures are ignored, so on error the slots keep their placeholder images and the ids
        // stay 0. So do the slots past the end of a shorter response.
        service.getSecondHandEquipmentNew(SecondHandBodyNew(devType, keyWord, filterType,
            category, manufacturer, customCategory,  isAuction, page, pageSize, orderBy, orderDirection, enableFilter,supplier)).execute().subscribe(Consumer<SecondHandListResponse> { response ->
            if (response.data.size > 0) hotId01 = response.data[0].supplier_id
            if (response.data.size > 1) hotId02 = response.data[1].supplier_id
            if (response.data.size > 2) hotId03 = response.data[2].supplier_id
            // Logs the raw result list at error level under tag "BBBBB" on every successful
            // response.
            Log.e("BBBBB","===="+response.data)
            // Glide here is tied to the activity; the placeholder and the error image are the same
            // default icon, so a missing or failing image URL shows that icon.
            if (response.data.size > 0) Glide.with(activity!!).load(response.data[0].image)
                .placeholder(R.mipmap.icon_default_eq).error(R.mipmap.icon_default_eq)
                .into(requireView().findViewById<ImageView>(R.id.top_img01))
            if (response.data.size > 1) Glide.with(activity!!).load(response.data[1].image)
                .placeholder(R.mipmap.icon_default_eq).error(R.mipmap.icon_default_eq)
                .into(requireView().findViewById<ImageView>(R.id.top_img02))
            if (response.data.size > 2) Glide.with(activity!!).load(response.data[2].image)
                .placeholder(R.mipmap.icon_default_eq).error(R.mipmap.icon_default_eq)
                .into(requireView().findViewById<ImageView>(R.id.top_img03))

            // The label "活动价：" is drawn in #333333 through Html.fromHtml, and the price string
            // follows it unchanged with the TextView's own style.
            if (response.data.size > 0) requireView().findViewById<TextView>(R.id.top_text01).text = Html.fromHtml("<font color='#333333'>活动价：</font>" + response.data[0].price)
            if (response.data.size > 1) requireView().findViewById<TextView>(R.id.top_text02).text = Html.fromHtml("<font color='#333333'>活动价：</font>" +response.data[1].price)
            if (response.data.size > 2) requireView().findViewById<TextView>(R.id.top_text03).text = Html.fromHtml("<font color='#333333'>活动价：</font>" +response.data[2].price)
        }, Consumer<Throwable> { throwable ->
        })
    }

    /**
     * Same as getTop3 but sorted by crdate descending, filling the new_ slots; errors are ignored
     * here too, so unfilled ids stay 0.
     */
    private fun getNew3() {

        devType = 2
        pageSize = 3
        orderBy = "crdate"
        orderDirection = "desc"
        enableFilter = 0
        supplier = "" + companyId
        service.getSecondHandEquipmentNew(SecondHandBodyNew(devType, keyWord, filterType,
            category, manufacturer, customCategory,  isAuction, page, pageSize, orderBy, orderDirection, enableFilter,supplier)).execute().subscribe(Consumer<SecondHandListResponse> { response ->
            Log.e("BBBBB","===="+response.data)
            if (response.data.size > 0) newId01 = response.data[0].supplier_id
            if (response.data.size > 1) newId02 = response.data[1].supplier_id
            if (response.data.size > 2) newId03 = response.data[2].supplier_id

            if (response.data.size > 0) Glide.with(activity!!).load(response.data[0].image)
                .placeholder(R.mipmap.icon_default_eq).error(R.mipmap.icon_default_eq)
                .into(requireView().findViewById<ImageView>(R.id.new_img01))
            if (response.data.size > 1) Glide.with(activity!!).load(response.data[1].image)
                .placeholder(R.mipmap.icon_default_eq).error(R.mipmap.icon_default_eq)
                .into(requireView().findViewById<ImageView>(R.id.new_img02))
            if (response.data.size > 2) Glide.with(activity!!).load(response.data[2].image)
                .placeholder(R.mipmap.icon_default_eq).error(R.mipmap.icon_default_eq)
                .into(requireView().findViewById<ImageView>(R.id.new_img03))
            if (response.data.size > 0) requireView().findViewById<TextView>(R.id.new_text01).text = Html.fromHtml("<font color='#333333'>活动价：</font>" + response.data[0].price)
            if (response.data.size > 1) requireView().findViewById<TextView>(R.id.new_text02).text = Html.fromHtml("<font color='#333333'>活动价：</font>" +response.data[1].price)
            if (response.data.size > 2) requireView().findViewById<TextView>(R.id.new_text03).text = Html.fromHtml("<font color='#333333'>活动价：</font>" +response.data[2].price)
        }, Consumer<Throwable> { throwable ->
        })
    }

    //热点热卖数据
    private fun getHotBuy() {
        // Cleared before the request, so after the response the list holds only this response's
        // items.
        dataListOne.clear()
        devType = 2
        pageSize = 4
        // Asks for 4 items sorted by pv descending.
        orderBy = "pv"
        orderDirection = "desc"
        enableFilter = 0
        supplier = "" + companyId
        service.getSecondHandEquipmentNew(SecondHandBodyNew(devType, keyWord, filterType,
            category, manufacturer, customCategory,  isAuction, page, pageSize, orderBy, orderDirection, enableFilter,supplier)).execute().subscribe(Consumer<SecondHandListResponse> { response ->
            for (data in response.data){
                // The card's number field receives pv, so the "销量:" label shows the pv value.
                dataListOne.add(
                    ProduceCardData(data.supplier_id,data.title, data.price, data.pv, data.image))
            }
            // One full refresh after all items of the response are appended.
            dataAdapterOne.notifyDataSetChanged()
        }, Consumer<Throwable> { throwable ->
        })
    }

    //按年份排序的数据
    private fun getNowHave() {
        dataListTwo.clear()
        devType = 2
        pageSize = 4
        // Same as getHotBuy but sorted by year descending and filling the second grid.
        orderBy = "year"
        orderDirection = "desc"
        enableFilter = 0
        supplier = "" + companyId
        service.getSecondHandEquipmentNew(SecondHandBodyNew(devType, keyWord, filterType,
            category, manufacturer, customCategory,  isAuction, page, pageSize, orderBy, orderDirection, enableFilter,supplier)).execute().subscribe(Consumer<SecondHandListResponse> { response ->
            for (data in response.data){
                dataListTwo.add(
                    ProduceCardData(data.supplier_id,data.title, data.price, data.pv, data.image))
            }
            // One full refresh after all items are appended; errors leave the list empty.
            dataAdapterTwo.notifyDataSetChanged()

        }, Consumer<Throwable> { throwable ->
        })

    }

    /**
     * Every view that requireView() looks up in this class comes from this layout.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_chang_one
    }


}
