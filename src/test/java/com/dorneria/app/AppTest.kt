/*
 * Drives real screens under Robolectric against TestServer and checks three kinds of outcome: the
 * next activity each tap starts, values in the app's preferences, and the latest toast. The
 * activity's shadow keeps started intents in a queue, and next() pops one, so every opens call
 * consumes exactly one intent and a later check sees the following start. Preferences are shared
 * across screens, so tests set TOKEN, id and LANGUAGE directly to choose the login state or
 * language before building a screen.
 */
package com.dorneria.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.dorneria.app.activity.MainActivity
import com.dorneria.app.activity.adver.AdDetailActivity
import com.dorneria.app.activity.adver.AdRequestActivity
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.login.LoginNextActivity
import com.dorneria.app.activity.login.RegisterActivity
import com.dorneria.app.activity.login.RegisterCodeActivity
import com.dorneria.app.activity.login.RegisterPassActivity
import com.dorneria.app.activity.main.MainSecondHandActivity
import com.dorneria.app.activity.main.MainWikiActivity
import com.dorneria.app.activity.main.ThreeDeviceAty
import com.dorneria.app.activity.main.buy.SellActivity
import com.dorneria.app.activity.main.chat.ChatListAty
import com.dorneria.app.activity.main.produce.ProduceUsing
import com.dorneria.app.activity.main.search.SearchActivity
import com.dorneria.app.activity.my.*
import com.dorneria.app.activity.my.buy.MyBuyMessages
import com.dorneria.app.activity.my.setting.*
import com.dorneria.app.activity.publish.PublishActivity
import com.dorneria.app.activity.web.WebViewActivity
import com.dorneria.app.activity.zxing.CaptureActivity
import com.dorneria.app.common.Constant
import com.dorneria.app.fragment.MainFragment
import com.dorneria.app.fragment.MessageFragment
import com.dorneria.app.fragment.MyFragment
import com.dorneria.app.fragment.ServiceFragment
import module.com.libcommon.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        // Referenced before each test so the shared server exists before any screen sends its
        // first request.
        TestServer.server
    }

    /**
     * Same key and preferences file the app uses; an empty string means logged out.
     */
    private fun token() = SharedPreferenceUtils.getStringData(app, "TOKEN", "")

    /**
     * setup() takes the activity through create, start and resume before returning it.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * setClass points the given intent at cls; with no intent, Robolectric builds a plain one.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(cls, intent?.setClass(app, cls)).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Pops the oldest recorded start; it throws here when nothing was started, because the
     * declared result is non-null.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Fails unless the tap starts cls, and consumes that intent.
     */
    private fun Activity.opens(id: Int, cls: Class<*>) {
        click(id)
        assertEquals(cls.name, next().component!!.className)
    }

    /**
     * single() throws unless exactly one fragment is visible, so this also checks that tabs do not
     * overlap.
     */
    private fun Activity.visible(fragment: Class<*>) =
        (this as MainActivity).supportFragmentManager.fragments.single { it.isVisible }.javaClass == fragment

    @Test
    fun startsOnTheHomeTabAndKeepsARefreshedToken() {
        loginNewUser()
        val before = token()
        val activity = main()
        // ?: binds tighter than >, so a missing list counts as 0 rows.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rv)?.adapter?.itemCount ?: 0 > 0 }
        assertTrue(activity.visible(MainFragment::class.java))
        // Opening the home tab leaves the login token unchanged.
        assertEquals(before, token())
        SharedPreferenceUtils.saveStringData(app, "TOKEN", "stale")
        main()
        waitUntil { true }
        // A relaunch does not replace a stored token, even an arbitrary one.
        assertEquals("stale", token())
    }

    @Test
    fun gatedTabsOpenTheLoginScreenUntilLoggedIn() {
        // An empty token is the logged-out state for every gated tab.
        SharedPreferenceUtils.saveStringData(app, "TOKEN", "")
        val activity = main()
        // Each gated tab starts LoginActivity instead of switching, so the home fragment stays the
        // visible one.
        for (tab in listOf(R.id.tvPublish, R.id.tvMessage, R.id.tvMy)) activity.opens(tab, LoginActivity::class.java)
        assertTrue(activity.visible(MainFragment::class.java))
        // The service tab is not gated and switches while logged out.
        activity.click(R.id.tvService)
        waitUntil { activity.visible(ServiceFragment::class.java) }
        loginNewUser()
        // Once logged in, publish still starts a screen, while message and my switch fragments in
        // place.
        activity.opens(R.id.tvPublish, PublishActivity::class.java)
        activity.click(R.id.tvMessage)
        waitUntil { activity.visible(MessageFragment::class.java) }
        activity.click(R.id.tvMy)
        waitUntil { activity.visible(MyFragment::class.java) }
    }

    @Test
    fun loginChecksThePhoneThenStoresTheTokenAndRefusesAWrongPassword() {
        val phone = loginNewUser()
        SharedPreferenceUtils.saveStringData(app, "TOKEN", "")
        val login = start(LoginActivity::class.java)
        val next = login.findViewById<TextView>(R.id.tvNext)
        // Seven digits, too short to count as a phone number, keep Next disabled.
        login.findViewById<EditText>(R.id.etPhone).setText("1380000")
        assertFalse(next.isEnabled)
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        assertTrue(next.isEnabled)
        next.performClick()
        val step = start(LoginNextActivity::class.java, login.next())
        // The second step shows the number with the +86 prefix.
        assertEquals("+86$phone", step.findViewById<TextView>(R.id.tvPhone).text.toString())
        step.findViewById<EditText>(R.id.etPass).setText("wrong-one")
        step.click(R.id.tvLogin)
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        // A refused password stores no token.
        assertEquals("", token())
        step.findViewById<EditText>(R.id.etPass).setText("secret123")
        step.click(R.id.tvLogin)
        // Success finishes both login screens and stores the token and a positive user id.
        waitUntil { step.isFinishing && login.isFinishing }
        assertTrue(token().isNotEmpty())
        assertTrue(SharedPreferenceUtils.getIntData(app, "id", 0) > 0)
    }

    @Test
    fun registerWithTheSmsCodeThenTheAccountLogsIn() {
        // 13900000000 plus a remainder below 99999999 stays 11 digits starting with 13, so each
        // run tends to use a number not yet registered.
        val phone = (13900000000L + System.nanoTime() % 99999999L).toString()
        val first = start(RegisterActivity::class.java)
        first.click(R.id.tvPrivacy)
        // The privacy link opens the web screen with Constant.YSXY as its url extra.
        assertEquals(Constant.YSXY, started(first, WebViewActivity::class.java).getStringExtra("url"))
        first.findViewById<EditText>(R.id.etPhone).setText(phone)
        first.click(R.id.tvNext)
        // peek waits without consuming, so next() below still gets the intent.
        waitUntil { shadowOf(first).peekNextStartedActivity() != null }
        val codeStep = start(RegisterCodeActivity::class.java, first.next())
        // The code is taken from the server's record for this phone instead of from an SMS.
        val code = TestServer.server.smsCode(phone)!!
        // The verification view's first six children are the digit boxes.
        val boxes = (0 until 6).map { codeStep.findViewById<me.leefeng.libverify.VerificationView>(R.id.vvCode).getChildAt(it) as EditText }
        boxes.forEachIndexed { i, box -> box.setText(code[i].toString()) }
        // Filling the sixth box advances without any button press.
        waitUntil { shadowOf(codeStep).peekNextStartedActivity() != null }
        val passStep = start(RegisterPassActivity::class.java, codeStep.next())
        val register = passStep.findViewById<TextView>(R.id.tvRegister)
        // Lengths 5 and 17 keep Register disabled, and 8 enables it.
        passStep.findViewById<EditText>(R.id.etPass).setText("12345")
        assertFalse(register.isEnabled)
        passStep.findViewById<EditText>(R.id.etPass).setText("12345678901234567")
        assertFalse(register.isEnabled)
        passStep.findViewById<EditText>(R.id.etPass).setText("pass1234")
        assertTrue(register.isEnabled)
        register.performClick()
        waitUntil { passStep.isFinishing }
        // Registering finishes the step and starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, passStep.next().component!!.className)
        // Skips the first step by handing LoginNextActivity the prefixed number directly.
        val step = start(LoginNextActivity::class.java, Intent().putExtra("phone", "+86$phone"))
        step.findViewById<EditText>(R.id.etPass).setText("pass1234")
        step.click(R.id.tvLogin)
        waitUntil { token().isNotEmpty() }
        // Asking again for a code for the now-registered number must be refused with that toast.
        codeStep.click(R.id.tvGetCode)
        toastIs("该手机号已注册")
    }

    @Test
    fun homeTabShowsAdsNewsAndSectionsAndRegistersThePushId() {
        loginNewUser()
        // before the product cards and the news tabs have loaded, tapping them does nothing
        val early = withCallsFailing { main() }
        listOf(R.id.card01, R.id.btype01, R.id.llTX).forEach { early.click(it) }
        // The three taps queued no intent at all.
        assertEquals(null, shadowOf(early).nextStartedActivity)
        val activity = main()
        waitUntil { activity.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount > 0 }
        // a next page of news that fails ends its spinner and says why
        val pull = activity.supportFragmentManager.fragments.first { it is MainFragment }.requireView().findViewById<View>(R.id.smartRefresh)
        val more = withCallsFailing { startPull(pull, refresh = false) }
        waitUntil { more.visibility == View.GONE }
        assertEquals("offline", ShadowToast.getTextOfLatestToast())
        // The home tab stores the JPush registration ID under JPUSH_REGISTRATION_ID.
        assertEquals(JPushInterface.getRegistrationID(app), SharedPreferenceUtils.getStringData(app, "JPUSH_REGISTRATION_ID", ""))
        activity.click(R.id.topBanner)
        // The top banner passes index 1.
        assertEquals(1, activity.next().getIntExtra("index", 0))
        activity.click(R.id.ad_01)
        // The first ad opens a url containing news.
        assertTrue(activity.next().getStringExtra("ad_url")!!.contains("news"))
        activity.click(R.id.ad_02)
        assertEquals(AdRequestActivity::class.java.name, activity.next().component!!.className)
        // Each id maps to the screen its tap starts, which is not always the one its name
        // suggests; for example, tvMainWiki starts PublishActivity.
        val sections = mapOf(R.id.ivScanning to CaptureActivity::class.java, R.id.etSearch to SearchActivity::class.java,
            R.id.tvSecondHand to MainSecondHandActivity::class.java, R.id.tvNews to ThreeDeviceAty::class.java,
            R.id.tvMainPeople to MainWikiActivity::class.java, R.id.tvMainWiki to PublishActivity::class.java,
            R.id.tvBuyEquipment to ProduceUsing::class.java, R.id.rlMainSell to SellActivity::class.java,
            R.id.rlMainField to MyFieldActivity::class.java)
        sections.forEach { (id, cls) -> activity.opens(id, cls) }
    }

    @Test
    fun serviceAndMessageTabsAdvertiseListAndConnectIm() {
        loginNewUser()
        val activity = main()
        activity.click(R.id.tvService)
        waitUntil { activity.visible(ServiceFragment::class.java) }
        // The service tab's ad entry starts the same AdRequestActivity as ad_02 on the home tab.
        activity.click(R.id.tv_Ad)
        assertEquals(AdRequestActivity::class.java.name, activity.next().component!!.className)
        // Stores user id 4 before the message tab starts connecting.
        SharedPreferenceUtils.saveIntData(app, "id", 4)
        activity.click(R.id.tvMessage)
        // The conn_success log line is the only sign of the IM connection that the test reads.
        waitUntil { ShadowLog.getLogs().any { it.msg == "conn_success" } }
        val message = activity.supportFragmentManager.fragments.single { it is MessageFragment }.requireView()
        waitUntil { message.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount > 0 }
        // service_msg is part of the message fragment but is found through the activity.
        activity.opens(R.id.service_msg, ChatListAty::class.java)
    }

    @Test
    fun myTabEntriesOpenTheirScreens() {
        loginNewUser()
        val activity = main()
        activity.click(R.id.tvMy)
        // After login the my tab switches in place, so its entries can be tapped from the
        // activity.
        waitUntil { activity.visible(MyFragment::class.java) }
        val entries = mapOf(R.id.ivSetting to SettingActivity::class.java, R.id.tvHomePage to MyHomepageActivity::class.java,
            R.id.tvIntegral to MyIntegralActivity::class.java, R.id.tvMyPublish to MyPublishActivity::class.java,
            R.id.tvMyField to MyFieldActivity::class.java, R.id.tvMySell to MySellActivity::class.java,
            R.id.tvMyBuy to MyBuyActivity::class.java, R.id.tvPoint to MyBuyMessages::class.java,
            R.id.tvCollection to MyCollectionActivity::class.java, R.id.tvMyFollow to MyFollowActivity::class.java,
            R.id.tvMyFans to MyFansActivity::class.java, R.id.tvMyComment to MyCommentActivity::class.java,
            R.id.tvMyPeople to MyPeopleActivity::class.java)
        // Thirteen entries, each checked against the screen it starts.
        entries.forEach { (id, cls) -> activity.opens(id, cls) }
    }

    @Test
    fun settingsRowsLogoutAndLanguage() {
        val phone = loginNewUser()
        // A file in the cache directory that the clear-cache row must delete.
        val cached = java.io.File(app.cacheDir, "cached.tmp").apply { writeText("x") }
        val settings = start(SettingActivity::class.java)
        val rows = settings.findViewById<RecyclerView>(R.id.rv)
        // A manual measure and a layout of 1000 by 2000 pixels give the first five rows view
        // holders to click.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        // Clicks rows 0 to 4 in turn and records what each one starts, or null for none.
        val opened = (0 until 5).map {
            rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.rlRoot).performClick()
            shadowOf(settings).nextStartedActivity?.component?.className
        }
        assertEquals(listOf(MyPersonalActivity::class.java.name, MyAddressActivity::class.java.name,
            SettingLanguageActivity::class.java.name, PasswordSettingActivity::class.java.name, null), opened)
        // The fifth row starts nothing; its effect is this toast and the deleted file.
        assertEquals(app.getString(R.string.setting_clear_success), ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists())
        // tvNext on the settings screen logs out: it starts LoginActivity and empties the token.
        settings.opens(R.id.tvNext, LoginActivity::class.java)
        assertEquals("", token())
        val step = start(LoginNextActivity::class.java, Intent().putExtra("phone", "+86$phone"))
        step.findViewById<EditText>(R.id.etPass).setText("secret123")
        step.click(R.id.tvLogin)
        waitUntil { step.isFinishing }
        // Logging in from a direct LoginNextActivity start goes to MainActivity.
        assertEquals(MainActivity::class.java.name, step.next().component!!.className)

        val language = start(SettingLanguageActivity::class.java)
        // Choosing English restarts MainActivity and stores en under LANGUAGE.
        language.opens(R.id.tvEn, MainActivity::class.java)
        assertEquals("en", SharedPreferenceUtils.getStringData(app, "LANGUAGE", ""))
        // A screen built after the switch shows its title in the new language.
        assertEquals("Settings", start(SettingActivity::class.java).findViewById<TextView>(R.id.tvTitle).text.toString())
        // The same language screen is reused to switch back to zh.
        language.opens(R.id.tvZh, MainActivity::class.java)
        assertEquals("设置", start(SettingActivity::class.java).findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
