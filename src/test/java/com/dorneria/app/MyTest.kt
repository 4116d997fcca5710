/*
 * Drives the user-centre screens end to end under Robolectric with the zh qualifier, against the
 * test server, checking both what the screens show and what the server then holds through direct
 * API calls. Screens are built through ctl or open so their controllers land in made for teardown,
 * and follow opens the next screen with the very intent the previous one started, so its extras
 * arrive. rows, all and lay turn the view tree into rows and widgets the tests can tap or read.
 * Catch records bus events only while it is registered around a single action.
 */
package com.dorneria.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorneria.app.activity.my.*
import com.dorneria.app.activity.my.buy.MyBuyInfoActivity
import com.dorneria.app.activity.my.buy.MyBuyMessages
import com.dorneria.app.activity.my.setting.*
import com.dorneria.app.activity.pay.PayWebActivity
import com.dorneria.app.event.BuyEvent
import com.dorneria.app.event.UserInfoEvent
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.AddAddressBody
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.BuyBody
import com.dorneria.app.utils.https.body.LoginBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.CompletableSubject
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh")
class MyTest {
    /**
     * A getter rather than a stored value, so it is read anew on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter, so each use creates a fresh UserApi from the factory.
     */
    private val user get() = RetrofitFactory.getInstance().create(UserApi::class.java)
    /**
     * Every controller built through ctl, so close can destroy each one after the test, including
     * screens the test never finishes itself.
     */
    private val made = mutableListOf<ActivityController<*>>()

    /** Catches what the screens hand back over the bus. */
    class Catch {
        // Holds events in arrival order; tests read it with single(), so exactly one event must
        // arrive while it is registered.
        val got = mutableListOf<Any>()
        @Subscribe fun buy(e: BuyEvent) { got += e }
        @Subscribe fun user(e: UserInfoEvent) { got += e }
    }

    /**
     * Only reads TestServer.server, so its initialisation happens before any screen or API call of
     * the test.
     */
    @Before fun server() { TestServer.server }
    /**
     * runCatching keeps teardown going when a destroy throws, for example on a controller the test
     * has already destroyed, as the purchase test does.
     */
    @After fun close() { made.forEach { runCatching { it.destroy() } } }

    /**
     * setup() takes the activity through create, start and resume, so the returned controller's
     * screen is already showing; a given intent carries its extras in.
     */
    private fun <A : Activity> ctl(cls: Class<A>, i: Intent? = null) = Robolectric.buildActivity(cls, i).also { made += it }.setup()
    private fun <A : Activity> open(cls: Class<A>, i: Intent? = null): A = ctl(cls, i).get()
    /**
     * Takes the next intent the screen started, checks that it names cls and opens it with that
     * same intent, so ids and other extras reach the new screen.
     */
    private fun <A : Activity> follow(from: Activity, cls: Class<A>): A =
        shadowOf(from).nextStartedActivity.let { assertEquals(cls.name, it.component!!.className); open(cls, it) }
    /**
     * Reads the profile straight from the server, so assertions see what the screens saved rather
     * than what they display.
     */
    private fun me() = user.getUserInfo().blockingFirst().data
    /**
     * Logs in with the seeded password 123456 and a +86 prefix, then stores the returned token
     * under the TOKEN preference for the rest of the test.
     */
    private fun loginAs(phone: String) = SharedPreferenceUtils.saveStringData(app, "TOKEN",
        user.login(LoginBody("+86$phone", "123456")).blockingFirst().data.token)
    /**
     * Measures and lays the tree out at exactly 1080x1920, so a RecyclerView binds the rows that
     * fit and findViewHolderForAdapterPosition can return them.
     */
    private fun lay(v: View) = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY).let {
        v.measure(it, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); v.layout(0, 0, 1080, 1920) }
    /** Waits for n rows (-1: any), then lays the screen out and gives its rows. */
    private fun rows(rv: RecyclerView, n: Int = -1): List<View> {
        // With n = 0 this waits for an empty list, which the deletion tests rely on; n = -1
        // accepts any non-empty list.
        waitUntil { rv.adapter != null && if (n < 0) rv.adapter!!.itemCount > 0 else rv.adapter!!.itemCount == n }
        lay(rv.rootView)
        // A position the layout above did not bind has no holder, and the !! fails on it, so only
        // lists that fit on one 1920-pixel screen can be read this way.
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun toast(t: String) = waitUntil { ShadowToast.getTextOfLatestToast() == t }.also { ShadowToast.reset() }
    /**
     * Depth-first, parent before children, so index 0 is the first match in tree order; the pull
     * tests take the first ProgressBar as the refresh spinner and the second as the load-more
     * footer.
     */
    private fun <T : View> all(v: View, c: Class<T>): List<T> = (if (c.isInstance(v)) listOf(c.cast(v)!!) else listOf()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), c) } } ?: listOf())
    /**
     * Confirms the newest alert dialog; with a value it first sets the dialog's first
     * NumberPicker, without one it confirms whatever the picker starts at, such as today's date
     * for the birthday.
     */
    private fun pickerOk(value: Int? = null) = ShadowAlertDialog.getLatestAlertDialog().let { d ->
        value?.let { all(d.window!!.decorView, NumberPicker::class.java)[0].value = it }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
    private fun base(a: Activity) = a.findViewById<RecyclerView>(R.id.rvBaseInfo)

    @Test
    fun profileShowsAndSavesGenderBirthdayAndIndustryThenLeavingAsksForARefresh() {
        loginNewUser()
        val a = open(MyPersonalActivity::class.java)
        // Rows of the basic-info list by index: 1 name, 2 gender, 3 birthday, 5 industry, with 8
        // rows in all; the auth list has 3.
        assertEquals(me().name, text(rows(base(a), 8)[1], R.id.tvValue))
        assertEquals(3, rows(a.findViewById(R.id.rvAuthInfo), 3).size)
        // Picker value 1 must reach the server as gender 1 and come back in the row labelled 女.
        rows(base(a))[2].performClick(); pickerOk(1)
        waitUntil { me().gender == 1 }
        assertEquals("女", text(rows(base(a))[2], R.id.tvValue))
        rows(base(a))[3].performClick(); pickerOk()
        // Confirming the birthday picker untouched saves today's date, in the yyyy-MM-dd form the
        // server returns.
        waitUntil { me().birthday == SimpleDateFormat("yyyy-MM-dd").format(Date()) }
        rows(base(a))[5].performClick()
        val industry = follow(a, MyIndustryActivity::class.java)
        // a refresh that fails stops its spinner and says why
        rows(industry.findViewById(R.id.rv), 5)
        val pull = industry.findViewById<View>(R.id.smartRefresh)
        // While calls fail, the refresh spinner is still visible right after the drag and the
        // toast reads offline; once calls work again the spinner must be gone.
        withCallsFailing { drag(pull, 500f, 1000f, 1500f); assertEquals(View.VISIBLE, all(pull, ProgressBar::class.java)[0].visibility); toast("offline") }
        assertEquals(View.GONE, all(pull, ProgressBar::class.java)[0].visibility)
        // Choosing the second industry closes the picker screen at once; the server must then
        // report industry 2 and the profile row its label.
        rows(industry.findViewById(R.id.rv), 5)[1].performClick()
        assertTrue(industry.isFinishing)
        waitUntil { me().industry == 2 }
        assertEquals("电子电气", text(rows(base(a))[5], R.id.tvValue))
        // Registered only around the back press, so the single event caught is the one that
        // leaving the screen posts.
        val bus = Catch().also { BusProvider.getInstance().register(it) }
        a.findViewById<View>(R.id.ivBack).performClick()
        BusProvider.getInstance().unregister(bus)
        assertTrue(a.isFinishing && bus.got.single() is UserInfoEvent)
    }

    @Test
    fun avatarAsksPermissionThenIsPickedUploadedAndKeptAsItsMediaId() {
        loginNewUser()
        val c = ctl(MyPersonalActivity::class.java); val a = c.get()
        rows(base(a), 8)[0].performClick()
        grantAsked(a)
        // The avatar row must start a content picker for a result, not a plain activity.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A real image file in the cache dir, so the screen has something to upload from the Uri
        // handed back.
        val face = File(app.cacheDir, "face.png").apply { writeBytes(stubs.server.png(7)) }
        // Pausing and stopping before the result, then restarting after it, walks the lifecycle a
        // screen goes through when returning from the picker.
        c.pause().stop()
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(face)))
        c.restart().start().resume()
        // A URL ending in, say, /media/42.png matches, showing the upload was saved as the avatar.
        waitUntil { me().avatar.matches(Regex(".*/media/\\d+\\.png")) }
        val avatar = me().avatar
        // Re-reads the row on each call because reloads rebind the list; the test expects the
        // Glide target tag's text to name the avatar URL as its model.
        val header = { rows(base(a))[0].findViewById<View>(R.id.ivHeader).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) }
        waitUntil { header().toString().contains("model=$avatar") }
        // a later edit sends the avatar again: the media id, not the URL the screen reloaded on resume
        rows(base(a))[2].performClick(); pickerOk(1)
        waitUntil { me().gender == 1 }
        assertEquals(avatar, me().avatar)
    }

    @Test
    fun aProfileReplyOvertakenByALaterReloadIsNotApplied() {
        loginNewUser()
        val c = ctl(MyPersonalActivity::class.java); val a = c.get()
        // Waits for the first load, so the hook below only sees the reload's calls.
        rows(base(a), 8)
        // The profile before the gender change, replayed later as the stale reply.
        val before = user.getUserInfo().blockingFirst()
        // the next reload's user/info (its second call, after the common data) answers with the
        // profile as it was, and only when the gate opens
        val gate = CompletableSubject.create()
        var calls = 0
        // Counts only Observables assembled from classes in retrofit2; the second becomes one that
        // waits for gate and then emits before, every other passes through unchanged.
        RxJavaPlugins.setOnObservableAssembly { o ->
            if (o.javaClass.name.startsWith("retrofit2.") && ++calls == 2) gate.andThen(Observable.just<Any>(before)) else o }
        // The hook is removed once the second call is captured, so the edit and reload below reach
        // the server normally.
        try { c.pause().resume(); waitUntil { calls == 2 } } finally { RxJavaPlugins.setOnObservableAssembly(null) }
        rows(base(a))[2].performClick(); pickerOk(1)
        waitUntil { me().gender == 1 }
        // Keeping the adapter object lets the test tell when the next reload has replaced it.
        val shown = base(a).adapter
        c.pause().resume()
        waitUntil { base(a).adapter !== shown }
        assertEquals("女", text(rows(base(a))[2], R.id.tvValue))
        // The old reply is released last, after the newer data is shown; the row must still show
        // the newer gender.
        gate.onComplete(); idle()
        assertEquals("女", text(rows(base(a))[2], R.id.tvValue))
    }

    @Test
    fun editScreenSavesProfileTextsAndHandsFormFieldsBackOverTheBus() {
        loginNewUser()
        val c = ctl(MyPersonalActivity::class.java); val a = c.get()
        // Each row index paired with the server field that row's editor saves to.
        for ((row, field) in listOf<Pair<Int, () -> String>>(1 to { me().name }, 4 to { me().description },
                6 to { me().title }, 7 to { me().company })) {
            rows(base(a), 8)[row].performClick()
            val e = follow(a, MyPersonalEditInfoActivity::class.java)
            e.findViewById<EditText>(R.id.etValue).setText("值$row")
            e.findViewById<View>(R.id.tvSave).performClick()
            waitUntil { e.isFinishing }
            assertEquals("值$row", field())
            // Pause and resume reload the profile, so the row then shows what the server holds.
            c.pause().resume()
            waitUntil { text(rows(base(a))[row], R.id.tvValue) == "值$row" }
        }
        val bus = Catch().also { BusProvider.getInstance().register(it) }
        // Opened with from = BUY_EMAIL and an empty value, the form must hand its text back as a
        // BuyEvent rather than save a profile field.
        val e = open(MyPersonalEditInfoActivity::class.java, Intent(app, MyPersonalEditInfoActivity::class.java)
            .putExtra("from", MyPersonalEditInfoActivity.BUY_EMAIL).putExtra("value", ""))
        // Save starts disabled while the value is empty.
        assertFalse(e.findViewById<View>(R.id.tvSave).isEnabled)
        e.findViewById<EditText>(R.id.etValue).setText("a@b.cn")
        e.findViewById<View>(R.id.tvSave).performClick()
        BusProvider.getInstance().unregister(bus)
        val got = bus.got.single() as BuyEvent
        assertEquals(listOf("BUY_EMAIL", "a@b.cn"), listOf(got.type, got.value))
        assertTrue(e.isFinishing)
    }

    @Test
    fun pointsShowAndClockInCountsOncePerDay() {
        loginNewUser()
        val a = open(MyIntegralActivity::class.java)
        rows(a.findViewById(R.id.rv), 1)
        // A new user starts with 10 points and one record; one clock-in adds 5 points and a second
        // record.
        assertEquals("10", text(a.window.decorView, R.id.tvMyIntegral))
        a.findViewById<View>(R.id.tvClockIn).performClick()
        toast("操作成功")
        assertEquals(2, rows(a.findViewById(R.id.rv), 2).size)
        assertEquals("15", text(a.window.decorView, R.id.tvMyIntegral))
        // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first index: Monday 2 gives
        // (2+5)%7+1 = 1, Sunday 1 gives (1+5)%7+1 = 7.
        val day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        // Looks the day's marker up by its id name, vLine1 to vLine7.
        val line = a.findViewById<View>(a.resources.getIdentifier("vLine$day", "id", a.packageName))
        assertEquals(0xFF7BD6F2.toInt(), (line.background as ColorDrawable).color)
        a.findViewById<View>(R.id.tvClockIn).performClick()
        // A second clock-in on the same day is refused with its own toast.
        toast("今天已经签到过了")
        // a load-more that fails stops its spinner, says why and leaves that page to be asked for again
        val refresh = a.findViewById<View>(R.id.smartRefresh)
        val footer = all(refresh, ProgressBar::class.java)[1]
        withCallsFailing { drag(refresh, 1500f, 1000f, 500f); assertEquals(View.VISIBLE, footer.visibility); toast("offline") }
        // page stays 0 after the failure, so the next pull asks for that same page again.
        assertEquals(View.GONE to 0, footer.visibility to a.page)
    }

    @Test
    fun purchasesOpenTheirOrderToPayRemindOrShare() {
        // Opens a fresh purchase list each time, taps the first order whose status starts with the
        // label and waits until the detail shows that status.
        fun order(status: String): MyBuyInfoActivity {
            val list = open(MyBuyActivity::class.java)
            rows(list.findViewById(R.id.rv)).first { text(it, R.id.tvStatus).startsWith(status) }.performClick()
            return follow(list, MyBuyInfoActivity::class.java).also { i -> waitUntil { text(i.window.decorView, R.id.tvWait) == status } }
        }
        // This seeded user supplies the unpaid and awaiting-shipment orders; the completed one is
        // found after switching to the second user.
        loginAs("13800000000")
        val unpaid = order("待付款")
        unpaid.findViewById<View>(R.id.tvPay).performClick()
        // Paying starts the web payment screen with the title 支付.
        val pay = shadowOf(unpaid).nextStartedActivity
        assertEquals(PayWebActivity::class.java.name, pay.component!!.className)
        assertEquals("支付", pay.getStringExtra("title"))
        // leaving the order ends its payment countdown: after the tick already on its way, the time no longer changes
        val time = unpaid.findViewById<TextView>(R.id.tvTime)
        waitUntil { time.text.startsWith("剩余") }
        made.first { it.get() === unpaid }.destroy()
        // The first sleep lets a tick already on its way land before the text is read; the second
        // spans more than two seconds, in which the text must not change.
        Thread.sleep(1100); idle()
        val left = time.text.toString()
        Thread.sleep(2100); idle()
        assertEquals(left, time.text.toString())
        val paid = order("待发货")
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.tvReminder).visibility)
        paid.findViewById<View>(R.id.tvReminder).performClick()
        toast("操作成功")
        // Switching the token changes whose orders the next list shows.
        loginAs("13800000001")
        val done = order("已完成")
        // Exactly one item row may show its share button.
        rows(done.findViewById(R.id.rv)).map { it.findViewById<View>(R.id.llShare) }.single { it.visibility == View.VISIBLE }.performClick()
        // The share intent arrives wrapped in a chooser, under EXTRA_INTENT.
        val share = shadowOf(done).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/pages/equipment/10009.html"))
    }

    @Test
    fun wantedPostsListWithoutRepeatsAndOneIsCancelled() {
        loginNewUser()
        // Posts one wanted request through the API, so the list has a single known row.
        RetrofitFactory.getInstance().create(MainApi::class.java).buy(BuyBody(1, 2, -1, "", "X-100", "测试仪", "张三", 1, "", "13900000000", ""))
            .blockingFirst()
        val a = open(MyBuyMessages::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        assertEquals("测试仪", text(rows(rv, 1)[0], R.id.tvName))
        // pulling up loads more: the list has no further pages, so it keeps its one row
        val refresh = a.findViewById<View>(R.id.smartRefresh)
        drag(refresh, 1500f, 1000f, 500f)
        val footer = all(refresh, ProgressBar::class.java)[1]
        assertEquals(View.VISIBLE, footer.visibility)
        waitUntil { footer.visibility == View.GONE }
        assertEquals(1, rows(rv, 1).size)
        // a load-more that fails stops its spinner and says why
        withCallsFailing { drag(refresh, 1500f, 1000f, 500f); assertEquals(View.VISIBLE, footer.visibility); toast("offline") }
        assertEquals(View.GONE, footer.visibility)
        // Cancelling the row deletes it, after which the list must be empty.
        rows(rv)[0].findViewById<View>(R.id.cancel_req).performClick()
        toast("删除成功")
        rows(rv, 0)
    }

    private fun addressForm(from: MyAddressActivity): MyAddressAddActivity {
        from.findViewById<View>(R.id.tvAdd).performClick()
        return follow(from, MyAddressAddActivity::class.java)
    }
    private fun save(f: Activity) = f.findViewById<View>(R.id.tvSave).performClick()

    @Test
    fun addressFormRefusesMissingFieldsThenAddsADefaultAddress() {
        loginNewUser()
        val list = open(MyAddressActivity::class.java)
        val f = addressForm(list)
        val rv = f.findViewById<RecyclerView>(R.id.rv)
        val r = rows(rv, 4)
        // Each save with a field missing names the first missing field, in form order: name,
        // phone, region, street.
        assertEquals(listOf("收货人", "手机号码", "所在地区", "详细地址"), r.map { text(it, R.id.tvType) })
        save(f); toast("请先输入收货人姓名")
        r[0].findViewById<EditText>(R.id.tvValue).setText("李四")
        save(f); toast("请先输入手机号")
        r[1].findViewById<EditText>(R.id.etPhone).setText("13912345678")
        save(f); toast("请先选择所在地")
        // Repeats the tap until the latest dialog is showing.
        waitUntil { r[2].findViewById<View>(R.id.tvValue).performClick(); ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Country, province and city columns are chosen in turn; a column may fill only after the
        // previous choice, so the loop lays the dialog out and waits for the name before tapping
        // it.
        for ((list, name) in listOf(R.id.rvCountry to "中国", R.id.rvProvince to "广东省", R.id.rvCity to "深圳市")) {
            val col = dialog.findViewById<RecyclerView>(list)
            waitUntil { lay(dialog.window!!.decorView); (0 until col.childCount).any { text(col.getChildAt(it), R.id.tvCity) == name } }
            (0 until col.childCount).map { col.getChildAt(it) }.first { text(it, R.id.tvCity) == name }.performClick()
        }
        // The form shows the region without a space, while the saved list row joins region and
        // street with spaces.
        assertEquals("广东省深圳市", text(r[2], R.id.tvValue))
        save(f); toast("请输入详细地址")
        r[3].findViewById<EditText>(R.id.tvValue).setText("科技园 1 号")
        // Switching the toggle on makes the address the default, which the list marks with the
        // tvMR badge.
        f.findViewById<CompoundButton>(R.id.sw).isChecked = true
        save(f)
        toast("操作成功")
        assertTrue(f.isFinishing)
        val row = rows(list.findViewById(R.id.rv), 1)[0]
        assertEquals(listOf("李四", "13912345678", "广东省 深圳市 科技园 1 号"), listOf(R.id.tvName, R.id.tvPhone, R.id.tvAddress).map { text(row, it) })
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvMR).visibility)
    }

    @Test
    fun anAddressOpensWithItsValuesAndDefaultFlagThenIsEditedAndDeleted() {
        loginNewUser()
        // Seeds one address through the API, with its default flag set, for the list to show.
        RetrofitFactory.getInstance().create(MyApi::class.java).addAddress(AddAddressBody("王五", "13700000000", 2003, "张江路 1 号", 1))
            .blockingFirst()
        val list = open(MyAddressActivity::class.java)
        // Taps the list's only row and follows to the edit form.
        fun form() = rows(list.findViewById(R.id.rv), 1)[0].performClick().let { follow(list, MyAddressAddActivity::class.java) }
        // an address that fails to load says why, and saving the empty form leaves the address as it was
        val lost = withCallsFailing { form().also { toast("offline") } }
        // The sleep and idle give any request the save sends time to land before the server is
        // read.
        save(lost); Thread.sleep(500); idle()
        assertEquals("王五", RetrofitFactory.getInstance().create(MyApi::class.java).getAddress().blockingFirst().data.single().name)
        val f = form()
        val r = rows(f.findViewById(R.id.rv), 4)
        // The phone row holds etPhone, the other rows tvValue.
        assertEquals(listOf("王五", "13700000000", "上海市 浦东新区", "张江路 1 号"),
            listOf(R.id.tvValue, R.id.etPhone, R.id.tvValue, R.id.tvValue).mapIndexed { i, id -> text(r[i], id) })
        assertEquals("手机号码", text(r[1], R.id.tvType))
        assertTrue(f.findViewById<CompoundButton>(R.id.sw).isChecked)
        r[0].findViewById<EditText>(R.id.tvValue).setText("王六")
        save(f); toast("操作成功")
        waitUntil { text(rows(list.findViewById(R.id.rv), 1)[0], R.id.tvName) == "王六" }
        val g = form()
        // An existing address offers delete at top right; tapping it finishes the form and empties
        // the list.
        assertEquals("删除", text(g.window.decorView, R.id.tvRight))
        g.findViewById<View>(R.id.tvRight).performClick()
        toast("操作成功")
        assertTrue(g.isFinishing)
        rows(list.findViewById(R.id.rv), 0)
    }

    @Test
    fun passwordChangeChecksItsFieldsAndTheOldPassword() {
        // The phone returned is used at the end to log in with the new password.
        val phone = loginNewUser("secret123")
        val a = open(PasswordSettingActivity::class.java)
        assertEquals("修改密码", text(a.window.decorView, R.id.tvTitle))
        val (old, new, sure) = listOf(R.id.etOldPass, R.id.etNewPass, R.id.etSurePass).map { a.findViewById<EditText>(it) }
        val add = a.findViewById<View>(R.id.tvAdd)
        // A five-character new password keeps the button disabled, as does a mismatched
        // confirmation; only a matching six-character pair enables it.
        old.setText("wrong12"); new.setText("abc12"); sure.setText("abc12")
        assertFalse(add.isEnabled)
        new.setText("abc123"); sure.setText("abc124")
        assertFalse(add.isEnabled)
        sure.setText("abc123")
        assertTrue(add.isEnabled)
        // The server rejects the wrong old password and the screen stays open.
        add.performClick(); toast("原密码错误")
        assertFalse(a.isFinishing)
        old.setText("secret123"); add.performClick(); toast("操作成功")
        assertTrue(a.isFinishing)
        // Code 200 from a login with the new password shows the change reached the server.
        assertEquals(200, user.login(LoginBody("+86$phone", "abc123")).blockingFirst().code)
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        val phone = loginNewUser()
        val set = open(PasswordSettingActivity::class.java)
        set.findViewById<View>(R.id.tvForget).performClick()
        val a = follow(set, PasswordForgetActivity::class.java)
        val code = a.findViewById<TextView>(R.id.tvCode)
        // Without a phone the code button only shows a prompt.
        code.performClick(); toast("请输入手机号")
        a.findViewById<EditText>(R.id.etPhone).setText(phone)
        // The code held before the request, so a changed code proves a new SMS was issued.
        val registered = TestServer.server.smsCode(phone)
        code.performClick()
        // The button disables itself once a code is requested.
        assertFalse(code.isEnabled)
        waitUntil { TestServer.server.smsCode(phone) != registered }
        val fix = a.findViewById<View>(R.id.tvFix)
        a.findViewById<EditText>(R.id.etSetPass).setText("newpass1")
        // A code other than the server's keeps the reset button disabled.
        a.findViewById<EditText>(R.id.etCode).setText("12345")
        assertFalse(fix.isEnabled)
        a.findViewById<EditText>(R.id.etCode).setText(TestServer.server.smsCode(phone))
        assertTrue(fix.isEnabled)
        // A failing reset shows offline and leaves the button usable for the retry.
        withCallsFailing { fix.performClick(); toast("offline") }
        fix.performClick(); toast("操作成功")
        assertEquals(200, user.login(LoginBody("+86$phone", "newpass1")).blockingFirst().code)
    }

    @Test
    fun fansFollowsCommentsAndPeopleOpenWithTheirTitles() {
        // Each screen must show its title and a first page of 10 rows, with no user logged in.
        for ((cls, title) in listOf(MyFansActivity::class.java to "我的粉丝", MyFollowActivity::class.java to "我的关注",
                MyCommentActivity::class.java to "评价管理", MyPeopleActivity::class.java to "我的人才")) {
            val a = open(cls)
            assertEquals(title, text(a.window.decorView, R.id.tvTitle))
            assertEquals(10, rows(a.findViewById(R.id.rv), 10).size)
        }
    }
}
