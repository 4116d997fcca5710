/*
 * Displays buy requests fetched from MainApi.getMyBought in a RecyclerView. Each row has a button
 * that deletes that request through MyApi and then reloads the list. One counter, page, is shared
 * by pull-to-refresh, load-more, order() and the delete path: 0 means replace the list, and
 * anything higher only ends the load-more gesture. dataList is the same list object the adapter
 * holds, so every update changes it in place and then calls notifyDataSetChanged.
 */
package com.dorneria.app.activity.my.buy

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.DelBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.Filter
import com.dorneria.app.utils.https.response.WantResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

/**
 * 求购信息列表
 * */
class MyBuyMessages: BaseActivity() {
    private var isAuction = 0
    /**
     * Only ever compared with 0 in this class; after three successful load-more pulls it reads 3,
     * and a refresh puts it back to 0.
     */
    private var page = 0
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)
    private val myService = RetrofitFactory.getInstance().create(MyApi::class.java)
    /**
     * Passed to the adapter by reference in initRecyclerView, so assigning a new list here would
     * leave the adapter showing the old one.
     */
    private var dataList= mutableListOf<WantResponse>()
    private var manufacturer=""
    private var customCategory=""  //自定义分类
    private var category="" // 品类
    private var type = "" // 类型
    private var orderDirection="asc"
    private var pageSize=10
    private var keyWord=""
    private var buyImg=""
    private var filter:Filter?=null
    /**
     * Assigned only in initRecyclerView; a response callback that ran before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataAdapter: CommonAdapter<WantResponse>

    /**
     * 初始化视图
     */
    override fun initViews() {
        initRecyclerView()
        initRefreshView()
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text = "我的求购"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // Reset so the first response takes the branch that replaces the list.
        page = 0
        getMyBoughtList()
    }

    /**
     * Page 0 is a full reload that replaces the list and stops the refresh spinner. Any other page
     * only stops the load-more spinner: the list comes whole, without pages.
     */
    private fun getMyBoughtList(){
        service.getMyBought().execute()
            .subscribe({
                Log.e("TAG", "我的求购：$it")
                if(page==0){
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                    dataList.clear()
                    dataList.addAll(it.data)
                }else{
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                }
                // Called on both branches, although the load-more branch leaves dataList
                // unchanged.
                dataAdapter.notifyDataSetChanged()
            },{
                // A failed page is not counted, so the next pull asks for it again.
                if (page == 0) findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                else { findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(); page-- }
                ErrorUtil.show(it)
            }
            )
    }
    /**
     * Deletes one request by id. Only a response with code 200 shows its message and reloads from
     * page 0; any other code does nothing, and a request error goes to ErrorUtil.
     */
    fun cancelMyBought(id:Int){
        myService.delete(DelBody(id)).execute()
            .subscribe({
                if (it.code ==200){
                    ToastUtils.showLongToast(it.message)
                    page = 0
                    getMyBoughtList()
                }
            },{
                ErrorUtil.show(it)
            }
            )
    }

    private fun initRefreshView(){
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            page=0
            getMyBoughtList()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadMoreListener {
            // Example: from page 0 a pull makes page 1; on success it stays at 1, and on failure
            // the error handler drops it back to 0.
            page++
            getMyBoughtList()
        }
    }

    private fun initRecyclerView(){
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // The binder runs on every bind of a recycled row, so both visibilities are set each time
        // rather than assumed.
        dataAdapter = CommonAdapter(R.layout.item_request_buy, dataList) { itemView, bean ->
            itemView.findViewById<ImageView>(R.id.vImg).visibility=View.GONE
            itemView.findViewById<RelativeLayout>(R.id.rlRoot).visibility = View.VISIBLE
            Glide.with(this).load(bean.image).into(itemView.findViewById<ImageView>(R.id.ivImg))
            itemView.findViewById<TextView>(R.id.tvMR).text = bean.title_prefix
            itemView.findViewById<TextView>(R.id.tvName).text = bean.title
            // 这里是取消求购操作
            itemView.findViewById<Button>(R.id.cancel_req).setOnClickListener {
                // bean is captured on each bind, so the listener cancels the request this row
                // currently shows.
                cancelMyBought(bean.id)
            }
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).adapter = dataAdapter
    }

    /**
     * Reloads without the refresh gesture; the success branch still calls finishRefresh on the
     * layout.
     */
    fun order() {
        page = 0
        getMyBoughtList()
    }

    override fun getLayout(): Int = R.layout.activity_my_buy_messages
}
