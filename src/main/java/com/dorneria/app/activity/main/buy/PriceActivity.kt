/*
 * Lets the user edit a price range and a yes/no flag, then hands the values back through the event
 * bus. The caller opens it through start, which packs start, end and isYes as extras. initViews
 * copies those extras into the two text fields and the flag. Tapping tvNO flips the flag and swaps
 * its left icon, and tvSave posts a PriceEvent with the flag and both texts before finishing.
 * Nothing comes back as an activity result, so only a bus subscriber receives the values.
 */
package com.dorneria.app.activity.main.buy

import android.content.Context
import android.view.View
import com.dorneria.app.R
import com.dorneria.app.event.PriceEvent
import kotlinx.android.synthetic.main.activity_price.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import org.jetbrains.anko.startActivity

class PriceActivity : BaseActivity() {
    /**
     * Current toggle state: seeded from the isYes extra, flipped by each tvNO tap, and posted as
     * is by tvSave.
     */
    private var isYes: Boolean = false

    override fun initViews() {
        tvTitle.text = "价格范围"
        initListener()
        var start = intent.extras!!.getString("start")
        var end = intent.extras!!.getString("end")
        var isYesExtra = intent.extras!!.getBoolean("isYes")
        isYes = isYesExtra
        etStartPrice.setText(start)
        etEndPrice.setText(end)
        var drawable = getDrawable(R.mipmap.icon_circle_gray)
        if (isYesExtra) drawable =
                getDrawable(R.mipmap.icon_circle_blue)
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // own minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvNO.setCompoundDrawables(drawable, null, null, null)
    }

    override fun initData() {
    }


    companion object {
        fun start(context: Context, start: String, end: String, isYes: Boolean) {
            context.startActivity<PriceActivity>("start" to start, "end" to end, "isYes" to isYes)
        }
    }

    private fun initListener() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        tvNO.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                isYes = !isYes
                var drawable = getDrawable(R.mipmap.icon_circle_gray)
                // Gray is the default icon and blue replaces it only when the flag is now true, so
                // two taps return the original icon.
                if (isYes) drawable =
                        getDrawable(R.mipmap.icon_circle_blue)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tvNO.setCompoundDrawables(drawable, null, null, null)
            }
        })
        tvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The texts are posted as typed, so an empty field or a start above the end
                // reaches subscribers unchanged.
                BusProvider.getInstance().post(PriceEvent(isYes, etStartPrice.text.toString(), etEndPrice.text.toString()))
                finish()
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.activity_price
    }
}
