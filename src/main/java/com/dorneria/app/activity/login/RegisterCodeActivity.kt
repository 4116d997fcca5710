/*
 * Second step of phone registration: shows the number it was started with, lets the user request a
 * verification code, and checks the code with the server once it has been entered. The number
 * arrives as the "phone" intent extra and is kept in phone. Both the code request and the code
 * check read it, so initViews must fill it before any listener can run. After a successful check,
 * the number and the code are passed on to RegisterPassActivity.
 */
package com.dorneria.app.activity.login

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorneria.app.R
import com.dorneria.app.activity.my.setting.SettingLanguageActivity
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.PhoneBody
import com.dorneria.app.utils.https.body.PhoneCodeBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.ErrorUtil
import me.leefeng.libverify.VerificationView
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils
import org.jetbrains.anko.startActivity

class RegisterCodeActivity: BaseActivity() {
    companion object {
        /**
         * phone 电话号码
         */
        fun start(context: Context, phone: String) {
            // The extra key "phone" must match the key read back in initViews.
            context.startActivity<RegisterCodeActivity>("phone" to phone)
        }
    }

    private var phone = ""

    private val service = RetrofitFactory.getInstance().create(UserApi::class.java)

    override fun initViews() {
        // Read first because the tip text and both network requests use it.
        phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.tvCodeTip).text = getString(R.string.register_code_hit_1)+phone+ getString(
            R.string.register_code_hit_2
        )
        initListener()
        initView()
    }

    private fun initView() {
        // setFinish runs when the VerificationView reports the entry complete. The code is checked
        // first and handed to the next screen only after a 200 reply, so RegisterPassActivity
        // always receives a code the server has accepted.
        findViewById<VerificationView>(R.id.vvCode).setFinish { code ->
            execute(service.registerCodeCheck(PhoneCodeBody(phone, code)))
                .subscribe({
                    if (it.code == 200) {
                        RegisterPassActivity.start(this, phone, code)
                    } else {
                        ToastUtils.showShortToast(it.message)
                    }
                }, {
                    ErrorUtil.show(it)
                })
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // 跳转语言设置界面
        findViewById<TextView>(R.id.tvLanguage).setOnClickListener {
            startActivity<SettingLanguageActivity>()
        }
        //获取验证码
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            // Asking for a code again keeps the user on this screen. A success gives no feedback,
            // and only a reply whose code is not 200 shows its message.
            execute(service.registerCode(PhoneBody(phone)))
                .subscribe({
                    if (it.code != 200) ToastUtils.showShortToast(it.message)
                }, {
                    ErrorUtil.show(it)
                })
        }
    }


    override fun getLayout() = R.layout.activity_register_code
    override fun initData() {
    }

}
