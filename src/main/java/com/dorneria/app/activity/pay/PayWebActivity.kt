/*
 * Shows a page in a WebView using the extras passed by start(), and fills the consignee and
 * address labels from the user's address list. initViews configures and loads the WebView.
 * initData separately requests the addresses through MyApi and writes the entry marked default
 * into the two labels.
 */
package com.dorneria.app.activity.pay

import android.content.Context
import android.text.Html
import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.AddressListResponse
import kotlinx.android.synthetic.main.activity_web_pay.*
import module.com.libcommon.base.BaseActivity
import org.jetbrains.anko.startActivity

class PayWebActivity : BaseActivity() {

    override fun initData() {
        getAddress()
    }

    override fun initViews() {
        ivBack.setOnClickListener {
            finish()
        }
        initWebView()
    }

    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        webView.settings.domStorageEnabled = true
        webView.settings.defaultTextEncodingName = "utf-8"
        // extras is asserted non-null, so launching this screen without the extras set by start()
        // throws.
        tvTitle.text = intent.extras!!.getString("title")
        // For "html", the "url" extra holds markup, which goes through Html.fromHtml and toString
        // before being loaded as text/html with no base URL.
        if (intent.extras!!.getString("type") == "html"){
            webView.loadDataWithBaseURL(null, Html.fromHtml(intent.extras!!.getString("url")).toString(), "text/html", "utf-8", null)
        }else{
            val url = intent.extras!!.getString("url")
            if (url!!.contains("http")){
                webView.loadUrl(url)
            }else{
                webView.loadUrl("http://$url")
            }
        }

    }

    override fun getLayout(): Int = R.layout.activity_web_pay

    private val service: MyApi = RetrofitFactory.getInstance().create(MyApi::class.java)
    private var dataList: MutableList<AddressListResponse> = mutableListOf()
    private fun getAddress(){
        service.getAddress().execute().subscribe({
            // Cleared first so that repeated calls replace the list instead of adding to it.
            dataList.clear()
            if (it.data != null){
                dataList.addAll(it.data!!)
            }
            dataList.forEach {
                // If several entries have is_default == 1, the last one's values stay shown; if
                // none do, or the request fails, the labels keep their layout text.
                if (it.is_default == 1){
                    tvConsigneeValue.text = it.name
                    tvAddressValue.text = it.full_address
                }
            }
        }, {
        })
    }

    companion object {
        /**
         * The three values are stored under the keys "url", "title" and "type", which initWebView
         * reads back.
         */
        fun start(context: Context, url:String, title: String, type: String){
            context.startActivity<PayWebActivity>("url" to url, "title" to title, "type" to type)
        }
    }
}
