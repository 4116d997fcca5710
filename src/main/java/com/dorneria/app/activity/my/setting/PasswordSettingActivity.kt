/*
 * Changes the password of a user who knows the old one. Each edit to the three fields reruns
 * setFixButton, which enables tvAdd only when both passwords are 6–16 characters and the
 * confirmation matches the new one. Tapping tvAdd sends only the old and new passwords. A server
 * code of 200 shows success and closes the screen; otherwise the server's message is shown.
 * tvForget opens PasswordForgetActivity for users who cannot supply the old password.
 */
package com.dorneria.app.activity.my.setting

import android.text.Editable
import android.text.TextWatcher

import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.FixPasswordBody
import com.dorneria.app.utils.https.net.RetrofitFactory

import kotlinx.android.synthetic.main.activity_password_set.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity

class PasswordSettingActivity : BaseActivity() {
    /**
     * One UserApi proxy per screen, used only for the password change request.
     */
    val service = RetrofitFactory.getInstance().create(UserApi::class.java)
    override fun getLayout()= R.layout.activity_password_set
    override fun initData() {
    }

    /**
     * tvAdd is not evaluated here. It keeps its layout state until one of the watched fields is
     * first edited.
     */
    override fun initViews() {
        tvTitle.text = getString(R.string.pass_setting)
        initListener()
        initEditView()
    }

    /**
     * 文本监听 监听原密码6-16位 监听新密码6-16位 监听确认密码与新密码一致
     *  设置Add按钮样式，使能
     */
    private fun initEditView() {
        etOldPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setFixButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        etNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setFixButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        etSurePass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setFixButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    /**
     * Add按钮的可用与不可用
     */
    private fun setFixButton() {
        // The confirmation has no separate length test because equality with a valid new password
        // implies one. For example, new "abcdef" with confirmation "abcdef" enables the button,
        // while confirmation "abcdeg" disables it.
        if (etOldPass.text.toString().length in 6..16 &&
            etNewPass.text.toString().length in 6..16 &&
            etNewPass.text.toString()==etSurePass.text.toString()) {
            tvAdd.isEnabled = true
            tvAdd.setBackgroundResource(R.drawable.bg_blue_20)
        } else {
            tvAdd.isEnabled = false
            tvAdd.setBackgroundResource(R.drawable.bg_blue_light_20)
        }
    }

    /**
     * 设置界面监听
     */
    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        // The confirmation field is not sent; it only gates the button.
        tvAdd.setOnClickListener {
            service.fixPassword(
                FixPasswordBody(
                    etOldPass.text.toString(),
                    etNewPass.text.toString()
                )
            ).execute().subscribe({
                if (it.code==200){
                    ToastUtils.showShortToast(getString(R.string.success))
                    // The screen closes only on code 200, so after a rejection the user stays here
                    // with the fields still filled in.
                    finish()
                }else{
                    ToastUtils.showShortToast(it.message)
                }

            },{
                ErrorUtil.show(it)
            })
        }
        tvForget.setOnClickListener {//忘记密码按钮
            // PasswordForgetActivity is opened on top of this screen, so going back from it
            // returns here.
            startActivity<PasswordForgetActivity>()
        }
    }
}
