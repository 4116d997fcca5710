/*
 * Shows one wiki item loaded by id. initViews reads the id from the launching intent and wires the
 * back and share buttons, then initData fetches the item and fills the image, title, date, read
 * count and web view. The response is kept in a lateinit field that the share button reads, so
 * sharing works only after a fetch has succeeded.
 */
package com.dorneria.app.activity.main.wiki

import android.content.Context

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.NewsInfoBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.NewsListResponse

import gdut.bsx.share2.Share2

import kotlinx.android.synthetic.main.activity_wiki_info.*

import module.com.libcommon.base.BaseActivity

import org.jetbrains.anko.startActivity

class WikiInfoActivity : BaseActivity() {
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)
    private lateinit var data: NewsListResponse
    /**
     * Stays -100 when the intent has no "id" extra, and getData then sends -100 as the id.
     */
    private var newsId = -100
    override fun initViews() {
        newsId = intent.getIntExtra("id", -100)
        initListener()
    }

    override fun initData() {
        getData()
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        ivShare.setOnClickListener {
            // Nothing to share until the page has loaded.
            if (!::data.isInitialized) return@setOnClickListener
            Share2.Builder(this)
                .setContentType("text/plain")
                .setTextContent(data.share_link)
                .setTitle(data.title)
                .build()
                .shareBySystem()
        }
    }

    private fun getData() {
        service.getNewsInfo(NewsInfoBody(newsId)).execute().subscribe({
            data = it.data
            Glide.with(this).load(it.data.image).into(ivImg)
            tvTitle.text = it.data.title
            // Drops the last three characters, so a 19-character value keeps its first 16; a value
            // shorter than three characters throws here.
            tvDate.text = it.data.date.substring(0, it.data.date.length - 3)
            tvSum.text = "${it.data.hit}次阅读"
            web.loadUrl(it.data.content_url)
        }, {
        })
    }

    companion object {
        /**
         * Puts the id under the "id" extra key, which initViews reads back.
         */
        fun start(context: Context, id: Int) {
            context.startActivity<WikiInfoActivity>(
                "id" to id
            )
        }
    }

    override fun getLayout() = R.layout.activity_wiki_info
}
