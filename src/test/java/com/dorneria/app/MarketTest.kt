/*
 * Exercises the used-equipment market, the type screen, search, and the equipment and auction
 * detail screens against the test server, with Chinese resources except for one English test.
 * Helpers read row texts from RecyclerViews, reach each pager tab's list through its fragment tag,
 * and search by setting the search box text. Tests wait for asynchronous loads, tap rows, and
 * check which detail activity was started and with which id. The auction tests read the countdown
 * as seconds and, in finally blocks, switch its ticking thread off by reflection so it does not
 * keep running after the test. Favourite and bid results are read back from the API.
 */
package com.dorneria.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.main.MainSecondHandActivity
import com.dorneria.app.activity.main.ThreeDeviceAty
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.activity.main.search.SearchActivity
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.PublishApi
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.AuctionAddBody
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import io.rong.imkit.ConversationActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh")
class MarketTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a MainApi proxy from the factory's current instance.
     */
    private val api get() = RetrofitFactory.getInstance().create(MainApi::class.java)

    @Before
    fun setUp() {
        TestServer.server
    }

    private fun Activity.rv(id: Int): RecyclerView = findViewById(id)

    /**
     * Reads the text of view id in every adapter row, from 0 to itemCount - 1; with no adapter the
     * list is empty.
     */
    private fun RecyclerView.texts(id: Int) = (0 until (adapter?.itemCount ?: 0)).map { row(it).findViewById<TextView>(id).text.toString() }
    /**
     * Taps view click in the first row whose id text starts with text; click defaults to that same
     * view.
     */
    private fun RecyclerView.tapRow(id: Int, text: String, click: Int = id) =
        row(texts(id).indexOfFirst { it.startsWith(text) }).findViewById<View>(click).tap()

    /** The equipment list of pager tab [tab]. */
    private fun FragmentActivity.list(tab: Int): RecyclerView = supportFragmentManager
        .findFragmentByTag("android:switcher:${R.id.viewPager}:$tab")!!.requireView().findViewById(R.id.rv)
    /**
     * list finds a tab's fragment under the "android:switcher:<pager id>:<position>" tag that a
     * FragmentPagerAdapter gives its pages, so that tab's fragment must already exist; the switch
     * here has no smooth scroll and takes effect at once.
     */
    private fun FragmentActivity.tab(tab: Int) = findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tab, false)
    private fun FragmentActivity.search(tab: Int, keyword: String, expect: String): List<String> {
        // Only the text is set and no button is tapped, so the search must start from the text
        // change alone.
        findViewById<TextView>(R.id.etSearch).text = keyword
        // Waits until the list is non-empty and every name contains expect, because the old rows
        // stay until the reply arrives.
        waitUntil { list(tab).texts(R.id.tvName).let { it.isNotEmpty() && it.all { t -> t.contains(expect) } } }
        return list(tab).texts(R.id.tvName)
    }

    /** The countdown's ticking thread runs while isRun holds. */
    private fun stopTicks(a: Activity) = a.javaClass.getDeclaredField("isRun").run { isAccessible = true; setBoolean(a, false) }
    /**
     * Writes a private int field of the activity by name; it is used to move the countdown's day,
     * hour, min and sec.
     */
    private fun Activity.setInt(name: String, v: Int) = javaClass.getDeclaredField(name).run { isAccessible = true; setInt(this@setInt, v) }
    /** The countdown's text in seconds: "2天23小时59分8秒" and the like. */
    private fun seconds(a: Activity) = Regex("(?:(\\d+)天)?(?:(\\d+)小时)?(?:(\\d+)分)?(\\d+)秒").matchEntire(a.text(R.id.tvAuctionTime))!!
        .groupValues.drop(1).map { it.toIntOrNull() ?: 0 }.let { (d, h, m, s) -> ((d * 24 + h) * 60 + m) * 60 + s }
    /**
     * Reads in_favorite from the detail API for the id, as the logged-in user sees it.
     */
    private fun favourite(id: Int) = api.getSecondHandEquipmentInfo(EquipmentInfoBody(id)).blockingFirst().data.in_favorite

    @Test
    @Config(qualifiers = "en")
    fun marketTabsSearchAndOpenAnItem() {
        val a = open(MainSecondHandActivity::class.java)
        // Tab 0 must finish loading before tab 1 is chosen.
        waitUntil { a.list(0).adapter!!.itemCount > 0 }
        a.tab(1)
        // the used tab lists no new item (the suppliers' new JG-CK lathes)
        val used = a.search(1, "数控车床", "数控车床")
        // The expected used item must be listed, and no name may contain JG-CK.
        assertTrue("DMG MORI 数控车床 CTX 310" in used && used.none { it.contains("JG-CK") })
        a.list(1).tapRow(R.id.tvName, "DMG MORI", R.id.rlRoot)
        // The tapped item opens the plain detail with id 10001.
        assertEquals(10001, started(a, EquipmentInfoActivity::class.java).getIntExtra("id", 0))
        a.tab(0)
        a.search(0, "海克斯康", "海克斯康")
        a.list(0).row(0).findViewById<View>(R.id.rlRoot).tap()
        // The first result on tab 0 opens the auction detail for 10003.
        assertEquals(10003, started(a, EquipmentInfoAuctionActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun marketMenuDrawerAndSortFilterTheList() {
        val a = open(MainSecondHandActivity::class.java)
        // Both the four menu headers and the first list must load before anything is tapped.
        waitUntil { a.rv(R.id.rvMenuHeader).adapter?.itemCount == 4 && a.list(0).adapter!!.itemCount > 0 }
        a.rv(R.id.rvMenuHeader).tapRow(R.id.tvMenuHeader, "机床设备")
        // Tapping a header opens the child menu.
        assertEquals(View.VISIBLE, a.v(R.id.llMenu).visibility)
        assertEquals(listOf("数控车床", "加工中心", "磨床"), a.rv(R.id.rvMenuChildren).texts(R.id.tvMenuChildren))
        a.rv(R.id.rvMenuChildren).tapRow(R.id.tvMenuChildren, "加工中心")
        a.v(R.id.tvSure).tap()
        assertEquals(View.GONE, a.v(R.id.llMenu).visibility)
        // Waits for more than one row, so the order check has something to reverse.
        waitUntil { a.list(0).texts(R.id.tvName).let { it.size > 1 && it.all { t -> t.contains("加工中心") } } }
        // ordered by views, ascending first; the sort button turns the order round
        val rising = a.list(0).texts(R.id.tvName)
        a.v(R.id.tvDefault).tap()
        // The same rows must come back in exactly reverse order.
        waitUntil { a.list(0).texts(R.id.tvName) == rising.reversed() }
        // the drawer lists the makers of what is shown; choosing one keeps only its items
        a.v(R.id.tvScreen).tap()
        val rows = a.rv(R.id.rvScreen).texts(R.id.tvScreenValue)
        // The maker rows follow what is shown: there is an all row, and a maker whose items are
        // filtered out has no row.
        assertTrue(rows.contains("全部") && rows.any { it.startsWith("Mazak(") } && rows.none { it.startsWith("DMG MORI(") })
        a.rv(R.id.rvScreen).tapRow(R.id.tvScreenValue, "Mazak(")
        a.v(R.id.tvDrawerSure).tap()
        // Choosing the maker leaves a single matching item.
        waitUntil { a.list(0).texts(R.id.tvName) == listOf("Mazak 加工中心 VCN-530C") }
    }

    @Test
    fun equipmentByTypeFiltersTheFifthTab() {
        val a = open(ThreeDeviceAty::class.java)
        waitUntil { a.rv(R.id.rvMenuHeader).adapter?.itemCount == 4 }
        // Index 4 is the fifth tab.
        a.tab(4)
        waitUntil { a.list(4).adapter!!.itemCount > 0 }
        a.v(R.id.tvScreen).tap()
        a.rv(R.id.rvScreen).tapRow(R.id.tvScreenValue, "Mazak(")
        a.v(R.id.tvDrawerSure).tap()
        // Here the maker filter is applied before the type menu, the reverse of the order in the
        // market test.
        waitUntil { a.list(4).texts(R.id.tvName).let { it.isNotEmpty() && it.all { t -> t.startsWith("Mazak") } } }
        a.rv(R.id.rvMenuHeader).tapRow(R.id.tvHeader, "机床设备")
        a.rv(R.id.rvMenuChildren).tapRow(R.id.tvMenuChildren, "加工中心")
        a.v(R.id.tvSure).tap()
        waitUntil { a.list(4).texts(R.id.tvName) == listOf("Mazak 加工中心 VCN-530C") }
        a.v(R.id.tvDefault).tap()
        // A keyword search over the filtered tab keeps its single row.
        assertEquals(listOf("Mazak 加工中心 VCN-530C"), a.search(4, "VCN", "VCN"))
        a.list(4).row(0).findViewById<View>(R.id.rlRoot).tap()
        assertEquals(10002, started(a, EquipmentInfoActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun searchByTypedAndHotKeywordsOpensTheRightDetail() {
        val a = open(SearchActivity::class.java)
        // The hot keywords must load first.
        waitUntil { a.rv(R.id.rvHot).adapter!!.itemCount > 0 }
        a.v(R.id.tvSearchEq).tap()
        // An empty search box is refused with a toast.
        assertEquals("请输入想要搜索的内容", ShadowToast.getTextOfLatestToast())
        // a typed keyword is searched and counted: it joins the hot keywords
        a.findViewById<TextView>(R.id.etSearch).text = "PC817"
        a.v(R.id.tvSearchEq).tap()
        // Waits both for the single result row and for the typed keyword to appear among the hot
        // keywords.
        waitUntil { a.rv(R.id.rvEq).childCount == 1 && "PC817" in a.rv(R.id.rvHot).texts(R.id.tvValue) }
        assertEquals(listOf("光电耦合器 BY-PC817"), a.rv(R.id.rvEq).texts(R.id.tvName))
        // an empty result shows no rows, not the previous ones
        a.findViewById<TextView>(R.id.etSearch).text = "没有这种设备"
        a.v(R.id.tvSearchEq).tap()
        waitUntil { a.rv(R.id.rvEq).childCount == 0 }
        // An empty result also shows a toast.
        assertEquals("没有搜到任何内容", ShadowToast.getTextOfLatestToast())
        a.rv(R.id.rvHot).tapRow(R.id.tvValue, "示波器")
        // containsAll allows other rows besides the two expected matches.
        waitUntil { a.rv(R.id.rvEq).texts(R.id.tvName).containsAll(listOf("是德科技 示波器 DSOX3024T", "数字示波器 HC-DS1104")) }
        a.rv(R.id.rvEq).tapRow(R.id.tvName, "是德科技", R.id.rlRoot)
        // One match is an auction and opens the auction detail; the other opens the plain detail
        // with 10203.
        assertEquals(10004, started(a, EquipmentInfoAuctionActivity::class.java).getIntExtra("id", 0))
        a.rv(R.id.rvEq).tapRow(R.id.tvName, "数字示波器", R.id.rlRoot)
        assertEquals(10203, started(a, EquipmentInfoActivity::class.java).getIntExtra("id", 0))
        // the search button searches the typed text again, not the hot keyword tapped since
        a.v(R.id.tvSearchEq).tap()
        // The text still in the box is the keyword with no results, so no rows come back.
        waitUntil { a.rv(R.id.rvEq).adapter!!.itemCount == 0 }
    }

    @Test
    fun equipmentDetailShowsTheItemAndGatesItsActions() {
        val a = open(EquipmentInfoActivity::class.java, 10001)
        // The name arrives only after the detail request, so the test waits for it.
        waitUntil { a.text(R.id.tvEquipmentName) == "DMG MORI 数控车床 CTX 310" }
        assertEquals("编号：EQ10001", a.text(R.id.tvEquipmentNum))
        // The attribute labels in row order; the first label appears twice.
        assertEquals(listOf("类别", "品牌", "类别", "成色"), a.rv(R.id.attributeRV).texts(R.id.tvType))
        assertEquals(4, a.rv(R.id.rvRecommend).adapter!!.itemCount)
        // neither the avatar's nor a recommendation's size becomes the screen's default for later images
        a.rv(R.id.rvRecommend).texts(R.id.tvName)
        // A new request with no options of its own still has overrideWidth -1, meaning no size has
        // been set.
        assertEquals(-1, Glide.with(a).load("x").overrideWidth)
        // While logged out, each of the three buttons starts the login screen instead.
        for (id in listOf(R.id.tvStar, R.id.tvMore, R.id.tvBuy)) {
            a.v(id).tap()
            started(a, LoginActivity::class.java)
        }
        loginNewUser()
        a.v(R.id.tvMore).tap()
        started(a, BuyActivity::class.java)
        a.v(R.id.tvBuy).tap()
        // After login, the buy button opens a conversation with target id 4.
        assertEquals("4", started(a, ConversationActivity::class.java).data!!.getQueryParameter("targetId"))
        val first = a.rv(R.id.rvRecommend).row(0)
        first.findViewById<View>(R.id.rlRecommend).tap()
        // A recommendation opens a different detail and finishes this screen.
        assertTrue(started(a, EquipmentInfoActivity::class.java).getIntExtra("id", 0) != 10001 && a.isFinishing)
    }

    @Test
    fun favouriteTogglesOnAndOff() {
        loginNewUser()
        val a = open(EquipmentInfoActivity::class.java, 10002)
        waitUntil { a.text(R.id.tvEquipmentName).isNotEmpty() }
        assertEquals(R.mipmap.icon_star_n, starIcon(a))
        a.v(R.id.tvStar).tap()
        waitUntil { starIcon(a) == R.mipmap.icon_star_y }
        // The server agrees after each toggle: 1 once favourited, and 0 after the star is tapped
        // again.
        assertEquals(1, favourite(10002))
        a.v(R.id.tvStar).tap()
        waitUntil { starIcon(a) == R.mipmap.icon_star_n }
        assertEquals(0, favourite(10002))
        // before an item has loaded (this one never does) the star does nothing
        open(EquipmentInfoActivity::class.java).v(R.id.tvStar).tap()
    }

    @Test
    fun auctionCountsDownListsBidsAndTakesABid() {
        val a = open(EquipmentInfoAuctionActivity::class.java, 10003)
        // try and finally make stopTicks run even when an assertion fails.
        try {
            waitUntil { a.text(R.id.tvAuctionTime).isNotEmpty() && a.rv(R.id.rvBidRecord).adapter!!.itemCount == 2 }
            assertEquals("距离拍卖结束时间", a.text(R.id.tvTimeInfo))
            // Before the end, the countdown shows days, hours, minutes and seconds.
            assertTrue(a.text(R.id.tvAuctionTime).matches(Regex("\\d+天\\d+小时\\d+分\\d+秒")))
            assertTrue(a.v(R.id.tvBuy).isEnabled)
            // the banner's first photo is not loaded with the seller avatar's 30x30 options
            val pages = (a.v(R.id.imgBanner) as ViewGroup).getChildAt(0) as ViewGroup
            waitUntil { pages.childCount > 0 }
            // The view's Glide request is read from this tag, and reflection reads its
            // overrideWidth; -1 means no override was applied.
            val photo = pages.getChildAt(0).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
            assertEquals(-1, photo.javaClass.getDeclaredField("overrideWidth").run { isAccessible = true; getInt(photo) })
            a.v(R.id.tvMoreBid).tap()
            // More bid rows appear after tvMoreBid.
            waitUntil { a.rv(R.id.rvBidRecord).adapter!!.itemCount > 2 }
            loginNewUser()
            // The ¥ prefix is removed before parsing, so "¥5000.0" gives 5000.0.
            val cur = a.text(R.id.tvCurPrice).removePrefix("¥").toDouble()
            a.v(R.id.tvBuy).tap()
            // A bid adds 1000, and Double formatting turns 5000.0 into "¥6000.0".
            waitUntil { a.text(R.id.tvCurPrice) == "¥${cur + 1000}" }
            assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast())
            // The new top bid row is marked highest.
            assertEquals(View.VISIBLE, a.rv(R.id.rvBidRecord).row(0).findViewById<View>(R.id.tvHighest).visibility)
            a.v(R.id.tvStar).tap()
            waitUntil { starIcon(a) == R.mipmap.icon_star_y }
            assertEquals(1, favourite(10003))
            // before an item has loaded (this one never does) the star does nothing
            open(EquipmentInfoAuctionActivity::class.java).v(R.id.tvStar).tap()
        } finally { stopTicks(a) }
        // leaving the screen stops its countdown: at most the tick under way still lands
        val c = Robolectric.buildActivity(EquipmentInfoAuctionActivity::class.java, Intent(app, EquipmentInfoAuctionActivity::class.java).putExtra("id", 10003)).setup()
        waitUntil { c.get().text(R.id.tvAuctionTime).isNotEmpty() }
        c.pause().stop().destroy()
        idle()
        // The remaining seconds and the clock time are taken together.
        val (left, at) = seconds(c.get()) to System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - at > 3500 }
        // After more than 3.5 s a running countdown would have dropped by about 3, so a drop of at
        // most 1 shows it stopped.
        assertTrue(left - seconds(c.get()) <= 1)
    }

    @Test
    fun countdownTellsStartEndAndClose() {
        loginNewUser()
        // A PNG from the stub is uploaded as the multipart part "file" to get a media id for the
        // new auction.
        val png = RequestBody.create(MediaType.parse("image/png"), stubs.server.png(9))
        val media = RetrofitFactory.getInstance().create(UserApi::class.java)
            .uploadImg(listOf(MultipartBody.Part.createFormData("file", "a.png", png))).blockingFirst().data
        // Start and end times are sent in this minute-precision format.
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val now = System.currentTimeMillis()
        // The start is 30 * 60_000 ms, 30 minutes ahead, and the end is 3 * 86_400_000 ms, 3 days
        // ahead.
        val added = RetrofitFactory.getInstance().create(PublishApi::class.java).addEquipment(AuctionAddBody("拍品", media.media_id, 2001, "深圳市",
            301, "", 2, "5000", "0", "9000", 100f, f.format(Date(now + 30 * 60_000)), f.format(Date(now + 3 * 86_400_000L)), 1)).blockingFirst()
        // The reply's data is read as a map to get the new id.
        val soon = open(EquipmentInfoAuctionActivity::class.java, ((added.data as Map<*, *>)["id"] as Number).toInt())
        try {
            waitUntil { soon.text(R.id.tvAuctionTime).isNotEmpty() }
            assertEquals("距离拍卖开始时间", soon.text(R.id.tvTimeInfo))
            // The format drops the seconds, so the start can land up to a minute early, and the
            // text shows 29 or 30 minutes.
            assertTrue(soon.text(R.id.tvAuctionTime).matches(Regex("(29|30)分\\d+秒")))
            // Bidding is disabled before the start.
            assertFalse(soon.v(R.id.tvBuy).isEnabled)
            // one second before the start: then the end countdown ticks one second a second
            listOf("day" to 0, "hour" to 0, "min" to 0, "sec" to 1).forEach { (k, v) -> soon.setInt(k, v) }
            // The end is about three days away, so the new countdown shows days.
            waitUntil { soon.text(R.id.tvTimeInfo) == "距离拍卖结束时间" && soon.text(R.id.tvAuctionTime).contains("天") }
            val (left, at) = seconds(soon) to System.currentTimeMillis()
            waitUntil { System.currentTimeMillis() - at > 4000 }
            // Over more than 4 s, a drop of 3 to 5 seconds allows for how the ticks fall.
            assertTrue(left - seconds(soon) in 3..5)
        } finally { stopTicks(soon) }
        val ended = open(EquipmentInfoAuctionActivity::class.java, 10004)
        waitUntil { ended.text(R.id.tvTimeInfo) == "拍卖结束" && ended.rv(R.id.rvBidRecord).adapter!!.itemCount > 0 }
        // On the ended auction 10004, the buy button shows the end text and is disabled.
        assertEquals("拍卖结束" to false, ended.text(R.id.tvBuy) to ended.v(R.id.tvBuy).isEnabled)
        val winner = ended.rv(R.id.rvBidRecord).row(0)
        // The top bid row shows tvGet and hides tvHighest.
        assertEquals(View.VISIBLE to View.GONE, winner.findViewById<View>(R.id.tvGet).visibility to winner.findViewById<View>(R.id.tvHighest).visibility)
    }
}
