package com.dorneria.app.activity.web

import android.content.Context
import android.text.Html
import com.dorneria.app.R
import kotlinx.android.synthetic.main.activity_web_view.*
import module.com.libcommon.base.BaseActivity
import org.jetbrains.anko.startActivity

class WebViewActivity : BaseActivity() {


    override fun getLayout(): Int {
        return R.layout.activity_web_view
    }

    override fun initViews() {
        ivBack.setOnClickListener {
            finish()
        }
        initWebView()
    }

    override fun initData() {

    }


    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        webView.settings.domStorageEnabled = true
        webView.settings.defaultTextEncodingName = "utf-8"
        // extras!! throws if the activity is opened without extras, while start always supplies
        // url, title and type.
        tvTitle.text = intent.extras!!.getString("title")
        if (intent.extras!!.getString("type") == "html") {
            // Html.fromHtml parses the markup into a Spanned, and toString keeps only its text;
            // that text is then loaded as text/html with no base URL.
            webView.loadDataWithBaseURL(
                null,
                Html.fromHtml(intent.extras!!.getString("url")).toString(),
                "text/html",
                "utf-8",
                null
            )
        } else {
            if (intent.extras!!.getString("url")!!.contains("http")) {
                webView.loadUrl(intent.extras!!.getString("url"))
            } else {
                webView.loadUrl("http://" + intent.extras!!.getString("url"))
            }
        }
    }


    companion object {
        fun start(context: Context, url: String, title: String, type: String) {
            context.startActivity<WebViewActivity>("url" to url, "title" to title, "type" to type)
        }
    }
}
