/*
 * Shows an ad page in a WebView. initViews sets the header title and makes the back icon close the
 * screen. initData then loads the URL passed in the "ad_url" intent extra.
 */
package com.dorneria.app.activity.adver

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.dorneria.app.R

import module.com.libcommon.base.BaseActivity

class AdDetailActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.activity_ad_detail
    }

    override fun initViews() {
        val title = findViewById<TextView>(R.id.tvTitle)
        title.setText("广告")
        val back = findViewById<ImageView>(R.id.ivBack)
        back.setOnClickListener { finish() }
    }

    override fun initData() {
        val webView = findViewById<WebView>(R.id.ad_detail)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(WebViewClient())
        val url: String? = getIntent().getStringExtra("ad_url")
        findViewById<WebView>(R.id.ad_detail).loadUrl(url)
    }
}
