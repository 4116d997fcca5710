/*
 * Shows the current date and time of day for GMT+8, split into a day label, a month.year label, a
 * weekday name and a morning or afternoon greeting. It also has a close button and a tap target
 * that opens PublishInfoActivity. initViews sets up the click listeners, and initData fills in the
 * date labels.
 */
package com.dorneria.app.activity.publish

import com.dorneria.app.R
import kotlinx.android.synthetic.main.activity_publish.*
import module.com.libcommon.base.BaseActivity
import java.util.Calendar
import java.util.TimeZone

class PublishActivity : BaseActivity() {


    override fun getLayout(): Int {
        return R.layout.activity_publish
    }

    override fun initViews() {
        initListener()

    }

    override fun initData() {
        getTime4()
    }


    private fun initListener() {
        ivClose.setOnClickListener {
            finish()
        }

        rlPublish.setOnClickListener {
            PublishInfoActivity.start(this, -100)
        }

    }

    /**
     * 时间显示：日、月.年、星期几、上午/下午
     */
    private fun getTime4() {
        val calendar = Calendar.getInstance()
        // The zone is fixed to GMT+8, so the labels follow that offset rather than the device's
        // own time zone.
        val timeZone = TimeZone.getTimeZone("GMT+8:00")
        calendar.timeZone = timeZone
        val year = calendar.get(Calendar.YEAR)//年
        // Calendar.MONTH counts from zero, so 1 is added; for example, March reads as 2 and
        // becomes 3.
        val month = calendar.get(Calendar.MONTH) + 1//月
        val day = calendar.get(Calendar.DAY_OF_MONTH)//日
        val week = calendar.get(Calendar.DAY_OF_WEEK)//星期几
        val ampmNum = calendar.get(Calendar.AM_PM)//上午下午
        val ampm: Int
        // AM_PM is 0 before noon and 1 after, and this mapping flips it, so ampm is 1 only in the
        // morning.
        when (ampmNum) {
            0 -> ampm = 1//上午
            else -> ampm = 0//pm
        }
        // Single-digit days get a leading zero; for example, day 7 becomes "07".
        if (day < 10)
            tvDay.text = "0$day"
        else
            tvDay.text = "$day"

        // The month is zero-padded the same way, so month 3 gives "03.<year>".
        if (month < 10)
            tvYear.text = "0$month.$year"
        else
            tvYear.text = "$month.$year"

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; any other value would leave tvWeek
        // unchanged.
        when (week) {
            1 -> {
                tvWeek.text = getString(R.string.sunday)
            }
            2 -> {
                tvWeek.text = getString(R.string.monday)
            }
            3 -> {
                tvWeek.text = getString(R.string.tuesday)
            }
            4 -> {
                tvWeek.text = getString(R.string.wednesday)
            }
            5 -> {
                tvWeek.text = getString(R.string.thursday)
            }
            6 -> {
                tvWeek.text = getString(R.string.friday)
            }
            7 -> {
                tvWeek.text = getString(R.string.saturday)
            }
        }

        if (ampm == 1) {
            tvPm.text = getString(R.string.good_morning)
        } else {
            tvPm.text = getString(R.string.good_afternoon)
        }
    }


}
