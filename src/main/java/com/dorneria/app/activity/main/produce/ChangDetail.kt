/*
 * Shows one company's detail screen: the company id comes from the "id" intent extra, and a
 * four-page ViewPager sits under a row of tabs whose indicator lines follow the current page. One
 * request fetches the company info, fills the header views and the follow button, and stores
 * comInfo, createId, createName and hotKeys. The click handlers read that shared state later, so
 * search, the company page and the tabs work at once, while the follow button and chat wait for
 * the response. Pages can read the id and keywords through getComId and getHotKey.
 */
package com.dorneria.app.activity.main.produce

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.adapter.FragmentPagerNewAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.fragment.ChangOne
import com.dorneria.app.fragment.ChangTwo
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ComDetailInfo
import com.dorneria.app.utils.https.response.SecondHandInfoResponse

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_chang_detail.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.SharedPreferenceUtils

import org.jetbrains.anko.startActivity

class ChangDetail : BaseActivity() {

    /**
     * Set from the response's data.id and used as the private conversation target; stays 0 if the
     * request fails.
     */
    var createId=0
    var createName=""

    /**
     * Updated only by onPageSelected, so it holds the last page reached by a swipe or a tab tap.
     */
    var curIndex =0

    companion object {
        /**
         * Puts the id under the "id" key that initViews reads back.
         */
        fun start(context: Context,id:Int) {
            context.startActivity<ChangDetail>("id" to id)
        }
    }
    /**
     * Also the default of getIntExtra, so starting without an "id" extra sends -100 to the
     * request, the company page and search.
     */
    private var companyId=-100
    /**
     * Empty until the response replaces it with hot_keywords, so getHotKey returns an empty list
     * before then or after a failure.
     */
    private var hotKeys: List<String> = ArrayList()
    private lateinit var comInfo:ComDetailInfo

    private var data:SecondHandInfoResponse?=null

    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)

    private val fragmentList = ArrayList<BaseFragment>()

    private lateinit var mPagerAdapter: FragmentPagerNewAdapter

    override fun getLayout(): Int {
       return R.layout.activity_chang_detail
    }

    override fun initData() {

    }

    fun getHotKey(): List<String> {
        return hotKeys
    }

    fun getComId(): Int {
        return companyId
    }

    override fun initViews() {

        companyId=intent.getIntExtra("id",-100)

        // List order sets the page index: 0 is ChangOne, and 1 to 3 are ChangTwo built with 1, 2
        // and 3. These indexes match item_01 to item_04 and line_01 to line_04.
        fragmentList.add(ChangOne())
        fragmentList.add(ChangTwo.newInstance(1))
        fragmentList.add(ChangTwo.newInstance(2))
        fragmentList.add(ChangTwo.newInstance(3))

        findViewById<TextView>(R.id.go_company).setOnClickListener {
            CompanyDetail.start(this,companyId)
        }

        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.btn_search).setOnClickListener {
            ProduceSearch.start(this,"",companyId)
        }


        mPagerAdapter = FragmentPagerNewAdapter(supportFragmentManager, fragmentList)
        viewPager.adapter = mPagerAdapter

        viewPager.addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Hides all four lines, then shows the one for the position; for example, swiping to
            // page 2 leaves only line_03 visible.
            override fun onPageSelected(position: Int) {
                curIndex=position
                line_01.visibility = View.INVISIBLE
                line_02.visibility = View.INVISIBLE
                line_03.visibility = View.INVISIBLE
                line_04.visibility = View.INVISIBLE
                when(position){
                    0 ->line_01.visibility = View.VISIBLE
                    1 ->line_02.visibility = View.VISIBLE
                    2 ->line_03.visibility = View.VISIBLE
                    3 ->line_04.visibility = View.VISIBLE
                }
            }

        })

        // Each tab sets the lines itself as well as switching the page, so the indicator is right
        // even when onPageSelected is not called.
        item_01.setOnClickListener {
            viewPager.setCurrentItem(0)
            line_01.visibility = View.VISIBLE
            line_02.visibility = View.INVISIBLE
            line_03.visibility = View.INVISIBLE
            line_04.visibility = View.INVISIBLE
        }
        item_02.setOnClickListener {
            viewPager.setCurrentItem(1)
            line_01.visibility = View.INVISIBLE
            line_02.visibility = View.VISIBLE
            line_03.visibility = View.INVISIBLE
            line_04.visibility = View.INVISIBLE
        }
        item_03.setOnClickListener {
            viewPager.setCurrentItem(2)
            line_01.visibility = View.INVISIBLE
            line_02.visibility = View.INVISIBLE
            line_03.visibility = View.VISIBLE
            line_04.visibility = View.INVISIBLE
        }
        item_04.setOnClickListener {
            viewPager.setCurrentItem(3)
            line_01.visibility = View.INVISIBLE
            line_02.visibility = View.INVISIBLE
            line_03.visibility = View.INVISIBLE
            line_04.visibility = View.VISIBLE
        }


        // comInfo is assigned only in the success callback of getComInfo, so a tap before the
        // response arrives, or after it failed, does nothing.
        call_btn.setOnClickListener {
            if (!::comInfo.isInitialized) return@setOnClickListener
            // With subscribed 0 the user goes to login; 1 gives the "关注" look and any other value
            // the "已订阅" look. comInfo.subscribed is never changed here, so repeated taps give the
            // same result.
            if (comInfo.subscribed == 0){
                startActivity<LoginActivity>()
            }else if(comInfo.subscribed == 1){
                call_btn.text = "关注"
                call_btn.setBackgroundResource(R.drawable.true_shap)
            }else{
                call_btn.text = "已订阅"
                call_btn.setBackgroundResource(R.drawable.call_shap)
            }
        }

        // A failed request shows its error and leaves createId 0, createName empty, hotKeys empty
        // and comInfo unset.
        service.getComInfo(AdverInfoBody(companyId)).execute().subscribe({ response ->
                createId=response.data.id
                createName=response.data.name
                comInfo=response.data
                hotKeys = response.data.hot_keywords
                Log.e("CCCCCC",response.data.toString())
                findViewById<TextView>(R.id.go_company).text = response.data.name
                // The count is appended to a fixed prefix, and lb02 stays visible only when
                // certification is exactly 1.
                findViewById<TextView>(R.id.member).text = "粉丝数:"+response.data.follower
                if (comInfo.certification != 1){
                    findViewById<TextView>(R.id.lb02).visibility = View.GONE
                }
                // membership_years 3 gives "3年优质".
                findViewById<TextView>(R.id.lb01).text =comInfo.membership_years.toString()+"年优质"
                // The same image goes into id_header and bottom_img, both circle-cropped, skipping
                // the memory cache and falling back to ad_money while loading or on error.
                Glide.with(this@ChangDetail)
                    .load(response.data.image)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.ad_money)
                    .error(R.mipmap.ad_money)
                    .into(findViewById<ImageView>(R.id.id_header))

                Glide.with(this@ChangDetail)
                    .load(response.data.image)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.ad_money)
                    .error(R.mipmap.ad_money)
                    .into(findViewById<ImageView>(R.id.bottom_img))

                // The starting state is the reverse of the click handler: 1 shows "已订阅" with
                // call_shap, and any other value, 0 included, shows "关注" with true_shap.
                if (comInfo.subscribed == 1){
                    call_btn.text = "已订阅"
                    call_btn.setBackgroundResource(R.drawable.call_shap)
                }else{
                    call_btn.text = "关注"
                    call_btn.setBackgroundResource(R.drawable.true_shap)
                }
            }, { ErrorUtil.show(it) })

        btn_three.setOnClickListener {
            ProduceSearch.start(this,"",companyId)
        }
        btn_five.setOnClickListener {

            // An empty value, which is also what a missing TOKEN returns, sends the user to login
            // instead of chat.
            val stringData = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if(stringData.isEmpty()){
                startActivity<LoginActivity>()
            }else{
                // The conversation target is the company id as a string; until the response has
                // arrived there is none, so nothing opens.
                if (!::comInfo.isInitialized) return@setOnClickListener
                // Opens a private conversation titled createName; createId is turned into a string
                // by joining it to an empty string.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, ""+createId, createName, null)
            }
        }
    }

}
