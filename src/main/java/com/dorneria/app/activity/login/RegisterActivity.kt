/*
 * Starts registration by requesting an SMS code for the typed mobile number, sent with a +86
 * prefix. The number is checked first, and an invalid one only shows a hint. A 200 reply opens
 * RegisterCodeActivity with the prefixed number, and any other code shows the server's message.
 */
package com.dorneria.app.activity.login

import com.dorneria.app.R
import com.dorneria.app.activity.web.WebViewActivity
import com.dorneria.app.common.Constant
import com.dorneria.app.common.execute
import com.dorneria.app.utils.CommonUtils
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.PhoneBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import kotlinx.android.synthetic.main.activity_register.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

/**
 * First registration step: asks for the SMS code for the typed number, then RegisterCodeActivity
 * takes the code. Its link opens the privacy agreement.
 */
class RegisterActivity : BaseActivity() {

    private val service = RetrofitFactory.getInstance().create(UserApi::class.java)

    override fun getLayout() = R.layout.activity_register

    override fun initViews() {
        ivBack.setOnClickListener { finish() }
        tvPrivacy.setOnClickListener {
            WebViewActivity.start(this, Constant.YSXY, getString(R.string.register_privacy), "url")
        }
        tvNext.setOnClickListener {
            // The check runs on the bare digits before +86 is added, so a rejected number sends no
            // request.
            if (!CommonUtils.isMobileNO(etPhone.text.toString())) {
                ToastUtils.showShortToast(getString(R.string.login_phone_hit))
                return@setOnClickListener
            }
            // etPhone.text is an Editable that string concatenation turns into its text, so
            // "13812345678" becomes "+8613812345678".
            val phone = "+86" + etPhone.text
            // The empty error lambda keeps a failed request from raising
            // OnErrorNotImplementedException, but the user sees nothing.
            execute(service.registerCode(PhoneBody(phone)))
                .subscribe({
                    if (it.code == 200) {
                        RegisterCodeActivity.start(this, phone)
                    } else {
                        ToastUtils.showShortToast(it.message)
                    }
                }, {})
        }
    }

    override fun initData() {
    }
}
