/*
 * Lists the available industries from the shared common-data endpoint and lets the user pick one.
 * A tap posts ChooseIndustryEvent with the entry's id and name on the app bus, then closes the
 * screen. Pull-to-refresh reruns initData, and each response, success or failure, ends the refresh
 * indicator.
 */
package com.dorneria.app.activity.my

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.ChooseIndustryEvent
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CommonData
import kotlinx.android.synthetic.main.activity_my_industry.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider

class MyIndustryActivity : BaseActivity() {

    override fun getLayout() = R.layout.activity_my_industry

    private val service = RetrofitFactory.getInstance().create(CommonApi::class.java)

    override fun initViews() {
        tvTitle.text = "行业"
        initListener()
        initRecyclerView()
    }

    override fun initData() {
        service.getCommonData()
            .execute().subscribe({
                // The list is replaced, not appended, on every load.
                smartRefresh.finishRefresh()
                dataList.clear()
                dataList.addAll(it.data.industry)
                dataAdapter.notifyDataSetChanged()
            }, {
                smartRefresh.finishRefresh()
                ErrorUtil.show(it)
            })
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        // Refreshing reuses initData, which replaces the list contents.
        smartRefresh.setOnRefreshListener { initData() }
    }

    private lateinit var dataAdapter: CommonAdapter<CommonData>
    private var dataList: MutableList<CommonData> = ArrayList()
    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        // Single column, scrolling top to bottom.
        manager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = manager
        dataAdapter = CommonAdapter(
            R.layout.item_my_industry,
            dataList
        ) { holder, item ->
            holder.findViewById<TextView>(R.id.tvIndustry).text = item.v
            holder.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                // The event is posted before finish, so subscribers receive the chosen id and its
                // display name v while this screen closes.
                BusProvider.getInstance().post(ChooseIndustryEvent(item.id, item.v))
                finish()
            }
        }
        rv.adapter = dataAdapter
    }

}
