/*
 * Builds the user's profile screen: a two-column grid of recommended items, counters for points,
 * follows and fans, and a set of buttons that open the profile activities. initViews sets the
 * click handlers, writes zero placeholder counts and builds the grid adapter over recommendList.
 * initData loads the points total, then the recommendations, and only after those arrive loads the
 * user header. A UserInfoEvent delivered through the Otto bus reruns initData, and every request
 * failure is swallowed by an empty handler.
 */
package com.dorneria.app.fragment

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.wiki.WikiInfoActivity
import com.dorneria.app.activity.my.MyBuyActivity
import com.dorneria.app.activity.my.MyCollectionActivity
import com.dorneria.app.activity.my.MyCommentActivity
import com.dorneria.app.activity.my.MyFansActivity
import com.dorneria.app.activity.my.MyFieldActivity
import com.dorneria.app.activity.my.MyFollowActivity
import com.dorneria.app.activity.my.MyHomepageActivity
import com.dorneria.app.activity.my.MyIntegralActivity
import com.dorneria.app.activity.my.MyPeopleActivity
import com.dorneria.app.activity.my.MyPublishActivity
import com.dorneria.app.activity.my.MySellActivity
import com.dorneria.app.activity.my.buy.MyBuyMessages
import com.dorneria.app.activity.my.setting.SettingActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.UserInfoEvent
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.PageBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.BannerBody
import com.dorneria.app.utils.https.response.UserInfoResponse
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.fragment_my.*
import kotlinx.android.synthetic.main.item_recommend.view.*

import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.DensityUtil

import org.jetbrains.anko.startActivity

class MyFragment : BaseFragment() {

    val service = RetrofitFactory.getInstance().create(UserApi::class.java)
    private val main = RetrofitFactory.getInstance().create(MainApi::class.java)
    private val    my  =     RetrofitFactory.getInstance().create(MyApi::class.java)
    /**
     * The adapter is built over this same list object, so initData refills it in place and then
     * notifies the adapter; assigning a new list here would leave the grid showing the old
     * contents.
     */
    private var recommendList = mutableListOf<BannerBody>()
    /**
     * This is assigned in initRView, and the success callback in initData reads it, so it must be
     * set by then or the access throws UninitializedPropertyAccessException.
     */
    private lateinit var recommendAdapter: CommonAdapter<BannerBody>

    override fun getLayout(): Int=  R.layout.fragment_my

    override fun initViews() {
        initListener()
        // These texts are only placeholders; getPoint later replaces the points text with the real
        // total, but nothing in this class ever updates the follow and fans counts.
        tvIntegral.text = "0    "+getString(R.string.my_points)
        tvMyFollow.text = "0    "+getString(R.string.my_concerns)
        tvMyFans.text = "0    "+getString(R.string.my_fans)
        initRView()
    }
    override fun initData() {
        getPoint()
        // The user-info request is nested in the success callback, so it is sent only after the
        // recommendations load; if getComplex fails, its empty handler means the header is never
        // filled.
        main.getComplex().execute().subscribe({
            recommendList.clear()
            recommendList.addAll(it.data)
            recommendAdapter.notifyDataSetChanged()
            service.getUserInfo().execute().subscribe({
                setUserView(it.data)
            },{

            })

        },{

        })

    }
    private fun initRView(){
        val layoutManager = GridLayoutManager(activity,2)
        rv.layoutManager = layoutManager
        recommendAdapter =
            CommonAdapter(R.layout.item_recommend, recommendList) { view, item ->
                val options = RequestOptions.bitmapTransform(RoundedCorners(5)).override(
                    DensityUtil.getScreenW(activity)/2-50,180-14)
                // The image is cut to half the screen width minus 50 by 166 pixels with rounded
                // corners of 5; on a 1080-pixel-wide screen that is 490 by 166.
                Glide.with(this).applyDefaultRequestOptions(options).load(item.image).into(view.findViewById<ImageView>(R.id.ivImg))
                view.tvName.text = item.title
                // Rows are recycled, so the GONE branch is needed: without it, a row reused from
                // an item with a price would keep showing that old price.
                if (item.price!=null){
                    view.tvPriceValue.text = item.price
                    view.tvPriceValue.visibility=View.VISIBLE
                    view.tvPrice.visibility=View.VISIBLE
                }else{
                    view.tvPriceValue.visibility=View.GONE
                    view.tvPrice.visibility=View.GONE
                }
                view.rlRecommend.setOnClickListener {
                    // link is parsed as an Int id, so a link that is not a number throws
                    // NumberFormatException on click; any type other than news or equipment does
                    // nothing.
                    if (item.type == "news"){
                        WikiInfoActivity.start(activity!!,item.link.toInt())
                    }else if (item.type == "equipment"){
                        EquipmentInfoActivity.start(activity!!,item.link.toInt())
                    }
                }
            }
        rv.adapter =recommendAdapter
        rv.setHasFixedSize(true)
        // This turns off the grid's own nested scrolling.
        rv.isNestedScrollingEnabled = false
    }
    fun setUserView(bean: UserInfoResponse){
        tvName.text =bean.company
        // An empty avatar skips the load, so ivHeader keeps whatever image it already showed.
        if (bean.avatar.length>0){
            // A radius of 35 on a 70 by 70 image is half the side, which makes the avatar a
            // circle.
            val options = RequestOptions.bitmapTransform(RoundedCorners(35)).override(70,70)
            Glide.with(this).applyDefaultRequestOptions(options).load(bean.avatar).into(ivHeader)
        }
    }
    /**
     * Otto calls this when a UserInfoEvent is posted, which reloads the points, the
     * recommendations and the user header.
     */
    @Subscribe
    fun refreshData(event: UserInfoEvent){
        initData()
    }
    private fun initListener(){
        ivSetting.setOnClickListener {
            activity!!.startActivity<SettingActivity>()
        }
        tvHomePage.setOnClickListener {
            activity!!.startActivity<MyHomepageActivity>()
        }
        tvIntegral.setOnClickListener {
            activity!!.startActivity<MyIntegralActivity>()
        }
        tvPoint.setOnClickListener {
        }
        tvMyFollow.setOnClickListener {
            activity!!.startActivity<MyFollowActivity>()
        }
        tvMyFans.setOnClickListener {
            activity!!.startActivity<MyFansActivity>()
        }
        tvMyPublish.setOnClickListener {
            activity!!.startActivity<MyPublishActivity>()
        }
        tvMyField.setOnClickListener {
            activity!!.startActivity<MyFieldActivity>()
        }
        tvMySell.setOnClickListener {
            activity!!.startActivity<MySellActivity>()
        }
        tvMyBuy.setOnClickListener {
            activity!!.startActivity<MyBuyActivity>()
        }
        tvCollection.setOnClickListener {
            activity!!.startActivity<MyCollectionActivity>()
        }
        tvMyComment.setOnClickListener {
            activity!!.startActivity<MyCommentActivity>()
        }
        tvMyPeople.setOnClickListener {
            activity!!.startActivity<MyPeopleActivity>()
        }
        // A view holds one click listener, so this one replaces the empty listener set on tvPoint
        // earlier.
        tvPoint.setOnClickListener {
            activity!!.startActivity<MyBuyMessages>()
        }
    }

    private fun getPoint(){
        // Only the total field of the response is used; if the request fails, the text keeps its
        // zero placeholder.
        my.getPoinst(PageBody(0,10)).execute().subscribe({
            tvIntegral.text = it.data.total.toString()+"    "+getString(R.string.my_points)
        },{

        })
    }

}
