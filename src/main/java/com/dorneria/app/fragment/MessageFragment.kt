/*
 * Shows a top banner, a list of messages and a two-column grid of recommended items, and connects
 * the stored user to the RongIM chat service. initViews builds both lists, wires the refresh and
 * click listeners, and calls getUser; getUser then requests an IM token from the backend, and a
 * successful reply passes it to connectIMServer. initData loads the banner, messages and
 * recommendations, and pull-to-refresh runs it again. Each adapter is bound to one backing list,
 * which is cleared and refilled in place. The lateinit adapters must exist before any list
 * response is handled.
 */
package com.dorneria.app.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.activity.main.chat.ChatListAty
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.wiki.WikiInfoActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MessageApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.MessageListBody
import com.dorneria.app.utils.https.net.IMRetrofitFactory
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.BannerBody
import com.dorneria.app.utils.https.response.MessageListResponse
import com.dorneria.app.view.GlideImageLoader
import com.youth.banner.BannerConfig

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient

import kotlinx.android.synthetic.main.fragment_message.*
import kotlinx.android.synthetic.main.item_message.view.*
import kotlinx.android.synthetic.main.item_recommend.view.*

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.LogUtils
import module.com.libcommon.utils.SharedPreferenceUtils

class MessageFragment :BaseFragment(){
    override fun getLayout() = R.layout.fragment_message

    /**
     * Built from IMRetrofitFactory, unlike the other two APIs, and used only to fetch the IM
     * token.
     */
    private val serviceUser: UserApi = IMRetrofitFactory.getInstance().create(UserApi::class.java)

    private val message: MessageApi = RetrofitFactory.getInstance().create(MessageApi::class.java)

    private val main: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)

    private lateinit var msgAdapter: CommonAdapter<MessageListResponse>
    /**
     * msgAdapter holds this same list object, so it must be changed in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    private var msgList: MutableList<MessageListResponse> = ArrayList()

    private lateinit var recommendAdapter: CommonAdapter<BannerBody>
    private var recommendList: MutableList<BannerBody> = ArrayList()

    /**
     * Filled by getUser from shared preferences; a userId of 0 means no user is stored.
     */
    var userId :Int = 0
    var name : String = ""
    var header : String =""

    override fun initViews() {
        initRecyclerView()
        // Both outcomes of the message request call finishRefresh, so the spinner stops whether
        // the request succeeds or fails.
        smartRefresh.setOnRefreshListener {
            initData()
        }
        tvTemp.setOnClickListener {  activity!!.startActivity<BuyActivity>() }

        service_msg.setOnClickListener {
            val intent = Intent(activity,ChatListAty::class.java)
            activity!!.startActivity(intent)
        }
        // The IM token request and connection are started from here, once each time initViews
        // runs.
        getUser()
    }

    override fun initData() {

        getTopBanner()
        message.getMessageList(MessageListBody(0,1,20))
            .execute()
            .subscribe({response ->
                smartRefresh.finishRefresh()
                // Clear-then-addAll replaces the contents without changing the list reference;
                // notifyDataSetChanged then rebinds every row.
                msgList.clear()
                msgList.addAll(response.data)
                msgAdapter.notifyDataSetChanged()
            },{
                smartRefresh.finishRefresh()
            })

        // Errors are ignored here, so a failed request leaves the previous recommendations on
        // screen. This request does not stop the refresh spinner.
        main.getComplex()
            .execute()
            .subscribe({response ->
                recommendList.clear()
                recommendList.addAll(response.data)
                recommendAdapter.notifyDataSetChanged()
            },{

            })
    }

     fun getUser(){
        // Uses 0 as the default, so a missing id skips the token request and no IM connection is
        // made.
        if (SharedPreferenceUtils.getIntData (activity, "id", 0)!=0){
            userId = SharedPreferenceUtils.getIntData (activity, "id", 0)
            name=SharedPreferenceUtils.getStringData(activity, "name", "")
            header = SharedPreferenceUtils.getStringData(activity, "header", "")
            LogUtils.e("Myid:"+userId)
            LogUtils.e("MyName:"+name)
            LogUtils.e("MyHeader:"+header)
            getMyToken(userId,name,header)
        }
     }

    /**
     *  sdk 建立连接
     */
    fun connectIMServer( userToken:String) {
        LogUtils.e("连接IM服务器。。。")
        // Each callback only logs its result; a failed connection is not retried.
        RongIM.connect(userToken, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(s: String?) {
                LogUtils.e("conn_success")
            }

            override fun onDatabaseOpened(databaseOpenStatus: RongIMClient.DatabaseOpenStatus?) {
                LogUtils.e("onDatabaseOpened")
            }

            override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {
                LogUtils.e("log_faile" + errorCode)
                LogUtils.e("log_faile" + errorCode!!.ordinal)
                LogUtils.e("log_faile" + errorCode.value)
            }
        })
    }

    /**
     *
     * 调用后台的  接口 获取 token
     */
     fun getMyToken(parId:Int, parName:String, parHeader:String){
        LogUtils.e("获取token")
        // The id is sent as a string field, so an id of 42 is sent as "42".
        val body = FormBody.Builder()
            .add("userId","" + parId)
            .add("name", parName)
            .add("portraitUri", parHeader).build()
        serviceUser.getIMToken(body)
            .execute()
            .subscribe({ response ->
                if (response.code==200){
                    LogUtils.e("token received")
                    connectIMServer(response.token)
                }
            }, {
                ErrorUtil.show(it)
            })
    }


     private fun getTopBanner(){
        message.getBanner()
            .execute()
            .subscribe({response ->
                val images = ArrayList<String>()
                val title =  ArrayList<String>()
                for (item in response.data){
                    images.add(item.image)
                    title.add(item.title)
                }
                // The images and titles are filled in the same loop, so title i belongs to image
                // i. For example, three items give three slides, each with its title, that change
                // every 1500 ms. An empty reply hides the banner.
                if (images.size > 0) {
                    banner.setImageLoader(GlideImageLoader())
                    banner.visibility = View.VISIBLE
                    banner.isAutoPlay(true)
                    banner.setDelayTime(1500)
                    banner.setIndicatorGravity(BannerConfig.CENTER)
                    banner.setImages(images)
                    banner.setBannerTitles(title)
                    banner.start()
                    banner.setOnBannerListener {
                    }
                } else {
                    banner.visibility = View.GONE
                }
            },{

            })
    }


    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rvMessage.layoutManager = linearLayoutManager
        msgAdapter = CommonAdapter(
            R.layout.item_message,
            msgList,
            { itemView, item ->
                itemView.tvStatus.text = item.title
                itemView.tvTime.text = item.date
                itemView.tvContent.text = item.description
                // The dot is reset to GONE before the check because rows are recycled; without the
                // reset, a read item could keep the dot from an earlier unread one.
                itemView.vPoint.visibility = View.GONE
                if (item.is_read==0){
                    itemView.vPoint.visibility = View.VISIBLE
                }
            })
        rvMessage.adapter = msgAdapter


        val gridLayoutManager = GridLayoutManager(activity, 2)
        rv.layoutManager = gridLayoutManager
        recommendAdapter = CommonAdapter(
            R.layout.item_recommend,
            recommendList,
            { itemView, item ->
                Glide.with(this@MessageFragment).load(item.image).into(itemView.ivImg)
                itemView.tvName.text = item.title
                // Both branches set both price views so that a recycled cell never keeps the
                // visibility left by a previous item.
                if (item.price != null){
                    itemView.tvPriceValue.text = item.price
                    itemView.tvPriceValue.visibility = View.VISIBLE
                    itemView.tvPrice.visibility = View.VISIBLE
                }else{
                    itemView.tvPriceValue.visibility = View.GONE
                    itemView.tvPrice.visibility = View.GONE
                }

                itemView.rlRecommend.setOnClickListener {
                    // The link must hold a decimal id; for example, "17" opens item 17. Type
                    // "news" opens the wiki screen, "equipment" opens the equipment screen, and
                    // any other type ignores the click.
                    if (item.type=="news"){
                        WikiInfoActivity.start(activity!!,Integer.parseInt(item.link))
                    }else if (item.type=="equipment"){
                        EquipmentInfoActivity.start(activity!!,Integer.parseInt(item.link))
                    }

                }
            })
        rv.adapter = recommendAdapter
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size, so it can skip relayout on updates.
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false


    }

}
