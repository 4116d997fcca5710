/*
 * Shows a back button and a vertical list of item_my_follow rows. initRecyclerView seeds dataList
 * with ten empty strings and binds them with a binder that sets nothing, so each row is the layout
 * as inflated. initData and the pull-to-refresh handler do no work, so the list does not change
 * after setup.
 */
package com.dorneria.app.activity.my

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_my_follow.*

import module.com.libcommon.base.BaseActivity

class MyFollowActivity : BaseActivity() {
    private lateinit var dataAdapter: CommonAdapter<String>
    private val dataList: MutableList<String> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_my_follow
    }

    override fun initViews() {
        tvTitle.text = "我的关注"
        initListener()
        initRecyclerView()
    }

    override fun initData() {

    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        smartRefresh.setOnRefreshListener {

        }
    }

    private fun initRecyclerView() {
        // Ten entries give ten rows; their text is never read by the binder.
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
        dataAdapter = CommonAdapter(R.layout.item_my_follow, dataList) { view, order -> }
        rv.adapter = dataAdapter
    }
}
