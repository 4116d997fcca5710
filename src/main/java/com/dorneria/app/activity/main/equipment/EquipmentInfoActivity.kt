/*
 * Shows one second-hand equipment listing. initViews reads the listing id from the launching
 * intent and, when a local user id is stored, fetches an IM token and connects the chat client.
 * initData then loads the listing, and setView uses the response to fill the banner, attribute
 * table, recommendation grid and text fields. The loaded response is kept in data and shared by
 * setView and the favourite toggle, and the publisher id and name taken from it feed the buy
 * button's private chat. Buttons that need a session send the user to login when no TOKEN string
 * is stored.
 */
package com.dorneria.app.activity.main.equipment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Html
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.net.IMRetrofitFactory
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.SecondHandInfoProperty
import com.dorneria.app.utils.https.response.SecondHandInfoRecommend
import com.dorneria.app.utils.https.response.SecondHandInfoResponse
import com.dorneria.app.view.GlideImageLoader
import com.youth.banner.BannerConfig
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_equipment_info.*
import kotlinx.android.synthetic.main.item_equipment_info_attribute.view.*
import kotlinx.android.synthetic.main.item_recommend.view.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.DensityUtil
import module.com.libcommon.utils.LogUtils
import module.com.libcommon.utils.SharedPreferenceUtils
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class EquipmentInfoActivity : BaseActivity() {
    /**
     * Assigned only in getData's success handler; setView and the favourite success callbacks read
     * it, so they run only after a listing has loaded.
     */
    private lateinit var data: SecondHandInfoResponse
    /**
     * id, name and header hold the signed-in user read by getLocalUser, and stay 0 and empty when
     * no user id is stored.
     */
    var id = 0
    /**
     * Publisher of the listing, copied from data.created_user on load; tvBuy opens a chat with
     * createId, which is still 0 if tapped before the load succeeds.
     */
    var createId = 0
    var name = ""
    var header = ""
    var createName = ""
    private val serviceUser = IMRetrofitFactory.getInstance().create(UserApi::class.java)
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)
    /**
     * -100 marks a missing intent extra; getData sends whatever value is here, so it has to be
     * read in initViews before getData runs.
     */
    private var equipmentId: Int = -100
    /**
     * Nullable so that index 0 can hold null, which the attribute adapter renders as the column
     * header row.
     */
    private val propertyList = mutableListOf<SecondHandInfoProperty?>()
    private val recommendList = mutableListOf<SecondHandInfoRecommend>()
    override fun getLayout(): Int = R.layout.activity_equipment_info

    override fun initViews() {
        initListener()
        equipmentId = intent.getIntExtra("id", -100)
        getLocalUser()
    }

    override fun initData() {
        getData()
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        tvMore.setOnClickListener {
            // An empty stored TOKEN counts as logged out; the same check guards tvBuy and tvStar.
            if (SharedPreferenceUtils.getStringData(this, "TOKEN", "").isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                startActivity<BuyActivity>()
            }
        }
        tvBuy.setOnClickListener {
            if (SharedPreferenceUtils.getStringData(this, "TOKEN", "").isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, createId.toString(), createName, null);
            }
        }
        tvStar.setOnClickListener {
            if (SharedPreferenceUtils.getStringData(this, "TOKEN", "").isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                // in_favorite of 1 means the item is already a favourite, so the tap removes it,
                // and any other value adds it. data is only assigned when getData succeeds; until
                // then the tap does nothing.
                if (!::data.isInitialized) return@setOnClickListener
                if (data.in_favorite == 1) {
                    delFavorite()
                } else {
                    addFavorite()
                }
            }
        }

    }

    fun getLocalUser() {
        // Zero means no stored user, in which case no IM token is requested and the chat client is
        // not connected from this screen.
        if (SharedPreferenceUtils.getIntData(this, "id", 0) != 0) {
            id = SharedPreferenceUtils.getIntData(this, "id", 0)
            name = SharedPreferenceUtils.getStringData(this, "name", "")
            header = SharedPreferenceUtils.getStringData(this, "header", "")
            LogUtils.e("Myid:" + id)
            LogUtils.e("MyName:" + name)
            LogUtils.e("MyHeader:" + header)
            getMyToken(id, name, header)
        }

    }

    /**
     * The connection result is only logged; a failure is not retried, and tvBuy still calls
     * startConversation regardless.
     */
    fun connectIMServer(userToken: String) {
        LogUtils.e("连接IM服务器。。。")
        RongIM.connect(userToken, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                LogUtils.e("conn_success")
            }

            override fun onDatabaseOpened(databaseStatus: RongIMClient.DatabaseOpenStatus?) {
                LogUtils.e("onDatabaseOpened")
            }

            override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {
                LogUtils.e("log_faile" + errorCode)
                LogUtils.e("log_faile" + errorCode!!.ordinal)
                LogUtils.e("log_faile" + errorCode.value)
            }
        }
        )

    }

    /**
     * Sends the user's id, name and avatar as a form body; only a response with code 200 leads to
     * connectIMServer with the returned token, while other codes and request errors are dropped
     * silently.
     */
    fun getMyToken(parId: Int, parName: String, parHeader: String) {
        LogUtils.e("获取token")
        val body = FormBody.Builder()
            .add("userId", "" + parId)
            .add("name", parName)
            .add("portraitUri", parHeader)
            .build()
        serviceUser.getIMToken(body)
            .execute()
            .subscribe(
                {
                    if (it.code == 200) {
                        LogUtils.e("token获取成功")
                        connectIMServer(it.token)
                    }
                },
                {}
            )
    }

    /**
     * Rebuilds every view from data; both lists are cleared before refilling so a repeated call
     * does not duplicate rows, and each call creates fresh adapters.
     */
    private fun setView() {
        data.apply {
            imgBanner.setImageLoader(GlideImageLoader())
            imgBanner.isAutoPlay(true)
            // The banner advances every 1500 ms through the listing's image urls in response
            // order.
            imgBanner.setDelayTime(1500)
            //设置指示器位置（当banner模式中有指示器时）
            imgBanner.setIndicatorGravity(BannerConfig.CENTER)
            val list = arrayListOf<String>()
            this.images.forEach {
                list.add(it.url)
            }
            imgBanner.setImages(list)
            imgBanner.start()

            propertyList.clear()
            //null 作为表头行
            propertyList.add(null)
            propertyList.addAll(this.property)
            initAttributeRV()
            recommendList.clear()
            recommendList.addAll(this.recommends)
            initRecommendRV()
            tvNew.text = this.title_prefix
            tvEquipmentName.text = this.title
            tvEquipmentName.text = this.title
            tvEquipmentNum.text = "编号：" + this.number
            tvReleaseTime.text = "发布时间：" + this.release_time
            tvSalary.text = this.price
            web.loadDataWithBaseURL(null, Html.fromHtml(this.description).toString(), "text/html", "utf-8", null)
            //获取原始图片
            var drawable = resources.getDrawable(R.mipmap.icon_star_n, null)
            // An in_favorite of 1 selects the filled star; any other value shows the empty one.
            if (this.in_favorite == 1)
                drawable = resources.getDrawable(R.mipmap.icon_star_y, null)
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first or the icon would have no area to draw in.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            //设置tvStar上方的图片
            tvStar.setCompoundDrawables(null, drawable, null, null)
            // The publisher avatar is scaled to 30 by 30 pixels with 15-pixel rounded corners.
            val options = RequestOptions.bitmapTransform(RoundedCorners(15))
                .override(30, 30)
            Glide.with(this@EquipmentInfoActivity).load(this.created_user.avatar).apply(options).into(ivHeader)
            tvCompanyName.text = this.created_user.name
        }
    }

    private fun initAttributeRV() {
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        attributeRV.layoutManager = manager
        // The lambda binds each row: a null item gets the fixed header labels on a #F4F1F6
        // background, while any property gets a white background, and an empty metric value shows
        // as two dashes.
        propertyAdapter = CommonAdapter(
            R.layout.item_equipment_info_attribute,
            propertyList
        ) { view, it ->
            if (null == it) {
                view.tvType.text = "类别"
                view.tvStandard.text = "标准Standard"
                view.tvMetric.text = "度量Metric"
                view.llView.setBackgroundColor(Color.parseColor("#F4F1F6"))
            } else {
                view.llView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                view.tvType.text = it.title
                view.tvStandard.text = it.value_standard
                if (it.value_metric.isEmpty()) {
                    view.tvMetric.text = "--"
                } else {
                    view.tvMetric.text = it.value_metric
                }
            }

        }
        attributeRV.adapter = propertyAdapter
        attributeRV.setHasFixedSize(true)
        attributeRV.isNestedScrollingEnabled = false
    }

    @SuppressLint("SetTextI18n")
    private fun initRecommendRV() {
        // Two-column grid; each image is sized to half the screen width minus 15 pixels, by 166,
        // so a 1080-pixel-wide screen gives 525 by 166.
        val manager = GridLayoutManager(this, 2)
        rvRecommend.layoutManager = manager
        recommendAdapter = CommonAdapter(
            R.layout.item_recommend,
            recommendList
        ) { view, order ->
            val options = RequestOptions.bitmapTransform(RoundedCorners(10))
                .override(DensityUtil.getScreenW(this@EquipmentInfoActivity) / 2 - 15, 166)
            Glide.with(this@EquipmentInfoActivity).load(order.image).apply(options).into(view.ivImg)
            view.tvName.text = order.title
            view.tvPriceValue.text = order.price
            // Tapping a recommendation opens a new instance of this screen for that listing and
            // finishes the current one, so the back stack does not grow with each hop.
            view.rlRecommend.setOnClickListener { EquipmentInfoActivity.start(this, order.id);finish() }
        }
        rvRecommend.adapter = recommendAdapter
        rvRecommend.setHasFixedSize(true)
        rvRecommend.isNestedScrollingEnabled = false
    }

    /**
     * Runs from initData; on success it stores the listing, copies the publisher for chat and
     * fills the views, and on failure hands the error to ErrorUtil with data left unassigned.
     */
    private fun getData() =
        service.getSecondHandEquipmentInfo(EquipmentInfoBody(equipmentId))
            .execute()
            .subscribe({
                this.data = it.data
                createId = data.created_user.id
                createName = data.created_user.name
                setView()
            }, { ErrorUtil.show(it) }
            )


    /**
     * Sets in_favorite to 1 and shows the filled star only after the server accepts; a failed
     * request leaves both unchanged and shows no message.
     */
    private fun addFavorite() =
            service.addFavorite(EquipmentInfoBody(equipmentId))
                .execute()
                .subscribe({
                    data.in_favorite = 1
                    //获取原始图片
                    var drawable = resources.getDrawable(R.mipmap.icon_star_n, null)
                    if (data.in_favorite == 1)
                    drawable = resources.getDrawable(R.mipmap.icon_star_y, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    //设置tvStar上方的图片
                    tvStar.setCompoundDrawables(null, drawable, null, null)
                }, {})

    private fun delFavorite() =
        service.delFavorite(EquipmentInfoBody(equipmentId))
            .execute()
            .subscribe({
                // As in addFavorite, the local state follows the server only on success.
                data.in_favorite = 0
                //获取原始图片
                var drawable = resources.getDrawable(R.mipmap.icon_star_n, null)
                if (data.in_favorite == 1)
                drawable = resources.getDrawable(R.mipmap.icon_star_y, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                //设置tvStar上方的图片
                tvStar.setCompoundDrawables(null, drawable, null, null)
            }, {})

    /**
     * Assigned by initAttributeRV and initRecommendRV, which run from setView, so they exist only
     * after a listing has loaded.
     */
    private lateinit var propertyAdapter: CommonAdapter<SecondHandInfoProperty?>
    private lateinit var recommendAdapter: CommonAdapter<SecondHandInfoRecommend>

    companion object {
        // Puts the listing id under the "id" key that initViews reads; a screen started without it
        // falls back to -100.
        fun start(context: Context, id: Int) {
            context.startActivity<EquipmentInfoActivity>(
                "id" to id
            )
        }
    }
}
