/*
 * Finishes logging in for the phone number passed by start, using the password typed here. login
 * sends both and, only on code 200, saves the token and phone and chains saveUser. saveUser
 * fetches the profile and ends in close whatever the outcome, so the screens shut even when the
 * profile is not stored. close makes sure a live MainActivity exists, then finishes every
 * LoginActivity and this screen. A code other than 200 shows the server's message, and only an
 * HttpException failure reaches ErrorUtil.
 */
package com.dorneria.app.activity.login

import android.content.Context
import com.dorneria.app.R
import com.dorneria.app.activity.MainActivity
import com.dorneria.app.activity.my.setting.PasswordForgetActivity
import com.dorneria.app.common.Constant
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.LoginBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import kotlinx.android.synthetic.main.activity_login_next.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ActivityManager
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils
import org.jetbrains.anko.startActivity
import retrofit2.HttpException

/**
 * The password step of logging in. A 200 reply stores TOKEN and PHONE, then the user's id, name
 * and header, and closes the login screens, leaving MainActivity open.
 */
class LoginNextActivity : BaseActivity() {
    companion object {
        /**
         * phone 电话号码, with +86
         */
        fun start(context: Context, phone: String) {
            // The number travels as the "phone" extra, which initViews reads back under the same
            // key.
            context.startActivity<LoginNextActivity>("phone" to phone)
        }
    }

    private val service = RetrofitFactory.getInstance().create(UserApi::class.java)

    private var phone = ""

    override fun getLayout() = R.layout.activity_login_next

    override fun initViews() {
        // Launch through start: the screen expects the "phone" extra, because its value is
        // assigned straight to a non-null String.
        phone = intent.getStringExtra("phone")
        tvPhone.text = phone
        ivBack.setOnClickListener { finish() }
        tvForget.setOnClickListener { startActivity<PasswordForgetActivity>() }
        tvLogin.setOnClickListener { login() }
    }

    override fun initData() {
    }

    private fun login() {
        // The password is read from etPass at tap time, so each tap sends the current text and
        // starts its own request.
        execute(service.login(LoginBody(phone, etPass.text.toString())))
            .subscribe({
                if (it.code == 200) {
                    // TOKEN is written before saveUser issues the profile request.
                    SharedPreferenceUtils.saveStringData(this, Constant.TOKEN, it.data.token)
                    SharedPreferenceUtils.saveStringData(this, Constant.PHONE, phone)
                    saveUser()
                } else {
                    ToastUtils.showShortToast(it.message)
                }
            }, {
                if (it is HttpException) {
                    ErrorUtil.error(it)
                }
            })
    }

    private fun saveUser() {
        execute(service.getUserInfo())
            .subscribe({
                if (it.code == 200) {
                    SharedPreferenceUtils.saveIntData(this, "id", it.data.id)
                    SharedPreferenceUtils.saveStringData(this, "name", it.data.name)
                    SharedPreferenceUtils.saveStringData(this, "header", it.data.avatar)
                }
                // close is reached for any code, so a login with an unsaved profile still leaves
                // this screen.
                close()
            }, { close() })
    }

    /** Where logging out or registering closed MainActivity, it is started again. */
    private fun close() {
        val activities = ActivityManager.getInstance().activities
        // A MainActivity that is already finishing does not count, so a fresh one is started in
        // that case.
        if (activities.none { it is MainActivity && !it.isFinishing }) startActivity<MainActivity>()
        // The login screens are finished before this one, leaving MainActivity as the screen
        // underneath.
        activities.forEach { if (it is LoginActivity) it.finish() }
        finish()
    }
}
