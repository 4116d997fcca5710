package com.dorneria.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.LoginBody
import com.dorneria.app.utils.https.body.PhoneBody
import com.dorneria.app.utils.https.body.PhoneCodePasswordBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.yanzhenjie.permission.PermissionActivity
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import module.com.libcommon.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** One stand-in server for the whole test run; the app reaches it through api.url. */
object TestServer {
    val server: StubServer by lazy { StubServer.start().also { System.setProperty("api.url", it.url) } }
}

/** Runs the main looper until cond holds: the app's calls answer on the main thread. */
fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Clicks the view (it must take the click), then runs what the click queued. */
fun View.tap() {
    assertTrue(performClick())
    idle()
}

/** Builds and shows the screen, then runs what it queued. */
fun <T : Activity> open(c: Class<T>, i: Intent = Intent(RuntimeEnvironment.getApplication(), c)): T =
    Robolectric.buildActivity(c, i).setup().get().also { idle() }

/** Opens the screen for the item with this id. */
fun <T : Activity> open(c: Class<T>, id: Int): T = open(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id))

/** The intent of the screen `from` started last, which must be c. */
fun started(from: Activity, c: Class<*>): Intent = shadowOf(from).nextStartedActivity.also { assertEquals(c.name, it.component!!.className) }

/** The screen `from` started must be c: opens it with the intent it was given. */
fun <T : Activity> follow(from: Activity, c: Class<T>): T = open(c, started(from, c))

fun Activity.v(id: Int): View = findViewById(id)
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun toastIs(s: String) = waitUntil { ShadowToast.getTextOfLatestToast() == s }
/** The icon shown above the screen's favourite star (tvStar). */
fun starIcon(a: Activity) = shadowOf(a.findViewById<TextView>(R.id.tvStar).compoundDrawables[1]).createdFromResId

/** Row pos of a list, bound as its adapter binds it (click listeners included), without laying the list out. */
fun RecyclerView.row(pos: Int): View = adapter!!.let { a ->
    a.createViewHolder(this, a.getItemViewType(pos)).also { a.bindViewHolder(it, pos) }.itemView
}

/** Runs block with every call to the server failing as it does when the network is down. */
fun <T> withCallsFailing(block: () -> T): T {
    RxJavaPlugins.setOnObservableAssembly { o -> if (o.javaClass.name.startsWith("retrofit2.")) Observable.error<Any>(IOException("offline")) else o }
    try { return block() } finally { RxJavaPlugins.setOnObservableAssembly(null) }
}

/** Starts a refresh (or a load-more) of the SmartRefreshLayout as a pull does; returns the spinner it shows. */
fun startPull(layout: View, refresh: Boolean): View {
    layout.javaClass.getDeclaredMethod(if (refresh) "startRefresh" else "startLoadMore").apply { isAccessible = true }.invoke(layout)
    return (layout as ViewGroup).getChildAt(if (refresh) 0 else 1)
}

/** A finger on the refresh layout at each y in turn (down, move, up): downwards refreshes, upwards loads more. */
fun drag(v: View, vararg ys: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).zip(ys.toList())
    .forEach { (act, y) -> v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 500f, y, 0)) }

/** `from` asked for permissions through AndPermission's screen: grants all that it asked for. */
fun grantAsked(from: Activity) {
    val ask = shadowOf(from).nextStartedActivity
    assertEquals(PermissionActivity::class.java.name, ask.component!!.className)
    var perm = open(PermissionActivity::class.java, ask)      // first asks whether to show a rationale, then requests
    if (shadowOf(perm).lastRequestedPermission == null) perm = open(PermissionActivity::class.java, shadowOf(from).nextStartedActivity)
    val wanted = shadowOf(perm).lastRequestedPermission
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*wanted.requestedPermissions)
    perm.onRequestPermissionsResult(wanted.requestCode, wanted.requestedPermissions, IntArray(wanted.requestedPermissions.size))
}

private var lastPhone = 13800000000L + (System.nanoTime() % 100000000L)

/** Registers a new account on the server, logs it in and stores its TOKEN as the login screen does. */
fun loginNewUser(password: String = "secret123"): String {
    TestServer.server
    val phone = (++lastPhone).toString()
    val api = RetrofitFactory.getInstance().create(UserApi::class.java)
    api.registerCode(PhoneBody("+86$phone")).blockingFirst()
    val code = TestServer.server.smsCode("+86$phone") ?: TestServer.server.smsCode(phone)!!
    api.register(PhoneCodePasswordBody("+86$phone", phone, code, password)).blockingFirst()
    val token = api.login(LoginBody("+86$phone", password)).blockingFirst().data.token
    val app = RuntimeEnvironment.getApplication()
    SharedPreferenceUtils.saveStringData(app, "TOKEN", token)
    SharedPreferenceUtils.saveStringData(app, "PHONE", "+86$phone")
    return phone
}
