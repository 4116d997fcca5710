/*
 * Lists the user's purchases with pull-to-refresh. initViews sets the title, wires back and
 * refresh, and builds an adapter over dataList. initData, which also runs on every refresh,
 * fetches the orders and replaces the list's contents. dataList is the same list object the
 * adapter draws from, so changing it in place and then notifying the adapter updates the rows.
 * Tapping a row opens the detail screen for that order.
 */
package com.dorneria.app.activity.my

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dorneria.app.R
import com.dorneria.app.activity.my.buy.MyBuyInfoActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.MyBuyResponse

import kotlinx.android.synthetic.main.activity_my_buy.*

import module.com.libcommon.base.BaseActivity

class MyBuyActivity : BaseActivity() {
    private val service = RetrofitFactory.getInstance().create(MyApi::class.java)
    /**
     * The adapter keeps this list object, so it must be changed in place; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private var dataList = mutableListOf<MyBuyResponse>()
    private lateinit var dataAdapter: CommonAdapter<MyBuyResponse>
    override fun initViews() {
        tvTitle.text = "我买到的"
        initListener()
        initRecyclerView()
    }

    override fun initData() {
        service.getMyBuy().execute().subscribe({
            // Both the success and failure branches stop the refresh spinner, so a failed request
            // does not leave it spinning.
            smartRefresh.finishRefresh()
            // Clearing before adding means a refresh replaces the rows instead of appending
            // duplicates.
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
        smartRefresh.setOnRefreshListener { initData() }
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rv.layoutManager = manager
        // Runs for each row and binds that order's image, title, model, location, price and status
        // text.
        dataAdapter = CommonAdapter(R.layout.item_my_buy, dataList) { viewHolder, order ->
            Glide.with(this).load(order.image).into(viewHolder.findViewById<ImageView>(R.id.ivImg))
            viewHolder.findViewById<TextView>(R.id.tvName).text = order.title
            viewHolder.findViewById<TextView>(R.id.tvLocationEnValue).text = order.product_model
            viewHolder.findViewById<TextView>(R.id.tvLocationZhValue).text = order.location_cn
            viewHolder.findViewById<TextView>(R.id.tvMoney).text = "¥${order.price}"
            viewHolder.findViewById<TextView>(R.id.tvStatus).text = "${order.status}    合计："
            // Both branches set the visibility of the seller views explicitly, so each row shows
            // the seller area only when its own order has a seller.
            if (order.seller != null) {
                viewHolder.findViewById<TextView>(R.id.tvCompanyName).visibility = View.VISIBLE
                viewHolder.findViewById<ImageView>(R.id.ivHeader).visibility = View.VISIBLE
                // The avatar gets corners rounded with radius 15 and is loaded at 30 by 30 pixels.
                val options: RequestOptions =
                    RequestOptions.bitmapTransform(RoundedCorners(15)).override(30, 30)
                Glide.with(this)
                    .load(order.seller!!.avatar).apply(options)
                    .into(viewHolder.findViewById<ImageView>(R.id.ivHeader))
                viewHolder.findViewById<TextView>(R.id.tvCompanyName).text = order.seller!!.name
            } else {
                viewHolder.findViewById<TextView>(R.id.tvCompanyName).visibility = View.GONE
                viewHolder.findViewById<ImageView>(R.id.ivHeader).visibility = View.GONE
            }
            viewHolder.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                // Passes the whole order object to the detail screen, not only an id.
                MyBuyInfoActivity.start(this, order)
            }
        }
        rv.adapter = dataAdapter
    }

    override fun getLayout() = R.layout.activity_my_buy
}
