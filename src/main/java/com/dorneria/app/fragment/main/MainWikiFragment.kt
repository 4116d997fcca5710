/*
 * Shows a two-column grid of news entries for one type id from the fragment arguments, fetched ten
 * at a time through MainApi. Refresh and load-more both change the shared page counter and then
 * call getList. getList's callbacks replace or extend dataList, the same list the adapter draws
 * from. Because those callbacks use dataAdapter, initViews must have run before the first response
 * arrives. Tapping an item opens WikiInfoActivity with that entry's id.
 */
package com.dorneria.app.fragment.main

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.wiki.WikiInfoActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.NewsListBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.NewsListResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import module.com.libcommon.base.BaseFragment

/**
 * @类说明: 百科
 */
class MainWikiFragment : BaseFragment() {

    private val service: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)
    /**
     * The adapter holds this list, so it is only cleared and refilled in place, never reassigned.
     */
    private var dataList: MutableList<NewsListResponse> = ArrayList()
    private var typeId = 0
    /**
     * Zero-based page index, so 0 means the first page.
     */
    private var page = 0
    private var pageSize = 10

    private lateinit var dataAdapter: CommonAdapter<NewsListResponse>

    override fun getLayout(): Int {
        return R.layout.fragment_main_wiki
    }

    override fun initViews() {
        initRecyclerView()
        initRefreshView()
    }

    override fun initData() {
        if (arguments != null) {
            typeId = arguments?.getInt("id")!!
            page = 0
            getList()
        }
    }

    private fun initRefreshView() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            page = 0
            getList()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadMoreListener {
            // The page is advanced before the request; a failure rolls it back.
            page++
            getList()
        }
    }

    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(activity, 2)
        dataAdapter = CommonAdapter(R.layout.item_main_wiki, dataList) { view, entity ->
            val ivImg = view.findViewById<ImageView>(R.id.ivImg)
            Glide.with(this).load(entity.image).into(ivImg)
            val tvName = view.findViewById<TextView>(R.id.tvName)
            tvName.text = entity.title
            val tvDate = view.findViewById<TextView>(R.id.tvDate)
            // Drops the last three characters, so a 19-character date shows its first 16.
            tvDate.text = entity.date.substring(0, entity.date.length - 3)
            val tvNum = view.findViewById<TextView>(R.id.tvNum)
            tvNum.text = entity.hit.toString() + getString(R.string.m_readings)
            view.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                WikiInfoActivity.start(activity!!, entity.id)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.rv).adapter = dataAdapter
    }

    private fun getList() {
        val body = NewsListBody(typeId, page, pageSize)
        service.getNewsList(body).execute().subscribe({
            // Page 0 replaces the list and anything later appends to it, so a refresh never
            // duplicates items.
            if (page == 0) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                dataList.clear()
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            }
            dataList.addAll(it.data)
            dataAdapter.notifyDataSetChanged()
        }, {
            // A failed load-more gives its page back.
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
            // Both are finished because the failure callback cannot tell whether a refresh or a
            // load-more failed.
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            // If loading page 2 fails, page returns to 1, so the next load-more asks for page 2
            // again.
            if (page > 0) page--
            ErrorUtil.show(it)
        })
    }
}
