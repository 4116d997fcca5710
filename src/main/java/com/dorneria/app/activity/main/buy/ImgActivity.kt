/*
 * Edits a set of at most three images shown in a three-column grid, where a null entry in imgList
 * is drawn as an add button. Images arrive as two comma-separated strings that are paired by index
 * into ImageResponse items. Tapping the add slot requests storage and camera permission under code
 * 100; once granted, Matisse picks one image, and onActivityResult uploads it as multipart form
 * data. The server's ImageResponse takes the null slot's place, and the slot is added back while
 * fewer than three images remain. Save posts an ImgEvent holding imgList as it stands, placeholder
 * included, and then closes the screen.
 */
package com.dorneria.app.activity.main.buy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.ImgEvent
import com.dorneria.app.utils.Glide4Engine
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ImageResponse
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionNo
import com.yanzhenjie.permission.PermissionYes
import com.yanzhenjie.permission.RationaleListener
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_img.*
import kotlinx.android.synthetic.main.item_people_info_img.view.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.ToastUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.startActivity
import java.io.File

class ImgActivity : BaseActivity() {

    companion object {
        /**
         * imgs and ids are comma-separated and must list entries in the same order, since
         * initViews pairs the i-th id with the i-th image.
         */
        fun start(context: Context, imgs: String, ids: String) {
            context.startActivity<ImgActivity>(
                "imgs" to imgs,
                "ids" to ids
            )
        }
    }

    private val service: UserApi = RetrofitFactory.getInstance().create(UserApi::class.java)

    lateinit var imgAdapter: CommonAdapter<ImageResponse?>
    val imgList: MutableList<ImageResponse?> = arrayListOf()


    override fun getLayout(): Int {
        return R.layout.activity_img
    }

    override fun initViews() {
        tvTitle.text = "上传图片"
        initListener()

        // Both extras are required; the non-null assertions throw if either is missing.
        val imgs = intent.extras!!.getString("imgs")
        val ids = intent.extras!!.getString("ids")
        // An empty string is skipped because splitting it would yield one empty entry, not zero.
        // Example: imgs "a,b" with ids "1,2" gives two items.
        if (imgs!!.isNotEmpty()) {
            val imgArray = imgs.split(",")
            var idArray = ids!!.split(",")

            if (imgArray.isNotEmpty()) {
                imgList.clear()
                imgArray.indices.forEach {
                    imgList.add(
                        ImageResponse(
                            idArray[it],
                            imgArray[it]
                        )
                    )
                }
            }
        }
        initRecyclerView()
    }

    override fun initData() {

    }

    /**
     * Example: two loaded images become [img, img, null], three columns with the add button last;
     * with three images no add slot is appended.
     */
    private fun initRecyclerView() {
        // null 项表示添加图片按钮
        if (imgList.size < 3) imgList.add(null)

        val layoutManager = GridLayoutManager(this@ImgActivity, 3)
        rvImg.layoutManager = layoutManager
        imgAdapter = CommonAdapter(R.layout.item_people_info_img, imgList
        ) { view, item ->
            if (item == null) {
                view.ivImg.setImageResource(R.mipmap.icon_img_add)
                view.ivImgDel.visibility = View.GONE
            } else {
                view.ivImgDel.visibility = View.VISIBLE
                item.let {
                    Glide.with(this@ImgActivity)
                        .asBitmap()
                        .load(it.media_url)
                        .into(view.ivImg)
                }
            }

            // Taps are ignored once the list holds four or more entries; otherwise only the null
            // slot reacts, starting the permission request.
            view.ivImg.setOnClickListener {
                if(imgList.size >=4) return@setOnClickListener
                if (item == null) {
                    getStorAgePermission()
                }
            }
            // Deleting an item always leaves exactly one placeholder. Example: [a, b, c] minus b
            // becomes [a, c, null].
            view.ivImgDel.setOnClickListener {
                imgList.remove(item)
                if (!imgList.contains(null)) imgList.add(null)
                imgAdapter.notifyDataSetChanged()
            }
        }

        rvImg.adapter = imgAdapter
    }

    /**
     * AndPermission calls these annotated methods on this activity because callback(this) was
     * registered with request code 100.
     */
    @PermissionYes(100)
    private fun getCameraYes(grantedPermissions: List<String>) {
       pickImage()
    }

    @PermissionNo(100)
    private fun getCameraNo(deniedPermissions: List<String>) {
       ToastUtils.showShortToast("权限获取失败，不能上传图片")
    }

    fun getStorAgePermission() {
        AndPermission.with(this)
            .requestCode(100)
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

    //选择图片
    private fun pickImage() {
        // One image can be selected; result code 100 routes the pick to the onActivityResult
        // branch below.
        Matisse.from(this@ImgActivity)
            .choose(MimeType.ofImage()) // 选择 mime 的类型
            .maxSelectable(1)
            .countable(true)
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.8f)
            .imageEngine(Glide4Engine())
            .forResult(100)
    }

    /**
     * Sends a "file" part with the image and a "tag" field set to "equipment". On success the
     * returned data replaces the placeholder. Example: [a, null] becomes [a, new, null], while [a,
     * b, null] becomes [a, b, new] with no add slot.
     */
    fun uploadImg(path: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val file = File(path)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("file", file.name, requestFile)
        builder.addFormDataPart("tag", "equipment")
        val requestBody = builder.build()
        val parts: List<MultipartBody.Part> = requestBody.parts()

        service.uploadImg(parts).execute().subscribe(Consumer {
            imgList.remove(null)
            imgList.add(it.data)
            if (imgList.size < 3) imgList.add(null)

            imgAdapter.notifyDataSetChanged()
        }, Consumer {
            // On failure the list is left unchanged and the error is passed to ErrorUtil.show.
            ErrorUtil.show(it)
        })

    }

    /**
     * Only a successful pick with code 100 is handled; the first selected path is used, and a path
     * with no file behind it is dropped without a message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if(resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                100 -> {
                    val selectPath = Matisse.obtainPathResult(data)
                    if (selectPath != null && selectPath.isNotEmpty()) {
                        val path = selectPath[0]
                        path?.let {
                            val imgFile = File(path)
                            if (!imgFile.exists()) {
                                return
                            }
                            uploadImg(it)
                        }
                    }
                }
            }
        }
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        tvSave.setOnClickListener {
            // The event carries the live imgList, null placeholder and all, so receivers should
            // skip null entries.
            BusProvider.getInstance().post(ImgEvent(imgList))
            finish()
        }
    }
}
