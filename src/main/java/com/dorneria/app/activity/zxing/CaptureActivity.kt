package com.dorneria.app.activity.zxing

import com.dorneria.app.R
import kotlinx.android.synthetic.main.activity_capture.*
import module.com.libcommon.base.BaseActivity

/**
 * The scan screen. No camera is here: a plain stand-in area shows where its picture would be.
 */
class CaptureActivity : BaseActivity() {

    override fun getLayout() = R.layout.activity_capture

    override fun initViews() {
        ivBack.setOnClickListener { finish() }
    }

    override fun initData() {
    }
}
