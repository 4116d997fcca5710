/*
 * Shows the service screen, whose one handler opens AdRequestActivity with an "index" extra of 1.
 */
package com.dorneria.app.fragment

import android.content.Intent

import com.dorneria.app.R
import com.dorneria.app.activity.MainActivity
import com.dorneria.app.activity.adver.AdRequestActivity

import kotlinx.android.synthetic.main.fragment_service.*

import module.com.libcommon.base.BaseFragment

class ServiceFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.fragment_service

    override fun initViews() {
        tv_Ad.setOnClickListener {
            // This cast throws ClassCastException if any activity other than MainActivity hosts
            // the fragment.
            var intent = Intent(activity as MainActivity, AdRequestActivity::class.java)
            intent.putExtra("index", 1)
            (activity as MainActivity).startActivity(intent)
        }
    }

    override fun initData() {

    }
}
