/*
 * Lets the user choose one brand from a list fetched from the API and edit a note, then posts the
 * result as a BrandEvent on the bus and closes. The intent carries the type, the id of the brand
 * chosen so far, and the note. initViews reads these before initData fetches the brands, so when
 * the list arrives the row whose id equals brandId is marked chosen. Each row tap clears every
 * flag and marks the tapped row. Save sends type, brandId, brandName and the note text as they
 * stand at that moment.
 */
package com.dorneria.app.activity.main.buy

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.BrandEvent
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.BrandResponse
import kotlinx.android.synthetic.main.activity_brand.*
import kotlinx.android.synthetic.main.item_brand.view.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import org.jetbrains.anko.startActivity

/**
 * 制造商/品牌
 */
class BrandActivity : BaseActivity() {
    private val main = RetrofitFactory.getInstance().create(MainApi::class.java)
    private lateinit var dataAdapter: CommonAdapter<BrandResponse>
    private var brandList = mutableListOf<BrandResponse>()
    /**
     * Replaced in initViews by the intent's id. Bundle.getInt returns 0 when the key is absent.
     */
    private var brandId = -1
    /**
     * Stays empty unless a loaded brand matches brandId or the user taps a row.
     */
    private var brandName = ""
    private var type = ""

    companion object {
        fun start(context: Context, type: String, id: Int, note: String) {
            context.startActivity<BrandActivity>(
                "type" to type,
                "id" to id,
                "note" to note
            )
        }
    }

    override fun initViews() {
        tvTitle.text = "制造商/品牌"
        initListener()
        // Precondition: the intent must carry extras with a "type" string, or this line throws.
        type = intent.extras!!.getString("type")!!
        val note = intent.extras!!.getString("note")
        brandId = intent.extras!!.getInt("id")
        initRecyclerView()
        etValue.setText(note)
    }

    override fun initData() = getBrand()

    /**
     * 设置监听器
     */
    @SuppressLint("CheckResult")
    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        tvSave.setOnClickListener{
            // If no row was tapped and no loaded brand matched, this posts the intent's id with an
            // empty name.
            BusProvider.getInstance().post(BrandEvent(type,brandId,brandName,etValue.text.toString()))
            finish()
        }
    }

    /**
     * 初始化
     */
    private fun initRecyclerView() {

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = manager
        dataAdapter =
            CommonAdapter(R.layout.item_brand, brandList) { itemView, order ->
                itemView.tvIndustry.text = order.name
                itemView.ivChoose.visibility = View.GONE
                if(order.isChoose){
                    itemView.ivChoose.visibility = View.VISIBLE
                }
                itemView.rlRoot.setOnClickListener {
                    brandList.forEach { i ->
                        i.isChoose = false
                    }
                    // Every flag was cleared just above, so this always sets the tapped row to
                    // chosen. Tapping the already chosen row keeps it chosen.
                    order.isChoose = !order.isChoose
                    if (order.isChoose) {
                        brandId = order.id
                        brandName = order.name
                    }
                    dataAdapter.notifyDataSetChanged()
                }
            }
        rv.adapter = dataAdapter
    }

    /**
     * 获取制造商/品牌
     */
    @SuppressLint("CheckResult")
    private fun getBrand() {

        main.getBrands().execute().subscribe({
            brandList.clear()
            brandList.addAll(it.data)
            // Only the first brand with a matching id is marked. The loop stops there.
            for (i in brandList) {
                if (i.id == brandId) {
                    i.isChoose = true
                    brandName = i.name
                    break
                }
            }
            dataAdapter.notifyDataSetChanged()
        }, {
        })
    }

    override fun getLayout() = R.layout.activity_brand
}
