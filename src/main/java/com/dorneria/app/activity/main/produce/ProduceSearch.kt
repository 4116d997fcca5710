/*
 * Searches products by keyword for one company and shows the results in a grid that supports
 * pull-to-refresh and load-more paging. The keyword and company id arrive as intent extras from
 * start and are copied into keyWordForSearch and companyIdForSearch, and every request built in
 * getAllProduce reads those two fields. A new search or a refresh resets page to 0 and clears
 * dataList, while load-more increments page and appends to it. dataList is shared by the adapter
 * and the network callback, so each change to it is followed by notifyDataSetChanged.
 */
package com.dorneria.app.activity.main.produce

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SecondHandBodyNew
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ProduceCardData

import kotlinx.android.synthetic.main.activity_produce_search.*

import module.com.libcommon.base.BaseActivity

import org.jetbrains.anko.startActivity

class ProduceSearch : BaseActivity() {

    companion object {
        /**
         * The extras use the keys "keyword" and "cid", which initViews reads back under the same
         * names.
         */
        fun start(context: Context, params: String, comId: Int) {
            context.startActivity<ProduceSearch>(
                    "keyword" to params,"cid" to comId
            )
        }

    }

    private lateinit var dataAdapter: CommonAdapter<ProduceCardData>
    private var isAuction: Int = 0
    /**
     * Zero-based page index: search and refresh set it to 0, load-more adds 1, and a failed
     * load-more takes that step back.
     */
    private var page: Int = 0
    private var manufacturer: String = ""
    private var customCategory: String = ""
    private var category: String = ""
    private var type: String = ""
    private var orderDirection: String = "asc"
    private var pageSize: Int = 10
    private var keyWord: String = ""
    private var devType: Int = 2
    private var filterType: Int = 1
    private var orderBy: String = ""
    private var enableFilter: Int = 1
    private var supplier: String = ""
    private var dataList = mutableListOf<ProduceCardData>()
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)

    private var keyWordForSearch: String = ""
    private var companyIdForSearch: Int = -1

    override fun getLayout(): Int = R.layout.activity_produce_search

    override fun initViews() {
        keyWordForSearch = intent.getStringExtra("keyword")
        // A missing "cid" extra falls back to 1.
        companyIdForSearch = intent.getIntExtra("cid",1)
        initSearchMode()
        // Passing 2 gives a two-column grid with the card_buy item layout.
        initAdapter(2)
        getAllProduce(1, false)
        initRefreshView()
    }

    override fun initData() {

    }

    private fun initSearchMode() {
        // The search box is prefilled only for a non-empty keyword; the check below then sets the
        // clear button and the button label to match.
        if ("" != keyWordForSearch) {
            etSearch.setText(keyWordForSearch)
        }
        // The label doubles as the mode flag: the search_cancel click handler compares it with
        // "取消" to choose between finishing the activity and searching.
        if (etSearch.text.length <= 0) {
            edt_clear.visibility = View.INVISIBLE
            search_cancel.text = "取消"
        } else {
            edt_clear.visibility = View.VISIBLE
            search_cancel.text = "搜索"
        }
        edt_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text also fires afterTextChanged, which switches the label back to
                // "取消".
                etSearch.setText("")
                edt_clear.visibility = View.INVISIBLE
            }
        })
        search_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if ("取消" == search_cancel.text.toString()) {
                    finish()
                } else {
                    // Resetting page means the non-appending call below replaces the list with the
                    // first page of results for the trimmed keyword.
                    keyWordForSearch = etSearch.text.toString().trim(); page = 0
                    getAllProduce(1, false)
                }
            }
        })
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Applies the same empty/non-empty rule as initSearchMode, so the button state
                // follows the text while typing.
                if (s!!.length <= 0) {
                    edt_clear.visibility = View.INVISIBLE
                    search_cancel.text = "取消"
                } else {
                    edt_clear.visibility = View.VISIBLE
                    search_cancel.text = "搜索"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun initAdapter(clumsSIze: Int) {
        search_produce.layoutManager = GridLayoutManager(this, clumsSIze)
        val layout = if (clumsSIze == 1) R.layout.item_hor else R.layout.card_buy
        dataAdapter = CommonAdapter<ProduceCardData>(layout, dataList,
                { view: View, order: ProduceCardData ->
                    Glide.with(this).load(order.image).into(view.findViewById<ImageView>(R.id.ivImg))
                    view.findViewById<TextView>(R.id.tvName).text = order.title
                    view.findViewById<TextView>(R.id.tvDate).text = order.price
                    view.findViewById<TextView>(R.id.tvNum).text = "销量:${order.number}"
                    // Tapping a card opens ProduceDetail with that card's id.
                    view.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener { ProduceDetail.start(this,order.id) }
                })
        search_produce.adapter = dataAdapter
        search_produce.setHasFixedSize(true)
        search_produce.isNestedScrollingEnabled = false
        dataAdapter.notifyDataSetChanged()
    }

    private fun initRefreshView() {
        smartRefresh.setOnRefreshListener {
            page = 0
            getAllProduce(1, false)
        }
        smartRefresh.setOnLoadMoreListener {
            page += 1
            getAllProduce(1, true)
        }
    }
    /**
     * When isUpdate is false the list is cleared and replaced; when true, results are appended.
     * For example, a load-more from page 0 requests page 1 and adds up to 10 items.
     */
    private fun getAllProduce(type: Int, isUpdate: Boolean) {
        if (!isUpdate) {
            dataList.clear()
        }
        // Every request resets these values: 10 items per page, sorted by "year" ascending, with
        // filtering off.
        devType = 2
        pageSize = 10
        orderBy = "year"
        orderDirection = "asc"
        enableFilter = 0
        // The company id is sent as text, so 5 becomes "5".
        supplier =     "" + companyIdForSearch

        keyWord =       "" + keyWordForSearch

        service.getSecondHandEquipmentNew(SecondHandBodyNew(devType, keyWord, filterType, category, manufacturer, customCategory, isAuction,
                page, pageSize, orderBy, orderDirection, enableFilter, supplier))
                .execute()
                .subscribe({
                    // Both finish calls run on every outcome, so whichever indicator, refresh or
                    // load-more, started the request is stopped.
                    smartRefresh.finishLoadMore()
                    smartRefresh.finishRefresh()
                    // Each response item is mapped to a card, and its pv value fills the number
                    // that the grid shows as the sales count.
                    it.data.forEach { data -> dataList.add(ProduceCardData(data.supplier_id,data.title, data.price, data.pv, data.image)) }
                    dataAdapter.notifyDataSetChanged()
                }, {
                    smartRefresh.finishLoadMore()
                    smartRefresh.finishRefresh()
                    // A failed load-more gives back the page it advanced to.
                    if (isUpdate) page--
                    ErrorUtil.show(it)
                })
    }
}
