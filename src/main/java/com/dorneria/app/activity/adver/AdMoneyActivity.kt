/*
 * Shows a static ad price list from its layout. Only the header title and a back icon that
 * finishes the activity are wired, and initData loads nothing.
 */
package com.dorneria.app.activity.adver

import android.widget.ImageView
import android.widget.TextView

import com.dorneria.app.R

import module.com.libcommon.base.BaseActivity

class AdMoneyActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_ad_money
    }

    override fun initViews() {
        val title = findViewById<TextView>(R.id.tvTitle)
        title.setText("广告报价单")
        val back = findViewById<ImageView>(R.id.ivBack)
        back.setOnClickListener { finish() }
    }

    override fun initData() {

    }
}
