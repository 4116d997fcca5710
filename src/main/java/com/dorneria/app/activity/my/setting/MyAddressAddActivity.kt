/*
 * Screen for creating a new shipping address or editing and deleting an existing one, chosen by
 * the "id" extra, where -1 means a new address. initViews reads the id and wires the buttons, and
 * initData then loads the country list and, when editing, the stored address. Four list rows
 * collect the consignee, phone, location and detailed address, and text watchers copy their text
 * into the name, phone and addressInfo fields. The location row opens a bottom dialog of three
 * cascading lists, country then province then city, whose clicks set areaId and the row text. Save
 * sends an add or edit request and delete sends the id; on code 200 an AddressEvent is posted on
 * the bus and the screen closes.
 */
package com.dorneria.app.activity.my.setting

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.AddressEvent
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.AddAddressBody
import com.dorneria.app.utils.https.body.CityBody
import com.dorneria.app.utils.https.body.EditAddressBody
import com.dorneria.app.utils.https.body.IdBody
import com.dorneria.app.utils.https.body.ProvinceBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CityData
import com.dorneria.app.utils.https.response.CountryData
import com.dorneria.app.utils.https.response.ProvinceData

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_my_address_add.*
import kotlinx.android.synthetic.main.dialog_address.view.*
import kotlinx.android.synthetic.main.item_dialog_address.view.*
import kotlinx.android.synthetic.main.item_my_address_add.view.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.DensityUtil
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity

class MyAddressAddActivity: BaseActivity() {

    /**
     * Used for reading, adding, editing and deleting addresses; common below serves the country,
     * province and city lookups.
     */
    private val service = RetrofitFactory.getInstance().create(MyApi::class.java)
    private val common = RetrofitFactory.getInstance().create(CommonApi::class.java)
    /**
     * Assigned only in initRecyclerView, so its isInitialized state also tells the save handler
     * whether the rows exist yet.
     */
    private lateinit var dataAdapter: CommonAdapter<Item>
    private lateinit var cityView: View
    /**
     * The three region lists are cleared and refilled in place, never reassigned, and the matching
     * adapter is then notified.
     */
    private var countryList: MutableList<CountryData> = mutableListOf()
    private var provinceList: MutableList<ProvinceData> = mutableListOf()
    private var cityList: MutableList<CityData> = mutableListOf()
    private var dataList: MutableList<Item> = mutableListOf()
    /**
     * -1 means add mode; any other value is the id of the address being edited or deleted.
     */
    private var addressId = -1

    private var name = ""
    private var phone = ""
    /**
     * -1 means no location has been picked, which the add path rejects; a province or city click
     * replaces it with that entry's id.
     */
    private var areaId = -1
    private var addressInfo = ""
    /**
     * 1 or 0, mirrored from the switch sw by its listener and sent as the default flag.
     */
    private var isDefault = 0

    private lateinit var countryAdapter: CommonAdapter<CountryData>
    private lateinit var provinceAdapter: CommonAdapter<ProvinceData>
    private lateinit var cityAdapter: CommonAdapter<CityData>

    /**
     * Set to the location row's text field when that row is tapped, just before the dialog opens,
     * so the dialog's clicks write into the row on screen.
     */
    private lateinit var etAddress: EditText

    /**
     * Stays null until the country list first loads; until then tapping the location row does
     * nothing.
     */
    private var cityDialog: Dialog? = null

    companion object {
        /**
         * Pass -1 to open an empty form, or an address id to load that address for editing.
         */
        fun start(context: Context, addressId: Int) {
            context.startActivity<MyAddressAddActivity>(
                "id" to addressId
            )
        }
    }

    override fun getLayout() = R.layout.activity_my_address_add

    override fun initViews() {
        tvTitle.text = getString(R.string.setting_address)
        tvRight.text = getString(R.string.delete)
        tvRight.setTextColor(Color.parseColor("#EE6060"))
        initListener()
        // Falls back to -1 when no "id" extra was given, which selects add mode.
        addressId = intent.getIntExtra("id", -1)
    }

    override fun initData() {
        // The region dialog is needed in both modes, so countries are fetched before the branch.
        getCommonAddress()
        if (addressId == -1) {
            dataList.clear()
            // The rows go in a fixed order, and initRecyclerView later tells them apart by
            // comparing each label with these same string resources.
            dataList.add(Item(getString(R.string.ad_consignee), ""))
            dataList.add(Item(getString(R.string.ad_phone), ""))
            dataList.add(Item(getString(R.string.ad_location), ""))
            dataList.add(Item(getString(R.string.ad_detailed), ""))
            initRecyclerView()
            // Deleting only makes sense for a stored address, so the delete action is hidden in
            // add mode.
            tvRight.visibility = View.GONE
        } else {
            tvRight.visibility = View.VISIBLE
            // The loaded values are copied into the fields as well as the rows, so saving without
            // touching anything resends the stored data; the location row shows area_text while
            // areaId holds area_id.
            service.getAddressInfo(IdBody(addressId))
                .execute()
                .subscribe(Consumer {
                    name = it.data.name
                    phone = it.data.mobile
                    addressInfo = it.data.address
                    areaId = it.data.area_id
                    // Changing the switch fires the listener set in initListener, so is_default 1
                    // turns isDefault to 1; for 0 the switch may not change and isDefault keeps
                    // its initial 0.
                    sw.isChecked = it.data.is_default == 1
                    dataList.clear()
                    dataList.add(Item(getString(R.string.ad_consignee), it.data.name))
                    dataList.add(Item(getString(R.string.ad_phone), it.data.mobile))
                    dataList.add(Item(getString(R.string.ad_location), it.data.area_text))
                    dataList.add(Item(getString(R.string.ad_detailed), it.data.address))
                    // The rows are built only after this reply arrives, which is why the save
                    // handler waits for dataAdapter.
                    initRecyclerView()
                }, Consumer {
                    ErrorUtil.show(it)
                })
        }

    }

    /**
     * Builds the region dialog on the first successful reply and only refreshes the country list
     * on later ones; on failure nothing is shown and cityDialog stays null.
     */
    private fun getCommonAddress() {
        common.getCountry()
            .execute()
            .subscribe(Consumer {
                countryList.clear()
                countryList.addAll(it.data.countries)
                if (cityDialog == null) {
                    initCityDialog()
                } else {
                    countryAdapter.notifyDataSetChanged()
                }

            }, Consumer {

            })
    }

    /**
     * All three lists use the same row layout and highlight: checked entries are drawn in blue and
     * the rest in grey.
     */
    private fun initCityDialog() {
        cityView = View.inflate(this, R.layout.dialog_address, null)
        cityDialog = Dialog(this, R.style.CommonDialog)
        val countryLayoutManager = LinearLayoutManager(this)
        countryLayoutManager.orientation = LinearLayoutManager.VERTICAL
        cityView.rvCountry.layoutManager = countryLayoutManager
        // Clicking a country unchecks every country, checks this one and loads that country's
        // provinces by its code.
        countryAdapter = CommonAdapter(R.layout.item_dialog_address, countryList) {
                itemView, order ->
            itemView.tvCity.text = order.name
            if (order.isChecked) {
                itemView.tvCity.setTextColor(Color.parseColor("#00B5EE"))
            } else {
                itemView.tvCity.setTextColor(Color.parseColor("#333333"))
            }
            itemView.tvCity.setOnClickListener {
                for (i in countryList) {
                    i.isChecked = false
                }
                order.isChecked = true
                countryAdapter.notifyDataSetChanged()
                common.getProvinc(ProvinceBody(order.code))
                    .execute()
                    .subscribe(Consumer {
                        provinceList.clear()
                        provinceList.addAll(it.data.provinces)
                        provinceAdapter.notifyDataSetChanged()
                        // Cities from a previously chosen province would no longer match the new
                        // country, so the city list is emptied alongside.
                        cityList.clear()
                        cityAdapter.notifyDataSetChanged()
                    }, Consumer {

                    })
            }
        }

        cityView.rvCountry.apply {
            adapter = countryAdapter
        }



        val provinceLayoutManager = LinearLayoutManager(this)
        provinceLayoutManager.orientation = LinearLayoutManager.VERTICAL
        cityView.rvProvince.layoutManager = provinceLayoutManager
        // Choosing a province alone already gives a valid location: areaId becomes the province id
        // and the row shows the province name before any city is fetched.
        provinceAdapter = CommonAdapter(R.layout.item_dialog_address, provinceList) {
            itemView, order ->
            itemView.tvCity.text = order.name
            if (order.isChecked) {
                itemView.tvCity.setTextColor(Color.parseColor("#00B5EE"))
            } else {
                itemView.tvCity.setTextColor(Color.parseColor("#333333"))
            }
            itemView.tvCity.setOnClickListener {
                for (i in provinceList) {
                    i.isChecked = false
                }
                order.isChecked = true
                areaId = order.id
                etAddress.setText(order.name)
                provinceAdapter.notifyDataSetChanged()
                // Cities are requested by the province's id rather than its name.
                common.getCity(CityBody(order.id))
                    .execute()
                    .subscribe(Consumer {
                        cityList.clear()
                        cityList.addAll(it.data.cities)
                        cityAdapter.notifyDataSetChanged()
                    }, Consumer {

                    })
            }
        }

        cityView.rvProvince.apply {
            adapter = provinceAdapter
        }





        val cityLayoutManager = LinearLayoutManager(this)
        cityLayoutManager.orientation = LinearLayoutManager.VERTICAL
        cityView.rvCity.layoutManager = cityLayoutManager
        // A city click replaces areaId with the city id, so the most specific pick made is the one
        // sent.
        cityAdapter = CommonAdapter(R.layout.item_dialog_address, cityList) {
            itemView, order ->
            itemView.tvCity.text = order.name
            if (order.isChecked) {
                itemView.tvCity.setTextColor(Color.parseColor("#00B5EE"))
            } else {
                itemView.tvCity.setTextColor(Color.parseColor("#333333"))
            }
            itemView.tvCity.setOnClickListener {
                for (i in cityList) {
                    i.isChecked = false
                }
                order.isChecked = true
                cityAdapter.notifyDataSetChanged()
                areaId = order.id
                // The city name follows the checked province's name, so picking province
                // "Guangdong" then city "Shenzhen" gives "GuangdongShenzhen", and picking another
                // city replaces the previous one.
                val provinceName = provinceList.firstOrNull { it.isChecked }?.name ?: ""
                etAddress.setText(provinceName + order.name)
            }
        }

        cityView.rvCity.apply {
            adapter = cityAdapter
        }

        cityDialog?.setContentView(cityView)
        val dialogWindow = cityDialog?.window
        // Full screen width, height half the screen plus 300 pixels; on a 1920-pixel-high screen
        // that is 960 + 300 = 1260.
        dialogWindow?.setLayout(DensityUtil.getScreenW(this@MyAddressAddActivity), DensityUtil.getScreenH(this@MyAddressAddActivity) / 2 + 300)
        dialogWindow?.setGravity(android.view.Gravity.BOTTOM) //底部显示
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        // Uses the addressId read in initViews; this button is visible only in edit mode.
        tvRight.setOnClickListener {
            service.delAddress(IdBody(addressId))
                .execute()
                .subscribe(Consumer {
                    // Only code 200 counts as success; any other code shows the server's message
                    // and keeps the screen open.
                    if (it.code == 200) {
                        // The AddressEvent on the bus lets other screens learn that the address
                        // list changed.
                        BusProvider.getInstance().post(AddressEvent())
                        ToastUtils.showShortToast(getString(R.string.success))
                        finish()
                    } else {
                        ToastUtils.showShortToast(it.message)
                    }
                }, Consumer {
                    ErrorUtil.show(it)
                })
        }
        // isChecked maps to 1 or 0 because the request bodies carry the default flag as an Int.
        sw.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                isDefault = 1
            } else {
                isDefault = 0
            }
        }
        tvSave.setOnClickListener {
            // Only the add path checks that every field is filled; the edit path sends the current
            // values as they are, once the address has loaded.
            if (addressId == -1) {//保存
                // Checks run in row order and stop at the first missing value, so only one hint is
                // shown per tap.
                if (name.isEmpty()) {
                    ToastUtils.showShortToast("请先输入收货人姓名")
                    return@setOnClickListener
                }
                if (phone.isEmpty()) {
                    ToastUtils.showShortToast("请先输入手机号")
                    return@setOnClickListener
                }
                if (areaId == -1) {
                    ToastUtils.showShortToast("请先选择所在地")
                    return@setOnClickListener
                }
                if (addressInfo.isEmpty()) {
                    ToastUtils.showShortToast("请输入详细地址")
                    return@setOnClickListener
                }
                // isDefault is sent as the switch left it, 0 unless it was turned on.
                service.addAddress(AddAddressBody(name, phone, areaId, addressInfo, isDefault))
                    .execute()
                    .subscribe(Consumer {
                        if (it.code == 200) {
                            BusProvider.getInstance().post(AddressEvent())
                            ToastUtils.showShortToast(getString(R.string.success))
                            finish()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, Consumer {
                        ErrorUtil.show(it)
                    })
            } else {//编辑
                // Until the address has loaded (initRecyclerView runs only then) there is nothing to
                // save, and the empty fields would overwrite it.
                if (!::dataAdapter.isInitialized) return@setOnClickListener
                // Same fields as the add request, plus addressId to name the address being
                // changed.
                service.editAddress(EditAddressBody(addressId, name, phone, areaId, addressInfo, isDefault))
                    .execute()
                    .subscribe(Consumer {
                        if (it.code == 200) {
                            BusProvider.getInstance().post(AddressEvent())
                            ToastUtils.showShortToast(getString(R.string.success))
                            finish()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, Consumer {
                        ErrorUtil.show(it)
                    })
            }
        }
    }

    /**
     * Binds each row by matching its label against string resources: the location row is a tap
     * target for the dialog, the phone row uses its own etPhone field, and the consignee and
     * detailed rows share an editable tvValue.
     */
    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        rv.layoutManager = linearLayoutManager
        dataAdapter = CommonAdapter(R.layout.item_my_address_add, dataList) {
            itemView, order ->
            itemView.tvValue.setText(order.value)
            if (order.type == getString(R.string.ad_location)) {//所在地
                itemView.tvValue.visibility = View.VISIBLE
                itemView.etPhone.visibility = View.GONE
                itemView.vPhone.visibility = View.GONE
                itemView.vValue.visibility = View.VISIBLE
                itemView.tvType.text = order.type
                // Not focusable, so tapping opens the dialog instead of a keyboard; the last
                // branch sets it back to focusable in case row views are reused.
                itemView.tvValue.isFocusable = false
                itemView.tvValue.setOnClickListener {
                    // The dialog's province and city clicks write to this field.
                    etAddress = itemView.tvValue
                    if (cityDialog != null) {
                        if (!cityDialog!!.isShowing) {
                            cityDialog?.show()
                        }
                    }

                }
            } else if (order.type == getString(R.string.ad_phone)) {
                itemView.tvValue.visibility = View.GONE
                itemView.vValue.visibility = View.GONE
                itemView.etPhone.visibility = View.VISIBLE
                itemView.vPhone.visibility = View.VISIBLE
                itemView.tvType.text = order.type
                // The phone value is shown in etPhone, since tvValue is hidden for this row.
                itemView.etPhone.setText(order.value)
                itemView.etPhone.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Every change overwrites phone with the full current text.
                        phone = itemView.etPhone.text.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                })
            } else {
                // Consignee and detailed rows land here; the watcher below picks which field to
                // update from the row's label.
                itemView.tvValue.isFocusable = true
                itemView.tvValue.visibility = View.VISIBLE
                itemView.etPhone.visibility = View.GONE
                itemView.vPhone.visibility = View.GONE
                itemView.vValue.visibility = View.VISIBLE
                itemView.tvType.text = order.type
                itemView.tvValue.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Each keystroke copies the whole text, so the field always equals what is
                        // on screen.
                        if (order.type == getString(R.string.ad_consignee)) {
                            name = itemView.tvValue.text.toString()
                        } else if (order.type == getString(R.string.ad_detailed)) {
                            addressInfo = itemView.tvValue.text.toString()
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                        
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        
                    }
                })
            }
        }

        rv.apply {
            adapter = dataAdapter
        }
    }

    /**
     * type holds the row's visible label, which also picks how the row is bound; value is the text
     * the row starts with.
     */
    class Item(
        var type: String,
        var value: String
    )
}
