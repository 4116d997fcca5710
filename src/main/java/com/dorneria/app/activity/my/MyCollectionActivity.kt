/*
 * Shows the collected items fetched from the server in a vertical list, with pull-to-refresh,
 * removal and navigation to a detail screen. initViews wires the back button and the refresh
 * listener, then builds the adapter over dataList. initData fetches the collection, replaces
 * dataList's contents in place and then notifies the adapter. Removing an entry calls the delete
 * endpoint and, only on success, runs initData again so the list matches the server. Tapping a row
 * opens one of two detail screens, chosen by is_auction.
 */
package com.dorneria.app.activity.my

import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.MyCollectionResponse

import kotlinx.android.synthetic.main.activity_my_collection.*

import module.com.libcommon.base.BaseActivity

class MyCollectionActivity : BaseActivity() {

    /**
     * Used for reading the collection, while main below is used for deleting an entry from it.
     */
    private val service: MyApi = RetrofitFactory.getInstance().create(MyApi::class.java)
    private val main: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)
    private lateinit var dataAdapter: CommonAdapter<MyCollectionResponse>
    /**
     * Changed only through clear and addAll, so the list instance handed to the adapter in
     * initRecyclerView stays the one being shown.
     */
    private var dataList: MutableList<MyCollectionResponse> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_my_collection
    }

    override fun initViews() {
        tvTitle.text = "我收藏的"
        initListener()
        initRecyclerView()
    }

    override fun initData() {
        // Success and error both call finishRefresh, so the refresh spinner stops either way. On
        // success the whole list is replaced, so an empty data result leaves an empty list.
        service.getCollection().execute().subscribe({
            smartRefresh.finishRefresh()
            dataList.clear()
            dataList.addAll(it.data)
            dataAdapter.notifyDataSetChanged()
        }, {
            smartRefresh.finishRefresh()
        })
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        // Pulling down re-runs the same fetch as initData.
        smartRefresh.setOnRefreshListener {
            initData()
        }
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rv.layoutManager = manager
        dataAdapter = CommonAdapter(R.layout.item_my_collection, dataList) { view, order ->
            Glide.with(this).load(order.image).into(view.findViewById(R.id.ivImg))
            view.findViewById<TextView>(R.id.tvMR).text = order.title_prefix
            view.findViewById<TextView>(R.id.tvName).text = order.title
            view.findViewById<TextView>(R.id.tvLocationEnValue).text = order.location_en
            view.findViewById<TextView>(R.id.tvLocationZhValue).text = order.location_cn
            // The price gets a yuan sign in front, so a price of 1200 shows as ¥1200.
            view.findViewById<TextView>(R.id.tvMoney).text = "¥" + order.price
            view.findViewById<TextView>(R.id.tvCollection).setOnClickListener {
                // The list is not changed locally; delFavorite reloads it from the server once the
                // call succeeds.
                delFavorite(order.id)
            }
            view.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                // An is_auction of 1 opens the auction detail screen; any other value, 0 included,
                // opens the regular detail screen.
                if (order.is_auction == 1) {
                    EquipmentInfoAuctionActivity.start(this, order.id)
                } else {
                    EquipmentInfoActivity.start(this, order.id)
                }
            }
        }

        rv.adapter = dataAdapter
    }

    fun delFavorite(id: Int) {
        // The error handler is empty, so on failure the list is neither changed nor reloaded.
        main.delFavorite(EquipmentInfoBody(id)).execute()
            .subscribe({
                initData()
            }, {})
    }
}
