/*
 * Shows one company's products in a grid that is filled by paged requests, with four sort buttons,
 * a one- or two-column toggle and search shortcuts. initViews wires the search box, the sort
 * buttons and the column toggle, builds a two-column adapter, makes the first request and then
 * hooks pull-to-refresh. Every load goes through getAllProduce, which builds a SecondHandBodyNew
 * from the shared fields and fills dataList, the one list that every adapter from initAdapter
 * reads. The host activity must be a ChangDetail, because the company id and hot keys are read
 * from it by cast. The fragment must be made by newInstance so that its type argument exists.
 */
package com.dorneria.app.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.produce.ChangDetail
import com.dorneria.app.activity.main.produce.ProduceDetail
import com.dorneria.app.activity.main.produce.ProduceSearch
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SecondHandBodyNew
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ProduceCardData

import kotlinx.android.synthetic.main.card_buy.view.*
import kotlinx.android.synthetic.main.fragment_chang_two.*

import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.ToastUtils

class ChangTwo : BaseFragment() {

    private var type = ""
    // asc 升序 desc 降序
    private var orderDirection = "asc"
    /**
     * Stays -100 until getAllProduce copies the host's company id. initViews calls getAllProduce
     * right after initSearchMode, so the search listeners see the real id when clicked.
     */
    private var companyId=-100

    private var enableFilter = 1
    private var supplier = ""
    // 一个页面显示的条数
    private var pageSize = 10
    // 关键词 商品，型号
    private var keyWord = ""
    private var devType = 2
    private var filterType = 1
    private var isAuction = 0
    // 产品类别
    private var category = ""
    private var customCategory = ""
    // 厂商
    private var manufacturer = ""
    private var orderBy = ""
    /**
     * Zero-based. Fresh loads reset it, load-more adds one, and a failed load-more takes that one
     * back.
     */
    private var page = 0

    //  0未选 1综合 2 人气 3最新 4 国内价格
    private var checkNum = 0
    /**
     * False while the two-column grid is shown, which is the layout initViews starts with.
     */
    private var isSibgle = false

    private lateinit var dataAdapter: CommonAdapter<ProduceCardData>

    /**
     * Every adapter made by initAdapter shares this list, so requests only add to it or clear it
     * and then notify.
     */
    private var dataList: MutableList<ProduceCardData> = mutableListOf()
    private val service: MainApi =
            RetrofitFactory.getInstance().create(MainApi::class.java)

    override fun initViews() {
        initSearchMode()
        initFilder()
        intiChangeClums()
        initAdapter(2)
        // isFirsLoad is true here, so the sort comes from the fragment's "type" argument and the 1
        // passed in is ignored.
        getAllProduce(1, true, false)
        initRefreshView()
    }

    private fun initRefreshView() {
        // Refresh and load-more pass the chosen sort, so they keep the list's order; before any
        // choice (0) they keep the order of the first load.
        smartRefresh.setOnRefreshListener {
            page = 0
            getAllProduce(checkNum, false, false)
        }
        smartRefresh.setOnLoadMoreListener {
            page++
            getAllProduce(checkNum, false, true)
        }
    }

    private fun intiChangeClums() {
        chenge_clums.setOnClickListener {
            if (isSibgle) {
                initAdapter(2)
                chenge_clums.setBackgroundResource(R.mipmap.ic_single)
            } else {
                initAdapter(1)
                chenge_clums.setBackgroundResource(R.mipmap.ic_double)
            }
            isSibgle = !isSibgle
        }
    }

    private fun initAdapter(clumsSIze: Int) {
        all_produce.layoutManager = GridLayoutManager(activity, clumsSIze)
        val layout = if (clumsSIze == 1) R.layout.item_hor else R.layout.card_buy
        // A new adapter is built over the same dataList, so switching columns keeps the loaded
        // items without a new request.
        dataAdapter = CommonAdapter(layout, dataList) { view, order ->
            Glide.with(this).load(order.image).into(view.ivImg)
            view.tvName.text = order.title
            view.tvDate.text = order.price
            view.tvNum.text = "销量:${order.number}"
            view.rlRoot.setOnClickListener {
                ProduceDetail.start(activity!!, order.id)
            }
        }
        all_produce.adapter = dataAdapter
        all_produce.setHasFixedSize(true)
        all_produce.isNestedScrollingEnabled = false
        dataAdapter.notifyDataSetChanged()
    }

    @SuppressLint("CheckResult")
    private fun getAllProduce(type: Int, isFirsLoad: Boolean, isUpdate: Boolean) {
        companyId = (activity!! as ChangDetail).getComId()
        // The list is cleared before the request is sent, so a fresh load that fails leaves the
        // grid empty.
        if (!isUpdate) { dataList.clear(); page = 0 }
        // These values are reset on every call, so desc survives only for sort 4.
        this.devType = 2
        pageSize = 10
        orderDirection = "asc"
        if (isFirsLoad) {
            // Example: newInstance(2) makes the first load order by "is_top" ascending. An
            // argument outside 1 to 3 leaves orderBy as it was.
            when (arguments!!.getInt("type")) {
                1 -> {
                    orderBy = "year"
                }
                2 -> {
                    orderBy = "is_top"
                }
                3 -> {
                    orderBy = "crdate"
                }
            }
        } else {
            when (type) {
                // Sort 1 sends an empty orderBy, which leaves the ordering to the server.
                1 -> orderBy = ""
                2 -> orderBy = "pv"
                3 -> orderBy = "crdate"
                4 -> {
                    orderBy = "price_start"
                    orderDirection = "desc"
                }
            }
        }
        enableFilter = 0
        // The company id is sent as text, for example 57 becomes "57".
        supplier = companyId.toString() + ""
        val body = SecondHandBodyNew(
                devType, keyWord, filterType, category,
                manufacturer, customCategory, isAuction, page,
                pageSize, orderBy, orderDirection, enableFilter, supplier
        )
        // Both indicators are stopped, because one callback serves refresh and load-more. On error
        // the cleared list is shown and a failed load-more gives its page back.
        service.getSecondHandEquipmentNew(body).execute().subscribe({
            smartRefresh.finishLoadMore()
            smartRefresh.finishRefresh()
            // Items are appended, so after a load-more for page 1 they follow the rows of page 0.
            it.data.forEach { item ->
                dataList.add(ProduceCardData(item.supplier_id, item.title, item.price, item.pv, item.image))
            }
            dataAdapter.notifyDataSetChanged()
        }, {
            smartRefresh.finishLoadMore()
            smartRefresh.finishRefresh()
            if (isUpdate) page--
            dataAdapter.notifyDataSetChanged()
            ErrorUtil.show(it)
        })
    }

    private fun initFilder() {
        // Sets the resting price icon on fider04. The top bound of 3 shifts the icon down a
        // little.
        val drawable = activity!!.resources.getDrawable(R.mipmap.ic_price)
        drawable.setBounds(0, 3, drawable.minimumWidth, drawable.minimumHeight)
        fider04.setCompoundDrawables(null, null, drawable, null)
        fider04.compoundDrawablePadding = 5
        fider01.setOnClickListener {
            checkNum = 1
            clickNumber(1)
            getAllProduce(checkNum, false, false)
        }
        fider02.setOnClickListener {
            checkNum = 2
            clickNumber(2)
            getAllProduce(checkNum, false, false)
        }
        fider03.setOnClickListener {
            checkNum = 3
            clickNumber(3)
            getAllProduce(checkNum, false, false)
        }
        // Every button runs the same steps: store the sort in checkNum so that refresh and
        // load-more reuse it, restyle the buttons, then reload from page 0.
        fider04.setOnClickListener {
            checkNum = 4
            clickNumber(4)
            getAllProduce(checkNum, false, false)
            // This must come after clickNumber, because clickNumber puts the resting price icon
            // back on fider04.
            val drawableC = activity!!.resources.getDrawable(R.mipmap.ic_priced)
            drawableC.setBounds(0, 3, drawableC.minimumWidth, drawableC.minimumHeight)
            fider04.setCompoundDrawables(null, null, drawableC, null)
            fider04.compoundDrawablePadding = 5
        }
    }

    /**
     * First styles all four buttons as unselected, then highlights only the button for numer. Any
     * other value, such as 0, leaves all four unselected.
     */
    private fun clickNumber(numer: Int) {
        fider01.setTextColor(activity!!.getColor(R.color.color_numal))
        fider01.setBackgroundResource(R.drawable.nomal_btn)
        fider02.setTextColor(activity!!.getColor(R.color.color_numal))
        fider02.setBackgroundResource(R.drawable.nomal_btn)
        fider03.setTextColor(activity!!.getColor(R.color.color_numal))
        fider03.setBackgroundResource(R.drawable.nomal_btn)
        fider04.setTextColor(activity!!.getColor(R.color.color_numal))
        fider04.setBackgroundResource(R.drawable.nomal_btn)

        val drawable = activity!!.resources.getDrawable(R.mipmap.ic_price)
        drawable.setBounds(0, 3, drawable.minimumWidth, drawable.minimumHeight)
        fider04.setCompoundDrawables(null, null, drawable, null)
        fider04.compoundDrawablePadding = 5
        when (numer) {
            1 -> {
                fider01.setTextColor(activity!!.getColor(R.color.color_check))
                fider01.setBackgroundResource(R.drawable.check_btn)
            }
            2 -> {
                fider02.setTextColor(activity!!.getColor(R.color.color_check))
                fider02.setBackgroundResource(R.drawable.check_btn)
            }
            3 -> {
                fider03.setTextColor(activity!!.getColor(R.color.color_check))
                fider03.setBackgroundResource(R.drawable.check_btn)
            }
            4 -> {
                fider04.setTextColor(activity!!.getColor(R.color.color_check))
                fider04.setBackgroundResource(R.drawable.check_btn)
            }
        }
    }

    private fun initSearchMode() {
        // The hot keys are read once here, so later changes in the host are not seen by the three
        // shortcut buttons.
        val keys = (activity!! as ChangDetail).getHotKey()
        search_cancel.setOnClickListener {
            // Text made only of spaces counts as empty and shows the toast instead of opening the
            // search.
            if ("" != etSearch.text.toString().trim()) {
                ProduceSearch.start(activity!!, etSearch.text.toString().trim(),companyId)
            } else
                ToastUtils.showLongToast("您没输入关键字哦")
        }
        key01.setOnClickListener {
            // key01 needs at least one key, key02 two and key03 three. An empty key falls back to
            // the fixed keyword.
            if (keys.size > 0 && "" != keys[0]) {
                ProduceSearch.start(activity!!, keys[0],companyId)

            } else
                ProduceSearch.start(activity!!, "TOHONNIT",companyId)

        }
        key02.setOnClickListener {
            if (keys.size > 1 && "" != keys[1]) {
                ProduceSearch.start(activity!!, keys[1],companyId)

            } else
                ProduceSearch.start(activity!!, "广电耦合器",companyId)

        }
        key03.setOnClickListener {
            if (keys.size > 2 && "" != keys[2]) {
                ProduceSearch.start(activity!!, keys[2],companyId)

            } else
                ProduceSearch.start(activity!!, "蓝牙芯片",companyId)

        }
        edt_clear.setOnClickListener {
            etSearch.setText("")
            edt_clear.visibility = View.INVISIBLE
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Hides the clear button when the box is empty and shows it when there is text.
                if (s!!.length <= 0) {
                    edt_clear.visibility = View.INVISIBLE
                } else
                    edt_clear.visibility = View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun getLayout(): Int = R.layout.fragment_chang_two

    companion object {
        /**
         * The type stored here is read only by the first load in getAllProduce. Later sorts come
         * from the buttons.
         */
        fun newInstance(type: Int): BaseFragment {
            val fragment = ChangTwo()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData() {
    }

}
