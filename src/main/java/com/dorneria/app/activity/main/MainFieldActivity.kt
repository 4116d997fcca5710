/*
 * Shows a vertical list of rows from item_main_field under a fixed title, with a back button that
 * finishes the activity. initViews wires the listeners and then builds the list: ten entries in
 * dataList are handed to a CommonAdapter attached to rv, and its bind lambda sets no click
 * handling on the rows.
 */
package com.dorneria.app.activity.main

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter

import kotlinx.android.synthetic.main.activity_main_field.*

import module.com.libcommon.base.BaseActivity

class MainFieldActivity : BaseActivity() {

    private lateinit var dataAdapter: CommonAdapter<String>
    private var dataList = mutableListOf<String>()

    override fun initViews() {
        tvTitle.text = "专场"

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
        // The row count comes from the list size, ten here, and the values themselves are never
        // read.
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
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = layoutManager
        dataAdapter = CommonAdapter(R.layout.item_main_field, this.dataList) { view, order ->

        }
        rv.adapter = dataAdapter
    }

    override fun getLayout(): Int {
        return R.layout.activity_main_field
    }

}
