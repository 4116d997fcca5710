/*
 * Serves as the phone-number login screen. It prefills the last saved number and enables Next only
 * while the typed number passes CommonUtils.isMobileNO. Next hands the number, with a +86 prefix,
 * to LoginNextActivity. Other buttons open the language setting and registration screens.
 */
package com.dorneria.app.activity.login

import android.text.Editable
import android.text.TextWatcher

import com.dorneria.app.R
import com.dorneria.app.activity.my.setting.SettingLanguageActivity
import com.dorneria.app.utils.CommonUtils

import kotlinx.android.synthetic.main.activity_login_phone.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.SharedPreferenceUtils

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    private var phone: String = ""
    private var token: String = ""

    override fun initViews() {
        initListener()
        initEditView()

    }

    override fun initData() {
        phone = SharedPreferenceUtils.getStringData(this, "PHONE", "")
        token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")

        // The saved number carries +86, which is stripped here for display and added back on Next.
        // replace removes every "+86" in the string, not only a leading one.
        if (phone.isNotEmpty()) etPhone.setText(phone.replace("+86", ""))
    }

    private fun initEditView() {
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit on the full current text, so a number that fails the
                // check keeps Next disabled and shows the lighter background.
                if (CommonUtils.isMobileNO(etPhone.text.toString())) {
                    tvNext.isEnabled = true
                    tvNext.setBackgroundResource(R.drawable.bg_blue_20)
                } else {
                    tvNext.isEnabled = false
                    tvNext.setBackgroundResource(R.drawable.bg_blue_light_20)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    private fun initListener() {

        ivBack.setOnClickListener { finish() }
        tvLanguage.setOnClickListener { startActivity<SettingLanguageActivity>() }
        tvRegisterNow.setOnClickListener { startActivity<RegisterActivity>() }
        tvNext.setOnClickListener { LoginNextActivity.start(this,"+86" + etPhone.text) }

    }

    override fun getLayout(): Int {
        return R.layout.activity_login_phone
    }
}
