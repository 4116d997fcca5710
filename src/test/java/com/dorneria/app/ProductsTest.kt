/*
 * Drives the product, shop, supplier and listing screens under Robolectric against the test
 * server, mixing taps on real screens with direct API calls that seed data or check what the
 * server stored. Extension helpers read a RecyclerView's rows, and texts keeps only rows whose
 * rlRoot is visible; publish creates listings over the API for the logged-in user. Two tests
 * change shared seed data, taking a product down and cutting a supplier's hot keywords, and
 * restore it in finally blocks so later tests see the seed as it was.
 */
package com.dorneria.app

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.main.MainBuyEquipmentActivity
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.activity.main.produce.ChangDetail
import com.dorneria.app.activity.main.produce.CompanyDetail
import com.dorneria.app.activity.main.produce.LookBigImgPage
import com.dorneria.app.activity.main.produce.PdfViewPage
import com.dorneria.app.activity.main.produce.ProduceDetail
import com.dorneria.app.activity.main.produce.ProduceSearch
import com.dorneria.app.activity.main.produce.ProduceUsing
import com.dorneria.app.activity.my.MyCollectionActivity
import com.dorneria.app.activity.my.MyFieldActivity
import com.dorneria.app.activity.my.MyHomepageActivity
import com.dorneria.app.activity.my.MyPublishActivity
import com.dorneria.app.activity.my.MySellActivity
import com.dorneria.app.activity.publish.PublishInfoActivity
import com.dorneria.app.event.UserInfoEvent
import com.dorneria.app.fragment.ChangOne
import com.dorneria.app.fragment.ChangTwo
import com.dorneria.app.fragment.main.ProduceDetailPage
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.api.PublishApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.body.AuctionAddBody
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.body.LoginBody
import com.dorneria.app.utils.https.body.MineBody
import com.dorneria.app.utils.https.body.PublishAddBody
import com.dorneria.app.utils.https.body.TopBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.liulishuo.filedownloader.services.FileDownloadService
import io.rong.imkit.ConversationActivity
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.SharedPreferenceUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProductsTest {
    /**
     * Read once per test instance; JUnit makes a new instance for each test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so each API is created at first use, after setUp has touched the server.
     */
    private val main by lazy { RetrofitFactory.getInstance().create(MainApi::class.java) }
    private val my by lazy { RetrofitFactory.getInstance().create(MyApi::class.java) }

    @Before
    fun setUp() {
        TestServer.server
        // Storage permissions are granted up front, so screens that save or read files such as the
        // manual meet no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun View.rv(id: Int): RecyclerView = findViewById(id)
    private fun RecyclerView.rows() = (0 until adapter!!.itemCount).map { row(it) }
    /**
     * Keeps only rows whose rlRoot is visible, so rows the adapter hides are not counted.
     */
    private fun RecyclerView.texts(id: Int) = rows().filter { it.findViewById<View>(R.id.rlRoot).visibility == View.VISIBLE }.map { it.text(id) }
    /**
     * The view of the first fragment of the given class; requireView throws if that fragment has
     * no view yet.
     */
    private fun page(a: FragmentActivity, c: Class<*>) = a.supportFragmentManager.fragments.first { c.isInstance(it) }.requireView()
    /**
     * Follows to the product detail and returns its title once loaded, so tests can compare it
     * with the row they tapped.
     */
    private fun detailTitle(from: Activity) = follow(from, ProduceDetail::class.java).also { d -> waitUntil { d.text(R.id.tv_title).isNotEmpty() } }.text(R.id.tv_title)

    /** A new listing of the logged-in user; an auction when it is given its end time. */
    private fun publish(end: Date? = null): Int {
        // An image is uploaded first, because the listing refers to it by media_id.
        val png = RequestBody.create(MediaType.parse("image/png"), stubs.server.png(5))
        val media = RetrofitFactory.getInstance().create(UserApi::class.java)
            .uploadImg(listOf(MultipartBody.Part.createFormData("file", "a.png", png))).blockingFirst().data
        // Minute-precision format for the auction body's start and end times.
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val api = RetrofitFactory.getInstance().create(PublishApi::class.java)
        // Without end the listing is plain; with it, an auction whose start lies one hour (3 600
        // 000 ms) in the past, so it is already running until end.
        val added = if (end == null) api.addEquipment(PublishAddBody("车床", media.media_id, 2001, "深圳市", "", 301, 2, 5011, "5000", "0", "9000"))
            else api.addEquipment(AuctionAddBody("车床", media.media_id, 2001, "深圳市", 301, "", 2, "5000", "0", "9000", 100f,
                f.format(Date(System.currentTimeMillis() - 3_600_000)), f.format(end), 1))
        // The id comes back inside an untyped map; casting through Number accepts whichever
        // numeric type the parse produced.
        return ((added.blockingFirst().data as Map<*, *>)["id"] as Number).toInt()
    }

    @Test
    fun productsAreSearchedFilteredBySupplierAndOpened() {
        val a = open(ProduceUsing::class.java)
        val list = page(a, ProduceDetailPage::class.java).rv(R.id.rv)
        // The first page holds 10 visible products.
        waitUntil { list.texts(R.id.tvName).size == 10 }
        // a next page that fails ends its spinner and says why; the next pull asks for that page again
        val pull = page(a, ProduceDetailPage::class.java).findViewById<View>(R.id.smartRefresh)
        // startPull returns the spinner it started, here the load-more footer.
        val more = withCallsFailing { startPull(pull, refresh = false) }
        waitUntil { more.visibility == View.GONE }
        assertEquals("offline", ShadowToast.getTextOfLatestToast())
        // After the failure the same pull must bring the page in, growing the list past 10.
        startPull(pull, refresh = false)
        waitUntil { list.texts(R.id.tvName).size > 10 }
        // the drawer lists the makers of the list; choosing one keeps only its products, reset shows all again
        a.v(R.id.tvScreen).tap()
        val makers = a.findViewById<RecyclerView>(R.id.rvScreen)
        // Maker entries carry their product counts in brackets.
        assertTrue(makers.rows().map { it.text(R.id.tvScreenValue) }.containsAll(listOf("华测 HC(3)", "精工 JG(4)")))
        makers.rows().first { it.text(R.id.tvScreenValue) == "华测 HC(3)" }.findViewById<View>(R.id.tvScreenValue).tap()
        a.v(R.id.tvDrawerSure).tap()
        // Choosing the maker counted as 3 leaves exactly 3 products, all with HC- in the name.
        waitUntil { list.texts(R.id.tvName).let { it.size == 3 && it.all { t -> "HC-" in t } } }
        a.v(R.id.tvScreen).tap(); a.v(R.id.tvDrawerReset).tap(); a.v(R.id.tvDrawerSure).tap()
        waitUntil { list.texts(R.id.tvName).size == 10 }
        a.findViewById<EditText>(R.id.etSearch).setText("JG-")
        // Typing alone filters the list; 4 JG- products match.
        waitUntil { list.texts(R.id.tvName).let { it.size == 4 && it.all { t -> "JG-" in t } } }
        a.findViewById<EditText>(R.id.etSearch).setText("")
        val headers = a.findViewById<RecyclerView>(R.id.rvMenuHeader)
        waitUntil { headers.adapter?.itemCount == 2 }
        assertEquals(listOf("分类", "供应商"), headers.rows().map { it.text(R.id.tvMenuHeader) })
        // Header index 1 is the supplier menu; opening it shows llMenu until tvSure closes it.
        headers.row(1).findViewById<View>(R.id.tvMenuHeader).tap()
        assertEquals(View.VISIBLE, a.v(R.id.llMenu).visibility)
        val supplier = a.findViewById<RecyclerView>(R.id.rvMenuChildren).row(1)
        val name = supplier.text(R.id.tvMenuChildren)
        supplier.findViewById<View>(R.id.tvMenuChildren).tap()
        a.v(R.id.tvSure).tap()
        assertEquals(View.GONE, a.v(R.id.llMenu).visibility)
        // Rows show the company name without 有限公司, so the chosen name is compared the same way.
        waitUntil { list.texts(R.id.company_name).let { it.isNotEmpty() && it.all { n -> n == name.replace("有限公司", "") } } }
        val title = list.texts(R.id.tvName)[0]
        list.rows().first { it.text(R.id.tvName) == title }.findViewById<View>(R.id.rlRoot).tap()
        assertEquals(title, detailTitle(a))
    }

    @Test
    fun productDetailShowsImagesAndSupplierAndSavesSerialNumberAndSpc() {
        loginNewUser()
        val a = open(ProduceDetail::class.java, 10304)
        waitUntil { a.text(R.id.tv_title).isNotEmpty() && a.text(R.id.tv01).isNotEmpty() }
        // Product 10304 has no manual, so the button reads 暂无 and is disabled.
        assertEquals("暂无" to false, a.text(R.id.down_file) to a.v(R.id.down_file).isEnabled)
        // The banner's first child is its ViewPager; tapping its first page opens the image viewer
        // at 1 of all pages.
        val pager = a.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager
        pager.getChildAt(0).tap()
        val big = follow(a, LookBigImgPage::class.java)
        assertEquals("1/${pager.adapter!!.count}", big.text(R.id.tvIndex))
        a.v(R.id.call_btn).tap()
        assertEquals(View.VISIBLE, a.v(R.id.ls_panel).visibility)
        // The panel shows the name the server returns for company 3.
        assertEquals(main.getComInfo(AdverInfoBody(3)).blockingFirst().data.name, a.text(R.id.tv01))
        a.v(R.id.ls_panel).tap()
        a.v(R.id.add_xlnum).tap()
        a.v(R.id.pan_commit).tap()
        // Committing an empty field is refused with a toast and nothing is saved.
        assertEquals("参数不能位空哦！", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.input_text).setText("SN-778")
        a.v(R.id.pan_commit).tap()
        // A saved serial number replaces its add button with the value.
        waitUntil { a.text(R.id.num01) == "SN-778" && a.v(R.id.add_xlnum).visibility == View.GONE }
        a.v(R.id.add_spc).tap()
        a.findViewById<EditText>(R.id.input_text).setText("SPC-9")
        a.v(R.id.pan_commit).tap()
        waitUntil { a.text(R.id.num02) == "SPC-9" }
        assertEquals("SPC添加成功", ShadowToast.getTextOfLatestToast())
        // Both values must be stored as properties of the product on the server.
        val props = main.getSecondHandEquipmentInfo(EquipmentInfoBody(10304)).blockingFirst().data.property
        assertTrue(props.any { it.value_standard == "SN-778" } && props.any { it.value_standard == "SPC-9" })
    }

    @Test
    fun manualIsDownloadedThenOpenedInThePdfView() {
        // Robolectric starts no services: the downloader's service is bound in the test process
        val svc = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        // Binding to that component now returns the service's binder, so the downloader works
        // against it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FileDownloadService.SeparateProcessService::class.java), svc.onBind(Intent()))
        val a = open(ProduceDetail::class.java, 10101)
        waitUntil { a.text(R.id.tv_title).isNotEmpty() }
        a.v(R.id.down_file).tap()
        // the downloader posts its callbacks with a delay
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); a.text(R.id.down_file) == "打开文件" }
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast())
        // The file is saved in the yx_file folder under the manual's name.
        assertTrue(a.cacheFilePath.endsWith("/yx_file/JG-CK6150产品手册.pdf"))
        a.v(R.id.down_file).tap()
        val pdf = follow(a, PdfViewPage::class.java).findViewById<ViewGroup>(R.id.look_pdf)
        // The PDF view's last child is a label giving the file name and page count.
        assertEquals("JG-CK6150产品手册.pdf (1 page)", (pdf.getChildAt(pdf.childCount - 1) as TextView).text.toString())
    }

    @Test
    fun favouriteContactAndMoreAskForALoginThenWork() {
        val out = open(ProduceDetail::class.java, 10303)
        waitUntil { out.text(R.id.tv_title).isNotEmpty() }
        // Logged out, each of star, chat and more must start the login screen.
        for (id in listOf(R.id.star_no, R.id.tvBuys, R.id.tvMores)) { out.v(id).tap(); started(out, LoginActivity::class.java) }
        loginNewUser()
        // a product that does not load: the star and the chat do nothing
        val missing = open(ProduceDetail::class.java, 99999)
        missing.v(R.id.star_no).tap(); missing.v(R.id.tvBuys).tap()
        // No screen may be started for the missing product.
        assertEquals(null, shadowOf(missing).nextStartedActivity)
        val a = open(ProduceDetail::class.java, 10303)
        waitUntil { a.text(R.id.tv_title).isNotEmpty() }
        // A fresh user has no favourites, so the star starts empty.
        assertEquals(R.mipmap.icon_star_n, starIcon(a))
        a.v(R.id.star_no).tap()
        waitUntil { starIcon(a) == R.mipmap.icon_star_y }
        // The server must then hold exactly this product as a favourite.
        assertEquals(listOf(10303), my.getCollection().blockingFirst().data.map { it.id })
        // the favourite shows when the product is opened again, and a tap removes it
        val again = open(ProduceDetail::class.java, 10303)
        waitUntil { starIcon(again) == R.mipmap.icon_star_y }
        again.v(R.id.star_no).tap()
        waitUntil { starIcon(again) == R.mipmap.icon_star_n }
        assertTrue(my.getCollection().blockingFirst().data.isEmpty())
        a.v(R.id.tvBuys).tap()
        // The chat opens with targetId 3 in its URI query.
        assertEquals("3", follow(a, ConversationActivity::class.java).intent.data!!.getQueryParameter("targetId"))
        a.v(R.id.tvMores).tap()
        follow(a, BuyActivity::class.java)
    }

    @Test
    fun shopShowsFeaturedProductsSortsAllProductsAndSearchesThem() {
        // the product list opens the shop with the product's supplier_id, which is the product's own id
        val shop = open(ChangDetail::class.java, 10201)
        // The shop header shows the name the server returns for company 2.
        waitUntil { shop.text(R.id.go_company) == main.getComInfo(AdverInfoBody(2)).blockingFirst().data.name }
        val hot = page(shop, ChangOne::class.java).rv(R.id.hot_grid)
        // The featured grid holds three products.
        waitUntil { hot.adapter!!.itemCount == 3 }
        val featured = hot.row(0)
        featured.findViewById<View>(R.id.rlRoot).tap()
        assertEquals(featured.text(R.id.tvName), detailTitle(shop))
        val all = page(shop, ChangTwo::class.java)
        val grid = all.rv(R.id.all_produce)
        waitUntil { grid.adapter!!.itemCount == 3 }
        all.findViewById<View>(R.id.fider04).tap()
        // fider04 orders the products by their tvDate values, highest first: 268000, 198000, 6800.
        waitUntil { grid.texts(R.id.tvDate) == listOf("268000", "198000", "6800") }
        // a refresh keeps the chosen sort; one that fails ends its spinner and says why
        val spinner = startPull(all.findViewById(R.id.smartRefresh), refresh = true)
        waitUntil { spinner.visibility == View.GONE }
        assertEquals(listOf("268000", "198000", "6800"), grid.texts(R.id.tvDate))
        withCallsFailing { startPull(all.findViewById(R.id.smartRefresh), refresh = true) }
        waitUntil { spinner.visibility == View.GONE }
        assertEquals("offline", ShadowToast.getTextOfLatestToast())
        all.findViewById<View>(R.id.fider02).tap()
        // fider02 orders by the number after 销量:, lowest first.
        waitUntil { grid.texts(R.id.tvNum).map { it.removePrefix("销量:").toInt() }.let { it.size == 3 && it == it.sorted() } }
        all.findViewById<EditText>(R.id.etSearch).setText("光谱")
        // With text typed, search_cancel acts as a search and opens the search screen.
        all.findViewById<View>(R.id.search_cancel).tap()
        val search = follow(shop, ProduceSearch::class.java)
        val found = search.findViewById<RecyclerView>(R.id.search_produce)
        waitUntil { found.texts(R.id.tvName) == listOf("直读光谱仪 HC-S8") }
        search.findViewById<EditText>(R.id.etSearch).setText("示波器")
        // Typing there relabels the cancel button 搜索.
        assertEquals("搜索", search.text(R.id.search_cancel))
        search.v(R.id.search_cancel).tap()
        waitUntil { found.texts(R.id.tvName) == listOf("数字示波器 HC-DS1104") }
        found.row(0).findViewById<View>(R.id.rlRoot).tap()
        assertEquals("数字示波器 HC-DS1104", detailTitle(search))
        // with one of its three products taken down, the shop fills the two featured and two newest slots it can
        val seller = RetrofitFactory.getInstance().create(UserApi::class.java).login(LoginBody("+8613900000002", "123456")).blockingFirst().data.token
        SharedPreferenceUtils.saveStringData(app, "TOKEN", seller)
        my.release(TopBody(10203, 0)).blockingFirst()
        try {
            val two = open(ChangDetail::class.java, 10201)
            // Both second slots show a price, while the third featured slot stays empty.
            waitUntil { listOf(R.id.top_text02, R.id.new_text02).all { two.text(it).startsWith("活动价") } }
            assertEquals("", two.text(R.id.top_text03))
        } finally { my.release(TopBody(10203, 1)).blockingFirst() }
    }

    @Test
    fun companyProfileSearchesByTypedOrHotKeyword() {
        val shop = open(ChangDetail::class.java, 10201)
        shop.v(R.id.go_company).tap()
        val profile = follow(shop, CompanyDetail::class.java)
        waitUntil { profile.text(R.id.com_name).isNotEmpty() }
        // The supplier's three hot keywords fill key01 to key03.
        assertEquals(listOf("三坐标", "光谱仪", "示波器"), listOf(R.id.key01, R.id.key02, R.id.key03).map { profile.text(it) })
        profile.v(R.id.search_cancel).tap()
        assertEquals("您没输入关键字哦", ShadowToast.getTextOfLatestToast())
        // Surrounding spaces are trimmed before the search screen gets the keyword.
        profile.findViewById<EditText>(R.id.etSearch).setText(" 三坐标 ")
        profile.v(R.id.search_cancel).tap()
        assertEquals("三坐标", follow(profile, ProduceSearch::class.java).text(R.id.etSearch))
        profile.v(R.id.key02).tap()
        val search = follow(profile, ProduceSearch::class.java)
        waitUntil { search.findViewById<RecyclerView>(R.id.search_produce).texts(R.id.tvName) == listOf("直读光谱仪 HC-S8") }
        // a supplier with two hot keywords shows both; the third button keeps its own label
        val store = stubs.server.StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(TestServer.server) as stubs.server.Store
        val hc = store.users[2]!!.supplier!!
        val keywords = hc.hot_keywords
        synchronized(store) { hc.hot_keywords = keywords.take(2) }
        try {
            val two = open(CompanyDetail::class.java, 2)
            waitUntil { two.text(R.id.com_name).isNotEmpty() }
            // With two keywords, the third button keeps its string-resource label.
            assertEquals(listOf("三坐标", "光谱仪", app.getString(R.string.shop_key3)), listOf(R.id.key01, R.id.key02, R.id.key03).map { two.text(it) })
        } finally { synchronized(store) { hc.hot_keywords = keywords } }
        // after the next page is loaded, a new search starts again at the first page
        val all = open(ProduceSearch::class.java, Intent(app, ProduceSearch::class.java).putExtra("keyword", "").putExtra("cid", 0))
        val found = all.findViewById<RecyclerView>(R.id.search_produce)
        waitUntil { found.adapter!!.itemCount == 10 }
        found.scrollBy(0, 100000)       // scrolling to the end loads the next page
        waitUntil { found.adapter!!.itemCount == 11 }
        // A new search after the second page must show just its 4 matches, starting again from the
        // first page.
        all.findViewById<EditText>(R.id.etSearch).setText("JG-")
        all.v(R.id.search_cancel).tap()
        waitUntil { found.texts(R.id.tvName).let { it.size == 4 && it.all { t -> "JG-" in t } } }
    }

    @Test
    fun shopAndProfileOfAnUnknownSupplierShowTheErrorAndIgnoreTaps() {
        loginNewUser()
        val shop = open(ChangDetail::class.java, 99999)
        // No screen is started, and a toast reports the failed load.
        shop.v(R.id.btn_five).tap()
        assertEquals(null, shadowOf(shop).nextStartedActivity)
        waitUntil { ShadowToast.shownToastCount() > 0 }
        // Tapping call after the failed load is only exercised; nothing is asserted about it.
        shop.v(R.id.call_btn).tap()
        val profile = open(CompanyDetail::class.java, 99999)
        profile.v(R.id.key01).tap()
        assertEquals(null, shadowOf(profile).nextStartedActivity)
    }

    @Test
    fun myListingIsEditedPinnedUnpinnedTakenDownRelistedAndDeleted() {
        loginNewUser()
        val id = publish()
        val a = open(MyPublishActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        // Only the listing just published.
        waitUntil { rv.adapter!!.itemCount == 1 }
        // a listing sent without an auction end time (null, not "") shows its release time
        @Suppress("UNCHECKED_CAST")
        val shown = MyPublishActivity::class.java.getDeclaredField("dataList").run { isAccessible = true; get(a) }
            as ArrayList<com.dorneria.app.utils.https.response.PublishListResponse>
        shown[0] = shown[0].copy(auction_endtime = null)
        assertEquals(shown[0].release_time, rv.row(0).text(R.id.tvTime))
        rv.row(0).findViewById<View>(R.id.tvEdit).tap()
        val edit = shadowOf(a).nextStartedActivity
        // Editing opens the publish form with the listing's id.
        assertEquals(PublishInfoActivity::class.java.name to id, edit.component!!.className to edit.getIntExtra("id", 0))
        // each menu row offers the opposite of the listing's state: reopen the menu until the reloaded row offers the label
        fun menu(label: String): Dialog {
            lateinit var d: Dialog
            var row: View? = null
            // Each try opens the row's menu; when the label is missing, the dialog is dismissed so
            // the next try opens a fresh one.
            waitUntil {
                rv.row(0).findViewById<View>(R.id.tvMore).performClick()
                d = ShadowDialog.getLatestDialog()
                row = d.findViewById<RecyclerView>(R.id.rvMore).rows().firstOrNull { it.text(R.id.tvMoreValue) == label }
                (row != null).also { if (!it) d.dismiss() }
            }
            row!!.findViewById<View>(R.id.tvMoreValue).tap()
            return d
        }
        // Each menu label paired with the (is_top, is_released) state the server must then hold:
        // top gives (1,1), top1 (0,1), remove (0,0), remove1 (0,1).
        for ((label, after) in listOf(R.string.top to (1 to 1), R.string.top1 to (0 to 1), R.string.remove to (0 to 0), R.string.remove1 to (0 to 1))) {
            val d = menu(app.getString(label))
            waitUntil { !d.isShowing }
            assertEquals(after, my.getMine(MineBody(0)).blockingFirst().data.single().let { it.is_top to it.is_released })
        }
        // Delete empties the list.
        menu(app.getString(R.string.delete))
        waitUntil { rv.adapter!!.itemCount == 0 }
    }

    @Test
    fun myFieldAndHomepageOpenAuctionsOnTheAuctionDetailAndTheHomepageIsShared() {
        loginNewUser()
        val plain = publish()
        // The auction ends one day (86 400 000 ms) ahead, so it is still open.
        val auction = publish(Date(System.currentTimeMillis() + 86_400_000))
        val field = open(MyFieldActivity::class.java)
        val grid = field.findViewById<RecyclerView>(R.id.rv)
        // The field screen lists only the auction.
        waitUntil { grid.adapter!!.itemCount == 1 }
        grid.row(0).findViewById<View>(R.id.rlRoot).tap()
        assertEquals(auction, started(field, EquipmentInfoAuctionActivity::class.java).getIntExtra("id", 0))
        val home = open(MyHomepageActivity::class.java)
        val items = home.findViewById<RecyclerView>(R.id.rv)
        waitUntil { items.adapter!!.itemCount == 2 && home.text(R.id.tvSex).isNotEmpty() }
        // after the profile reloads, the background is not loaded with the avatar's 60x60 options
        home.findViewById<TextView>(R.id.tvSex).text = ""
        // Clearing tvSex before posting the event makes the reload visible when the text returns.
        BusProvider.getInstance().post(UserInfoEvent())
        waitUntil { home.text(R.id.tvSex).isNotEmpty() }
        val background = home.v(R.id.ivBg).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        // An overrideWidth of -1 means the background request carries no size override, unlike the
        // avatar's 60x60 options.
        assertEquals(-1, background.javaClass.getDeclaredField("overrideWidth").run { isAccessible = true; getInt(background) })
        for (row in items.rows()) {
            row.findViewById<View>(R.id.rlRoot).tap()
            val next = shadowOf(home).nextStartedActivity
            val id = next.getIntExtra("id", 0)
            // The auction row starts the auction detail, the plain listing the ordinary detail.
            assertEquals(if (id == auction) EquipmentInfoAuctionActivity::class.java.name else EquipmentInfoActivity::class.java.name, next.component!!.className)
            assertTrue(id == plain || id == auction)
        }
        home.v(R.id.ivShare).tap()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun favouritesAreRemovedSalesListAndQuickBuyOpens() {
        loginNewUser()
        // Makes product 10202 a favourite of the new user through the API.
        main.addFavorite(EquipmentInfoBody(10202)).blockingFirst()
        val fav = open(MyCollectionActivity::class.java)
        val rv = fav.findViewById<RecyclerView>(R.id.rv)
        waitUntil { rv.adapter!!.itemCount == 1 }
        rv.row(0).findViewById<View>(R.id.rlRoot).tap()
        assertEquals(10202, follow(fav, EquipmentInfoActivity::class.java).intent.getIntExtra("id", 0))
        // Tapping the collection button removes the favourite and its row.
        rv.row(0).findViewById<View>(R.id.tvCollection).tap()
        waitUntil { rv.adapter!!.itemCount == 0 }
        // the seed's supplier 2 sold product 10203
        val token = RetrofitFactory.getInstance().create(UserApi::class.java).login(LoginBody("+8613900000002", "123456")).blockingFirst().data.token
        SharedPreferenceUtils.saveStringData(app, "TOKEN", token)
        val sell = open(MySellActivity::class.java)
        val sold = sell.findViewById<RecyclerView>(R.id.rv)
        waitUntil { sold.adapter!!.itemCount > 0 }
        assertEquals("数字示波器 HC-DS1104", sold.row(0).text(R.id.tvName))
        sold.row(0).findViewById<View>(R.id.rlRoot).tap()
        assertEquals(10203, shadowOf(sell).nextStartedActivity.getIntExtra("id", 0))
        // The quick-buy screen's first row opens the equipment detail.
        val quick = open(MainBuyEquipmentActivity::class.java)
        assertEquals("快买设备", quick.text(R.id.tvTitle))
        quick.findViewById<RecyclerView>(R.id.rv).row(0).findViewById<View>(R.id.rlRoot).tap()
        follow(quick, EquipmentInfoActivity::class.java)
    }
}
