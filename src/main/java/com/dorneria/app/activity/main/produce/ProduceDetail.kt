/*
 * Shows one second-hand equipment listing, chosen by the int passed as the "id" extra, and lets
 * the user act on it. initViews reads that id and fires two independent requests, for equipment
 * info and company info, whose success handlers fill the views. It also wires click handlers for
 * the input panel, the contact panel, file download, buying, chat and favourites. The equipment
 * response is kept in data and read later by setView, downloadFile and the favourite and chat
 * handlers. downloadFile stores the saved path in cacheFilePath, which refushUI and the open-file
 * branch use; storage permission goes through request code 100 and its two annotated callbacks.
 */
package com.dorneria.app.activity.main.produce

import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.dorneria.app.R
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.body.ProduParams
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ComDetailInfo
import com.dorneria.app.utils.https.response.SecondHandInfoResponse
import com.dorneria.app.view.GlideImageLoader
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionNo
import com.yanzhenjie.permission.PermissionYes
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import com.youth.banner.BannerConfig
import io.reactivex.annotations.NonNull
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_produce_detail.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils
import org.jetbrains.anko.startActivity

import java.io.File
import java.util.ArrayList

class ProduceDetail : BaseActivity() {
    /**
     * -100 is both the starting value and the fallback when the intent has no "id" extra; it is
     * then sent to the server unchanged.
     */
    private var equipmentId = -100
    /**
     * Copied from created_user when the equipment info loads; createId is turned into a string and
     * used as the private chat target, with createName as its title.
     */
    var createId = 0
    var createName = ""
    /**
     * One service instance serves all five requests made by this screen.
     */
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)
    private lateinit var data: SecondHandInfoResponse
    /**
     * Assigned only in the company-info success handler and read only inside it.
     */
    private lateinit var comInfo: ComDetailInfo

    companion object {
        fun start(context: Context, id: Int) {
            // Anko puts id as an Int extra under the key "id", which initViews reads back.
            context.startActivity<ProduceDetail>("id" to id)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_produce_detail
    }

    override fun initViews() {
        // Runs before equipmentId is set; it only reaches refushUI, which does nothing while
        // cacheFilePath is still empty, as it is here.
        initWebView()
        equipmentId = intent.getIntExtra("id", -100)
        // data is assigned only here, on success. setView, downloadFile and the star_no and tvBuys
        // handlers read it, so the last three do nothing until the load has succeeded.
        service.getSecondHandEquipmentInfo(EquipmentInfoBody(equipmentId)).execute().subscribe({
            data = it.data
            Log.e("======", "data" + it.data)
            createId = it.data.created_user.id
            createName = it.data.created_user.name
            Log.e("BBBBBBBB", "" + it.data.property)
            setView()
        }, {
            ErrorUtil.show(it)
        })

        // The same equipmentId is sent again as AdverInfoBody. This request runs alongside the
        // first, so the two handlers may fill views in either order; on failure the fields keep
        // their layout text.
        service.getComInfo(AdverInfoBody(equipmentId)).execute().subscribe({
            comInfo = it.data
            tv01.text = it.data.name
            tv03.text = it.data.telephone
            tv04.text = it.data.email
            tv05.text = it.data.city

            // Only a certification of exactly 1 keeps lab02 visible; 0, 2 or any other value hides
            // it.
            if (comInfo.certification != 1) {
                lab02.visibility = View.GONE
            }

            lab01.text = "${comInfo.membership_years}年优质"

        }, {

        })

        // call_btn opens ls_panel; tapping the panel itself or pressing back closes it again.
        call_btn.setOnClickListener {
            ls_panel.visibility = View.VISIBLE
        }

        panel.setOnClickListener {
            panel.visibility = View.GONE
        }
        ls_panel.setOnClickListener {
            ls_panel.visibility = View.GONE
        }


        // add_xlnum and add_spc share one panel, and the title text each sets is what pan_commit
        // later compares to pick the type.
        add_xlnum.setOnClickListener {
            dialog_title.text = "添加序列号"
            input_text.hint = "请输入序列号"
            if (panel.visibility == View.GONE) {
                panel.visibility = View.VISIBLE
            }
        }

        add_spc.setOnClickListener {
            dialog_title.text = "添加SPC"
            input_text.hint = "请输入SPC"
            if (panel.visibility == View.GONE) {
                panel.visibility = View.VISIBLE
            }
        }

        pan_cancel.setOnClickListener {
            panel.visibility = View.GONE
        }
        pan_commit.setOnClickListener {
            val text = input_text.text.toString()
            // Whitespace-only input shows a toast and leaves the panel open. The check trims, but
            // the untrimmed text is sent, so " 12 " goes out with its spaces.
            if ("" != text.trim()) {
                panel.visibility = View.GONE
                // A title equal to the one add_xlnum sets sends type 5; any other title, that is
                // add_spc's, sends 33.
                if ("添加序列号" == dialog_title.text) {
                    addXlNum(5, input_text.text.toString())
                } else {
                    addXlNum(33, input_text.text.toString())
                }
            } else {
                ToastUtils.showLongToast("参数不能位空哦！")

            }

        }

        down_file.setOnClickListener {
            Log.e("AAAAAAA", "文件下载")

            // Once a download completes, the label switches to the open-file text and a tap opens
            // PdfViewPage with cacheFilePath. The permission request below runs in both cases, so
            // a grant calls downloadFile again.
            val text = down_file.text.toString()
            if ("打开文件" == text.trim()) {
                look_pdf.visibility = View.VISIBLE
                PdfViewPage.start(this@ProduceDetail, cacheFilePath)
            }
            // callback(this) lets AndPermission find the @PermissionYes and @PermissionNo methods
            // tagged 100; the rationale listener shows the library's own dialog when one is
            // needed.
            AndPermission.with(this)
                    .requestCode(100)
                    .permission(Permission.STORAGE)
                    .callback(this@ProduceDetail)
                    .rationale(object : RationaleListener {
                        override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale?) {
                            AndPermission.rationaleDialog(this@ProduceDetail, rationale).show()
                        }
                    })
                    .start()
        }

        // This handler, tvBuys and star_no all treat an empty stored TOKEN as logged out and open
        // LoginActivity instead.
        tvMores.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                startActivity<BuyActivity>()
            }
        }
        tvBuys.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                // createId and createName stay 0 and "" until the equipment info has loaded, so
                // nothing opens until then.
                if (!::data.isInitialized) return@setOnClickListener
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, "$createId", createName, null)
            }
        }
        star_no.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                if (!::data.isInitialized) return@setOnClickListener
                // in_favorite 1 means already a favourite, so the tap removes it; any other value
                // adds it. addFavorite and delFavorite update the local flag only on success.
                if (data.in_favorite == 1) {
                    delFavorite()
                } else {
                    addFavorite()
                }
            }
        }
    }

    private fun initWebView() {

        refushUI()
    }

    var cacheFilePath = ""

    fun refushUI() {
        try {
            // An empty path means nothing has been downloaded yet; any exception while loading the
            // PDF is printed and swallowed.
            if ("" != cacheFilePath) {
                look_pdf.visibility = View.VISIBLE
                look_pdf.fromFile(File(cacheFilePath))
                        .defaultPage(0)
                        .enableAnnotationRendering(false)
                        .onLoad(OnLoadCompleteListener {
                        })
                        .scrollHandle(null)
                        .load()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bound to request code 100, which is the storage request made by down_file.
     */
    @PermissionYes(100)
    private fun getCameraYes(@NonNull grantedPermissions: MutableList<String>) {
        Log.e("AAAAAAA", "权限通过回调")
        downloadFile()
    }

    @PermissionNo(100)
    private fun getCameraNo(@NonNull deniedPermissions: MutableList<String>) {
        Log.e("AAAAAAA", "权限拒绝回调")
        ToastUtils.showShortToast("权限获取失败，不能下载文件")
    }

    private fun downloadFile() {
        // Returns silently when the equipment info has not loaded or when files is null or empty.
        if (!::data.isInitialized) return
        Log.e("AAAAAAA", "开始下载${data.files}")
        if (data.files == null) {
            return
        }
        if (data.files.isEmpty()) {
            return
        }
        Log.e("AAAAAAA", "开始下载")
        // Only the first entry of files is downloaded, into yx_file under external storage, named
        // by its title.
        val baseDir = File(Environment.getExternalStorageDirectory().path + "/yx_file/")
        val fileName = "${data.files[0].title}"
        val targetFile = File(baseDir, fileName)
        // Resolving canonical paths keeps the target inside baseDir: a title of "../a.pdf"
        // resolves next to yx_file, fails the prefix test, and nothing is downloaded. An empty
        // title makes targetFile equal baseDir and is also rejected.
        if (!targetFile.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
            return
        }
        // cacheFilePath is set when the task is created, before the download finishes.
        cacheFilePath = Environment.getExternalStorageDirectory().path + "/yx_file/" + fileName
        FileDownloader.getImpl().create(data.files[0].url)
                .setPath(cacheFilePath)
                .setListener(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask?) {
                        Log.e("AAAAAAA", "warn")
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        ToastUtils.showLongToast("文件下载成功")
                        // Only completion changes the label; error and the other callbacks just
                        // log, so the label stays as it was.
                        down_file.text = "打开文件"
                        Log.e("AAAAAAA", "completed")
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.e("AAAAAAA", "pending")
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        Log.e("AAAAAAA", "error")
                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.e("AAAAAAA", "progress")
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.e("AAAAAAA", "paused")
                    }

                }).start()
    }

    override fun initData() {
    }

    private fun setView() {
        // Null or empty files disables the button with the no-file text; otherwise it keeps its
        // layout label.
        if (data.files == null) {
            down_file.text = "暂无"
            down_file.isEnabled = false
        } else if (data.files.isEmpty()) {
            down_file.text = "暂无"
            down_file.isEnabled = false
        }
        ptv01.text = data.brand_name
        // ptv02 and stv04 both show the first property's value_standard.
        ptv02.text = data.property[0].value_standard
        ptv03.text = data.number
        stv01.text = data.title
        stv04.text = data.property[0].value_standard
        Glide.with(this).load(data.created_user.avatar).apply(RequestOptions.bitmapTransform(CircleCrop())).skipMemoryCache(true).into(comImg)
        comsName.text = data.created_user.name

        banner.setImageLoader(GlideImageLoader())
        banner.isAutoPlay(true)
        // Slides advance every 1200 ms.
        banner.setDelayTime(1200)
        banner.setIndicatorGravity(BannerConfig.CENTER)

        val list = ArrayList<String>()
        val imagesBig = ArrayList<String>()
        // list and imagesBig hold the same URLs; a banner tap opens the whole list in
        // LookBigImgPage, whichever slide was tapped.
        for (item in data.images) {
            list.add(item.url)
            imagesBig.add(item.url)
        }

        banner.setImages(list)
        banner.setOnBannerListener {
            LookBigImgPage.start(this@ProduceDetail, imagesBig)
        }
        banner.start()
        tv_title.text = data.title
        // Any in_stock other than 1 hides left_img and sets the status text.
        if (data.in_stock != 1) {
            left_img.visibility = View.GONE
            tv_statue.text = "无货"
        }

        numbers.text = "近期成交:${data.pv}单"
        Glide.with(this).load(data.brand_logo).skipMemoryCache(true).into(com_logo)
        // the star shows whether the product is already a favourite
        val star = resources.getDrawable(if (data.in_favorite == 1) R.mipmap.icon_star_y else R.mipmap.icon_star_n, null)
        star.setBounds(0, 0, star.minimumWidth, star.minimumHeight)
        tvStar.setCompoundDrawables(null, star, null, null)
    }

    override fun onBackPressed() {
        // Back first closes whichever panel is open; the activity is left only when both are gone.
        if (panel.visibility == View.VISIBLE || ls_panel.visibility == View.VISIBLE) {
            panel.visibility = View.GONE
            ls_panel.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    private fun addFavorite() {
        service.addFavorite(EquipmentInfoBody(equipmentId)).execute().subscribe({
            // The flag is set before the image is chosen, so the check below always picks the
            // filled star; a failed request changes nothing.
            data.in_favorite = 1
            var img = resources.getDrawable(R.mipmap.icon_star_n, null)
            if (data.in_favorite == 1) {
                img = resources.getDrawable(R.mipmap.icon_star_y, null)
            }
            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight);
            tvStar.setCompoundDrawables(null, img, null, null)
        }, {

        })
    }

    private fun delFavorite() {
        service.delFavorite(EquipmentInfoBody(equipmentId)).execute().subscribe({
            // Same flow as addFavorite, but it clears the flag, so the unfilled star is shown.
            data.in_favorite = 0
            var img = resources.getDrawable(R.mipmap.icon_star_n, null)
            if (data.in_favorite == 1) {
                img = resources.getDrawable(R.mipmap.icon_star_y, null)
            }
            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight);
            tvStar.setCompoundDrawables(null, img, null, null)
        }, {

        })
    }

    /**
     * type is 5 or 33 from pan_commit. The server message is toasted whatever the code; on code
     * 200, type 5 hides add_xlnum and shows the number in num01, any other type hides add_spc and
     * uses num02. Request failures are ignored.
     */
    private fun addXlNum(type: Int, number: String) {
        service.addPrduParams(ProduParams(equipmentId, type, number)).execute().subscribe({
            ToastUtils.showLongToast(it.message)
            if (it.code == 200) {
                if (type == 5) {
                    add_xlnum.visibility = View.GONE
                    num01.visibility = View.VISIBLE
                    num01.text = number
                } else {
                    add_spc.visibility = View.GONE
                    num02.visibility = View.VISIBLE
                    num02.text = number
                }
            }
        }, {

        })
    }
}
