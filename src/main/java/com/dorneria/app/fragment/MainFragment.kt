/*
 * Builds the home screen: a row of four product cards, banner and activity ad slots, a float ad
 * menu, shortcut entries, and a paged two-column news grid filtered by three category tabs.
 * initViews wires the views and listeners once. initData is also run by pull-to-refresh; it
 * requests every ad slot by codes 1 to 10, reports the push id, and loads either the categories or
 * page 0 of the current category. Each ad response stores its slot's link in a field that the
 * slot's click listener reads later. typeId, page and dataList hold the list state that the tabs,
 * refresh, load-more and getList share.
 */
package com.dorneria.app.fragment

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.MainActivity
import com.dorneria.app.activity.adver.AdDetailActivity
import com.dorneria.app.activity.adver.AdRequestActivity
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.main.MainSecondHandActivity
import com.dorneria.app.activity.main.MainWikiActivity
import com.dorneria.app.activity.main.ThreeDeviceAty
import com.dorneria.app.activity.main.buy.SellActivity
import com.dorneria.app.activity.main.produce.CompanyDetail
import com.dorneria.app.activity.main.produce.ProduceDetail
import com.dorneria.app.activity.main.produce.ProduceUsing
import com.dorneria.app.activity.main.search.SearchActivity
import com.dorneria.app.activity.my.MyFieldActivity
import com.dorneria.app.activity.publish.PublishActivity
import com.dorneria.app.activity.zxing.CaptureActivity
import com.dorneria.app.activity.main.wiki.WikiInfoActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.body.FaceProductResponse
import com.dorneria.app.utils.https.body.JpushBody
import com.dorneria.app.utils.https.body.NewsListBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.NewsCategoryResponse
import com.dorneria.app.utils.https.response.NewsListResponse

import kotlinx.android.synthetic.main.fragment_main.*

import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity

class MainFragment : BaseFragment() {
    /**
     * Built over dataList in initRecyclerView, so it exists only after initViews has run. getList
     * changes dataList in place and then notifies this adapter.
     */
    private lateinit var dataAdapter: CommonAdapter<NewsListResponse>
    /**
     * Assigned only when the four-card request succeeds with non-null data. The card and supplier
     * click listeners check isInitialized before they read it.
     */
    private lateinit var faceData: FaceProductResponse
    /**
     * Records whether ad_07..ad_10 are shown. float_ad reads it to choose between opening and
     * closing, and both of those methods flip it.
     */
    private var isMenuOpen: Boolean = false
    /**
     * Zero-based page of the news list. Page 0 replaces the shown items and any higher page
     * appends to them (see getList).
     */
    private var page = 0
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)
    private val adService = RetrofitFactory.getInstance().create(UserApi::class.java)
    private val common = RetrofitFactory.getInstance().create(CommonApi::class.java)
    private var typeList = mutableListOf<NewsCategoryResponse>()
    /**
     * -1 means no category has been chosen yet, which makes initData fetch the categories before
     * the list.
     */
    private var typeId = -1
    private var pageSize = 10
    /**
     * The same list instance the adapter was built with. It is cleared and refilled but never
     * reassigned, so the adapter keeps seeing its contents.
     */
    private var dataList = mutableListOf<NewsListResponse>()
    /**
     * Links of the top and middle banner ads, passed as ad_url to the detail screen. For these two
     * slots, the click's choice of screen comes from a flag in each loader, not from these
     * strings.
     */
    private var cacheTopAdUrl: String = ""
    private var cachemiddleAdUrl: String = ""
    /**
     * Links for ad codes 3 to 10, filled from each slot's response. While a value is empty, a
     * click on that slot opens the ad request screen with the slot's code as index.
     */
    private var cacheAd03: String = ""
    private var cacheAd04: String = ""
    private var cacheAd05: String = ""
    private var cacheAd06: String = ""
    private var cacheAd07: String = ""
    private var cacheAd08: String = ""
    private var cacheAd09: String = ""
    private var cacheAd10: String = ""

    override fun getLayout(): Int {
        return R.layout.fragment_main
    }

    /**
     * The recycler is set up first so dataAdapter exists before any list response arrives. The
     * refresh listeners installed afterwards call back into initData and getList.
     */
    override fun initViews() {
        initRecyclerView()
        initListener()
        initRefreshView()
        initFourCards()
    }

    /**
     * Fills the four product cards from one request and installs their click listeners at once,
     * without waiting for the data.
     */
    fun initFourCards() {
        execute(adService.getFaceProduct()).subscribe({
            // A code other than 200, null data, or a failed request each hide the whole four-card
            // block sort_four.
            if (it.code == 200) {
                if (null != it.data) {
                    faceData = it
                    Log.e("CCCCC", "datas:" + it.data)
                    // Entries 0 to 3 fill slots 01 to 04 in order. Each slot gets its category,
                    // image, product name and supplier name.
                    type01.text = it.data!![0].category_name
                    Glide.with(activity!!)
                            .load(it.data!![0].product_image)
                            .into(img01)
                    name01.text = it.data!![0].product_name
                    btype01.text = it.data!![0].supplier_name

                    type02.text = it.data!![1].category_name
                    Glide.with(activity!!)
                            .load(it.data!![1].product_image)
                            .into(img02)
                    name02.text = it.data!![1].product_name
                    btype02.text = it.data!![1].supplier_name

                    type03.text = it.data!![2].category_name
                    Glide.with(activity!!)
                            .load(it.data!![2].product_image)
                            .into(img03)
                    name03.text = it.data!![2].product_name
                    btype03.text = it.data!![2].supplier_name

                    type04.text = it.data!![3].category_name
                    Glide.with(activity!!)
                            .load(it.data!![3].product_image)
                            .into(img04)
                    name04.text = it.data!![3].product_name
                    btype04.text = it.data!![3].supplier_name
                } else {
                    sort_four.visibility = View.GONE
                }
            } else {
                sort_four.visibility = View.GONE
            }
        }, {
            sort_four.visibility = View.GONE
        })
        // Clicks read faceData, which is assigned only in the success branch above, so until then
        // they do nothing. Index n here matches card0(n+1).
        card01.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            ProduceDetail.start(activity!!, Integer.parseInt(faceData.data!![0].id))
        }
        card02.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            ProduceDetail.start(activity!!, Integer.parseInt(faceData.data!![1].id))
        }
        card03.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            ProduceDetail.start(activity!!, Integer.parseInt(faceData.data!![2].id))
        }
        card04.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            ProduceDetail.start(activity!!, Integer.parseInt(faceData.data!![3].id))
        }
        // Tapping a supplier name opens that supplier's company page, using the same index as the
        // card it belongs to.
        btype01.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            CompanyDetail.start(activity!!, faceData.data!![0].supplier_id)
        }
        btype02.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            CompanyDetail.start(activity!!, faceData.data!![1].supplier_id)
        }
        btype03.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            CompanyDetail.start(activity!!, faceData.data!![2].supplier_id)
        }
        btype04.setOnClickListener {
            if (!::faceData.isInitialized) return@setOnClickListener
            CompanyDetail.start(activity!!, faceData.data!![3].supplier_id)
        }
    }

    /**
     * 上方顶部广告位图片 获取广告
     */
    fun getTopBannerAd(adCode: Int) {
        // This local is captured by both the response handler and the click listener below, so a
        // click reads whatever the latest response set. Each call makes a new flag and replaces
        // the listener.
        var isAdEmpty: Boolean = false
        Log.e("=========", "getAd")
        execute(adService.getAdver(AdverInfoBody(adCode))).subscribe({
            // Only the success path ends the refresh animation here.
            smartRefresh.finishRefresh()
            // No data falls back to the default top banner and marks the slot empty, so a click
            // opens the ad request screen with index 1.
            if (it.data == null) {
                isAdEmpty = true
                getDefaultTopBanner()
            } else {
                isAdEmpty = false
                // Only the first returned ad is used: its image goes into topBanner and its link
                // is kept for the click.
                Glide.with(activity!!)
                        .load(it.data!![0].image)
                        .into(topBanner)
                cacheTopAdUrl = it.data!![0].link
            }
        }, {
            Log.e("=========", "eorror")
        })
        topBanner.setOnClickListener {
            if (isAdEmpty) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 1)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheTopAdUrl)
                activity!!.startActivity(intent)
            }
        }
    }

    /**
     * 展开 广告位菜单
     */
    private fun openFloatMenu(btn: View) {
        // Turns the button from 0 to 180 degrees around its center over 300 ms. fillAfter holds it
        // at 180 after the animation ends, which is where the close animation starts.
        val animation: Animation = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.fillAfter = true
        animation.duration = 300
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = 0
        btn.startAnimation(animation)
        isMenuOpen = !isMenuOpen
        // Shows the four float slots that getFloatAd filled.
        ad_07.visibility = View.VISIBLE
        ad_08.visibility = View.VISIBLE
        ad_09.visibility = View.VISIBLE
        ad_10.visibility = View.VISIBLE
    }

    /**
     * 关闭 广告位菜单
     */
    private fun closeFloatMenu(btn: View) {
        // Turns from 180 to 360 degrees, so the button ends one full turn round and looks as it
        // did before the menu opened.
        val animation: Animation = RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.fillAfter = true
        animation.duration = 300
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = 0
        btn.startAnimation(animation)
        isMenuOpen = !isMenuOpen
        // GONE rather than INVISIBLE, so the hidden slots take no layout space.
        ad_07.visibility = View.GONE
        ad_08.visibility = View.GONE
        ad_09.visibility = View.GONE
        ad_10.visibility = View.GONE
    }

    /**
     * 获取中部banner
     */
    private fun getMiddemAd(adCode: Int) {
        // Same flag pattern as getTopBannerAd: a fresh local is shared by the response handler and
        // the click listener installed below.
        var isAdEmpty: Boolean = false
        execute(adService.getAdver(AdverInfoBody(adCode))).subscribe({
            smartRefresh.finishRefresh()
            if (it.data == null) {
                isAdEmpty = true
                // Null data shows the default center banner and makes a click open the ad request
                // screen with index 2.
                getDefaultMiddleBanner()
            } else {
                isAdEmpty = false
                Glide.with(activity!!).load(it.data!![0].image)
                        .into(centerBanner)
                cachemiddleAdUrl = it.data!![0].link
            }
        }, {
            // Unlike the top banner loader, a failure here also ends the refresh animation.
            smartRefresh.finishRefresh()
        })
        centerBanner.setOnClickListener {
            if (isAdEmpty) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 2)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cachemiddleAdUrl)
                activity!!.startActivity(intent)
            }

        }
    }

    /**
     * Codes 3 to 6 map to ad_01 to ad_04. The first returned entry supplies both the image and the
     * link, and ad_default is shown if the image fails to load. Any other code only ends the
     * refresh.
     */
    fun getMiddleActiveAd(adCode: Int) {
        execute(adService.getAdver(AdverInfoBody(adCode))).subscribe({
            Log.e("======>", "活动位广告:" + it.toString())
            smartRefresh.finishRefresh()
            if (adCode == 3) {
                cacheAd03 = it.data!![0].link
                Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_default)
                        .into(ad_01)
            } else if (adCode == 4) {
                cacheAd04 = it.data!![0].link
                Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_default)
                        .into(ad_02)
            } else if (adCode == 5) {
                cacheAd05 = it.data!![0].link
                Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_default)
                        .into(ad_03)
            } else if (adCode == 6) {
                cacheAd06 = it.data!![0].link
                Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_default)
                        .into(ad_04)
            }
        }, {

        })

        // Each slot's listener checks its cached link at click time, so the choice follows the
        // latest response. The index sent to AdRequestActivity is the slot's ad code.
        ad_01.setOnClickListener {
            if (cacheAd03 == "" || cacheAd03.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 3)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd03)
                activity!!.startActivity(intent)
            }
        }

        ad_02.setOnClickListener {
            if (cacheAd04 == "" || cacheAd04.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 4)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd04)
                activity!!.startActivity(intent)
            }
        }

        ad_03.setOnClickListener {
            if (cacheAd05 == "" || cacheAd05.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 5)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd05)
                activity!!.startActivity(intent)
            }
        }

        ad_04.setOnClickListener {

            if (cacheAd06 == "" || cacheAd06.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 6)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd06)
                activity!!.startActivity(intent)
            }
        }
    }

    /**
     * Codes 7 to 10 map to ad_07 to ad_10, the slots of the float menu. The image and link come
     * from entry 0, and ad_sdefault is shown if the image fails to load. Unlike the other loaders,
     * this response does not end the refresh.
     */
    fun getFloatAd(adCode: Int) {
        execute(adService.getAdver(AdverInfoBody(adCode))).subscribe({
            Log.e("======>", "悬浮位广告:" + adCode + it.data!!.size)
            Log.e("======>", "悬浮位广告:" + it.toString())
            it.data!!.forEach { item ->
                if (adCode == 7) {
                    cacheAd07 = it.data!![0].link
                    Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_sdefault)
                            .into(ad_07)
                } else if (adCode == 8) {
                    cacheAd08 = it.data!![0].link
                    Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_sdefault)
                            .into(ad_08)
                } else if (adCode == 9) {
                    cacheAd09 = it.data!![0].link
                    Log.e("======>", "执行到这个位置")
                    Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_sdefault)
                            .into(ad_09)
                } else if (adCode == 10) {
                    cacheAd10 = it.data!![0].link
                    Glide.with(activity!!).load(it.data!![0].image).error(R.mipmap.ad_sdefault)
                            .into(ad_10)
                }
            }
        }, {

        })

        // Same rule as the activity slots: an empty cached link opens the ad request screen with
        // index 7, otherwise the detail screen opens with the link.
        ad_07.setOnClickListener {

            if (cacheAd07 == "" || cacheAd07.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 7)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd07)
                activity!!.startActivity(intent)
            }
        }
        ad_08.setOnClickListener {

            if (cacheAd08 == "" || cacheAd08.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 8)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd08)
                activity!!.startActivity(intent)
            }
        }
        ad_09.setOnClickListener {
            if (cacheAd09 == "" || cacheAd09.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 9)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd09)
                activity!!.startActivity(intent)
            }
        }
        ad_10.setOnClickListener {
            if (cacheAd10 == "" || cacheAd10.length <= 0) {
                val intent = Intent((activity as MainActivity), AdRequestActivity::class.java)
                intent.putExtra("index", 10)
                (activity as MainActivity).startActivity(intent)
            } else {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("ad_url", cacheAd10)
                activity!!.startActivity(intent)
            }
        }
    }

    /**
     * This is also the refresh handler, so a pull reloads the news list, every ad slot and the
     * push registration.
     */
    override fun initData() {
        // Before any category is known, getType picks the first one and loads its list. After
        // that, a refresh restarts the current category at page 0.
        if (typeId == -1)
            getType()
        else {
            page = 0
            getList()
        }
        // Codes 1 to 10 select the ad slot on the server, and each loader reuses its code as the
        // index it passes to AdRequestActivity.
        getTopBannerAd(1)
        getMiddemAd(2)
        getMiddleActiveAd(3)
        getMiddleActiveAd(4)
        getMiddleActiveAd(5)
        getMiddleActiveAd(6)
        getFloatAd(7)
        getFloatAd(8)
        getFloatAd(9)
        getFloatAd(10)
        registerDevice()
    }

    /**
     * Fallback used when the top ad request returns no data. It shows the first banner image and
     * sets no link, so clicks still go to the ad request screen.
     */
    fun getDefaultTopBanner() {
        execute(service.getMainTopBanner()).subscribe({
            Glide.with(activity!!)
                    .load(it.data!![0].image)
                    .into(topBanner)
        }, {

        })
    }

    /**
     * Fallback for the center banner, used when the middle ad request returns no data. Like the
     * top fallback, it only sets the image.
     */
    fun getDefaultMiddleBanner() {
        execute(service.getMainCenterBanner()).subscribe({
            Log.e("==========", "" + it.data!![0].image)
            Glide.with(activity!!)
                    .load(it.data!![0].image)
                    .into(centerBanner)
        }, {

        })
    }

    /**
     * Wires the shortcut entries, the category tabs and the float menu toggle. Only tvMainWiki and
     * rlMainSell check for a stored token before they open their screen.
     */
    private fun initListener() {
        ivScanning.setOnClickListener {
            activity!!.startActivity<CaptureActivity>()
        }
        etSearch.setOnClickListener {
            activity!!.startActivity<SearchActivity>()
        }
        tvSecondHand.setOnClickListener {
            MainSecondHandActivity.start(activity!!, 0)
        }
        tvNews.setOnClickListener {
            ThreeDeviceAty.start(activity!!, 0)
        }
        tvMainPeople.setOnClickListener {
            MainWikiActivity.start(activity!!, "TX")
        }

        tvMainWiki.setOnClickListener {
            // An empty TOKEN in shared preferences counts as logged out, so the user goes to login
            // first.
            val token = SharedPreferenceUtils.getStringData(activity, "TOKEN", "")
            if (token.isEmpty()) {
                activity!!.startActivity<LoginActivity>()
            } else {
                activity!!.startActivity<PublishActivity>()
            }
        }
        tvBuyEquipment.setOnClickListener {
            ProduceUsing.start(activity!!, 0)
        }
        rlMainBuy.setOnClickListener {
            MainSecondHandActivity.start(activity!!, 0)
        }
        rlMainSell.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(activity, "TOKEN", "")
            if (token.isEmpty()) {
                activity!!.startActivity<LoginActivity>()
            } else {
                activity!!.startActivity<SellActivity>()
            }
        }

        rlMainField.setOnClickListener {
            activity!!.startActivity<MyFieldActivity>()
        }
        // Tabs 0..2 map to typeList[0..2] and to setXView(0..2). A tab does nothing until getType
        // has filled its category.
        llTX.setOnClickListener {
            typeId = typeList.getOrNull(0)?.id ?: return@setOnClickListener
            page = 0
            getList()
            setXView(0)
        }
        llZX.setOnClickListener {
            typeId = typeList.getOrNull(1)?.id ?: return@setOnClickListener
            page = 0
            getList()
            setXView(1)
        }
        llDX.setOnClickListener {
            typeId = typeList.getOrNull(2)?.id ?: return@setOnClickListener
            page = 0
            getList()
            setXView(2)
        }
        ad_01.setOnClickListener {
            ToastUtils.showLongToast("ad");
        }
        ad_02.setOnClickListener {
            ToastUtils.showLongToast("ad");
        }
        ad_03.setOnClickListener {
            ToastUtils.showLongToast("ad");
        }
        ad_04.setOnClickListener {
            ToastUtils.showLongToast("ad");
        }

        // A single button toggles the menu. isMenuOpen decides the direction, and the open and
        // close methods each flip it.
        float_ad.setOnClickListener {
            if (!isMenuOpen) {
                openFloatMenu(it)
            } else
                closeFloatMenu(it);
        }

    }

    /**
     * Resets all three tab labels to gray, then colors the chosen one. An index outside 0 to 2
     * leaves all three gray.
     */
    private fun setXView(index: Int) {
        tvTX.setTextColor(Color.parseColor("#333333"))
        tvZX.setTextColor(Color.parseColor("#333333"))
        tvDX.setTextColor(Color.parseColor("#333333"))
        when (index) {
            0 -> tvTX.setTextColor(Color.parseColor("#00B5EE"))
            1 -> tvZX.setTextColor(Color.parseColor("#00B5EE"))
            2 -> tvDX.setTextColor(Color.parseColor("#00B5EE"))
        }
    }


    /**
     * A refresh reruns the whole of initData. Load-more advances page for the current category,
     * and getList appends the result.
     */
    private fun initRefreshView() {
        smartRefresh.setOnRefreshListener {
            initData()
        }
        smartRefresh.setOnLoadMoreListener {
            page++
            getList()
        }
    }

    private fun initRecyclerView() {
        // Two items per row.
        val layoutManager = GridLayoutManager(activity, 2)
        rv.layoutManager = layoutManager
        dataAdapter = CommonAdapter(R.layout.item_main_wiki, dataList) { v, data ->
            Glide.with(this).load(data.image).into(v.findViewById<ImageView>(R.id.ivImg))
            v.findViewById<TextView>(R.id.tvName).text = data.title
            // Drops the last three characters of the date string; for example, a 19-character
            // value shows its first 16. The !! requires a non-null date.
            v.findViewById<TextView>(R.id.tvDate).text = data.date!!.substring(0, data.date!!.length - 3)
            // The read count followed by the m_readings text.
            v.findViewById<TextView>(R.id.tvNum).text = data.hit.toString() + getString(R.string.m_readings)
            // Tapping a row opens that item's wiki info page by its id.
            v.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                WikiInfoActivity.start(activity!!, data.id)
            }
        }
        rv.adapter = dataAdapter
        // setHasFixedSize tells RecyclerView that item changes do not alter its own size. Turning
        // nested scrolling off keeps it from dispatching nested scroll events to its parents.
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false
    }

    /**
     * Replaces typeList with the server's categories, selects the first one and loads its list.
     * Errors go to ErrorUtil and leave typeId unchanged.
     */
    private fun getType() {
        execute(service.getNewsCategory()).subscribe({
            typeList.clear()
            typeList.addAll(it.data!!)
            typeId = typeList[0].id
            getList()
        }, {
            ErrorUtil.show(it)
        })
    }


    /**
     * The requested page 0 replaces the list, and any other page appends to it. Both finish calls
     * run because either refresh or load-more may have started this request. A failed load-more
     * gives its page back.
     */
    private fun getList() {
        // The body records typeId and page when the request is sent, and the response checks
        // compare those recorded values with the current fields.
        val body = NewsListBody(typeId, page, pageSize)
        execute(service.getNewsList(body)).subscribe({
            smartRefresh.finishRefresh()
            smartRefresh.finishLoadMore()
            // A late answer for a category no longer shown is dropped.
            if (body.category_id != typeId) return@subscribe
            // Only the first page clears the list, so a refresh or a tab change never mixes in the
            // old category's items.
            if (body.page == 0)
                dataList.clear()
            dataList.addAll(it.data!!)
            dataAdapter.notifyDataSetChanged()
        }, {
            smartRefresh.finishRefresh()
            smartRefresh.finishLoadMore()
            // For example, if a load-more from page 2 to 3 fails, page goes back to 2, so the next
            // load-more asks for page 3 again. Page 0 is never decremented.
            if (page > 0) page--
            ErrorUtil.show(it)
        })
    }

    private fun registerDevice() {

        // JPush上报
        val registrationID = SharedPreferenceUtils.getStringData(context, "JPUSH_REGISTRATION_ID", "")
        // Sends the platform name, the stored registration id (empty if none was stored) and the
        // push type. The response and any error are ignored.
        execute(common.jupsh(JpushBody("android", registrationID, "jpush"))).subscribe({
        }, {

        })
    }

}
