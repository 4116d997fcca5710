/*
 * Shows a vertical list in which tapping a row opens EquipmentInfoActivity, with a back button
 * that closes the screen. initViews sets the title, wires the listeners, then fills dataList with
 * ten entries and hands it to a CommonAdapter attached to rv.
 */
package com.dorneria.app.activity.main

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.adapter.CommonAdapter

import kotlinx.android.synthetic.main.activity_main_buy_equipment.*
import kotlinx.android.synthetic.main.item_main_buy_equipment.view.*

import module.com.libcommon.base.BaseActivity

import org.jetbrains.anko.startActivity

class MainBuyEquipmentActivity : BaseActivity() {

    /**
     * Lateinit and assigned only in initRecyclerView, so reading it before initViews has run
     * throws.
     */
    private lateinit var dataAdapter: CommonAdapter<String>
    private var dataList = mutableListOf<String>()

    override fun initViews() {
        tvTitle.text = "快买设备"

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
        // Ten identical entries give the list ten rows; the bind lambda never reads the values
        // themselves.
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
        // Every item view passed to this lambda gets a click handler on rlRoot that starts
        // EquipmentInfoActivity with no extras, so all rows open the same screen.
        dataAdapter = CommonAdapter(R.layout.item_main_buy_equipment, this.dataList) { view, order ->
            view.rlRoot.setOnClickListener {
                startActivity<EquipmentInfoActivity>()
            }
        }
        rv.adapter = dataAdapter
    }

    override fun getLayout(): Int {
        return R.layout.activity_main_buy_equipment
    }

}
