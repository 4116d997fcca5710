/*
 * Lets the user pick Chinese or English. Each choice applies the locale through LocaleManager,
 * stores the code under "LANGUAGE", then restarts into MainActivity. The two handlers differ only
 * in their arguments.
 */
package com.dorneria.app.activity.my.setting

import com.dorneria.app.R
import com.dorneria.app.activity.MainActivity
import com.dorneria.app.utils.LocaleManager
import kotlinx.android.synthetic.main.activity_setting_language.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.SharedPreferenceUtils

/**
 * 语言设置页面
 */
class SettingLanguageActivity : BaseActivity() {

    override fun getLayout() = R.layout.activity_setting_language

    override fun initData() {
    }

    override fun initViews() {
        tvTitle.text = getString(R.string.setting_language)

        initListener()
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        tvZh.setOnClickListener {
            LocaleManager.switchLanguage(this, "简体中文", "zh")
            // Persisted after the switch and before the restart, so the stored code is already
            // written when MainActivity is started again.
            SharedPreferenceUtils.saveStringData(this, "LANGUAGE", "zh")
            LocaleManager.restartActivity(this, MainActivity::class.java)
        }
        tvEn.setOnClickListener {
            LocaleManager.switchLanguage(this, "English", "en")
            SharedPreferenceUtils.saveStringData(this, "LANGUAGE", "en")
            LocaleManager.restartActivity(this, MainActivity::class.java)
        }
    }
}
