/*
 * Edits a phone number and a second free-text field for a caller-supplied type. start passes type,
 * phone and other as extras, and initViews copies phone and other into the two edit fields. Save
 * posts a PhoneEvent with the unchanged type and the fields' current text, then finishes.
 */
package com.dorneria.app.activity.main.buy

import android.content.Context
import com.dorneria.app.R
import com.dorneria.app.event.PhoneEvent
import kotlinx.android.synthetic.main.activity_phone.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import org.jetbrains.anko.startActivity

class PhoneActivity : BaseActivity() {

    companion object {
        fun start(context: Context, type: String, phone: String, other: String) {
            context.startActivity<PhoneActivity>(
                "type" to type,
                "phone" to phone,
                "other" to other
            )
        }
    }

    /**
     * Never shown or edited; it is only carried through to the PhoneEvent on save.
     */
    private var type: String = ""

    override fun getLayout(): Int {
        return R.layout.activity_phone
    }

    override fun initViews() {

        tvTitle.text = getString(R.string.phone)
        initListener()

        // type is required and the assertion throws without it, while a missing phone or other
        // just leaves that field empty.
        type = intent.extras?.getString("type")!!
        val phone = intent.extras?.getString("phone")
        val other = intent.extras?.getString("other")

        etPhone.setText(phone)
        etOther.setText(other)
    }

    override fun initData() {

    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        tvSave.setOnClickListener {
            BusProvider.getInstance().post(
                PhoneEvent(
                    type,
                    etPhone.text.toString(),
                    etOther.text.toString()
                )
            )
            finish()
        }
    }


}
