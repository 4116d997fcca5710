package com.dorneria.app

import android.os.Looper
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.LoginBody
import com.dorneria.app.utils.https.body.PhoneBody
import com.dorneria.app.utils.https.body.PhoneCodePasswordBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import module.com.libcommon.utils.SharedPreferenceUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
