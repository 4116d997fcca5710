/*
 * Shows a back button and a vertical list whose rows come from the ten entries added in
 * initRecyclerView. initData makes no request, and the row binder sets no views, so every row
 * shows the item_my_people layout exactly as it is inflated.
 */
package com.dorneria.app.activity.my

import androidx.recyclerview.widget.LinearLayoutManager
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import kotlinx.android.synthetic.main.activity_my_people.*
import module.com.libcommon.base.BaseActivity

class MyPeopleActivity : BaseActivity() {

    private var dataList = mutableListOf<String>()
    private lateinit var dataAdapter: CommonAdapter<String>


    override fun getLayout(): Int {
        return R.layout.activity_my_people
    }

    override fun initViews() {
        tvTitle.text = "我的人才"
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
        // Placeholder rows
        dataList.add("")
        // Only the number of entries matters here: ten entries give ten rows, and the binder below
        // never reads their string values.
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        val linerLayoutManger = LinearLayoutManager(this)
        linerLayoutManger.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = linerLayoutManger
        dataAdapter = CommonAdapter(R.layout.item_my_people, dataList) { view, item ->

        }
        rv.adapter = dataAdapter
    }
}
