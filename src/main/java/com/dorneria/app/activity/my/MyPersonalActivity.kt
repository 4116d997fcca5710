/*
 * Shows and edits the signed-in user's profile as two lists: editable basic fields and
 * verification entries that show only a label. Each time the screen resumes, it fetches the shared
 * industry catalogue and then the user record, and rebuilds both lists from that record. Tapping a
 * row either opens an edit screen, a picker or the image chooser, or starts a permission request
 * that leads to the chooser. Each picker and the avatar upload write into userInfo and the tapped
 * row, then send the whole record back through updateInfo(). Leaving the screen posts a
 * UserInfoEvent on the bus.
 */
package com.dorneria.app.activity.my

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.ChooseIndustryEvent
import com.dorneria.app.event.UserInfoEvent
import com.dorneria.app.utils.Glide4Engine
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.UserInfo1Body
import com.dorneria.app.utils.https.body.UserInfoBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CommonData
import com.dorneria.app.utils.https.response.UserInfoResponse
import com.squareup.otto.Subscribe
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionNo
import com.yanzhenjie.permission.PermissionYes
import com.yanzhenjie.permission.RationaleListener
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.annotations.NonNull
import org.jetbrains.anko.startActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import com.dorneria.app.utils.https.ErrorUtil

/**
 * Rows are told apart by their label text, so every dispatch below compares labels with the same
 * string resources that getData() adds to the lists.
 */
class MyPersonalActivity : BaseActivity() {

    /**
     * Holds the last user record fetched by getData(); the pickers and refreshData change its
     * fields in place, and updateInfo() sends it whole. It is only set once the getUserInfo reply
     * arrives, so rows are never bound before then.
     */
    private lateinit var userInfo: UserInfoResponse
    private lateinit var baseInfoAdapter: CommonAdapter<String>
    private lateinit var authInfoAdapter: CommonAdapter<String>
    private val service: UserApi = RetrofitFactory.getInstance().create(UserApi::class.java)
    private val common: CommonApi = RetrofitFactory.getInstance().create(CommonApi::class.java)
    /**
     * Each of these holds the value view of the row that was last tapped, so a picker or event
     * callback can show the new value at once, before any reload.
     */
    private lateinit var tvSex: TextView
    private lateinit var tvBirthday: TextView
    private lateinit var tvIndustry: TextView
    /**
     * The industry catalogue from the common-data call; the industry row looks up
     * userInfo.industry here to find the text it shows.
     */
    val industryList = mutableListOf<CommonData>()

    /**
     * Labels in display order; the binder uses each label as the key that decides which userInfo
     * field a row shows.
     */
    private val baseInfoList = mutableListOf<String>()
    private val authInfoList = mutableListOf<String>()
    /** Counts the calls to getData(): only the reply to the latest one is applied. */
    private var dataRequest = 0


    override fun getLayout(): Int {
        return R.layout.activity_my_personal
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.per_info)
        initListener()
    }

    override fun initData() {
    }

    /**
     * The catalogue is fetched first and getData() runs only when it succeeds, so industry names
     * are ready when rows bind. The same path runs again when the user comes back from an edit
     * screen, which reloads the record. If this call fails, nothing is fetched or rebuilt.
     */
    override fun onResume() {
        super.onResume()


        common.getCommonData().execute().subscribe({
            industryList.clear()
            industryList.addAll(it.data.industry)
            getData()

        }, {

        })

    }

    /**
     * Clearing and re-adding the labels on each call keeps the row order fixed and stops labels
     * from doubling on repeated calls.
     */
    private fun getData() {
        baseInfoList.clear()
        authInfoList.clear()
        baseInfoList.add(getString(R.string.personal_header))
        baseInfoList.add(getString(R.string.personal_nickname))
        baseInfoList.add(getString(R.string.personal_sex))
        baseInfoList.add(getString(R.string.personal_birthday))
        baseInfoList.add(getString(R.string.personal_introduce))
        baseInfoList.add(getString(R.string.personal_industry))
        baseInfoList.add(getString(R.string.personal_job_name))
        baseInfoList.add(getString(R.string.personal_school_name))
        authInfoList.add(getString(R.string.personal_real_person_authentication))
        authInfoList.add(getString(R.string.personal_alipay_certification))
        authInfoList.add(getString(R.string.personal_sina_weibo_authentication))
        // initRecyclerView() waits for this response because the binder reads userInfo. Each call
        // attaches new adapters to the same RecyclerViews. A reply that arrives after a later
        // call's request went out is stale and is dropped.
        val request = ++dataRequest
        service.getUserInfo().execute().subscribe({
            // Example: onResume calls getData() as request 1, then a save calls it as request 2.
            // If reply 1 arrives after request 2 was sent, dataRequest is already 2, so reply 1 is
            // ignored.
            if (request != dataRequest) return@subscribe
            userInfo = it.data
            initRecyclerView()

        }, {

        })
    }

    /**
     * The back icon posts UserInfoEvent before finishing, the same as the system back in
     * onBackPressed, so both ways out notify subscribers.
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            BusProvider.getInstance().post(UserInfoEvent())
            finish()
        }
    }


    override fun onBackPressed() {
        BusProvider.getInstance().post(UserInfoEvent())
        super.onBackPressed()
    }

    /**
     * Rebuilds the layout manager and both adapters each time it runs. Both lists share one row
     * layout, and only the basic-info rows react to taps.
     */
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvBaseInfo).apply {
            layoutManager =
                LinearLayoutManager(this@MyPersonalActivity).apply {
                    orientation = LinearLayoutManager.VERTICAL
                }
            baseInfoAdapter = CommonAdapter(R.layout.item_my_personal, baseInfoList) { itemView, label ->
                itemView.findViewById<TextView>(R.id.tvType).text = label
                // Every row starts with the avatar view hidden, and only the header label shows it
                // again. A recycled row therefore never keeps an old avatar.
                itemView.findViewById<ImageView>(R.id.ivHeader).visibility = View.GONE
                when (label) {
                    getString(R.string.personal_header) -> {
                        itemView.findViewById<ImageView>(R.id.ivHeader).visibility = View.VISIBLE
                        // With an empty avatar URL nothing is loaded, and the image view stays as
                        // the layout draws it.
                        if (userInfo.avatar.isNotEmpty())
                            Glide.with(this@MyPersonalActivity)
                                    .load(userInfo.avatar)
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(25)).override(50, 50))
                                    .into(itemView.findViewById<ImageView>(R.id.ivHeader))
                    }
                    getString(R.string.personal_nickname) -> {
                        if (userInfo.name.isEmpty()) itemView.findViewById<TextView>(R.id.tvValue).text = getString(R.string.per_n)
                        else itemView.findViewById<TextView>(R.id.tvValue).text = userInfo.name
                    }
                    getString(R.string.personal_sex) -> {
                        // Only gender 0 shows the male label; any other value, not just 1, shows
                        // female.
                        if (userInfo.gender == 0) itemView.findViewById<TextView>(R.id.tvValue).text = getString(R.string.per_male)
                        else itemView.findViewById<TextView>(R.id.tvValue).text = getString(R.string.per_female)
                    }
                    getString(R.string.personal_birthday) -> itemView.findViewById<TextView>(R.id.tvValue).text = userInfo.birthday
                    getString(R.string.personal_introduce) -> itemView.findViewById<TextView>(R.id.tvValue).text = userInfo.description
                    getString(R.string.personal_industry) -> {
                        // Linear search by id that stops at the first match. For example, if
                        // userInfo.industry is 3 and the catalogue holds ids 1, 3 and 5, the row
                        // shows the name stored with id 3. With no match, the text is left as it
                        // was.
                        for (industry in industryList) {
                            if (industry.id == userInfo.industry) {
                                itemView.findViewById<TextView>(R.id.tvValue).text = industry.v
                                break
                            }
                        }

                    }
                    getString(R.string.personal_job_name) -> itemView.findViewById<TextView>(R.id.tvValue).text = userInfo.title
                    getString(R.string.personal_school_name) -> {
                        itemView.findViewById<TextView>(R.id.tvValue).text = userInfo.company
                    }
                }
                itemView.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                    when (label) {
                        getString(R.string.personal_header) -> {
                            // The avatar view is saved here so uploadImg() can draw the new
                            // picture into it once the upload succeeds.
                            ivHeader = itemView.findViewById(R.id.ivHeader)
                            getStorAgePermission()
                        }
                        getString(R.string.personal_nickname) -> {
                            // Opens the shared edit screen with a field key and the current value.
                            // When the user returns, onResume reloads the record, so the row shows
                            // the edited value.
                            MyPersonalEditInfoActivity.start(this@MyPersonalActivity, "NICKNAME", userInfo.name)
                        }
                        getString(R.string.personal_sex) -> {
                            tvSex = itemView.findViewById<TextView>(R.id.tvValue)
                            showSexPickView()
                        }
                        getString(R.string.personal_birthday) -> {
                            tvBirthday = itemView.findViewById<TextView>(R.id.tvValue)
                            onYearMonthDayTimePicker()
                        }
                        getString(R.string.personal_introduce) -> MyPersonalEditInfoActivity.start(this@MyPersonalActivity, "INTRODUCE", userInfo.description)
                        getString(R.string.personal_job_name) -> MyPersonalEditInfoActivity.start(this@MyPersonalActivity, "JOB", userInfo.title)
                        getString(R.string.personal_school_name) -> MyPersonalEditInfoActivity.start(this@MyPersonalActivity, "SCHOOL", userInfo.company)
                        getString(R.string.personal_industry) -> {
                            tvIndustry = itemView.findViewById<TextView>(R.id.tvValue)
                            // The row's value view is saved for refreshData, which writes the
                            // chosen name into it when a ChooseIndustryEvent arrives.
                            startActivity<MyIndustryActivity>()
                        }
                    }
                }
            }
            adapter = baseInfoAdapter
        }
        findViewById<RecyclerView>(R.id.rvAuthInfo).apply {
            layoutManager =
                LinearLayoutManager(this@MyPersonalActivity).apply {
                    orientation = LinearLayoutManager.VERTICAL
                }
            // Verification rows only get their label; no value or tap handler is bound.
            authInfoAdapter = CommonAdapter(R.layout.item_my_personal, authInfoList) { itemView, label ->
                itemView.findViewById<TextView>(R.id.tvType).text = label
            }
            adapter = authInfoAdapter
        }
    }

    /**
     * Shows the chosen industry name right away, stores its id in userInfo and saves the whole
     * record. It relies on tvIndustry having been set by a tap on the industry row.
     */
    @Subscribe
    public fun refreshData(event: ChooseIndustryEvent) {
        tvIndustry.text = event.v
        userInfo.industry = event.id
        updateInfo()
    }

    /**
     * Asks for storage and camera access under request code 333. The two annotated methods below
     * take the result for that code, and the rationale listener shows the library's explanation
     * dialog when needed.
     */
    fun getStorAgePermission() {
        AndPermission.with(this)
                .requestCode(333)
                .permission(
                        Permission.STORAGE,
                        Permission.CAMERA
                )
                .callback(this)
                .rationale(RationaleListener { requestCode, rationale ->
                    AndPermission.rationaleDialog(this, rationale).show()
                })
                .start()
    }

    /**
     * Both permissions granted, so the image chooser opens.
     */
    @PermissionYes(333)
    private fun getCameraYes(@NonNull grantedPermissions: List<String>) {
        pickImage()
    }

    /**
     * On denial a short toast says the avatar cannot be uploaded, and nothing else happens.
     */
    @PermissionNo(333)
    private fun getCameraNo(@NonNull deniedPermissions: List<String>) {
        ToastUtils.showShortToast("权限获取失败，不能上传头像")
        //获取权限失败
    }

    /**
     * Lets the user pick one image or take a photo, which is stored through the file provider
     * named in the capture strategy. The result comes back to onActivityResult under request code
     * 100.
     */
    private fun pickImage() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        CaptureStrategy(true, "com.dorneria.app"))
                .gridExpectedSize(
                        resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.8f)
                .imageEngine(Glide4Engine())
                .forResult(100)
    }


    /**
     * Only a successful result for code 100 is handled. The first returned path is uploaded, and
     * only if that file exists on disk.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode ==
                Activity.RESULT_OK && requestCode == 100) {
            val list = Matisse.obtainPathResult(data)
            if (list != null && list.size > 0) list[0]?.let {
                if (File(it).exists()) {
                    uploadImg(it)
                }
            }
        }
    }

    private var isUpdateHeader = false
    /** The uploaded avatar's media id; userInfo.avatar is reloaded from the server as a URL. */
    private var avatarId = ""

    /**
     * Sends the file as multipart form data together with a tag part.
     */
    fun uploadImg(path: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM) // 将参数以这种形式传递，这是一个文件上传，所以要用这个
        val file = File(path)//图片地址
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        builder.addFormDataPart(
                "file",//请求的键
                file.name,//文件名称
                requestBody//文件的请求体
        )
        // Marks the upload as an avatar. The reply gives media_url, which is used for display, and
        // media_id, which is kept in avatarId.
        builder.addFormDataPart("tag", "avatar")
        service.uploadImg(builder.build().parts()).execute().subscribe({
            // The new avatar is drawn at once from the returned URL, with the same rounding and 50
            // by 50 size used in the row binder.
            Glide.with(this@MyPersonalActivity)
                    .asBitmap()
                    .load(it.data.media_url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(25)).override(50, 50))
                    .into(ivHeader)
            // From now on updateInfo() includes the avatar, sent as its media id.
            isUpdateHeader = true
            avatarId = it.data.media_id
            updateInfo()
        }, {
            // Shows the upload error. isUpdateHeader and avatarId keep their earlier values.
            ErrorUtil.show(it)
        })
    }

    /**
     * The picker offers male at index 0 and female at index 1. The choice updates the saved row
     * view and userInfo.gender, using the same 0 and 1 codes the binder reads, then saves.
     */
    fun showSexPickView() {

        OptionsPickerView.Builder(this@MyPersonalActivity, OptionsPickerView.OnOptionsSelectListener { option1, option2, option3, v ->
            if (option1 == 0) {
                tvSex.text = getString(R.string.per_male)
                userInfo.gender = 0
            } else {
                tvSex.text = getString(R.string.per_female)
                userInfo.gender = 1
            }
            updateInfo()
        }).setTitleText("")
                .setDividerColor(Color.parseColor("#00B5EE"))
                .setTextColorCenter(Color.parseColor("#00B5EE"))
                .build<String>().apply {
                    setPicker(listOf(getString(R.string.per_male), getString(R.string.per_female)))
                    show()
                }

    }

    /**
     * Shows a picker for year, month and day only, starting at today's date. The chosen date is
     * stored as yyyy-MM-dd, for example 1990-03-07, both on the row and in userInfo.birthday.
     */
    fun onYearMonthDayTimePicker() {
        val selectedDate = Calendar.getInstance()
        TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
            val format = SimpleDateFormat("yyyy-MM-dd")
            tvBirthday.text = format.format(date)
            userInfo.birthday = format.format(date)
            updateInfo()
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setDecorView(null)
                .build()
                .show()
    }


    /**
     * Two request bodies exist. Once an avatar has been uploaded, UserInfoBody sends avatarId
     * together with the profile fields; until then, UserInfo1Body sends the same fields without an
     * avatar. A non-200 code shows the server's message. Transport errors go to ErrorUtil.
     */
    private fun updateInfo() {
        if (isUpdateHeader)
            service.updateInfo(
                    UserInfoBody(
                            avatarId,
                            userInfo.gender,
                            userInfo.birthday,
                            userInfo.name,
                            userInfo.address,
                            userInfo.telephone,
                            userInfo.email,
                            userInfo.company,
                            userInfo.description,
                            userInfo.industry,
                            userInfo.title
                    )
            )
                    .execute()
                    .subscribe({ response ->
                        if (response.code == 200) {
                            ToastUtils.showShortToast(getString(R.string.success))
                            saveUserDataToLocal()
                            // Only the avatar branch rebuilds the lists after a save. The other
                            // branch relies on the row view that was already updated.
                            getData()
                        } else {
                            ToastUtils.showShortToast(response.message)
                        }
                    }, {
                        ErrorUtil.show(it)
                    })
        else
            service.updateInfo(
                    UserInfo1Body(
                            userInfo.gender,
                            userInfo.birthday,
                            userInfo.name,
                            userInfo.address,
                            userInfo.telephone,
                            userInfo.email,
                            userInfo.company,
                            userInfo.description,
                            userInfo.industry,
                            userInfo.title
                    )
            )
                    .execute()
                    .subscribe({ response ->
                        if (response.code == 200) {
                            ToastUtils.showShortToast(getString(R.string.success))
                            saveUserDataToLocal()
                        } else {
                            ToastUtils.showShortToast(response.message)
                        }
                    }, {
                        ErrorUtil.show(it)
                    })
    }

    /**
     * Fetches the user record again and, on code 200, stores the id, name and avatar URL in shared
     * preferences under the keys "id", "name" and "header". Failures are ignored.
     */
    fun saveUserDataToLocal() {
        service.getUserInfo().execute().subscribe({ response ->
            if (response.code == 200) {
                val id = response.data.id
                val name = response.data.name
                val header = response.data.avatar
                SharedPreferenceUtils.saveIntData(this, "id", id)
                SharedPreferenceUtils.saveStringData(this, "name", name)
                SharedPreferenceUtils.saveStringData(this, "header", header)
            }
            Log.e("=====", response.toString())
        }, {

        })
    }

    /**
     * Set when the header row is tapped. uploadImg() loads into it, which fails if it was never
     * set.
     */
    private lateinit var ivHeader: ImageView
}
