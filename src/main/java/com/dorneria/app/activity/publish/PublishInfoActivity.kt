/*
 * Runs a form screen that creates or edits a second-hand equipment listing, or sends it as an
 * auction, from a description, up to three uploaded images, location, brand, new/used state,
 * category and prices. initViews reads the "id" extra, asks for permissions, wires the click
 * listeners and builds the image grid. initData loads categories, the country list for the address
 * dialog and, when an id was passed, the existing listing. Pickers, the price dialog and the Otto
 * BrandEvent and AuctionEvent handlers write private fields, and most of these paths then call
 * setBtnPublish to enable or disable tvNext. tvNext sends the fields through one of three request
 * bodies.
 */
package com.dorneria.app.activity.publish

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.OptionsPickerView
import com.dorneria.app.R
import com.dorneria.app.activity.auction.AuctionActivity
import com.dorneria.app.activity.main.buy.BrandActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.event.AuctionEvent
import com.dorneria.app.event.BrandEvent
import com.dorneria.app.utils.Glide4Engine
import com.dorneria.app.utils.SoftKeyBoardListener
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.PublishApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.AuctionAddBody
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.body.PublishAddBody
import com.dorneria.app.utils.https.body.PublishEditBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CityData
import com.dorneria.app.utils.https.response.CountryData
import com.dorneria.app.utils.https.response.ImageResponse
import com.dorneria.app.utils.https.response.ProvinceData
import com.dorneria.app.utils.https.response.PublishCategory
import com.dorneria.app.utils.https.response.SecondHandCategoryResponse
import com.dorneria.app.utils.https.response.SecondHandInfoResponse
import com.squareup.otto.Subscribe
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionNo
import com.yanzhenjie.permission.PermissionYes
import com.yanzhenjie.permission.RationaleListener
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_publish_info.*
import kotlinx.android.synthetic.main.dialog_address.view.*
import kotlinx.android.synthetic.main.dialog_auction.view.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.DensityUtil
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.startActivity

class PublishInfoActivity : BaseActivity() {
    /**
     * The four Retrofit interfaces come from the shared RetrofitFactory instance when the activity
     * object is built: service uploads images, main loads categories and listing details, publish
     * adds and edits listings, and common loads countries.
     */
    private val service: UserApi = RetrofitFactory.getInstance().create(UserApi::class.java)
    private val main: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)
    private val publish: PublishApi = RetrofitFactory.getInstance().create(PublishApi::class.java)
    private val common: CommonApi = RetrofitFactory.getInstance().create(CommonApi::class.java)
    internal var isPermission = false

    /**
     * These list objects are passed to the three address adapters in initCityDialog;
     * getCommonAddress refills countryList in place with clear and addAll before notifying.
     */
    var countryList = mutableListOf<CountryData>()
    var provinceList = mutableListOf<ProvinceData>()
    var cityList = mutableListOf<CityData>()
    private lateinit var cityView: View
    /**
     * Stays null until the first country list arrives, so tapping the location label before then
     * does nothing.
     */
    private var cityDialog: Dialog? = null
    /**
     * Assigned in initCityDialog; getCommonAddress only calls notifyDataSetChanged once cityDialog
     * is non-null, so that adapter exists by then.
     */
    lateinit var countryAdapter: CommonAdapter<CountryData>
    lateinit var provinceAdapter: CommonAdapter<ProvinceData>
    lateinit var cityAdapter: CommonAdapter<CityData>
    /**
     * Filled by getCategory; while it is empty, tapping the type label fetches again instead of
     * opening the picker.
     */
    private var categoryList = mutableListOf<SecondHandCategoryResponse>()
    lateinit var imgAdapter: CommonAdapter<ImageResponse?>
    /**
     * Image entries plus a trailing null placeholder that is kept only while the list has fewer
     * than three entries.
     */
    var imgList: MutableList<ImageResponse?> = mutableListOf()
    private var dialogAuction: Dialog? = null
    /**
     * Toggled by tvDistance in the price dialog; while true, every submit path sends shipping as
     * "0".
     */
    private var isDistance = false
    /**
     * Non-null only after the existing listing has loaded; it makes tvNext call edit and pre-fills
     * the price dialog if the dialog is built after the load.
     */
    private var infoData: SecondHandInfoResponse? = null

    /**
     * Assigned only in getlocation after the permission check, so onDestroy may find it null.
     */
    private var lm: LocationManager? = null
    /**
     * Stays at -1 unless setView copies the loaded listing's location_id.
     */
    var locationId = -1
    var locationName = ""
    /**
     * Set from BrandEvent or the loaded listing and handed back to BrandActivity when it is opened
     * again.
     */
    private var brandId = -1
    private var brandNote = ""
    /**
     * 1 matches the eq_new label and 2 matches the eq_hand label, as the new/old picker assigns
     * them.
     */
    private var isSecondHand = 1
    /**
     * -1 means no category has been chosen, and it keeps tvNext disabled in non-auction mode.
     */
    private var categoryId = -1
    /**
     * The prices are kept as the typed strings; an empty string counts as missing in setBtnPublish
     * and in the submit checks.
     */
    private var priceStart = ""
    private var priceOriginal = ""
    private var shippingPrice = ""
    private var isAuction = 0  //拍卖标记
    /**
     * These three auction values come only from AuctionEvent; they are passed back to
     * AuctionActivity and sent in AuctionAddBody.
     */
    private var priceIncrease = 0.0f
    private var auctionStarttime = ""
    private var auctionEndtime = ""
    /**
     * -100 means a new listing; it matches the default in initViews and the check in setView.
     */
    private var equipmentId = -100

    /**
     * 定位监听回调
     */
    val listener: LocationListener = LocationChangeListener()

    override fun getLayout(): Int {
        return R.layout.activity_publish_info
    }

    override fun initViews() {
        // The extra is -100 when the intent has no "id".
        equipmentId = intent.getIntExtra("id", -100)
        // The grant callback for this request reads the device location.
        getStorAgePermission()
        initListener()
        // Builds imgAdapter and adds the first null placeholder; setView and uploadImg both use
        // imgAdapter, which is lateinit.
        initRecyclerView()
        keyboardListener()
        // With only the placeholder in imgList its size is 1, so tvNext starts disabled.
        setBtnPublish()
    }

    override fun initData() {
        getCategory()
        setView()
        getCommonAddress()
    }

    private fun getCommonAddress() {
        // On success the first reply builds the address dialog and later replies only refresh it;
        // failures go to CommonAddressErrorConsumer.
        common.getCountry().execute().subscribe(Consumer {
            countryList.clear()
            countryList.addAll(it.data.countries)
            if (cityDialog == null) {
                initCityDialog()
            } else {
                countryAdapter.notifyDataSetChanged()
            }
        }, CommonAddressErrorConsumer)
    }

    /**
     * Builds the bottom address dialog with three vertical lists that share one item layout; each
     * list gets an item action holding this activity.
     */
    private fun initCityDialog() {
        //创建了弹窗的内容部分，即试图
        cityView = View.inflate(this, R.layout.dialog_address, null)
        cityDialog = Dialog(this, R.style.CommonDialog)

        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        cityView.rvCountry.layoutManager = layoutManager
        countryAdapter = CommonAdapter(R.layout.item_dialog_address, countryList, CountryItemAction(this))
        cityView.rvCountry.adapter = countryAdapter

        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        cityView.rvProvince.layoutManager = layoutManager
        provinceAdapter = CommonAdapter(R.layout.item_dialog_address, provinceList, ProvinceItemAction(this))
        cityView.rvProvince.adapter = provinceAdapter

        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        cityView.rvCity.layoutManager = layoutManager
        cityAdapter = CommonAdapter(R.layout.item_dialog_address, cityList, CityItemAction(this))
        cityView.rvCity.adapter = cityAdapter

        cityDialog?.setContentView(cityView)//将视图绑定到对话框弹窗上
        val cityWindow = cityDialog?.window
        // Full screen width, and a height of half the getScreenH value plus 300; a value of 1920
        // gives 1260.
        cityWindow?.setLayout(DensityUtil.getScreenW(this), DensityUtil.getScreenH(this) / 2 + 300)  //窗口大小
        cityWindow?.setGravity(Gravity.BOTTOM)//对话框位置在底部

    }

    /**
     * The button text is always set to the confirm string, but the listing is fetched only when an
     * id was passed; the reply fills both the views and the fields that the submit paths read.
     */
    private fun setView() {
        tvNext.text = getString(R.string.sure)
        if (equipmentId != -100) {
            main.getSecondHandEquipmentInfo(EquipmentInfoBody(equipmentId)).execute().subscribe(Consumer {
                infoData = it.data
                etInfo.setText(it.data.description)
                imgList.clear()
                // Rebuilds the image list from the server, with the numeric image id stored as a
                // string in ImageResponse.
                for (item in it.data.images) {
                    imgList.add(ImageResponse(item.id.toString(), item.url))
                }
                // Two loaded images become [a, b, null]; three or more get no placeholder.
                if (imgList.size < 3) {
                    imgList.add(null)
                }
                imgAdapter.notifyDataSetChanged()
                isAuction = it.data.is_auction
                tvLocationValue.text = it.data.location_cn
                locationId = it.data.location_id
                brandId = it.data.brand_id
                brandNote = it.data.note
                // An empty brand name means the listing carries a free-text model, so the note is
                // shown instead, as brand() does.
                if (it.data.brand_name.isEmpty()) {
                    tvModelValue.text = it.data.note
                } else {
                    tvModelValue.text = it.data.brand_name
                }
                isSecondHand = it.data.is_second_hand
                if (it.data.is_second_hand == 1) {
                    tvNewValue.text = getString(R.string.eq_new)
                } else {
                    tvNewValue.text = getString(R.string.eq_hand)
                }
                tvPriceValue.text = it.data.price_start
                priceStart = it.data.price_start
                priceOriginal = it.data.price_original
                shippingPrice = it.data.shipping_price
                categoryId = it.data.category_id
                tvTypeValue.text = it.data.category_name
                // Re-checks the button only after every field above has been set from the reply.
                setBtnPublish()

            }, SecondHandEquipmentErrorConsumer)
        }
    }

    /**
     * 获取地理位置
     */
    private fun getlocation() {
        // Only fine location is checked; the permission request asks for it with storage and
        // camera. Without it this returns and leaves the label unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //获取所有可用的位置提供器
        val providers = lm!!.getProviders(true)
        // Prefers GPS over the network provider; if neither is enabled, it shows a toast, blanks
        // the label and stops.
        var location: String
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            location = LocationManager.GPS_PROVIDER
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            location = LocationManager.NETWORK_PROVIDER
        } else {
            ToastUtils.showShortToast("权限获取失败，定位失败")
            tvLocationValue.text = "                          "
            return
        }
        //获取Location
        val lmLocation = lm!!.getLastKnownLocation(location)
        if (lmLocation != null) {
            getLatAndLng(lmLocation)
        }
    }

    /**
     * Reverse-geocodes to at most one address and shows the admin area joined to the locality with
     * no separator. It falls back to the country name when the locality is empty. Only the city
     * part goes into locationName: "Ontario" and "Toronto" show "OntarioToronto" and store
     * "Toronto". On IOException the label is left as it was.
     */
    private fun getLatAndLng(location: Location) {
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addList = geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                1
            )
            if (addList.isNullOrEmpty()) {
                return
            }
            var province = addList[0].adminArea   //获取当前的省/州
            var city = addList[0].locality
            if (city.isNullOrEmpty()) {
                city = addList[0].countryName
            }
            locationName = city
            tvLocationValue.text = province + city
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener from the location manager, but only if getlocation obtained one.
        if (lm != null) lm!!.removeUpdates(listener)
    }


    private fun initListener() {
        tvBack.setOnClickListener { finish() }
        etInfo.addTextChangedListener(EditInfoWatcher())
        tvLocationValue.setOnClickListener {
            // Opens the dialog only once it has been built and when it is not already showing.
            if (cityDialog != null && !cityDialog!!.isShowing) {
                cityDialog!!.show()
            }
        }
        tvModelValue.setOnClickListener {
            // The "publish" tag is the type that brand() accepts on the BrandEvent that comes
            // back.
            BrandActivity.start(this, "publish", brandId, brandNote)
        }
        tvNewValue.setOnClickListener {
            showNewOldPickView()
        }
        tvTypeValue.setOnClickListener {
            // With no categories loaded yet, the tap only starts a fetch, so the picker needs a
            // second tap after it succeeds.
            if (categoryList.size == 0) {
                getCategory()
            } else {
                showTypePickView()
            }
        }
        tvPriceValue.setOnClickListener {
            showAuctionDialog()
        }
        tvNext.setOnClickListener {
            // Edit mode wins whenever a listing was loaded, whatever isAuction is; otherwise
            // isAuction picks a plain publish or an auction.
            if (infoData == null) {
                if (isAuction == 0) {
                    piblishEquipment()
                } else {
                    auctionEquipment()
                }
            } else {
                edit()
            }
        }
    }

    /**
     * 设备品牌
     */
    @Subscribe
    fun brand(event: BrandEvent) {
        // Events with any other type are ignored; this handler does not re-check the button.
        if (event.type == "publish") {
            brandId = event.id
            brandNote = event.other
            if (event.name.isEmpty()) {
                tvModelValue.text = event.other
            } else {
                tvModelValue.text = event.name
            }
        }
    }

    /**
     * Three-column image grid whose starting content is the single null placeholder.
     */
    private fun initRecyclerView() {
        imgList.add(null)
        var layoutManager = GridLayoutManager(this, 3)
        rvImg.layoutManager = layoutManager
        imgAdapter = CommonAdapter(R.layout.item_people_info_img, imgList, ImgItemAction(this))
        rvImg.adapter = imgAdapter
    }

    private fun getCategory() {
        // A successful reply replaces the whole category list; failures go to
        // CategoryErrorConsumer.
        main.getCategory().execute().subscribe(Consumer {
            categoryList.clear()
            categoryList.addAll(it.data)
        }, CategoryErrorConsumer)
    }

    internal fun getStorAgePermission() {
        // Requests the storage, camera and location groups under code 100. callback(this) sends
        // the results to the @PermissionYes and @PermissionNo methods below, and a rationale
        // request shows the library's own dialog.
        AndPermission.with(this)
            .requestCode(100)
            .permission(
                Permission.STORAGE,
                Permission.CAMERA,
                Permission.LOCATION
            )
            .callback(this)
            .rationale(
                RationaleListener { requestCode, rationale ->
                    AndPermission.rationaleDialog(this, rationale).show()
                }
            )
            .start()
    }

    /**
     * Request code 100 ties these callbacks to getStorAgePermission. Location is read after this
     * grant.
     */
    @PermissionYes(100)
    private fun getCameraYes(grantPermissions: List<String>) {
        isPermission = true
        getlocation()
    }

    @PermissionNo(100)
    private fun getCameraNo(deniedPermissions: List<String>) {
        // A denial only clears the flag; no location is read.
        isPermission = false
    }

    /**
     * 选择照片
     */
    internal fun pickImage() {
        // Lets the user pick one image; the result returns through onActivityResult with request
        // code 100.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .maxSelectable(1)
            .countable(true)
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
            .thumbnailScale(0.8f)
            .imageEngine(Glide4Engine())    // for glide-V4
            .forResult(100)
    }

    /**
     * 上传图片
     */
    fun uploadImg(path: String) {
        // Sends the file and the tag "equipment" as multipart form parts. A reply code other than
        // 200 shows its message and leaves imgList unchanged. On success the first null is
        // replaced and the placeholder is put back while there is room: [a, null] becomes [a, b,
        // null], and [a, b, null] becomes [a, b, c].
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM) //表单类型

        val file = File(path)
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
        builder.addFormDataPart("tag", "equipment")
        val requestBody = builder.build()
        service.uploadImg(requestBody.parts()).execute().subscribe(Consumer {
            if (it.code != 200) {
                ToastUtils.showShortToast(it.message)
                return@Consumer
            }
            imgList.remove(null)
            imgList.add(it.data)
            if (imgList.size < 3) {
                imgList.add(null)
            }
            imgAdapter.notifyDataSetChanged()
            setBtnPublish()
        }, UploadImgErrorConsumer)
    }


    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker leaves everything unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            100 -> {
                // Only the first path is used, matching maxSelectable(1); a path whose file does
                // not exist is skipped.
                val results = Matisse.obtainPathResult(data)
                if (results != null && results.size > 0) {
                    val path = results[0]
                    if (path != null) {
                        if (!File(path).exists()) return
                        uploadImg(path)
                    }
                }
            }
        }

    }

    /**
     * 设备新旧
     */
    private fun showNewOldPickView() {
        //        条件选择器
        val pvOptions = OptionsPickerView.Builder(this) { options1, _, _, _ ->
            if (options1 == 0) {
                isSecondHand = 1
                tvNewValue.text = getString(R.string.eq_new)
            } else {
                tvNewValue.text = getString(R.string.eq_hand)
                isSecondHand = 2
            }
        }.setTitleText("")
            .setDividerColor(Color.parseColor("#00B5EE"))
            .setTextColorCenter(Color.parseColor("#00B5EE"))
            .build()

        val list = mutableListOf<String>()
        list.add(getString(R.string.eq_new))
        list.add(getString(R.string.eq_hand))
        pvOptions.setPicker(list)

        pvOptions.show()
    }

    /**
     * 设备类型
     */
    private fun showTypePickView() {
        // Builds picker data with two levels: one list of children for each top-level category,
        // which may be empty.
        val option1Items = mutableListOf<PublishCategory>()
        var option2Items = mutableListOf<MutableList<PublishCategory>>()
        for (i in categoryList.indices) {
            option1Items.add(PublishCategory(categoryList[i].title, categoryList[i].uid))
            val items2 = mutableListOf<PublishCategory>()
            for (j in categoryList[i].children.indices) {
                items2.add(PublishCategory(categoryList[i].children[j].title, categoryList[i].children[j].uid))
            }
            option2Items.add(items2)

        }
        val pvOptions = OptionsPickerView.Builder(this) { options1, options2, _, _ ->
            if (option2Items[options1].isNotEmpty()) {
                tvTypeValue.text = option1Items[options1].title + "/" + option2Items[options1][options2].title
                categoryId = option2Items[options1][options2].uid
            } else {
                tvTypeValue.text = option1Items[options1].title
                categoryId = option1Items[options1].uid
            }
            setBtnPublish()
        }.setTitleText("")
            .setDividerColor(Color.parseColor("#00B5EE"))
            .setTextColorCenter(Color.parseColor("#00B5EE"))
            .build()

        pvOptions.setPicker(option1Items, option2Items)
        pvOptions.show()
    }


    /**
     * 价格弹窗
     */
    private fun showAuctionDialog() {
        // shared with the click actions of the dialog
        val isChoose = Ref.ObjectRef<String>()
        isChoose.element = "出售价"
        // The dialog is built once and reused, so the fields are pre-filled from infoData only if
        // it had loaded before the first open.
        if (dialogAuction == null) {
            //创建了弹窗的内容部分，即试图
            var dialogView = View.inflate(this, R.layout.dialog_auction, null)
            dialogAuction = Dialog(this, R.style.CommonDialog)
            if (infoData != null) {
                dialogView.etSellPrice.setText(infoData!!.price_start)
                dialogView.etOldPrice.setText(infoData!!.price_original)
                dialogView.etFreight.setText(infoData!!.shipping_price)
            }
            dialogView.tvAuction.setOnClickListener {
                // Takes the prices typed in the dialog, as tvSure does. Empty strings are passed
                // to AuctionActivity as 0.0.
                priceStart = dialogView.etSellPrice.text.toString()
                priceOriginal = dialogView.etOldPrice.text.toString()
                shippingPrice = dialogView.etFreight.text.toString()
                val start = if (priceStart.isNotEmpty()) priceStart.toFloat() else 0.0f
                val original = if (priceOriginal.isNotEmpty()) priceOriginal.toFloat() else 0.0f
                val shipping = if (shippingPrice.isNotEmpty()) shippingPrice.toFloat() else 0.0f
                // The argument order is start, shipping, original, which differs from the order of
                // the fields above.
                AuctionActivity.start(
                    this,
                    start,
                    shipping,
                    original,
                    priceIncrease,
                    auctionStarttime,
                    auctionEndtime
                )
                dialogAuction!!.dismiss()
            }
            dialogView.etSellPrice.setOnClickListener(SellPriceClickAction(isChoose, dialogView))
            dialogView.etOldPrice.setOnClickListener(OldPriceClickAction(isChoose, dialogView))
            dialogView.etFreight.setOnClickListener(FreightClickAction(isChoose, dialogView))
            dialogView.btn1.setOnClickListener(Btn1ClickAction(isChoose, dialogView))
            dialogView.btn2.setOnClickListener(Btn2ClickAction(isChoose, dialogView))
            dialogView.btn3.setOnClickListener(Btn3ClickAction(isChoose, dialogView))
            dialogView.btn4.setOnClickListener(Btn4ClickAction(isChoose, dialogView))
            dialogView.btn5.setOnClickListener(Btn5ClickAction(isChoose, dialogView))
            dialogView.btn6.setOnClickListener(Btn6ClickAction(isChoose, dialogView))
            dialogView.btn7.setOnClickListener(Btn7ClickAction(isChoose, dialogView))
            dialogView.btn8.setOnClickListener(Btn8ClickAction(isChoose, dialogView))
            dialogView.btn9.setOnClickListener(Btn9ClickAction(isChoose, dialogView))
            dialogView.btn0.setOnClickListener(Btn0ClickAction(isChoose, dialogView))
            dialogView.btn.setOnClickListener(DecimalPointClickAction(isChoose, dialogView))
            // Stores all three typed prices and shows the sale price with "$" when the LANGUAGE
            // preference is "en" and "¥" otherwise, so "12.5" shows as "$12.5". It then resets the
            // marker.
            dialogView.tvSure.setOnClickListener {
                priceStart = dialogView.etSellPrice.text.toString()
                priceOriginal = dialogView.etOldPrice.text.toString()
                shippingPrice = dialogView.etFreight.text.toString()

                if (SharedPreferenceUtils.getStringData(this, "LANGUAGE", "") == "en") {
                    tvPriceValue.text = "$" + priceStart
                } else {
                    tvPriceValue.text = "¥" + priceStart
                }
                dialogAuction!!.dismiss()
                setBtnPublish()
                isChoose.element = "出售价"
            }
            dialogView.ivDel.setOnClickListener(DelClickAction(isChoose, dialogView))
            // Switching it on clears the freight field and shows the blue icon, and the submit
            // paths then send "0"; switching it off shows the grey icon.
            dialogView.tvDistance.setOnClickListener {
                isDistance = !isDistance
                var drawable = getDrawable(R.mipmap.icon_circle_gray)
                if (isDistance) {
                    drawable = getDrawable(R.mipmap.icon_circle_blue)
                    dialogView.etFreight.setText("")
                }
                // setCompoundDrawables draws using the drawable's own bounds, so they are set here
                // first.
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                dialogView.tvDistance.setCompoundDrawables(drawable, null, null, null)
            }

            // Back and outside taps do not close it; it closes through tvSure, tvAuction or a
            // keyboard hide.
            dialogAuction!!.setCancelable(false)
            dialogAuction!!.setContentView(dialogView)//将视图绑定到对话框弹窗上

            val auctionWindow = dialogAuction!!.window
            auctionWindow!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)  //窗口大小
            auctionWindow.setGravity(Gravity.BOTTOM)//对话框位置在底部
            dialogAuction!!.show()
        } else {
            dialogAuction!!.show()
        }

    }


    private fun keyboardListener() {
        // Hiding the soft keyboard dismisses the price dialog if it is showing; showing the
        // keyboard only prints a log line.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                println("键盘显示")
            }

            override fun keyBoardHide(height: Int) {
                if (dialogAuction != null && dialogAuction!!.isShowing) {
                    dialogAuction!!.dismiss()
                }
            }
        })
    }

    /**
     * Because of the placeholder, size > 1 means at least one image: [null] fails and [a, null]
     * passes. Non-auction mode also needs a category and both prices. Auction mode needs only an
     * image and the description.
     */
    internal fun setBtnPublish() {
        if (isAuction == 0) {
            if (imgList.size > 1
                && etInfo.text.toString().isNotEmpty()
                && categoryId != -1
                && priceOriginal.isNotEmpty()
                && priceStart.isNotEmpty()
            ) {
                tvNext.isEnabled = true
                tvNext.setBackgroundResource(R.drawable.bg_blue_20)
            } else {
                tvNext.isEnabled = false
                tvNext.setBackgroundResource(R.drawable.bg_blue_light_20)
            }
        } else {
            if (imgList.size > 1
                && etInfo.text.toString().isNotEmpty()
            ) {
                tvNext.isEnabled = true
                tvNext.setBackgroundResource(R.drawable.bg_blue_20)
            } else {
                tvNext.isEnabled = false
                tvNext.setBackgroundResource(R.drawable.bg_blue_light_20)
            }
        }

    }

    private fun piblishEquipment() {
        // Joins the media ids of the non-null entries with commas, so ids 5 and 9 give "5,9"; with
        // no images it returns without a message.
        var images = ""
        for (item in imgList) {
            if (item != null) {
                images = if (images.isEmpty()) {
                    item.media_id.toString()
                } else {
                    images + "," + item.media_id
                }
            }
        }
        if (images.isEmpty()) {
            return
        }
        // Free shipping overrides any freight that was typed; otherwise an empty freight stops
        // with a toast before the sale-price check.
        if (isDistance) {
            shippingPrice = "0"
        } else {
            if (shippingPrice.isEmpty()) {
                ToastUtils.showShortToast("请输入运费")
                return
            }
        }
        if (priceStart.isEmpty()) {
            ToastUtils.showShortToast("请输入出售价")
            return
        }
        if (isAuction == 1 && priceOriginal.isEmpty()) {
            ToastUtils.showShortToast("请输入原始价")
            return
        }


        // This body takes brandNote before brandId, while AuctionAddBody takes brandId before
        // brandNote.
        publish.addEquipment(
            PublishAddBody(
                etInfo.text.toString(),
                images,
                locationId,
                locationName,
                brandNote,
                brandId,
                isSecondHand,
                categoryId,
                priceStart,
                shippingPrice,
                priceOriginal
            )
        ).execute().subscribe(Consumer {
            // Only code 200 closes the screen; any other code shows the server message, and
            // transport errors go to PublishErrorConsumer.
            if (it.code == 200) {
                ToastUtils.showShortToast(getString(R.string.success))
                finish()
            } else {
                ToastUtils.showShortToast(it.message)
            }
        }, PublishErrorConsumer)
    }

    private fun auctionEquipment() {
        // Builds the same comma-joined id string as piblishEquipment.
        var images = ""
        for (item in imgList) {
            if (item != null) {
                images = if (images.isEmpty()) {
                    item.media_id.toString()
                } else {
                    images + "," + item.media_id
                }
            }
        }
        if (isDistance) {
            shippingPrice = "0"
        } else {
            if (shippingPrice.isEmpty()) {
                ToastUtils.showShortToast("请输入运费")
                return
            }
        }
        if (priceStart.isEmpty()) {
            ToastUtils.showShortToast("请输入出售价")
            return
        }
        if (isAuction == 1 && priceOriginal.isEmpty()) {
            ToastUtils.showShortToast("请输入原始价")
            return
        }

        // Besides the shared fields, this sends the three auction values and a final constant 1.
        publish.addEquipment(
            AuctionAddBody(
                etInfo.text.toString(),
                images,
                locationId,
                locationName,
                brandId,
                brandNote,
                isSecondHand,
                priceStart,
                shippingPrice,
                priceOriginal,
                priceIncrease,
                auctionStarttime,
                auctionEndtime,
                1
            )
        ).execute().subscribe(Consumer {
            if (it.code == 200) {
                ToastUtils.showShortToast(getString(R.string.success))
                finish()
            } else {
                ToastUtils.showShortToast(it.message)
            }
        }, AuctionErrorConsumer)
    }

    /**
     * 拍卖信息回调
     */
    @Subscribe
    fun refreshData(event: AuctionEvent) {
        // Switches the form to auction mode. The prices are normalized through Float, so 100
        // becomes "100.0", while the label shows the value as it came in the event. The button
        // text changes to the auction title.
        isAuction = 1
        priceStart = event.price_start.toFloat().toString()
        priceOriginal = event.price_original.toFloat().toString()
        priceIncrease = event.price_increase
        auctionStarttime = event.auction_starttime
        auctionEndtime = event.auction_endtime
        if (SharedPreferenceUtils.getStringData(this, "LANGUAGE", "") == "en") {
            tvPriceValue.text = "$" + event.price_start
        } else {
            tvPriceValue.text = "¥" + event.price_start
        }
        tvNext.text = getString(R.string.pu_auction_title)
        setBtnPublish()
    }

    /**
     * Runs the same image and price checks as piblishEquipment, then sends PublishEditBody with
     * equipmentId first; only code 200 closes the screen.
     */
    private fun edit() {
        var images = ""
        for (item in imgList) {
            if (item != null) {
                images = if (images.isEmpty()) {
                    item.media_id.toString()
                } else {
                    images + "," + item.media_id
                }
            }
        }
        if (images.isEmpty()) {
            return
        }
        if (isDistance) {
            shippingPrice = "0"
        } else {
            if (shippingPrice.isEmpty()) {
                ToastUtils.showShortToast("请输入运费")
                return
            }
        }
        if (priceStart.isEmpty()) {
            ToastUtils.showShortToast("请输入出售价")
            return
        }
        if (isAuction == 1 && priceOriginal.isEmpty()) {
            ToastUtils.showShortToast("请输入原始价")
            return
        }

        publish.editEquipment(
            PublishEditBody(
                equipmentId,
                etInfo.text.toString(),
                images,
                locationId,
                locationName,
                brandNote,
                brandId,
                isSecondHand,
                categoryId,
                priceStart,
                shippingPrice,
                priceOriginal
            )
        ).execute().subscribe(Consumer {
            if (it.code == 200) {
                ToastUtils.showShortToast(getString(R.string.success))
                finish()
            } else {
                ToastUtils.showShortToast(it.message)
            }
        }, EditErrorConsumer)
    }

    /** Watches the description field and re-checks the send button after each change. */
    inner class EditInfoWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            setBtnPublish()
        }
    }

    companion object {

        fun start(context: Context, id: Int) {
            // Puts the id under the "id" extra that initViews reads.
            context.startActivity<PublishInfoActivity>("id" to id)
        }
    }
}
