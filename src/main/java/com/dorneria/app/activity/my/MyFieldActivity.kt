/*
 * Shows the items returned by MyApi.getMine in a two-column grid. initViews sets the title, wires
 * back and pull-to-refresh, and builds the adapter over dataList. initData fetches the items and
 * swaps the list contents, and each pull-to-refresh reruns initData. Tapping a cell opens the
 * auction detail for that item's id.
 */
package com.dorneria.app.activity.my

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.MineBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.PublishListResponse

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_my_field.*

import module.com.libcommon.base.BaseActivity

class MyFieldActivity : BaseActivity() {
    private val service = RetrofitFactory.getInstance().create(MyApi::class.java)
    /**
     * Assigned only in initRecyclerView, and the success callback in initData reads it, so
     * initViews must have run before a response arrives or the access throws.
     */
    private lateinit var dataAdapter: CommonAdapter<PublishListResponse>
    /**
     * Same instance passed to the adapter; initData clears and refills it rather than assigning a
     * new list.
     */
    private var dataList: MutableList<PublishListResponse> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_my_field
    }
    override fun initViews() {
        tvTitle.text = "我的专场"
        initListener()
        initRecyclerView()
    }

    override fun initData() {
        // Requests with MineBody(1). On success the spinner stops and the rows are replaced
        // wholesale, so repeated refreshes never duplicate them. On error only the spinner stops
        // and the previous rows stay.
        execute(service.getMine(MineBody(1))).subscribe(Consumer {
            smartRefresh.finishRefresh()
            dataList.clear()
            dataList.addAll(it.data)
            dataAdapter.notifyDataSetChanged()
        }, Consumer {
            smartRefresh.finishRefresh()
        })
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        smartRefresh.setOnRefreshListener { initData() }
    }

    private fun initRecyclerView() {
        // Two columns, so ten items fill five rows.
        rv.layoutManager = GridLayoutManager(this, 2)
        // Runs for each cell: Glide loads the image into ivImg, and the title and English and
        // Chinese location texts are filled in. A fresh click listener is set on each bind, so a
        // recycled cell opens the item it currently shows.
        dataAdapter = CommonAdapter(R.layout.item_my_field, dataList) { view: View, order: PublishListResponse ->
            Glide.with(this)
                .load(order.image)
                .into(view.findViewById<ImageView>(R.id.ivImg))
            view.findViewById<TextView>(R.id.tvName).text = order.title
            view.findViewById<TextView>(R.id.tvLocationEnValue).text = order.location_en
            view.findViewById<TextView>(R.id.tvLocationZhValue).text = order.location_cn
            view.findViewById<RelativeLayout>(R.id.rlRoot)
                .setOnClickListener {
                    EquipmentInfoAuctionActivity.start(this, order.id)
                }
        }
        rv.adapter = dataAdapter
    }
}
