/*
 * Shows the detail page for one purchased order. It takes the MyBuyResponse passed in the intent,
 * fetches fuller order info through MyApi, and fills the header, the pay and reminder buttons, and
 * a history list. When DateUtil.dateDiff gives a remaining time, a per-second countdown starts: a
 * background thread posts messages to a Handler, and the Handler decrements the day/hour/min/sec
 * fields and redraws tvTime. The isRun flag is shared by the thread, the Handler and onDestroy.
 * initData reads the data field that initViews sets.
 */
package com.dorneria.app.activity.my.buy

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.pay.PayWebActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.DateUtil
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.IdBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.MyBuyInfoHistory
import com.dorneria.app.utils.https.response.MyBuyResponse

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_my_buy_info.*
import kotlinx.android.synthetic.main.item_my_buy_info.view.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

import gdut.bsx.share2.Share2

import org.jetbrains.anko.startActivity
import com.dorneria.app.utils.https.ErrorUtil

class MyBuyInfoActivity: BaseActivity() {

    /**
     * Set in initViews from the "data" extra, which start() supplies. Any access before that
     * throws.
     */
    private lateinit var data: MyBuyResponse
    override fun getLayout(): Int {
        return R.layout.activity_my_buy_info
    }

    override fun initViews() {
        data = intent.getParcelableExtra("data")
        tvTitle.setText(data.title)
        initListener()
        initRecyclerView()
    }
    /**
     * Countdown state: written once by initData, decremented by computeTime and read by the
     * Handler for display.
     */
    private var day = 0
    private var hour = 0
    private var min = 0
    private var sec = 0
    /**
     * Keeps the tick thread looping while true. It is cleared when the countdown reaches zero and
     * in onDestroy.
     */
    private var isRun = false
    val service = RetrofitFactory.getInstance().create(MyApi::class.java)
    override fun initData() {
        service.getMyBuyInfo(IdBody(data.order_id)).execute().subscribe({
            Glide.with(this).load(it.data.image).into(ivImg)
            tvMoney.setText("¥"+data.price)
            tvWait.setText("${it.data.status_text}")
            tvFreight.setText("含运费"+it.data.shipping_amount+"元")
            // Status 20 shows the pay button and timer and enables tvPay1. Every other status
            // shows the more-auction and reminder views and greys out tvPay1.
            if (it.data.status_id ==  20){
                tvPay.visibility=View.VISIBLE
                tvTime.visibility=View.VISIBLE
                tvMoreAuction.visibility=View.GONE
                tvReminder.visibility=View.GONE

                tvPay1.isEnabled=true
                tvPay1.setTextColor(Color.parseColor("#FFFFFF"))
                tvPay1.setBackgroundResource(R.drawable.bg_blue_15)
            }else{
                tvMoreAuction.visibility=View.VISIBLE
                tvReminder.visibility=View.VISIBLE
                tvPay.visibility=View.GONE
                tvTime.visibility=View.GONE

                tvPay1.isEnabled=false
                tvPay1.setTextColor(Color.parseColor("#666666"))
                tvPay1.setBackgroundResource(R.drawable.frame_ebebeb_15)
            }
            // Replaces the contents in place because the adapter holds this same list instance.
            dataList.clear()
            dataList.addAll(it.data.history)
            dataAdapter.notifyDataSetChanged()
            val timestamp = System.currentTimeMillis()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = Date(timestamp)
            var time = simpleDateFormat.format(date)
            // Appends seconds so the end time has the same yyyy-MM-dd HH:mm:ss shape as the
            // current time it is compared with.
            var lastTime = it.data.payment_endtime+":00"

            // remaining time as "day,hour,min,sec"
            val res:String=DateUtil.dateDiff(time,lastTime)
            // An empty result starts no countdown. Otherwise the four comma-separated parts are
            // parsed in order, and any non-number part throws.
            if (res.isNotEmpty()) {
                val list = res.split(",")
                day = list[0].toInt()
                hour = list[1].toInt()
                min = list[2].toInt()
                sec = list[3].toInt()
                isRun = true
                startRun()
            }
        },{})
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there and it can touch views.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Each tick decrements first, then shows units only from the largest non-zero one
            // down. For example, 0h 1m 0s becomes 0m 59s and is shown as "剩余：59秒".
            if (msg.what == 1) {
                computeTime()
                if (day > 0) {
                    tvTime.text = "剩余：" + day + "天" + hour + "小时" + min + "分" + sec + "秒"
                } else if (hour > 0) {
                    tvTime.text = "剩余：" + hour + "小时" + min + "分" + sec + "秒"
                } else if (min > 0) {
                    tvTime.text = "剩余：" + min + "分" + sec + "秒"
                } else if (sec > 0) {
                    tvTime.text = "剩余：" + sec + "秒"
                } else {
                    // At zero, the loop stops and the page switches to the same non-payable layout
                    // used for statuses other than 20.
                    isRun = false
                    tvMoreAuction.visibility=View.VISIBLE
                    tvReminder.visibility=View.VISIBLE
                    tvPay.visibility=View.GONE
                    tvTime.visibility=View.GONE

                    tvPay1.isEnabled=false
                    tvPay1.setTextColor(Color.parseColor("#666666"))
                    tvPay1.setBackgroundResource(R.drawable.frame_ebebeb_15)
                }
            }
        }
    }

    /** Ends the tick thread when the page is left, so it stops posting to this page. */
    override fun onDestroy() {
        isRun = false
        super.onDestroy()
    }

    // posts a countdown tick every second while running
    private fun startRun() {
        // Sleeps before each post, so the first tick arrives one second after the start.
        Thread {
            while (isRun) {
                Thread.sleep(1000)
                val msg = Message.obtain()
                msg.what = 1
                handler.sendMessage(msg)
            }
        }.start()
    }

    /**
     * Borrows like a clock. For example, 1d 0:00:00 goes to sec -1 → 59, min -1 → 59, hour -1 → 23
     * and day 0, giving 0d 23:59:59. Hours borrow only when minutes underflow.
     */
    private fun computeTime() {
        sec--
        if (sec < 0) {
            min--
            sec = 59
            if (min < 0) {
                min = 59
                hour--
                if (hour < 0) {
                    hour = 23
                    day--
                }
            }
        }
    }


    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        // Both pay buttons open the same offline payment page.
        tvPay1.setOnClickListener {
            PayWebActivity.start(this,"https://api.store.example/api/v1/h5/payment/offline","支付","url")
        }
        tvPay.setOnClickListener {
            PayWebActivity.start(this,"https://api.store.example/api/v1/h5/payment/offline","支付","url")
        }
        tvReminder.setOnClickListener {
            // A response code of 200 shows the success string, any other code shows the server
            // message, and request failures go to ErrorUtil.
            service.remind().execute().subscribe({
                if (it.code == 200) {
                    ToastUtils.showShortToast(getString(R.string.success))
                } else ToastUtils.showShortToast(it.message)
            },{ ErrorUtil.show(it) })
        }
    }
    /**
     * Shared with dataAdapter. initData refills it.
     */
    private var dataList : MutableList<MyBuyInfoHistory> = mutableListOf()

    private lateinit var dataAdapter : CommonAdapter<MyBuyInfoHistory>
    private fun initRecyclerView () {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = manager
        dataAdapter = CommonAdapter(R.layout.item_my_buy_info,dataList,{ holder: View, order: MyBuyInfoHistory ->
            holder.tvTime.text = order.date
            holder.tvStatus.text = order.title
            holder.tvInfo.text = order.description
            // Reset to hidden first because row views may be reused, so a share button from an
            // earlier row does not linger.
            holder.llShare.visibility = View.GONE
            if (order.share_link.isNotEmpty()) {
                holder.llShare.visibility = View.VISIBLE
                holder.llShare.setOnClickListener {
                    // Sends the share link as plain text through the system share chooser.
                    Share2.Builder(this)
                        .setContentType("text/plain")
                        .setTextContent(order.share_link)
                        .setTitle("")
                        .build()
                        .shareBySystem()
                }
            }
        })
        rv.adapter = dataAdapter
    }

    companion object {
        /**
         * 启动
         */
        fun start(context: Context, data: MyBuyResponse) {
            // Puts the order under the "data" key that initViews reads back with
            // getParcelableExtra.
            context.startActivity<MyBuyInfoActivity>(
                "data" to data
            )
        }
    }
}
