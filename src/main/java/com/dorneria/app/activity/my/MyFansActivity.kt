/*
 * Sets up a screen with a back button, a pull-to-refresh container and a vertical list of
 * item_my_fans rows. initViews wires the listeners first and then builds the list. The adapter's
 * bind block sets nothing on a row, so each row appears exactly as the layout inflates it.
 */
package com.dorneria.app.activity.my

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter

import kotlinx.android.synthetic.main.activity_my_fans.*

import module.com.libcommon.base.BaseActivity

class MyFansActivity : BaseActivity() {

    private lateinit var dataAdapter: CommonAdapter<String>
    private var dataList: MutableList<String> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_my_fans
    }

    override fun initViews() {
        tvTitle.text = "我的粉丝"
        initListener()
        initRecyclerView()
    }

    override fun initData() {

    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        smartRefresh.setOnRefreshListener {

        }
    }

    private fun initRecyclerView() {
        // Ten empty strings give the adapter ten entries, so the list renders ten item_my_fans
        // rows.
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rv.layoutManager = manager
        // The row's string is not read, because the bind block is empty.
        dataAdapter = CommonAdapter(R.layout.item_my_fans, dataList) { view, order ->

        }
        rv.adapter = dataAdapter
    }
}
