/*
 * Collects a purchase request for either equipment or a part and submits it through MainApi.buy.
 * initData reads the "type" argument, relabels the form and resets its values, and initListener
 * makes each field open a picker dialog or another activity to edit it. Values edited elsewhere
 * come back as Otto events, and the @Subscribe handlers write them into the text views or into the
 * brandId, note, phone and other fields. commit then builds a BuyBody from those views and fields,
 * and on code 200 it shows a toast and finishes the host activity.
 */
package com.dorneria.app.fragment.main

import android.graphics.Color
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.dorneria.app.R
import com.dorneria.app.activity.main.buy.BrandActivity
import com.dorneria.app.activity.main.buy.PhoneActivity
import com.dorneria.app.activity.my.MyPersonalEditInfoActivity
import com.dorneria.app.common.execute
import com.dorneria.app.event.BrandEvent
import com.dorneria.app.event.BuyEvent
import com.dorneria.app.event.PhoneEvent
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.BuyBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_equipment_buy.*
import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.ToastUtils

class BuyEquipmentFragment : BaseFragment() {
    /**
     * Set to 0 for the first sex picker option and 1 for any other, and sent unchanged in BuyBody.
     */
    private var sex = 0
    private val main = RetrofitFactory.getInstance().create(MainApi::class.java)
    private var type = ""
    /**
     * Set to 1 when the first new/used option is picked and 2 otherwise, so 0 is never sent.
     */
    private var isSecondHand = 1
    /**
     * Stays -1 until a BrandEvent of type "buy" arrives; initData does not reset it.
     */
    private var brandId = -1
    /**
     * phone and other are shown together in tvPhoneValue and handed back to PhoneActivity so it
     * can prefill them.
     */
    private var phone = ""
    private var other = ""
    private var note = ""
    override fun initViews() {
        initListener()
    }

    override fun initData() {
        arguments?.apply {
            // Only "设备" selects the product labels; any other value, including null, gets the part
            // labels.
            type = getString("type")
            if (type == "设备") {
                tvModel.text = "产品型号"
                tvName.text = "产品名称"
            } else {
                tvModel.text = "配件型号"
                tvName.text = "配件名称"
            }
        }
        // Restores the defaults that match sex = 0 and isSecondHand = 1, so the displayed text and
        // the sent values agree after each initData.
        tvBrandValue.text = ""
        tvModelValue.text = ""
        tvNameValue.text = ""
        tvUserNameValue.text = ""
        tvEmailValue.text = ""
        tvPhoneValue.text = ""
        phone = ""
        other = ""
        note = ""
        tvSexValue.text = "男"
        sex = 0
        tvNewOldValue.text = "全新"
        isSecondHand = 1
    }

    private fun initListener() {
        tvNewOldValue.setOnClickListener {
            showNewOldPickView()
        }
        tvBrandValue.setOnClickListener {
            // The current brandId and note go to BrandActivity, and its choice comes back through
            // brand() as a BrandEvent typed "buy".
            BrandActivity.start(activity!!, "buy", brandId, note)
        }
        tvModelValue.setOnClickListener {
            // Each key passed to MyPersonalEditInfoActivity must match a branch in refreshData, or
            // the edited value never reaches the view.
            if (type == "设备") {
                MyPersonalEditInfoActivity.start(
                    activity!!,
                    "BUY_EQUIPMENT_MODEL",
                    tvModelValue.text.toString()
                )
            } else {
                MyPersonalEditInfoActivity.start(
                    activity!!,
                    "BUY_PART_MODEL",
                    tvModelValue.text.toString()
                )
            }
        }
        tvNameValue.setOnClickListener {
            if (type == "设备") {
                MyPersonalEditInfoActivity.start(
                    activity!!,
                    "BUY_EQUIPMENT_NAME",
                    tvNameValue.text.toString()
                )
            } else {
                MyPersonalEditInfoActivity.start(
                    activity!!,
                    "BUY_PART_NAME",
                    tvNameValue.text.toString()
                )
            }
        }
        tvUserNameValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(
                activity!!,
                "BUY_USERNAME",
                tvUserNameValue.text.toString()
            )
        }
        tvSexValue.setOnClickListener {
            showSexPickView()
        }
        tvEmailValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(
                activity!!,
                "BUY_EMAIL",
                tvEmailValue.text.toString()
            )
        }

        tvPhoneValue.setOnClickListener {
            PhoneActivity.start(activity!!, "buy", phone, other)
        }
        tvNext.setOnClickListener {
            commit()
        }
    }


    private fun showNewOldPickView() {
        val pickerView =
            OptionsPickerView.Builder(
                activity!!,
                OptionsPickerView.OnOptionsSelectListener { index1: Int, options2: Int, index3: Int, v: View? ->

                    if (index1 == 0) {
                        isSecondHand = 1
                        tvNewOldValue.text = getString(R.string.eq_new)
                    } else {
                        tvNewOldValue.text = getString(R.string.eq_hand)
                        isSecondHand = 2
                    }
                })
                .setTitleText("")
                .setDividerColor(Color.parseColor("#00B5EE"))
                .setTextColorCenter(Color.parseColor("#00B5EE"))
                .build<Any>()
        val list = listOf(getString(R.string.eq_new), getString(R.string.eq_hand))

        // The list order must match the index checks in the listener above.
        pickerView.setPicker(list)
        pickerView.show()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_equipment_buy
    }

    @Subscribe
    fun refreshData(buyEvent: BuyEvent) {
        // Equipment and part keys for model and name update the same views, so a result arrives
        // whichever type opened the editor; unknown types are ignored.
        when (buyEvent.type) {
            "BUY_PART_MODEL" -> tvModelValue.text = buyEvent.value
            "BUY_PART_NAME" -> tvNameValue.text = buyEvent.value
            "BUY_EQUIPMENT_MODEL" -> tvModelValue.text = buyEvent.value
            "BUY_EMAIL" -> tvEmailValue.text = buyEvent.value
            "BUY_EQUIPMENT_NAME" -> tvNameValue.text = buyEvent.value
            "BUY_USERNAME" -> tvUserNameValue.text = buyEvent.value
        }
    }

    @Subscribe
    fun phone(phoneEvent: PhoneEvent) {
        // Only events typed "buy" are taken; for example, phone "123" and other "456" display as
        // "123/456".
        if (phoneEvent.type == "buy") {
            other = phoneEvent.other
            phone = phoneEvent.phone
            tvPhoneValue.text = "${phoneEvent.phone}/${phoneEvent.other}"
        }

    }

    @Subscribe
    fun brand(brandEvent: BrandEvent) {
        if (brandEvent.type == "buy") {
            brandId = brandEvent.id
            note = brandEvent.other
            // With an empty name the note text is shown instead, but brandId is still taken from
            // the event.
            if (brandEvent.name.isEmpty()) {
                tvBrandValue.text = brandEvent.other
            } else {
                tvBrandValue.text = brandEvent.name
            }
        }
    }

    private fun showSexPickView() {
        val pickerView =
            OptionsPickerView.Builder(
                activity!!,
                OptionsPickerView.OnOptionsSelectListener { index1: Int, options2: Int, index3: Int, v: View? ->

                    if (index1 == 0) {
                        tvSexValue.text = getString(R.string.per_male)
                        sex = 0
                    } else {
                        tvSexValue.text = getString(R.string.per_female)
                        sex = 1
                    }
                })
                .setTitleText("")
                .setDividerColor(Color.parseColor("#00B5EE"))
                .setTextColorCenter(Color.parseColor("#00B5EE"))
                .build<Any>()
        val list = listOf(getString(R.string.per_male), getString(R.string.per_female))

        pickerView.setPicker(list)
        pickerView.show()
    }

    private fun commit() {
        // cat is 2 only when type is exactly "配件"; any other value, "设备" included, sends 1.
        val cat = if (type == "配件") {
            2
        } else {
            1
        }
        // Model, name, user name and email are read from the views at commit time, so the
        // displayed text is exactly what gets sent.
        main.buy(
            BuyBody(
                cat,
                isSecondHand,
                brandId,
                note,
                tvModelValue.text.toString(),
                tvNameValue.text.toString(),
                tvUserNameValue.text.toString(),
                sex,
                tvEmailValue.text.toString(),
                phone,
                other
            )
        )
            .execute()
            .subscribe({
                // A response code other than 200 shows the server's message and keeps the form
                // open, while a failed call goes to ErrorUtil.show.
                if (it.code == 200) {
                    ToastUtils.showShortToast(getString(R.string.success))
                    activity!!.finish()
                } else {
                    ToastUtils.showShortToast(it.message)
                }
            }, {
                ErrorUtil.show(it)
            })
    }
}
