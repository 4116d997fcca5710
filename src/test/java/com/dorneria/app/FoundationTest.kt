/*
 * Checks app-wide pieces under Robolectric. It tests that the application sets the shared context
 * and follows the stored language. It tests how ErrorUtil turns HTTP errors into toasts, and that
 * every loading dialog of the base MVP activity closes on one hide. It also tests that
 * CommonAdapter binds one row per item. Each test works on its own object or screen and reads the
 * results from Robolectric's toast and dialog shadows.
 */
package com.dorneria.app

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.utils.https.ErrorUtil
import module.com.libcommon.base.BaseMVPActivity
import module.com.libcommon.presenter.BasePresenter
import module.com.libcommon.presenter.view.BaseView
import module.com.libcommon.utils.SharedPreferenceUtils
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class FoundationTest {
    /**
     * Cast to APP so its configuration handling can be called directly.
     */
    private val app = RuntimeEnvironment.getApplication() as APP

    @Test
    fun appStartsAndFollowsTheStoredLanguage() {
        // An identity check with ===, not equality.
        assertTrue(module.com.libcommon.base.BaseApplication.context === app)
        SharedPreferenceUtils.saveStringData(app, "LANGUAGE", "en")
        // The stored "en" takes effect when a configuration change is reported, and the app name
        // then comes from the English resources.
        app.onConfigurationChanged(app.resources.configuration)
        assertEquals("en", app.resources.configuration.locales[0].language)
        assertEquals("Equipment Market", app.getString(R.string.app_name))
    }

    /**
     * Builds the exception Retrofit raises for a non-2xx reply, with the given status code and
     * JSON body.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun errorUtilShowsTheServersMessageOrThe500Text() {
        // A 400 whose JSON carries a message shows that message.
        ErrorUtil.error(httpError(400, """{"code":400,"message":"验证码错误","data":null}"""))
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // A 500 shows fixed text, not the server's own message.
        ErrorUtil.error(httpError(500, """{"code":500,"message":"internal"}"""))
        assertEquals("报500错误", ShadowToast.getTextOfLatestToast())
        // An HTML body is not JSON, so the toast falls back to the exception's message, which
        // Retrofit builds from the code and the "Response.error()" message.
        ErrorUtil.error(httpError(502, "<html><body>Bad Gateway</body></html>"))
        assertEquals("HTTP 502 Response.error()", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A bare activity on an existing layout, used only to reach the base class's loading methods.
     */
    class LoadingActivity : BaseMVPActivity<BasePresenter<BaseView>>() {
        override fun getLayout() = R.layout.activity_setting_language
        override fun initViews() {}
        override fun initData() {}
    }

    @Test
    fun overlappingLoadingDialogsAllCloseOnHide() {
        val a = open(LoadingActivity::class.java)
        a.showLoading()
        a.showLoading()
        a.hideLoading()
        // Two shows create two dialogs, and the single hide closes both of them.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun commonAdapterBindsOneRowPerItem() {
        val list = RecyclerView(app)
        list.layoutManager = LinearLayoutManager(app)
        list.adapter = CommonAdapter(android.R.layout.simple_list_item_1, listOf("a", "b", "c")) { view, item: String ->
            (view as TextView).text = item
        }
        FrameLayout(app).addView(list)
        // An exact 1000 by 1000 measure and layout leave room for all three rows, so each one gets
        // a bound child view.
        val spec = android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 1000, 1000)
        assertEquals(3, list.childCount)
        // The third child holds the third item, "c".
        assertEquals("c", (list.getChildAt(2) as TextView).text)
    }
}
