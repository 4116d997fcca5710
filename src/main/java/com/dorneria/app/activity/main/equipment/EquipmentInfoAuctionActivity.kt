/*
 * Shows the detail page for one piece of auctioned equipment and lets the user bid on it,
 * favourite it, or go on to other listings. getData fetches the equipment detail and hands it to
 * setView, which fills the image banner, attribute table, seller info, description and favourite
 * icon, then starts a countdown. getBidList pages through the bids, and the first bid it returns
 * sets the current price that bidNew raises by the price step. The countdown is shared state: a
 * background thread posts a message every second, and the main-thread handler decrements
 * day/hour/min/sec, with isRun stopping the thread and isEnd telling the handler whether zero
 * means the start or the end. Both requests send equipmentId, which initViews reads from the "id"
 * extra.
 */
package com.dorneria.app.activity.main.equipment

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.DateUtil
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.BidListBody
import com.dorneria.app.utils.https.body.BidNewBody
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.SecondHandInfoProperty
import com.dorneria.app.utils.https.response.SecondHandInfoResponse
import com.dorneria.app.utils.https.response.BidListItem
import com.dorneria.app.view.GlideImageLoader
import com.youth.banner.BannerConfig

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_equipment_info_auction.*
import kotlinx.android.synthetic.main.item_bid_list.view.*
import kotlinx.android.synthetic.main.item_equipment_info_attribute.view.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity


/**
 * Holds the detail and bid state for one equipment id, mutated only from Retrofit callbacks, click
 * listeners and the countdown handler.
 */
class EquipmentInfoAuctionActivity : BaseActivity() {

    private val service: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)
    /**
     * -100 is also the default passed to getIntExtra, so without an "id" extra the requests are
     * sent with -100.
     */
    private var equipmentId = -100
    /**
     * Nullable because the adapter draws a null entry as the table's header row; setView puts one
     * null first.
     */
    private var propertyList = mutableListOf<SecondHandInfoProperty?>()
    private lateinit var propertyAdapter: CommonAdapter<SecondHandInfoProperty?>

    private var bidList = mutableListOf<BidListItem>()
    /**
     * Pages are 0-based and each holds 2 bids; tvMoreBid raises page and the next response is
     * appended rather than replacing the list.
     */
    private var pageSize = 2
    private var page = 0

    /**
     * Taken from the first entry of bidList after every fetch; it stays 0.0 while there are no
     * bids.
     */
    private var curPrice = 0.0//当前价
    /**
     * Step added to curPrice when bidding, e.g. current 100.0 and step 10 gives a bid of 110.0.
     */
    private var priceIncrease = 0.0//加价
    private lateinit var data: SecondHandInfoResponse

    private lateinit var bidAdapter: CommonAdapter<BidListItem>

    /**
     * False while counting down to the auction start, true while counting down to its end; the
     * handler reads it when the count reaches zero.
     */
    private var isEnd = false
    /**
     * Remaining time of the running countdown, loaded from DateUtil.dateDiff and decremented once
     * per tick by computeTime.
     */
    private var day = 0
    private var hour = 0
    private var min = 0
    private var sec = 0
    /**
     * Loop condition of the ticking thread; it is written on the main thread and read by the
     * background thread.
     */
    private var isRun = false

    override fun getLayout(): Int = R.layout.activity_equipment_info_auction

    override fun initViews() {
        initListener()
        equipmentId = intent.getIntExtra("id", -100)
        initBidRecyclerView()
    }

    override fun initData() {
        getData()
        getBidList()
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        tvMoreBid.setOnClickListener {//更多出价记录
            // The page is raised before the request, so getBidList fetches the next page and
            // appends it.
            page += 1
            getBidList()
        }
        tvMore.setOnClickListener {//为您推荐更多
            // An empty stored token is treated as logged out and sends the user to the login
            // screen instead.
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                startActivity<BuyActivity>()
            }
        }
        tvAuctionRule.setOnClickListener {//拍卖规则
        }
        tvStar.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                // Reads data, so it does nothing until getData has succeeded.
                if (!::data.isInitialized) return@setOnClickListener
                if (data.in_favorite == 1) {
                    delFavorite()
                } else {
                    addFavorite()
                }
            }
        }
        tvBuy.setOnClickListener {
            bidNew()
        }
    }

    private fun setView() {
        if (data != null) {
            imgBanner.setImageLoader(GlideImageLoader())
            imgBanner.isAutoPlay(true)
            imgBanner.setDelayTime(1500)
            imgBanner.setIndicatorGravity(BannerConfig.CENTER)
            val list = ArrayList<String>()
            for (image in data.images) {
                list.add(image.url)
            }
            imgBanner.setImages(list)
            imgBanner.start()
            // Cached here so bidNew can add it to curPrice without reading data again.
            priceIncrease = data.price_increase.toDouble()
            propertyList.clear()
            // This null becomes the header row ("类别 / 标准 / 度量") drawn by the attribute adapter.
            propertyList.add(null)
            propertyList.addAll(data.property)
            // Creates a new adapter over propertyList each time setView runs.
            initAttributeRV()
            var options = RequestOptions.bitmapTransform(RoundedCorners(15)).override(30, 30)
            Glide.with(this).load(data.created_user.avatar).apply(options).into(ivHeader)
            Glide.with(this).load(data.created_user.avatar).apply(options).into(ivHeader1)
            tvCompanyName.text = data.created_user.name
            tvCompanyName1.text = data.created_user.name
            tvNew.text = data.title_prefix
            tvEquipmentName.text = data.title
            tvEquipmentName.text = data.title
            tvEquipmentNum.text = "编号：" + data.number
            tvReleaseTime.text = "发布时间：" + data.release_time
            tvSalary.text = data.price

            //加载数据
            web.loadDataWithBaseURL(null, "${Html.fromHtml(data.description)}", "text/html", "utf-8", null)
            // The star icon reflects in_favorite: 1 shows the filled icon, anything else the empty
            // one; addFavorite and delFavorite repeat this choice.
            var drawable = resources.getDrawable(R.mipmap.icon_star_n, null)
            if (data.in_favorite == 1) {
                drawable = resources.getDrawable(R.mipmap.icon_star_y, null)
            }
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic size first or the icon would not show.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tvStar.setCompoundDrawables(null, drawable, null, null)


            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val currentDate = format.format(Date(System.currentTimeMillis())) //当前日期

            // Seconds are appended so the start time has the same "yyyy-MM-dd HH:mm:ss" shape as the
            // current date. A non-empty result is read as "day,hour,min,sec" still remaining; an
            // empty one means the start time has passed.
            val dateDiff = DateUtil.dateDiff(currentDate, data.auction_starttime + ":00")
            // The auction has not started: the bid button is greyed and disabled and the countdown
            // runs toward the start time with isEnd false.
            if (dateDiff.isNotEmpty()) {
                llTitle.visibility = View.GONE
                tvBuy.setBackgroundResource(R.drawable.bg_d8d8d8_15)
                tvBuy.text = "我想要"
                tvBuy.isEnabled = false
                // For example "1,2,3,4" loads 1 day, 2 hours, 3 minutes and 4 seconds.
                val split = dateDiff.split(",")
                tvTimeInfo.text = "距离拍卖开始时间"
                day = split[0].toInt()
                hour = split[1].toInt()
                min = split[2].toInt()
                sec = split[3].toInt()
                isRun = true
                startRun()

            } else {
                // The start time has passed, so the remaining time to auction_endtime decides
                // between an open auction and an ended one.
                llTitle.visibility = View.VISIBLE
                val currentDate = format.format(Date(System.currentTimeMillis())) //当前日期
                val dateDiff = DateUtil.dateDiff(currentDate, data.auction_endtime + ":00")
                if (dateDiff.isNotEmpty()) {//未结束
                    tvBuy.setBackgroundResource(R.drawable.bg_blue_15)
                    tvBuy.text = "我想要"
                    tvBuy.isEnabled = true
                    val split = dateDiff.split(",")
                    tvTimeInfo.text = "距离拍卖结束时间"
                    day = split[0].toInt()
                    hour = split[1].toInt()
                    min = split[2].toInt()
                    sec = split[3].toInt()
                    isRun = true
                    // With isEnd true, reaching zero ends the auction in the handler instead of
                    // switching to the end countdown.
                    isEnd = true
                    startRun()


                } else {//已结束
                    llTime.setBackgroundColor(Color.parseColor("#B8B8B8"))
                    tvBuy.setBackgroundResource(R.drawable.bg_d8d8d8_15)
                    tvBuy.isEnabled = false
                    tvTimeInfo.text = "拍卖结束"
                    tvBuy.text = "拍卖结束"
                    tvAuctionTime.text = ""
                    // When the auction is over, the first bid is shown as the winner (tvGet)
                    // rather than as the highest bid.
                    if (!bidList.isEmpty()) {
                        bidList[0].isHighest = false
                        bidList[0].isGet = true
                        bidAdapter.notifyDataSetChanged()
                    }
                }

            }
        }

    }

    /**
     * Each call starts a separate thread that runs until isRun is false; a second call while one
     * is running would add a second stream of ticks.
     */
    private fun startRun() {
        Thread(Runnable {
            while (isRun) {
                // The sleep comes before the post, so the first decrement arrives one second after
                // the countdown starts.
                Thread.sleep(1000)
                val msg = Message.obtain()
                msg.what = 1
                handler.sendMessage(msg)
            }
        }).start()
    }

    /**
     * Leaving the screen ends the ticking thread after its current sleep.
     */
    override fun onDestroy() {
        isRun = false
        super.onDestroy()
    }

//计算时间

    private fun computeTime() {
        // Borrows down the units like a clock, e.g. 0d 1h 0m 0s becomes 0d 0h 59m 59s; the handler
        // acts on all-zero before a further call could make day negative.
        sec -= 1
        if (sec < 0) {
            min -= 1
            sec = 59
            if (min < 0) {
                min = 59
                hour -= 1
                if (hour < 0) {
                    hour = 23
                    day -= 1
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch the
     * views; only messages with what == 1 are handled.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) { // update TextView
                computeTime()
                // The label starts from the largest non-zero unit, e.g. 0d 0h 5m 3s shows "5分3秒",
                // while 0d 2h 0m 0s still shows "2小时0分0秒".
                if (day > 0) {
                    tvAuctionTime.text = "${day}天${hour}小时${min}分${sec}秒"
                } else if (hour > 0) {
                    tvAuctionTime.text = "${hour}小时${min}分${sec}秒"
                } else if (min > 0) {
                    tvAuctionTime.text = "${min}分${sec}秒"
                } else if (sec > 0) {
                    tvAuctionTime.text = "${sec}秒"
                } else {
                    // All four units are zero, and what happens next depends on which deadline was
                    // being counted.
                    if (isEnd) {
                        // Clearing isRun makes the ticking thread leave its loop after its current
                        // sleep.
                        isRun = false
                        tvBuy.setBackgroundResource(R.drawable.bg_d8d8d8_15)
                        tvBuy.isEnabled = false
                        tvTimeInfo.text = "拍卖结束"
                        tvBuy.text = "拍卖结束"
                        tvAuctionTime.visibility = View.GONE

                        if (!bidList.isEmpty()) {
                            bidList[0].isHighest = false
                            bidList[0].isGet = true
                            bidAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // The start countdown has run out. The distance to auction_endtime is
                        // recomputed and the same thread counts it down with isEnd set.
                        tvBuy.setBackgroundResource(R.drawable.bg_blue_15)
                        tvBuy.isEnabled = true
                        tvBuy.text = "我想要"
                        tvTimeInfo.text = "距离拍卖结束时间"
                        val currentDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis())) //当前日期
                        val dateDiff = DateUtil.dateDiff(currentDate, data.auction_endtime + ":00")
                        // The same thread keeps ticking only if the end time is still ahead;
                        // otherwise it stops after its current sleep.
                        isRun = dateDiff.isNotEmpty()
                        if (dateDiff.isNotEmpty()) {//未结束
                            tvBuy.setBackgroundResource(R.drawable.bg_blue_15)
                            tvBuy.isEnabled = true
                            val split = dateDiff.split(",")
                            tvTimeInfo.text = "距离拍卖结束时间"
                            day = split[0].toInt()
                            hour = split[1].toInt()
                            min = split[2].toInt()
                            sec = split[3].toInt()
                            isEnd = true

                        }


                    }
                }
            }
        }
    }

    private fun initAttributeRV() {
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        attributeRV.layoutManager = mLinearLayoutManager
        propertyAdapter = CommonAdapter(R.layout.item_equipment_info_attribute, propertyList) { view: View, item: SecondHandInfoProperty? ->
            if (item == null) {
                view.tvType.text = "类别"
                view.tvStandard.text = "标准Standard"
                view.tvMetric.text = "度量Metric"
                view.llView.setBackgroundColor(Color.parseColor("#F4F1F6"))
            } else {
                view.llView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                view.tvType.text = item.title
                view.tvStandard.text = item.value_standard
                // An empty metric value is shown as "--" so the column is never blank.
                if (item.value_metric.isEmpty()) {
                    view.tvMetric.text = "--"
                } else {
                    view.tvMetric.text = item.value_metric
                }
            }
        }
        attributeRV.adapter = propertyAdapter
        attributeRV.setHasFixedSize(true)
        // With nested scrolling off, the list does not scroll on its own and moves with its
        // parent.
        attributeRV.isNestedScrollingEnabled = false
    }

    private fun initBidRecyclerView() {
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvBidRecord.layoutManager = mLinearLayoutManager
        bidAdapter = CommonAdapter(R.layout.item_bid_list, bidList) { view: View, item: BidListItem ->
            Glide.with(this).load(item.user.avatar).into(view.ivBidImg)
            view.tvBidName.text = item.user.name
            // Both badges are hidden first because rows are reused; only the flags of the bound
            // item turn them back on.
            view.tvHighest.visibility = View.GONE
            view.tvGet.visibility = View.GONE
            if (item.isHighest) {
                view.tvHighest.visibility = View.VISIBLE
            }
            if (item.isGet) {
                view.tvGet.visibility = View.VISIBLE
            }

            view.tvBidPrice.text = "¥" + item.price

        }
        rvBidRecord.adapter = bidAdapter
        rvBidRecord.setHasFixedSize(true)
        rvBidRecord.isNestedScrollingEnabled = false
    }

    private fun getData() {
        // On success, data is assigned before setView, which reads it; setView is called only from
        // here.
        service.getSecondHandEquipmentInfo(EquipmentInfoBody(equipmentId))
                .execute()
                .subscribe({ response ->
                    data = response.data
                    // On failure, data stays unset, so the star click does nothing and bidNew
                    // still uses the cached prices.
                    setView()

                }, { error ->
                    ErrorUtil.show(error)
                })
    }

    private fun getBidList() {
        service.getBidList(BidListBody(equipmentId, page, pageSize))
                .execute()
                .subscribe({ response ->
                    tvSum.text = response.data.wanted.toString() + "人想要   浏览" + response.data.pv
                    // Page 0 replaces the list (first load or after a bid); later pages are
                    // appended to it.
                    if (page == 0) {
                        bidList.clear()
                    }
                    bidList.addAll(response.data.list)
                    if (bidList.isEmpty()) {
                        tvBidRecord.visibility = View.GONE
                        rvBidRecord.visibility = View.GONE
                        tvMoreBid.visibility = View.GONE
                    } else {
                        tvBidRecord.visibility = View.VISIBLE
                        rvBidRecord.visibility = View.VISIBLE
                        tvMoreBid.visibility = View.VISIBLE
                        // The price of whatever bid the server lists first becomes the current
                        // price, e.g. a first entry of "250" gives ¥250.0.
                        curPrice = bidList.get(0).price.toDouble()
                        // A first bid already marked as the winner is not also marked highest.
                        if (!bidList[0].isGet) {
                            bidList[0].isHighest = true
                        }

                        tvCurPrice.text = "¥$curPrice"
                    }
                    bidAdapter.notifyDataSetChanged()
                }, { })
    }

    private fun addFavorite() {
        service.addFavorite(EquipmentInfoBody(equipmentId))
                .execute()
                .subscribe({ response ->
                    data.in_favorite = 1
                    var drawable = resources.getDrawable(R.mipmap.icon_star_n, null)
                    if (data.in_favorite == 1) {
                        drawable = resources.getDrawable(R.mipmap.icon_star_y, null)
                    }
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tvStar.setCompoundDrawables(null, drawable, null, null)
                }, { })
    }

    private fun delFavorite() {
        service.delFavorite(EquipmentInfoBody(equipmentId))
                .execute()
                .subscribe({ response ->
                    data.in_favorite = 0
                    var drawable = resources.getDrawable(R.mipmap.icon_star_n, null)
                    if (data.in_favorite == 1) {
                        drawable = resources.getDrawable(R.mipmap.icon_star_y, null)
                    }
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tvStar.setCompoundDrawables(null, drawable, null, null)
                }, { })
    }

    private fun bidNew() {
        // The amount sent is the current price plus the step, so with no bids loaded it equals
        // priceIncrease alone.
        service.bidNew(BidNewBody(equipmentId, curPrice + priceIncrease))
                .execute()
                .subscribe({ response ->
                    if (response.code == 0) {
                        ToastUtils.showShortToast(getString(R.string.success))
                        // Resets to the first page so the refreshed list replaces the old one and
                        // curPrice picks up the new leading bid.
                        page = 0
                        getBidList()
                    } else {
                        ToastUtils.showShortToast(response.message)
                    }

                }, { })
    }

    companion object {
        /**
         * Passes the id under the "id" extra that initViews reads into equipmentId.
         */
        fun start(context: Context, id: Int) {
            context.startActivity<EquipmentInfoAuctionActivity>("id" to id)
        }
    }

}
