/*
 * Shows a vertical list in which tapping a row opens PeopleInfoActivity, plus a back button that
 * finishes the activity. Unlike the other two list screens, initViews sets no title text. It wires
 * the listeners, then fills dataList with ten entries and attaches a CommonAdapter to rv.
 */
package com.dorneria.app.activity.main

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorneria.app.R
import com.dorneria.app.activity.main.people.PeopleInfoActivity
import com.dorneria.app.adapter.CommonAdapter

import kotlinx.android.synthetic.main.activity_main_people.*
import kotlinx.android.synthetic.main.item_main_people.view.*

import module.com.libcommon.base.BaseActivity

import org.jetbrains.anko.startActivity

class MainPeopleActivity : BaseActivity() {

    /**
     * Set only in initRecyclerView; because it is lateinit, reading it any earlier throws.
     */
    private lateinit var dataAdapter: CommonAdapter<String>
    private var dataList = mutableListOf<String>()

    override fun initViews() {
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
        // Each item view the adapter passes in gets an rlRoot click handler that starts
        // PeopleInfoActivity without extras, so every row opens the same screen.
        dataAdapter = CommonAdapter(R.layout.item_main_people, this.dataList) { view, order ->
            view.rlRoot.setOnClickListener {
                startActivity<PeopleInfoActivity>()
            }
        }
        rv.adapter = dataAdapter
    }

    override fun getLayout(): Int {
        return R.layout.activity_main_people
    }

}
