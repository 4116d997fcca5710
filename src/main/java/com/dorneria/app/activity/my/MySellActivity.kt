/*
 * Shows the list returned by getMySell in a pull-to-refresh list and opens an item's equipment
 * page on tap. initViews builds the adapter over dataList, and initData fetches the list and
 * refills it. Pulling to refresh re-runs initData. initData must not run before initRecyclerView,
 * since its success handler uses the lateinit dataAdapter.
 */
package com.dorneria.app.activity.my

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.MySellResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import module.com.libcommon.base.BaseActivity

class MySellActivity : BaseActivity() {
    private val service = RetrofitFactory.getInstance().create(MyApi::class.java)
    /**
     * Changed in place on each load, and the adapter is built over this list in initRecyclerView.
     */
    private var dataList: MutableList<MySellResponse> = mutableListOf()
    private lateinit var dataAdapter: CommonAdapter<MySellResponse>

    override fun getLayout() = R.layout.activity_my_sell

    override fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = "我卖出的"
        initListener()
        initRecyclerView()
    }

    override fun initData() {
        // Both handlers call finishRefresh so the refresh spinner stops either way. On error the
        // earlier rows stay, because dataList is left untouched.
        service.getMySell().execute().subscribe({
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
            // Clearing before addAll replaces the rows, so repeated refreshes do not duplicate
            // entries.
            dataList.clear()
            dataList.addAll(it.data)
            dataAdapter.notifyDataSetChanged()
        }, {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        })
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { initData() }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        dataAdapter = CommonAdapter(R.layout.item_my_sell, dataList) { itemView, bean ->
            Glide.with(this).load(bean.image).into(itemView.findViewById(R.id.ivImg))
            itemView.findViewById<TextView>(R.id.tvName).text = bean.title
            itemView.findViewById<TextView>(R.id.tvMoney).text = bean.price
            // Time and status share one view, joined by two spaces: time "t" and status "s" show
            // as "t  s".
            itemView.findViewById<TextView>(R.id.tvNum).text = "${bean.time}  ${bean.status}"
            itemView.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                // Each row's listener captures its own bean, so a tap opens that row's
                // equipment_id.
                EquipmentInfoActivity.start(this@MySellActivity, bean.equipment_id)
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = dataAdapter
    }
}
