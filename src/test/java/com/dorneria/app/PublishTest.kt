/*
 * Drives the publishing screens end to end under Robolectric: the publish choice page, the listing
 * form with its photos, category, address and price keypad, the auction screen, editing a saved
 * listing, the ad request page and the pay and web pages. Each test works through real activities
 * by tapping views and feeding back activity results, then checks both the screen and the server.
 * Server state is read back through Retrofit services built by `api`, separately from the UI.
 * `setUp` runs before every test, so each test starts with the server touched and the storage,
 * camera and location permissions granted.
 */
package com.dorneria.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorneria.app.activity.adver.AdDetailActivity
import com.dorneria.app.activity.adver.AdMoneyActivity
import com.dorneria.app.activity.adver.AdRequestActivity
import com.dorneria.app.activity.auction.AuctionActivity
import com.dorneria.app.activity.auction.AuctionFeildActivity
import com.dorneria.app.activity.pay.PayWebActivity
import com.dorneria.app.activity.publish.PublishActivity
import com.dorneria.app.activity.publish.PublishInfoActivity
import com.dorneria.app.activity.web.WebViewActivity
import com.dorneria.app.event.AuctionEvent
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MessageApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.api.PublishApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.AddAddressBody
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.body.MessageListBody
import com.dorneria.app.utils.https.body.MineBody
import com.dorneria.app.utils.https.body.PublishAddBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ImageResponse
import com.squareup.otto.Subscribe
import module.com.libcommon.utils.BusProvider
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The host's geocoder: every place is in Shenzhen. */
@Implements(Geocoder::class)
class PlaceGeocoder {
    /**
     * Ignores the coordinates and maxResults and returns a single address, so the location field
     * of the listing form reads province then city, "广东省深圳市".
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { adminArea = "广东省"; locality = "深圳市" })
}

@RunWith(RobolectricTestRunner::class)
class PublishTest {
    /**
     * The Robolectric application, used to build intents, read strings, reach cacheDir and shadow
     * permissions.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Builds a service from the shared RetrofitFactory, so a test can check what the server stored
     * without going through the screens.
     */
    private fun <T> api(c: Class<T>): T = RetrofitFactory.getInstance().create(c)

    @Before
    fun setUp() {
        // The value is discarded: the property is read only for whatever initialisation its access
        // causes, and this happens before any activity calls the API.
        TestServer.server
        // With these granted up front, activities do not stop at permission prompts; the first
        // test denies location again to follow the asking path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Reads a TextView in the dialog by id; an id missing from the dialog fails with a null error
     * rather than returning empty text.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Taps the views in the given order, so a keypad sequence is written as one vararg list.
     */
    private fun Dialog.keys(vararg ids: Int) = ids.forEach { findViewById<View>(it).tap() }
    /**
     * -100 is the id that PublishActivity passes for a new listing (checked in the first test);
     * any other id opens that saved listing.
     */
    private fun newListing(id: Int = -100) = open(PublishInfoActivity::class.java, Intent(app, PublishInfoActivity::class.java).putExtra("id", id))
    private fun priceDialog(a: PublishInfoActivity): Dialog { a.v(R.id.tvPriceValue).tap(); return ShadowDialog.getLatestDialog() }
    /**
     * Taps the positive button of the newest alert dialog and returns that dialog.
     */
    private fun positive(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog().also { it.getButton(AlertDialog.BUTTON_POSITIVE).tap() }
    private fun pickers(d: AlertDialog): List<NumberPicker> {
        val out = mutableListOf<NumberPicker>()
        // A depth-first walk of the view tree, so pickers come back in layout order; the auction
        // test depends on this order when it uses index 0 and index 3.
        fun walk(v: View) { if (v is NumberPicker) out += v else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(d.window!!.decorView)
        return out
    }

    /** The add cell opens the picker; the picked file is uploaded and shown. */
    private fun addPhoto(a: PublishInfoActivity) {
        // imgList keeps uploaded images as non-null entries and the add cell as a null entry, so
        // the non-null count is the number of photos.
        val before = a.imgList.count { it != null }
        // The add cell is the row at the index of the first null entry.
        a.rvImg().row(a.imgList.indexOf(null)).findViewById<View>(R.id.ivImg).tap()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // nanoTime keeps each file name unique within a run; the image bytes come from
        // stubs.server.png, with the current photo count as the argument.
        val f = File(app.cacheDir, "p${System.nanoTime()}.png").apply { writeBytes(stubs.server.png(before)) }
        // Returns the file as if the user had picked it, which starts the upload.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // The upload finishes asynchronously, so the count rises only once the server has
        // answered.
        waitUntil { a.imgList.count { it != null } > before }
    }
    private fun PublishInfoActivity.rvImg(): RecyclerView = findViewById(R.id.rvImg)

    @Test
    @Config(shadows = [PlaceGeocoder::class])
    fun publishChoiceShowsTodayAndOpensANewListing() {
        // Location is denied here, and a last known fix is set, so the form has to ask for the
        // permission before it can fill in the place.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5; longitude = 114.1 })
        val a = open(PublishActivity::class.java)
        // The expected date is computed in GMT+8, the zone the screen is checked against.
        val now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
        assertEquals("%02d".format(now.get(Calendar.DAY_OF_MONTH)), a.text(R.id.tvDay))
        // MONTH counts from 0, so a MONTH value of 2 gives "03" followed by a dot and the
        // four-digit year.
        assertEquals("%02d.%d".format(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)), a.text(R.id.tvYear))
        val week = listOf(R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday)
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes this list, which starts with
        // Sunday.
        assertEquals(a.getString(week[now.get(Calendar.DAY_OF_WEEK) - 1]), a.text(R.id.tvWeek))
        // AM_PM is 0 before noon, which selects the morning greeting.
        assertEquals(a.getString(if (now.get(Calendar.AM_PM) == 0) R.string.good_morning else R.string.good_afternoon), a.text(R.id.tvPm))
        a.v(R.id.rlPublish).tap()
        assertEquals(-100, shadowOf(a).peekNextStartedActivity().getIntExtra("id", 0))
        val info = follow(a, PublishInfoActivity::class.java)
        // Once the requested permissions are granted, the place is resolved through PlaceGeocoder.
        grantAsked(info)
        assertEquals("广东省深圳市", info.text(R.id.tvLocationValue))
        a.v(R.id.ivClose).tap()
        assertTrue(a.isFinishing)
    }

    @Test
    fun fixedPriceListingIsPublished() {
        loginNewUser()
        val a = newListing()
        // The country list must be loaded before the address dialog can show any rows.
        waitUntil { a.countryList.isNotEmpty() }
        addPhoto(a); addPhoto(a)
        // Two photos plus the trailing add cell make three entries.
        assertEquals(3, a.imgList.size)
        a.rvImg().row(0).findViewById<View>(R.id.ivImgDel).tap()
        // Deleting the first photo leaves one photo followed by the add cell.
        assertEquals(listOf(true, false), a.imgList.map { it != null })
        // Clicks again until an alert dialog appears, because the category choice is not ready
        // straight away.
        waitUntil { a.v(R.id.tvTypeValue).performClick(); ShadowAlertDialog.getLatestAlertDialog() != null }
        positive()
        assertEquals("机床设备/数控车床", a.text(R.id.tvTypeValue))
        a.v(R.id.tvLocationValue).tap()
        val address = ShadowDialog.getLatestDialog()
        // Each tap loads the next level, so the test waits for the province list and then the city
        // list before choosing from them.
        address.findViewById<RecyclerView>(R.id.rvCountry).row(0).findViewById<View>(R.id.tvCity).tap()
        waitUntil { a.provinceList.isNotEmpty() }
        address.findViewById<RecyclerView>(R.id.rvProvince).row(0).findViewById<View>(R.id.tvCity).tap()
        waitUntil { a.cityList.isNotEmpty() }
        address.findViewById<RecyclerView>(R.id.rvCity).row(0).findViewById<View>(R.id.tvCity).tap()
        assertEquals("广东省深圳市", a.text(R.id.tvLocationValue))
        val d = priceDialog(a)
        // Trace: sell price 1200, then old price 1500; the decimal key adds a dot that ivDel
        // removes again; freight 30; tvSure closes. Only the sell price is shown on the form.
        d.keys(R.id.btn1, R.id.btn2, R.id.btn0, R.id.btn0, R.id.etOldPrice, R.id.btn1, R.id.btn5, R.id.btn0, R.id.btn0, R.id.btn, R.id.ivDel,
            R.id.etFreight, R.id.btn3, R.id.btn0, R.id.tvSure)
        assertEquals("¥1200", a.text(R.id.tvPriceValue))
        // Publishing stays disabled until a description is entered.
        assertFalse(a.v(R.id.tvNext).isEnabled)
        a.findViewById<EditText>(R.id.etInfo).setText("九成新数控车床")
        assertTrue(a.v(R.id.tvNext).isEnabled)
        a.v(R.id.tvNext).tap()
        toastIs(app.getString(R.string.success))
        assertTrue(a.isFinishing)
        val mine = api(MyApi::class.java).getMine(MineBody(0)).blockingFirst().data
        // A freshly logged-in user has no other items, so exactly one entry proves this listing
        // was stored.
        assertEquals(1, mine.size)
        assertTrue(mine[0].title!!.contains("数控车床") && mine[0].price!!.contains("1200") && mine[0].location_cn!!.contains("深圳"))
    }

    @Test
    fun keypadTypesIntoTheChosenFieldOnly() {
        val a = newListing()
        val d = priceDialog(a)
        // Ten digits and then two taps on the decimal key produce a single dot, so a second dot is
        // ignored.
        d.keys(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn0, R.id.btn, R.id.btn)
        assertEquals("1234567890.", d.text(R.id.etSellPrice))
        // ivDel removes the trailing dot, and tapping etOldPrice sends the next key to the old
        // price field, leaving the sell price unchanged.
        d.keys(R.id.ivDel, R.id.etOldPrice, R.id.btn6)
        assertEquals("1234567890" to "6", d.text(R.id.etSellPrice) to d.text(R.id.etOldPrice))
        // After tvDistance the freight field is empty, and the later ivDel does not reach the sell
        // price, which is still shown in full.
        d.keys(R.id.etFreight, R.id.btn5, R.id.tvDistance)
        assertEquals("", d.text(R.id.etFreight))
        d.keys(R.id.ivDel, R.id.tvSure)
        assertEquals("¥1234567890", a.text(R.id.tvPriceValue))
    }

    @Test
    fun publishRefusesAMissingFreightOrPrice() {
        loginNewUser()
        val a = newListing()
        // With no photo, publishing is disabled, and tapping it raises no toast at all.
        assertFalse(a.v(R.id.tvNext).isEnabled)
        a.v(R.id.tvNext).tap()
        assertNull(ShadowToast.getTextOfLatestToast())
        addPhoto(a)
        a.v(R.id.tvNext).tap()
        // With a photo, the freight check comes before the price check; a freight of "0" counts as
        // entered.
        toastIs("请输入运费")
        priceDialog(a).keys(R.id.etFreight, R.id.btn0, R.id.tvSure)
        a.v(R.id.tvNext).tap()
        toastIs("请输入出售价")
        assertTrue(!a.isFinishing)
    }

    @Test
    fun rejectedPhotoUploadIsShownAndAddsNoPhoto() {
        // No user is logged in here, so the server rejects the upload.
        val a = newListing()
        a.rvImg().row(0).findViewById<View>(R.id.ivImg).tap()
        val pick = shadowOf(a).nextStartedActivityForResult
        val f = File(app.cacheDir, "r${System.nanoTime()}.png").apply { writeBytes(stubs.server.png(0)) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        toastIs("请先登录")
        // A rejected upload leaves only the add cell, and publishing stays disabled.
        assertEquals(listOf<ImageResponse?>(null), a.imgList)
        assertFalse(a.v(R.id.tvNext).isEnabled)
    }

    @Test
    fun listingIsPublishedAsAnAuction() {
        loginNewUser()
        val a = newListing()
        addPhoto(a)
        a.findViewById<EditText>(R.id.etInfo).setText("拍卖一台光谱仪")
        val d = priceDialog(a)
        // Freight 20 is typed first, then tvAuction leaves the price dialog for the auction
        // screen.
        d.keys(R.id.etFreight, R.id.btn2, R.id.btn0, R.id.tvAuction)
        val au = follow(a, AuctionActivity::class.java)
        au.v(R.id.tvRight).tap()
        toastIs("请输入起拍价")
        au.findViewById<EditText>(R.id.etStartPrice).setText("100")
        au.findViewById<EditText>(R.id.etOldPrice).setText("300")
        au.findViewById<EditText>(R.id.etAdd).setText("10")
        au.v(R.id.etStartTime).tap()
        // The fourth picker sets the hour, as the 15 in the start time pattern shows.
        pickers(ShadowAlertDialog.getLatestAlertDialog())[3].value = 15
        positive()
        assertTrue(au.text(R.id.etStartTime).matches(Regex("\\d{4}-\\d\\d-\\d\\d 15:\\d\\d")))
        au.v(R.id.etEndTime).tap()
        // Raising the first picker moves the end time one step past its default.
        pickers(ShadowAlertDialog.getLatestAlertDialog())[0].apply { value += 1 }
        positive()
        // a lone decimal point is no price
        au.findViewById<EditText>(R.id.etAdd).setText(".")
        au.v(R.id.tvRight).tap()
        toastIs("请输入加价")
        au.findViewById<EditText>(R.id.etAdd).setText("10")
        // the freight typed in the price dialog comes back with the auction values
        val sent = mutableListOf<AuctionEvent>()
        // An Otto subscriber that records each AuctionEvent; it is registered only around the tap,
        // so `single` proves exactly one event was posted.
        val listener = object { @Subscribe fun on(e: AuctionEvent) { sent += e } }
        BusProvider.getInstance().register(listener)
        au.v(R.id.tvRight).tap()
        BusProvider.getInstance().unregister(listener)
        assertEquals(20f, sent.single().shipping_price)
        assertTrue(au.isFinishing)
        // After the auction returns, the next button carries the auction title and the price shows
        // the start price as a float.
        assertEquals(app.getString(R.string.pu_auction_title) to "¥100.0", a.text(R.id.tvNext) to a.text(R.id.tvPriceValue))
        assertTrue(a.v(R.id.tvNext).isEnabled)
        a.v(R.id.tvNext).tap()
        toastIs(app.getString(R.string.success))
        assertEquals(1, api(MyApi::class.java).getMine(MineBody(1)).blockingFirst().data.single().is_auction)
    }

    @Test
    fun existingListingLoadsAndSavesChanges() {
        loginNewUser()
        val file = RequestBody.create(MediaType.parse("image/png"), stubs.server.png(3))
        val media = api(UserApi::class.java).uploadImg(listOf(MultipartBody.Part.createFormData("file", "a.png", file))).blockingFirst().data
        // The listing is created straight through the API so the form has saved data to load.
        val added = api(PublishApi::class.java).addEquipment(PublishAddBody("旧的描述", media.media_id, 2001, "深圳市", "自制机床", -1, 1, 5011, "800", "15", "900"))
            .blockingFirst().data as Map<*, *>
        // The id is read as Number because an untyped JSON map can hold it as a Double.
        val id = (added["id"] as Number).toInt()
        val a = newListing(id)
        waitUntil { a.text(R.id.etInfo) == "旧的描述" }
        // The one saved photo plus the add cell make two entries.
        assertEquals(2, a.imgList.size)
        assertTrue(a.v(R.id.tvNext).isEnabled)
        a.findViewById<EditText>(R.id.etInfo).setText("新的描述")
        a.v(R.id.tvNext).tap()
        toastIs(app.getString(R.string.success))
        val info = api(MainApi::class.java).getSecondHandEquipmentInfo(EquipmentInfoBody(id)).blockingFirst().data
        // Only the description was edited, so the price, freight and note the server returns must
        // be unchanged.
        assertEquals(listOf("新的描述", "800", "15"), listOf(info.description, info.price_start, info.shipping_price))
        assertEquals("自制机床", info.note)
    }

    @Test
    fun auctionFieldOpensFromTheAuctionScreen() {
        // Float extras are shown with one decimal, so 5f and 8f read "5.0" and "8.0".
        val i = Intent(app, AuctionActivity::class.java).putExtra("priceStart", 5f).putExtra("priceOriginal", 8f)
            .putExtra("auctionStarttime", "").putExtra("auctionEndtime", "")
        val au = open(AuctionActivity::class.java, i)
        assertEquals("5.0" to "8.0", au.text(R.id.etStartPrice) to au.text(R.id.etOldPrice))
        au.v(R.id.tvNext).tap()
        val f = follow(au, AuctionFeildActivity::class.java)
        assertEquals(app.getString(R.string.m_field), f.text(R.id.tvTitle))
        f.v(R.id.ivBack).tap()
        assertTrue(f.isFinishing)
    }

    @Test
    fun adSlotIsAppliedForAndAdPagesOpen() {
        loginNewUser()
        val a = open(AdRequestActivity::class.java, Intent(app, AdRequestActivity::class.java).putExtra("index", 3))
        // Index 3 selects this slot and preselects the 12-month period; the test waits because the
        // slot text loads from the server.
        waitUntil { a.text(R.id.edAdver) == "首页活动位一" }
        assertTrue(a.findViewById<RadioButton>(R.id.part04).isChecked && a.text(R.id.part04) == "12个月")
        a.v(R.id.tvCommit).tap()
        // Company is checked before contact, so each tap reports one empty field at a time.
        assertEquals("单位不能为空！", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.edCompty).setText("测试公司")
        a.v(R.id.tvCommit).tap()
        assertEquals("联系方式不能为空！", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.edTel).setText("13900000000")
        a.v(R.id.tvCommit).tap()
        toastIs("提交成功")
        val notes = api(MessageApi::class.java).getMessageList(MessageListBody(0, 1, 20)).blockingFirst().data
        // A successful request leaves a message naming both the slot and the period.
        assertTrue(notes.any { it.description.contains("首页活动位一") && it.description.contains("12个月") })
        a.v(R.id.ad_detail).tap()
        assertEquals("广告报价单", follow(a, AdMoneyActivity::class.java).text(R.id.tvTitle))
        val url = TestServer.server.url + "pages/news/1.html"
        val ad = open(AdDetailActivity::class.java, Intent(app, AdDetailActivity::class.java).putExtra("ad_url", url))
        assertEquals(url, shadowOf(ad.findViewById<WebView>(R.id.ad_detail)).lastLoadedUrl)
    }

    @Test
    fun paymentPageShowsTheDefaultAddressAndWebPagesLoad() {
        loginNewUser()
        // This address is the one the pay page is expected to show in its consignee and address
        // fields.
        api(MyApi::class.java).addAddress(AddAddressBody("张三", "13900000001", 2001, "科技园1号", 1)).blockingFirst()
        val url = TestServer.server.url + "pages/equipment/1.html"
        val p = open(PayWebActivity::class.java, Intent(app, PayWebActivity::class.java).putExtra("url", url).putExtra("title", "支付").putExtra("type", "url"))
        waitUntil { p.text(R.id.tvConsigneeValue) == "张三" }
        assertTrue(p.text(R.id.tvAddressValue).contains("科技园1号") && p.text(R.id.tvTitle) == "支付")
        assertEquals(url, shadowOf(p.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        WebViewActivity.start(p, "example.org/help", "帮助", "url")
        val w = follow(p, WebViewActivity::class.java)
        assertEquals("帮助" to "http://example.org/help", w.text(R.id.tvTitle) to shadowOf(w.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // With type "html" the text goes in as page data through loadDataWithBaseURL rather than
        // as a URL.
        WebViewActivity.start(w, "<p>你好</p>", "说明", "html")
        val h = follow(w, WebViewActivity::class.java)
        assertTrue(shadowOf(h.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("你好"))
    }
}
