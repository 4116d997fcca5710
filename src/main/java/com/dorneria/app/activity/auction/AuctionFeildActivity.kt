/*
 * Shows a titled screen whose only action is a back button that closes it. The auction screen
 * opens it without passing any data.
 */
package com.dorneria.app.activity.auction

import com.dorneria.app.R

import kotlinx.android.synthetic.main.activity_auction_feild.*

import module.com.libcommon.base.BaseActivity

class AuctionFeildActivity : BaseActivity() {

    override fun initViews() {
        initListener()
    }

    override fun initData() {
        tvTitle.text = getString(R.string.m_field)
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
    }

    override fun getLayout(): Int {
        return R.layout.activity_auction_feild
    }
}
