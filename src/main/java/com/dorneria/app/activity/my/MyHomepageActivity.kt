/*
 * Shows the signed-in user's own profile page: a two-column grid of the items they published, plus
 * avatar, company, gender and industry. Loading runs as a chain. initData fetches the published
 * items, then getIndustry fills industryList, then getUserInfo renders the header. This order lets
 * the user's industry id be turned into a name. dataList backs the grid adapter, and industryList
 * is a lookup cache that later UserInfoEvent refreshes reuse without fetching it again.
 */
package com.dorneria.app.activity.my

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.UserInfoEvent
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.MineBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CommonData
import com.dorneria.app.utils.https.response.PublishListResponse
import com.squareup.otto.Subscribe
import gdut.bsx.share2.Share2
import kotlinx.android.synthetic.main.activity_my_homepage.*
import module.com.libcommon.base.BaseActivity
import org.jetbrains.anko.startActivity

class MyHomepageActivity : BaseActivity() {

    private val service = RetrofitFactory.getInstance().create(UserApi::class.java)
    private val common = RetrofitFactory.getInstance().create(CommonApi::class.java)
    private val my = RetrofitFactory.getInstance().create(MyApi::class.java)
    /**
     * Filled by getIndustry and read by getUserInfo to map the user's industry id to its display
     * name.
     */
    private var industryList: MutableList<CommonData> = ArrayList()

    override fun getLayout() = R.layout.activity_my_homepage

    override fun initViews() {
        initListener()
        initRecyclerView()
        // The follow and fan counts are fixed at 0; nothing in this class updates tvFans
        // afterwards.
        tvFans.text = "0 " + getString(R.string.hp_follow) + "      0 " + getString(R.string.hp_fans)
    }

    override fun initData() {
        getMyPublish()
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        ivShare.setOnClickListener {
            //1.文本分享
            Share2.Builder(this)
                .setContentType("text/plain")
                .setTextContent("")
                .setTitle("个人主页分享")
                .build()
                .shareBySystem()
        }
        tvEdit.setOnClickListener { startActivity<MyPersonalActivity>() }
    }

    /**
     * Being lateinit, this must be assigned by initRecyclerView before getMyPublish's response
     * calls notifyDataSetChanged, or that call throws.
     */
    private lateinit var dataAdapter: CommonAdapter<PublishListResponse>
    private var dataList: MutableList<PublishListResponse> = ArrayList()
    private fun initRecyclerView() {
        // Two items per row.
        rv.layoutManager = GridLayoutManager(this, 2)
        dataAdapter = CommonAdapter(
            R.layout.item_my_homepage,
            dataList
        ) { holder, item ->
            Glide.with(this).load(item.image).into(holder.findViewById<ImageView>(R.id.ivImg))
            holder.findViewById<TextView>(R.id.tvName).text = item.title
            holder.findViewById<TextView>(R.id.tvPriceValue).text = item.price
            holder.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                // Only is_auction == 1 opens the auction detail screen; any other value, including
                // 0, opens the plain detail screen.
                if (item.is_auction == 1) EquipmentInfoAuctionActivity.start(this, item.id)
                else EquipmentInfoActivity.start(this, item.id)
            }
        }
        rv.adapter = dataAdapter
    }

    private fun getIndustry() {
        common.getCommonData()
            .execute().subscribe({
                // Clearing first keeps repeated loads from duplicating entries.
                industryList.clear()
                industryList.addAll(it.data.industry)
                // Called only after the list is filled, so the industry lookup in getUserInfo has
                // data to match against.
                getUserInfo()
            }, {})
    }

    private fun getUserInfo() {
        service.getUserInfo()
            .execute().subscribe({
                // The background always gets the raw avatar, while the small rounded header image
                // is set only when the avatar URL is non-empty.
                Glide.with(this).load(it.data.avatar).into(ivBg)
                if (it.data.avatar.isNotEmpty()) {
                    // A corner radius of 30 on a 60x60 image reaches the midpoint of each side, so
                    // the header comes out close to a circle.
                    val options = RequestOptions.bitmapTransform(RoundedCorners(30)).override(60, 60)
                    Glide.with(this).load(it.data.avatar).apply(options).into(ivHeader)
                }
                tvCompanyName.text = it.data.company
                // A gender of 0 selects the first label, and any other value, for example 1 or 2,
                // selects the second.
                if (it.data.gender == 0) {
                    tvSex.text = "男"
                } else {
                    tvSex.text = "女"
                }

                // If no industry id matches, or the list is empty, industryName stays empty and only
                // the description is shown.
                var industryName = ""
                for (data in industryList) {
                    // For example, if the user's industry is 3 and industryList holds an entry
                    // with id 3, that entry's v becomes the displayed name.
                    if (data.id == it.data.industry) {
                        industryName = data.v
                        break
                    }
                }
                // The name and description are joined by five spaces, so an unmatched industry
                // leaves only leading spaces before the description.
                tvIndustry.text = industryName + "     " + it.data.description
            }, {})
    }

    /**
     * Reloads only the user header; industryList and the published grid are reused as they are.
     */
    @Subscribe
    fun refreshData(event: UserInfoEvent) {
        getUserInfo()
    }

    private fun getMyPublish() {
        my.getMine(MineBody(0))
            .execute().subscribe({
                dataList.clear()
                dataList.addAll(it.data)
                dataAdapter.notifyDataSetChanged()
                // getIndustry runs here and in the failure branch, so the profile header still
                // loads when the published list fails.
                getIndustry()
            }, {
                getIndustry()
            })
    }

}
