/*
 * Loads paged equipment listings into a RecyclerView and lets the hosting screen change keyword,
 * category, manufacturer and sort order. getList builds each request from the fragment's current
 * fields, so each setter only updates its field, resets page and calls getList. A reply for page 0
 * replaces the rows and ends pull-to-refresh; a later page is appended and ends load-more. The
 * filter from the latest reply is kept for getFilter.
 */
package com.dorneria.app.fragment.main

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SecondHandBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.Filter
import com.dorneria.app.utils.https.response.SecondHandResponse
import kotlinx.android.synthetic.main.fragment_second_hand.*
import kotlinx.android.synthetic.main.item_main_buy_equipment.view.*
import module.com.libcommon.base.BaseFragment

/**
 * The equipment list of one market tab; the arguments give the tab's "type" (its title),
 * "isAuction" and "dev_type". Every filter or sort change reloads from page 0.
 */
class SecondHandFragment : BaseFragment() {

    /**
     * Built once per fragment from the shared RetrofitFactory, so every call carries the stored
     * token header.
     */
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)

    /**
     * Handed to CommonAdapter once and afterwards only cleared and appended to, never reassigned.
     */
    private val dataList = mutableListOf<SecondHandResponse>()
    private lateinit var dataAdapter: CommonAdapter<SecondHandResponse>

    /**
     * Starts at 0; refresh and every setter reset it, load-more increments it, and getList sends
     * whatever it holds.
     */
    private var page = 0
    private var manufacturer = ""
    private var customCategory = ""
    private var category = ""
    private var type = ""
    private var isAuction = 0
    /**
     * Flips between asc and desc on each order() call, while sortBy is always pv.
     */
    private var orderDirection = "asc"
    private var pageSize = 10
    private var keyWord = ""
    private var devType = 2
    private var filter: Filter? = null

    override fun getLayout() = R.layout.fragment_second_hand

    override fun initViews() {
        rv.layoutManager = LinearLayoutManager(activity)
        dataAdapter = CommonAdapter(R.layout.item_main_buy_equipment, dataList) { holder: View, item: SecondHandResponse ->
            holder.vImg.visibility = View.GONE
            holder.rlRoot.visibility = View.VISIBLE
            // Glide is bound to this fragment, so its loads follow the fragment's lifecycle.
            Glide.with(this).load(item.image).into(holder.ivImg)
            holder.tvMR.text = item.title_prefix
            holder.tvName.text = item.title
            holder.tvLocationZhValue.text = item.location_cn
            holder.tvLocationEnValue.text = item.location_en
            holder.tvInfo.text = getString(R.string.eq_time) + ":" + item.release_time
            holder.tvMoney.text = item.price
            holder.rlRoot.setOnClickListener {
                // Auction items (is_auction 1) open the auction detail screen; any other value
                // opens the plain one.
                if (item.is_auction == 1) {
                    EquipmentInfoAuctionActivity.start(activity!!, item.id)
                } else {
                    EquipmentInfoActivity.start(activity!!, item.id)
                }
            }
        }
        rv.adapter = dataAdapter
        smartRefresh.setOnRefreshListener {
            page = 0
            getList()
        }
        smartRefresh.setOnLoadMoreListener {
            // Example: after pages 0 and 1 have loaded, load-more sends page 2 and its reply is
            // appended.
            page++
            getList()
        }
    }

    override fun initData() {
        // With arguments present, a missing isAuction or dev_type reads as 0 and replaces the
        // field default; with no arguments, type stays empty and devType stays 2.
        arguments?.let {
            type = it.getString("type", "")
            isAuction = it.getInt("isAuction")
            devType = it.getInt("dev_type")
        }
        page = 0
        getList()
    }

    fun getFilter(): Filter? = filter

    fun order() {
        page = 0
        orderDirection = if (orderDirection == "asc") "desc" else "asc"
        getList()
    }

    fun setKeyword(str: String) {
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
        this.manufacturer = manufacturer
        this.customCategory = customCategory
        page = 0
        getList()
    }

    private fun getList() {
        // The tab's title gives the new-or-used filter: eq_hand (二手) 2, eq_new (全新) 1, else 0.
        val isNew = when (type) {
            // type is compared with these strings in the current language, so a title in another
            // language falls to 0.
            getString(R.string.eq_hand) -> 2
            getString(R.string.eq_new) -> 1
            else -> 0
        }
        execute(
            service.getSecondHandEquipment(
                SecondHandBody(devType = devType, isNew = isNew, page = page, pageSize = pageSize, sortBy = "pv",
                    orderBy = orderDirection, category = category, keywords = keyWord, manufacturer = manufacturer,
                    customCategory = customCategory, isAuction = isAuction)
            )
        ).subscribe({
            filter = it.filter
            // Page 0 means a fresh query, so the old rows are dropped only once the new reply
            // arrives.
            if (page == 0) {
                smartRefresh.finishRefresh()
                dataList.clear()
            } else {
                smartRefresh.finishLoadMore()
            }
            dataList.addAll(it.data)
            dataAdapter.notifyDataSetChanged()
        }, {})
    }
}
