/*
 * Shows a paged, filterable equipment list from the MainApi getSecondHandEquipment call in a
 * pull-to-refresh RecyclerView, with one banner row mixed into the list. initViews sets up the
 * list and the refresh and load-more listeners, then reads the fragment arguments and loads page
 * 0. The public setters each change one query field, reset page to 0 and reload. getList builds
 * the request from all the shared query fields, then replaces the list for page 0 or appends to it
 * for later pages. It also stores the response's filter.
 */
package com.dorneria.app.fragment.main

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.activity.main.produce.ChangDetail
import com.dorneria.app.activity.main.produce.CompanyDetail
import com.dorneria.app.activity.main.produce.ProduceDetail
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SecondHandBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.Filter
import com.dorneria.app.utils.https.response.SecondHandResponse
import kotlinx.android.synthetic.main.fragment_produce_detail_page.*
import module.com.libcommon.base.BaseFragment
import org.jetbrains.anko.startActivity

class ProduceDetailPage : BaseFragment() {

    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)

    /**
     * The adapter holds this same list object, so it is only ever changed in place. A null entry
     * marks the banner row.
     */
    private var dataList: MutableList<SecondHandResponse?> = mutableListOf()
    private lateinit var dataAdapter: CommonAdapter<SecondHandResponse?>

    /**
     * Zero-based page index. Page 0 makes getList replace the list; any higher page makes it
     * append.
     */
    private var page = 0

    private var manufacturer = ""
    private var customCategory = ""
    private var category = ""
    /**
     * Picks the isNew value in getList and is shown as the label in every product row.
     */
    var type = ""
    private var isAuction = 0
    /**
     * Flipped between "asc" and "desc" by order and sent as orderBy.
     */
    private var orderDirection = "asc"
    private var pageSize = 10
    private var keyWord = ""
    private var devType = 2

    /**
     * Reassigned from every successful response. It is lateinit, so reading it before the first
     * success throws.
     */
    lateinit var filter: Filter

    /** Whether the first list has loaded, so that filter may be read. */
    fun hasFilter() = ::filter.isInitialized

    /**
     * Set to the first banner's image by getBuyBanner. It is left unchanged when no banner comes
     * back.
     */
    var buyImg = ""

    override fun initViews() {
        initRecyclerView()

        initRefreshView()

        page = 0
        // The first request already needs the filter that the arguments carry.
        arguments?.let { type = it.getString("type")!!; isAuction = it.getInt("isAuction") }
        // This runs before initData, which reads the arguments again and loads page 0 a second
        // time.
        getList()
    }

    override fun initData() {
        getBuyBanner()
        arguments?.let {
            devType = 2
            // The !! throws if the arguments have no "type" string.
            type = it.getString("type")!!
            isAuction = it.getInt("isAuction")
            page = 0
            getList()
        }
    }

    override fun getLayout() = R.layout.fragment_produce_detail_page

    private fun getBuyBanner(){
        // Failures are ignored here, so buyImg keeps its previous value.
        execute(service.getBuyBanner())
            .subscribe({
                if (it.data.isNotEmpty()){
                    buyImg = it.data[0].image
                }
            }, {})
    }

    private fun initRefreshView() {
        smartRefresh.setOnRefreshListener {
            page = 0
            getList()
        }
        smartRefresh.setOnLoadMoreListener {
            // The page is advanced before the request. The error handler in getList steps it back
            // if the request fails.
            page++
            getList()
        }
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = manager

        // Rows are recycled, so each branch sets the visibility of both vImg and rlRoot. Otherwise
        // a reused view could show both layouts or neither.
        dataAdapter = CommonAdapter(R.layout.item_produ, dataList) { viewHolder, item ->
            // a null item is the buy banner row
            if (item == null) {
                viewHolder.findViewById<ImageView>(R.id.vImg).visibility = View.VISIBLE
                viewHolder.findViewById<RelativeLayout>(R.id.rlRoot).visibility = View.GONE
                Glide.with(this).applyDefaultRequestOptions(
                    RequestOptions().error(R.drawable.icon_buy).placeholder(
                        R.drawable.icon_buy
                    )
                )
                    .load(buyImg)
                    .into(viewHolder.findViewById(R.id.vImg))
                viewHolder.findViewById<ImageView>(R.id.vImg).setOnClickListener {
                    activity!!.startActivity<BuyActivity>()
                }
            } else {
                viewHolder.findViewById<ImageView>(R.id.vImg).visibility = View.GONE
                viewHolder.findViewById<RelativeLayout>(R.id.rlRoot).visibility = View.VISIBLE
                Glide.with(this).load(item.image).into(viewHolder.findViewById(R.id.ivImg))
                Glide.with(this).load(item.supplier_logo).into(viewHolder.findViewById(R.id.company_img))

                viewHolder.findViewById<TextView>(R.id.tvMR).text = type

                viewHolder.findViewById<TextView>(R.id.tvName).text = item.title
                viewHolder.findViewById<TextView>(R.id.tvLocationZhValue).text = item.location_cn
                viewHolder.findViewById<TextView>(R.id.tvLocationEnValue).text = item.location_en
                viewHolder.findViewById<TextView>(R.id.tvInfo).text =
                    "${this@ProduceDetailPage.getString(R.string.eq_time)}:${item.release_time}"
                viewHolder.findViewById<TextView>(R.id.tvMoney).text = item.price
                // Removes the fixed suffix string from the supplier name before showing it.
                viewHolder.findViewById<TextView>(R.id.company_name).text = item.supplier_name.replace("有限公司", "")

                viewHolder.findViewById<ImageView>(R.id.company_img).setOnClickListener {
                    CompanyDetail.start(activity!!, item.supplier_id)
                }

                viewHolder.findViewById<TextView>(R.id.company_name).setOnClickListener {
                    CompanyDetail.start(activity!!, item.supplier_id)
                }

                viewHolder.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                    ProduceDetail.start(activity!!, item.supplier_id)
                }

                viewHolder.findViewById<RelativeLayout>(R.id.rlRoot)
                    .findViewById<ImageView>(R.id.company_img)
                    .setOnClickListener {
                        ChangDetail.start(activity!!, item.supplier_id)
                    }

            }
        }
        rv.adapter = dataAdapter
    }

    fun order() {
        page = 0
        // Each call flips the direction and reloads from page 0. For example, asc becomes desc,
        // and calling it again goes back to asc.
        orderDirection = if (orderDirection == "asc") {
            "desc"
        } else {
            "asc"
        }
        getList()
    }

    fun setKeyword(str: String) {
        // Resetting to page 0 makes the response replace the list instead of appending to it. The
        // same holds in the other setters.
        page = 0
        keyWord = str
        getList()
    }

    fun setCategory(category: String) {
        page = 0
        this.category = category
        getList()
    }

    fun setManufacturer(manufacturer: String, customCategory: String) {
        this.customCategory = customCategory
        this.manufacturer = manufacturer
        page = 0
        getList()
    }

    private fun getList() {
        // "二手" sends isNew 2 and "全新" sends 1. Any other type, including the empty default, sends
        // 0.
        val isNew = when (type) {
            "二手" -> {
                2
            }
            "全新" -> {
                1
            }
            else -> 0
        }
        Log.e("=====AA", "type${devType}")
        execute(
            service.getSecondHandEquipment(
                SecondHandBody(
                    devType = devType,
                    isNew = isNew,
                    page = page,
                    pageSize = pageSize,
                    sortBy = "pv",
                    orderBy = orderDirection,
                    category = category,
                    keywords = keyWord,
                    manufacturer = manufacturer,
                    customCategory = customCategory,
                    isAuction = isAuction
                )
            )
        )
            .subscribe({
                filter = it.filter
                if (page == 0) {
                    smartRefresh.finishRefresh()
                    dataList.clear()
                    dataList.addAll(it.data)
                    // Puts the banner at index 2, or at the end if there are fewer rows. With 10
                    // results the banner becomes the third row. With 1 result it sits at index 1,
                    // after that row. With no results the list is only the banner.
                    dataList.add(minOf(2, dataList.size), null)
                } else {
                    dataList.addAll(it.data)
                    smartRefresh.finishLoadMore()
                }
                // One full refresh covers both the replace path and the append path.
                dataAdapter.notifyDataSetChanged()
            }, {
                // A failed load-more gives its page back.
                smartRefresh.finishRefresh()
                // Both finish calls run because the handler cannot tell whether a refresh or a
                // load-more failed.
                smartRefresh.finishLoadMore()
                // A failed load-more of page 3 puts page back to 2, so the next load-more asks for
                // page 3 again. A failed page 0 stays at 0.
                if (page > 0) page--
                ErrorUtil.show(it)
            })
    }

}
