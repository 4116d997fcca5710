/*
 * Shows the user's addresses from MyApi.getAddress in a pull-to-refresh list. The add button opens
 * MyAddressAddActivity with -1, and tapping a row opens it with that row's id. initData is the
 * single load path: it runs at start-up, on each refresh gesture, and whenever refresh receives an
 * AddressEvent. Each load refills dataList in place, so the adapter built in initRecyclerView
 * keeps seeing the same list.
 */
package com.dorneria.app.activity.my.setting

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.AddressEvent
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.AddressListResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.squareup.otto.Subscribe

import module.com.libcommon.base.BaseActivity

/**
 * 我的收货地址
 */
class MyAddressActivity : BaseActivity() {
    private lateinit var dataAdapter: CommonAdapter<AddressListResponse>
    private val service = RetrofitFactory.getInstance().create(MyApi::class.java)
    private var dataList = mutableListOf<AddressListResponse>()

    /**
     * 初始化视图
     */
    override fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.setting_address)
        initListener()
        initRecyclerView()
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // On success the list is cleared first, so a response with null data leaves it empty. On
        // failure the old rows stay and only the spinner stops, with no message shown.
        service.getAddress().execute()
            .subscribe({
                dataList.clear()
                if (it.data != null) {
                    dataList.addAll(it.data)
                }
                dataAdapter.notifyDataSetChanged()
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
            }, { findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh() })
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            // -1 goes where an existing address id is passed from a row tap.
            MyAddressAddActivity.start(this,-1)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { initData() }
    }

    /**
     * Otto calls this for each posted AddressEvent while the activity is registered on the bus; it
     * reloads the whole list.
     */
    @Subscribe
    fun refresh(e: AddressEvent) {
        initData()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        dataAdapter =
            CommonAdapter(R.layout.item_my_address, dataList) { itemView, bean ->
                itemView.findViewById<TextView>(R.id.tvName).text = bean.name
                itemView.findViewById<TextView>(R.id.tvPhone).text = bean.mobile
                itemView.findViewById<TextView>(R.id.tvAddress).text = bean.full_address  //拼起来送过来的字段名称为full_address
                // Reset to GONE before the check because rows are recycled; otherwise a row reused
                // from a default address would keep showing the tag.
                itemView.findViewById<TextView>(R.id.tvMR).visibility = View.GONE
                if (bean.is_default == 1)
                    itemView.findViewById<TextView>(R.id.tvMR).visibility = View.VISIBLE
                // 点击条目进入地址编辑
                itemView.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener { MyAddressAddActivity.start(this, bean.id) }
            }
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).adapter = dataAdapter
    }


    override fun getLayout(): Int = R.layout.activity_my_address
}
