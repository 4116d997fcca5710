/*
 * Drives the buy, sell, wiki, chat, PDF, field and people screens under Robolectric against the
 * test server, tapping views and following each started activity the way a user would. The form
 * helpers tap a field of a buy or sell form, fill in the activity that opens and save it, so the
 * form then shows the chosen value. Tests then check form texts, toasts, whether the screen
 * finishes, and what the API reads back afterwards. Tests that post something log in a new user
 * first, because the lists read back are expected to hold exactly one entry. Each failing network
 * call is set up around a single tap, to show that an error leaves the form open.
 */
package com.dorneria.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorneria.app.activity.main.MainFieldActivity
import com.dorneria.app.activity.main.MainPeopleActivity
import com.dorneria.app.activity.main.MainWikiActivity
import com.dorneria.app.activity.main.buy.BrandActivity
import com.dorneria.app.activity.main.buy.BuyActivity
import com.dorneria.app.activity.main.buy.ImgActivity
import com.dorneria.app.activity.main.buy.PhoneActivity
import com.dorneria.app.activity.main.buy.PriceActivity
import com.dorneria.app.activity.main.buy.SellActivity
import com.dorneria.app.activity.main.chat.ChatBeforBuyAty
import com.dorneria.app.activity.main.chat.ChatListAty
import com.dorneria.app.activity.main.people.PeopleInfoActivity
import com.dorneria.app.activity.main.produce.PdfViewPage
import com.dorneria.app.activity.main.wiki.WikiInfoActivity
import com.dorneria.app.activity.my.MyPersonalEditInfoActivity
import com.dorneria.app.event.BuyEvent
import com.dorneria.app.event.PhoneEvent
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.MineBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.google.android.material.tabs.TabLayout
import io.rong.imkit.ConversationActivity
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.fragment.ConversationListFragment
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BuyTest {
    /**
     * The Robolectric application, used for string resources, the cache directory and permission
     * grants.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The value is read only for its effect and is not kept, so whatever its getter sets up
        // happens before each test.
        TestServer.server
        // Granted before every test, so any check of these three permissions finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /**
     * Types into the EditText with this id under the view; the call throws if no view has that id.
     */
    private fun View.set(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Lookups start from the window's decor view, so they cover the whole window and not only the
     * content layout.
     */
    private fun Activity.root(): View = window.decorView
    /** The form of one tab ("设备" or "配件") of the buy or sell screen. */
    private fun form(a: FragmentActivity, type: String = "设备"): View =
        a.supportFragmentManager.fragments.first { it.arguments?.getString("type") == type }.requireView()

    /** Taps a text field of the form and types the value into the edit screen it opens. */
    private fun edit(a: Activity, form: View, id: Int, value: String) {
        form.findViewById<View>(id).tap()
        // follow returns the activity of the given class that the tap started from a, so the test
        // can fill in its views.
        val e = follow(a, MyPersonalEditInfoActivity::class.java)
        e.root().set(R.id.etValue, value)
        // Saving is what carries the value back to the form, where the tests later read it.
        e.root().findViewById<View>(R.id.tvSave).tap()
    }
    /** Picks the brand at row pos on the brand screen; returns its name. */
    private fun brand(a: Activity, form: View, pos: Int): String {
        form.findViewById<View>(R.id.tvBrandValue).tap()
        val b = follow(a, BrandActivity::class.java)
        val rv = b.findViewById<RecyclerView>(R.id.rv)
        // The brand list loads asynchronously, so the test waits for at least pos + 1 rows before
        // it takes row pos; for example, pos 1 needs an itemCount of 2.
        waitUntil { rv.adapter!!.itemCount > pos }
        val row = rv.row(pos)
        row.findViewById<View>(R.id.rlRoot).tap()
        b.root().findViewById<View>(R.id.tvSave).tap()
        // The name is read from the same row after saving and returned, so callers can check both
        // the form field and the posted title against it.
        return row.text(R.id.tvIndustry)
    }
    /**
     * Opens the phone editor from the form, enters the number and the other contact, and saves;
     * the form then shows the two values joined by a slash.
     */
    private fun phone(a: Activity, form: View, phone: String, other: String) {
        form.findViewById<View>(R.id.tvPhoneValue).tap()
        val p = follow(a, PhoneActivity::class.java)
        p.root().set(R.id.etPhone, phone)
        p.root().set(R.id.etOther, other)
        p.root().findViewById<View>(R.id.tvSave).tap()
    }
    /** Sets a price range; quote turns "not quoted" off first. */
    private fun price(a: Activity, form: View, start: String, end: String, quote: Boolean = true) {
        form.findViewById<View>(R.id.tvPriceValue).tap()
        val p = follow(a, PriceActivity::class.java)
        // tvNO is tapped only when quote is true; a caller that has already switched "not quoted"
        // off passes false so the tap does not happen again.
        if (quote) p.root().findViewById<View>(R.id.tvNO).tap()
        p.root().set(R.id.etStartPrice, start)
        p.root().set(R.id.etEndPrice, end)
        p.root().findViewById<View>(R.id.tvSave).tap()
    }
    /**
     * Adds one photo: taps the add cell, answers the content picker with a PNG file in the cache,
     * and waits until imgList holds one more non-null entry.
     */
    private fun addPhoto(a: ImgActivity) {
        val rv = a.findViewById<RecyclerView>(R.id.rvImg)
        // Photos are the non-null entries; each null slot is a free cell.
        val before = a.imgList.count { it != null }
        // The first null slot is the cell that adds a photo.
        rv.row(a.imgList.indexOf(null)).findViewById<View>(R.id.ivImg).tap()
        val pick = shadowOf(a).nextStartedActivityForResult
        // The picker must be a GET_CONTENT request, and its result is delivered back against that
        // same intent.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A name based on nanoTime gives each photo its own cache file; the bytes come from the
        // stub's png builder, which is given the current photo count.
        val f = File(app.cacheDir, "b${System.nanoTime()}.png").apply { writeBytes(stubs.server.png(before)) }
        // Hands RESULT_OK and the file's Uri to the image screen as the picker's answer.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // The slot fills asynchronously, so the helper waits until the non-null count is greater
        // than the count taken before the tap.
        waitUntil { a.imgList.count { it != null } > before }
    }

    @Test
    fun buyingRequestIsPostedThroughThePickers() {
        loginNewUser()
        val a = open(BuyActivity::class.java)
        // The parts tab labels its model field differently from the default equipment tab.
        assertEquals("配件型号", form(a, "配件").text(R.id.tvModel))
        val f = form(a)
        assertEquals("产品型号", f.text(R.id.tvModel))
        // Picks the brand in row 0 and keeps its name for the title check.
        val name = brand(a, f, 0)
        assertEquals(name, f.text(R.id.tvBrandValue))
        edit(a, f, R.id.tvModelValue, "NLX 2500")
        edit(a, f, R.id.tvNameValue, "数控车床")
        edit(a, f, R.id.tvUserNameValue, "张三")
        phone(a, f, "13912345678", "wx:zs")
        assertEquals("NLX 2500", f.text(R.id.tvModelValue))
        assertEquals("张三", f.text(R.id.tvUserNameValue))
        // The phone field shows the number and the other contact joined by a slash.
        assertEquals("13912345678/wx:zs", f.text(R.id.tvPhoneValue))
        // a request that cannot be sent says why and keeps the form
        withCallsFailing { f.findViewById<View>(R.id.tvNext).tap() }
        toastIs("offline")
        // After the failed send the screen stays open, so the same filled form is sent again on
        // the next tap.
        assertTrue(!a.isFinishing)
        f.findViewById<View>(R.id.tvNext).tap()
        toastIs(app.getString(R.string.success))
        // A successful send closes the screen.
        assertTrue(a.isFinishing)
        // Reads the new user's bought list straight from the API; blockingFirst waits for the
        // first emission.
        val mine = RetrofitFactory.getInstance().create(MainApi::class.java).getMyBought().blockingFirst().data
        // The posted title is the brand name, a space and the product name; single() also requires
        // exactly one entry.
        assertEquals("$name 数控车床", mine.single().title)
    }

    @Test
    fun buyingRequestWithoutModelOrPhoneIsRefused() {
        loginNewUser()
        val f = form(open(BuyActivity::class.java), "配件")
        // With nothing filled in, the first check to fail is the one for a name or model.
        f.findViewById<View>(R.id.tvNext).tap()
        toastIs("请填写设备名称或型号")
        // A BuyEvent posted on the bus fills in the part model without the editor, so the next tap
        // gets past that check and stops at the missing phone.
        BusProvider.getInstance().post(BuyEvent("BUY_PART_MODEL", "P-100"))
        f.findViewById<View>(R.id.tvNext).tap()
        toastIs("请填写联系电话")
    }

    @Test
    fun sellOfferIsPostedWithPriceRangeAndPhotos() {
        loginNewUser()
        val a = open(SellActivity::class.java)
        val f = form(a)
        // On the sell form, tvPNValue stays gone.
        assertEquals(View.GONE, f.findViewById<View>(R.id.tvPNValue).visibility)
        val name = brand(a, f, 1)
        edit(a, f, R.id.tvModelValue, "VCN-530C")
        edit(a, f, R.id.tvNameValue, "立式加工中心")
        price(a, f, "1000", "2000")
        // The range shows as start~end, here 1000~2000.
        assertEquals("1000~2000", f.text(R.id.tvPriceValue))
        // three photos, then one removed: the add cell comes back
        f.findViewById<View>(R.id.tvImgValue).tap()
        var img = follow(a, ImgActivity::class.java)
        repeat(3) { addPhoto(img) }
        // Three photos fill every slot, so no null add cell is left.
        assertEquals(-1, img.imgList.indexOf(null))
        img.findViewById<RecyclerView>(R.id.rvImg).row(0).findViewById<View>(R.id.ivImgDel).tap()
        // Removing row 0 moves the other two photos forward and puts a free slot back at the end:
        // photo, photo, empty.
        assertEquals(listOf(true, true, false), img.imgList.map { it != null })
        img.root().findViewById<View>(R.id.tvSave).tap()
        // With two photos saved, ivImg1 shows and ivImg2 is INVISIBLE rather than GONE, so it
        // still takes up its space.
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.ivImg1).visibility)
        assertEquals(View.INVISIBLE, f.findViewById<View>(R.id.ivImg2).visibility)
        // reopened with its two photos, the editor offers a third
        f.findViewById<View>(R.id.ivImg).tap()
        img = follow(a, ImgActivity::class.java)
        // The editor reopens with the saved photos in the first two slots and the third slot free.
        assertEquals(listOf(true, true, false), img.imgList.map { it != null })
        addPhoto(img)
        img.root().findViewById<View>(R.id.tvSave).tap()
        // The third photo makes ivImg2 visible.
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.ivImg2).visibility)
        // The other contact is left empty.
        phone(a, f, "13912345678", "")
        // an offer that cannot be sent says why and keeps the form
        withCallsFailing { f.findViewById<View>(R.id.tvNext).tap() }
        toastIs("offline")
        assertTrue(!a.isFinishing)
        f.findViewById<View>(R.id.tvNext).tap()
        toastIs(app.getString(R.string.success))
        // getMine is called with MineBody(0); single() requires the new user to have exactly one
        // offer.
        val mine = RetrofitFactory.getInstance().create(MyApi::class.java).getMine(MineBody(0)).blockingFirst().data.single()
        assertEquals("$name 立式加工中心", mine.title)
        // Only the start of the price text is checked: it must begin with the low end of the
        // range, 1000.
        assertTrue(mine.price!!.startsWith("1000"))
    }

    @Test
    fun sellOfferChecksThePriceRange() {
        loginNewUser()
        val a = open(SellActivity::class.java)
        val f = form(a)
        // The model and the phone arrive through bus events, which leaves the price range as the
        // only gap.
        BusProvider.getInstance().post(BuyEvent("SELL_EQUIPMENT_MODEL", "M1"))
        BusProvider.getInstance().post(PhoneEvent("sell", "13912345678", ""))
        // With "not quoted" switched off and both ends empty, the screen asks for a range.
        price(a, f, "", "")
        f.findViewById<View>(R.id.tvNext).tap()
        toastIs("请输入价格范围")
        // A start of 500 above an end of 100 is refused; quote is false because the first call
        // already switched "not quoted" off.
        price(a, f, "500", "100", quote = false)
        f.findViewById<View>(R.id.tvNext).tap()
        toastIs("价格范围不正确")
        // Neither refusal closes the screen.
        assertTrue(!a.isFinishing)
    }

    @Test
    fun wikiIsReadByCategoryPagedAndShared() {
        // The from extra set to DX opens the screen on its third category tab.
        val a = open(MainWikiActivity::class.java, Intent(app, MainWikiActivity::class.java).putExtra("from", MainWikiActivity.DX))
        val tabs = a.findViewById<TabLayout>(R.id.tabSegment)
        waitUntil { tabs.tabCount == 3 }
        assertEquals("展会动态", tabs.getTabAt(2)!!.text)
        // Index 2 is the third tab, the one DX selects, and vDX shows along with it.
        assertEquals(2, a.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.vDX).visibility)
        // The page fragment is found by its id argument, 3.
        val page = a.supportFragmentManager.fragments.first { it.arguments?.getInt("id") == 3 }.requireView()
        val rv = page.findViewById<RecyclerView>(R.id.rv)
        waitUntil { rv.adapter!!.itemCount == 2 }
        // pulling up asks for the next page, which is empty: the rows stay as they are
        val pull = page.findViewById<ViewGroup>(R.id.smartRefresh)
        // The footer spinner is the second ProgressBar among the refresh layout's direct children;
        // [1] throws if there are fewer than two.
        val footer = (0 until pull.childCount).map { pull.getChildAt(it) }.filterIsInstance<ProgressBar>()[1]
        // The drag asks for the next page; the footer shows at once and hides once the reply, here
        // an empty page, has been handled.
        drag(pull, 600f, 100f, 100f)
        assertEquals(View.VISIBLE, footer.visibility)
        waitUntil { footer.visibility == View.GONE }
        // An empty page adds nothing, so the row count stays at 2.
        assertEquals(2, rv.adapter!!.itemCount)
        // a next page that fails ends the spinner and says why
        withCallsFailing { drag(pull, 600f, 100f, 100f) }
        assertEquals(View.VISIBLE, footer.visibility)
        waitUntil { footer.visibility == View.GONE }
        toastIs("offline")
        val row = rv.row(0)
        val title = row.text(R.id.tvName)
        // The read count ends with the m_readings text.
        assertTrue(row.text(R.id.tvNum).endsWith(app.getString(R.string.m_readings)))
        row.findViewById<View>(R.id.rlRoot).tap()
        val w = follow(a, WikiInfoActivity::class.java)
        waitUntil { w.root().text(R.id.tvTitle) == title }
        // The date is shown as a string of exactly 16 characters.
        assertEquals(16, w.root().text(R.id.tvDate).length)
        val url = shadowOf(w.findViewById<WebView>(R.id.web)).lastLoadedUrl
        // The loaded URL must lie under the server's pages/news/ path; the URL doubles as the
        // assertion's failure message.
        assertTrue(url, url.startsWith(TestServer.server.url + "pages/news/"))
        w.findViewById<View>(R.id.ivShare).tap()
        val share = shadowOf(w).nextStartedActivity
        // Share starts a chooser wrapping an intent whose EXTRA_TEXT is the loaded URL.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(url, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        // before a page has loaded (this one never does) share does nothing
        open(WikiInfoActivity::class.java).findViewById<View>(R.id.ivShare).tap()
    }

    @Test
    fun systemMessagesAndChatBeforeBuyingOpenOnTheIMStandIn() {
        val list = open(ChatListAty::class.java)
        val lf = list.supportFragmentManager.findFragmentById(R.id.container) as ConversationListFragment
        // The conversation list fragment's view is one TextView, and its whole text is compared.
        assertEquals("conversation list: system\nno conversations", (lf.view as TextView).text.toString())

        // The buyer's id and name are stored before the chat screen opens.
        SharedPreferenceUtils.saveIntData(app, "id", 7)
        SharedPreferenceUtils.saveStringData(app, "name", "买家")
        val chat = open(ChatBeforBuyAty::class.java, Intent(app, ChatBeforBuyAty::class.java)
            .putExtra("create_id", 10001).putExtra("create_name", "卖家"))
        assertEquals("卖家", chat.root().text(R.id.tvTitle))
        // The conversation activity starts asynchronously, so the test waits until one is queued
        // before taking it.
        waitUntil { shadowOf(chat).peekNextStartedActivity() != null }
        val conv = shadowOf(chat).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, conv.component!!.className)
        // The seller id from create_id, 10001, goes into the conversation URI as targetId.
        assertEquals("10001", conv.data!!.getQueryParameter("targetId"))
        assertTrue(chat.supportFragmentManager.findFragmentById(R.id.container) is ConversationFragment)
        assertEquals("买家", RongIM.userInfoProvider().getUserInfo("10001").name)
    }

    @Test
    fun downloadedPdfIsShown() {
        // The PDF is first downloaded from the server into the cache; the screen receives the
        // local path in the name extra.
        val file = File(app.cacheDir, "manual.pdf").apply { writeBytes(URL(TestServer.server.url + "files/10001.pdf").readBytes()) }
        val a = open(PdfViewPage::class.java, Intent(app, PdfViewPage::class.java).putExtra("name", file.path))
        val pdf = a.findViewById<ViewGroup>(R.id.look_pdf)
        // The last child of the PDF view shows the file name and the page count.
        assertEquals("manual.pdf (1 page)", (pdf.getChildAt(pdf.childCount - 1) as TextView).text.toString())
    }

    @Test
    fun fieldPeopleAndPersonScreensShowTheirRows() {
        val field = open(MainFieldActivity::class.java)
        assertEquals("专场", field.root().text(R.id.tvTitle))
        assertEquals(10, field.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        val people = open(MainPeopleActivity::class.java)
        val rv = people.findViewById<RecyclerView>(R.id.rv)
        assertEquals(10, rv.adapter!!.itemCount)
        // Rows have to be laid out before the first child can be tapped.
        assertTrue(rv.childCount > 0)
        rv.getChildAt(0).tap()
        val person = follow(people, PeopleInfoActivity::class.java)
        // The job, education and image lists hold 3, 1 and 4 rows.
        assertEquals(listOf(3, 1, 4), listOf(R.id.rvJob, R.id.rvEducation, R.id.rvImg)
            .map { person.findViewById<RecyclerView>(it).adapter!!.itemCount })
    }
}
