/*
 * Edits an auction's prices and start and end times, starting from values that start passes in as
 * intent extras. The fields are prefilled from those extras. A date-time picker fills whichever
 * time field was tapped. The confirm button checks every field before posting an AuctionEvent on
 * the shared bus and closing the screen.
 */
package com.dorneria.app.activity.auction

import android.content.Context
import android.graphics.Color
import android.view.View

import com.bigkoo.pickerview.TimePickerView
import com.dorneria.app.R
import com.dorneria.app.event.AuctionEvent

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_auction.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity

class AuctionActivity : BaseActivity() {

    private var priceStart = 0f
    private var shippingPrice = 0f
    private var priceOriginal = 0f
    private var priceIncrease = 0f
    /**
     * Tells the shared picker which time field to fill. Each time field's click handler sets it
     * just before opening the picker, and the picker's callback reads it when a date is chosen.
     */
    private var isStart: Boolean = false
    private var auctionStarttime: String = ""
    private var auctionEndtime: String = ""

    override fun initViews() {
        // A missing price extra falls back to 0, which the prefill below treats as no value.
        priceStart = intent.getFloatExtra("priceStart", 0f)
        shippingPrice = intent.getFloatExtra("shippingPrice", 0f)
        priceOriginal = intent.getFloatExtra("priceOriginal", 0f)
        priceIncrease = intent.getFloatExtra("priceIncrease", 0f)
        auctionStarttime = intent.getStringExtra("auctionStarttime")
        auctionEndtime = intent.getStringExtra("auctionEndtime")
        initListener()

        // Only positive prices are prefilled, so a passed 0 leaves the field empty instead of
        // showing "0.0", while a passed 12.5 shows "12.5". Times are copied as given.
        if (priceStart > 0) etStartPrice.setText(priceStart.toString())
        if (priceOriginal > 0) etOldPrice.setText(priceOriginal.toString())
        if (priceIncrease > 0) etAdd.setText(priceIncrease.toString())
        etStartTime.setText(auctionStarttime)
        etEndTime.setText(auctionEndtime)
    }

    override fun initData() {
        tvTitle.text = getString(R.string.pu_auction_title)
        tvRight.visibility = View.VISIBLE
        tvRight.text = getString(R.string.sure)
        tvRight.setTextColor(Color.parseColor("#FFFFFF"))
        tvRight.setBackgroundResource(R.drawable.bg_blue_20)
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        tvRight.setOnClickListener { add() }
        etStartTime.setOnClickListener {
            isStart = true
            onYearMonthDayTimePicker()
        }
        etEndTime.setOnClickListener {
            isStart = false
            onYearMonthDayTimePicker()
        }
        // Opens the field screen without passing it any of the values held here.
        tvNext.setOnClickListener { startActivity<AuctionFeildActivity>() }
    }

    private fun onYearMonthDayTimePicker() {

        // The picker opens at the current date and time, not at the value already in the field.
        val dateStart = Calendar.getInstance()
        val pvTime: TimePickerView = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                // The pattern has no seconds, matching the picker type below, which shows year
                // through minute and hides the seconds column.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm")

                if (isStart) etStartTime.text = format.format(date)
                else etEndTime.text = format.format(date)
            }
        })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(dateStart)
                .setDecorView(null)
                .build()
        pvTime.show()
    }

    private fun add() {

        // Checks, in screen order, that each price field holds a number and each time field is
        // non-empty. The first failing one shows its toast and stops the confirm.
        val startPrice = etStartPrice.text.toString().toFloatOrNull()
        // toFloatOrNull returns null for an empty field and for text that is not a number, so ""
        // and "abc" both stop here, while "10" gives 10.0.
        if (startPrice == null) {
            ToastUtils.showShortToast("请输入起拍价")
            return
        }
        val oldPrice = etOldPrice.text.toString().toFloatOrNull()
        if (oldPrice == null) {
            ToastUtils.showShortToast("请输入原始价")
            return
        }
        val add = etAdd.text.toString().toFloatOrNull()
        if (add == null) {
            ToastUtils.showShortToast("请输入加价")
            return
        }
        // The time fields are only checked for being non-empty, and their text is sent unchanged.
        if (etStartTime.text.toString().length == 0) {
            ToastUtils.showShortToast("请选择开始时间")
            return
        }
        if (etEndTime.text.toString().length == 0) {
            ToastUtils.showShortToast("请结束时间")
            return
        }

        // Prices are parsed from the edit fields, not from the extras, so any edits made here are
        // what the event carries. The shipping price has no field here and goes back as passed in.
        BusProvider.getInstance().post(AuctionEvent(startPrice, shippingPrice, oldPrice, add, etStartTime.text.toString(), etEndTime.text.toString(), 1))
        // Because the screen closes right after posting, the caller gets the values only through
        // the bus event.
        finish()
    }

    override fun getLayout(): Int {
        return R.layout.activity_auction
    }


    companion object {
        /**
         * Packs the six values under the keys that initViews reads. A key that does not match
         * leaves that value at its default.
         */
        fun start(context: Context, priceStart: Float, shippingPrice: Float, priceOriginal: Float, priceIncrease: Float, auctionStarttime: String, auctionEndtime: String) {
            context.startActivity<AuctionActivity>("priceStart" to priceStart, "shippingPrice" to shippingPrice, "priceOriginal" to priceOriginal, "priceIncrease" to priceIncrease, "auctionStarttime" to auctionStarttime, "auctionEndtime" to auctionEndtime)
        }
    }
}
