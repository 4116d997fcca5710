/*
 * Final step of phone registration: receives the phone number and the already checked code as
 * intent extras. It enables the register button only while the password is 6 to 16 characters
 * long, then sends the phone, code and password to the server. On a 200 reply it stores an empty
 * "PHONE" preference, finishes every other tracked activity and opens LoginActivity. The user then
 * reaches the login screen with the registration screens closed.
 */
package com.dorneria.app.activity.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorneria.app.R
import com.dorneria.app.activity.my.setting.SettingLanguageActivity
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.PhoneCodePasswordBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ActivityManager
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils
import org.jetbrains.anko.startActivity
import retrofit2.HttpException

class RegisterPassActivity: BaseActivity() {
    companion object {
        /**
         * phone 电话号码
         * code 验证码
         */
        fun start(context: Context, phone: String, code: String) {
            // The keys "phone" and "code" must match the keys read in initViews.
            context.startActivity<RegisterPassActivity>("phone" to phone, "code" to code)
        }
    }

    private val service = RetrofitFactory.getInstance().create(UserApi::class.java)

    private var phone = ""
    private var code = ""

    override fun initViews() {
        phone = intent.getStringExtra("phone")
        code = intent.getStringExtra("code")
        initListener()
        initEditView()
    }

    /**
     * 设置edittext监听事件
     */
    private fun initEditView() {
        findViewById<EditText>(R.id.etPass).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The length is checked again after every edit by reading the field itself. For
            // example, 5 characters disable the button and show the light background, 6 or 16
            // characters enable it, and 17 characters disable it again.
            override fun afterTextChanged(s: Editable?) {
                //在6-16位之间
                if (findViewById<EditText>(R.id.etPass).text.toString().length !in 6..16) {
                    findViewById<TextView>(R.id.tvRegister).isEnabled = false
                    findViewById<TextView>(R.id.tvRegister).setBackgroundResource(R.drawable.bg_blue_light_20)
                } else {
                    findViewById<TextView>(R.id.tvRegister).isEnabled = true
                    findViewById<TextView>(R.id.tvRegister).setBackgroundResource(R.drawable.bg_blue_20)
                }
            }

        })
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // 跳转语言设置界面
        findViewById<TextView>(R.id.tvLanguage).setOnClickListener {
            startActivity<SettingLanguageActivity>()
        }
        //注册
        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            // The password is read when the button is clicked, so it is the text as it stands at
            // that moment, not a value stored earlier.
            execute(service.register(PhoneCodePasswordBody(phone, phone, code,findViewById<EditText>(R.id.etPass).text.toString())))

                .subscribe({
                    if (it.code == 200) {
                        ToastUtils.showShortToast(getString(R.string.success))
                        SharedPreferenceUtils.saveStringData(this, "PHONE", "")
                        // Finishes every activity the ActivityManager lists except this one, so
                        // going back from LoginActivity does not return to the registration
                        // screens. This activity is finished on its own once LoginActivity has
                        // been started.
                        ActivityManager.getInstance().activities.forEach { activity ->
                            if (activity !is RegisterPassActivity) {
                                activity.finish()
                            }
                        }
                        startActivity<LoginActivity>()
                        finish()
                    } else {
                        ToastUtils.showShortToast(it.message)
                    }
                }, {
                    // Only an HttpException is passed to ErrorUtil.error. Any other failure in the
                    // register request shows nothing to the user.
                    if (it is HttpException) {
                        ErrorUtil.error(it)
                    }
                })
        }
    }

    override fun getLayout() = R.layout.activity_register_pass

    override fun initData() {

    }

}
