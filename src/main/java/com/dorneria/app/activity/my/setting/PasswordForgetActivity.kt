/*
 * Resets a forgotten password using a phone number, a code sent to it, and a new password. Each
 * edit to the three fields reruns setFixButton, so tvFix is usable only while all three lengths
 * are valid. Tapping tvCode disables it, starts a 60-second countdown shown on the button, and
 * requests a code. If that request fails, the countdown is cancelled and reset at once. tvFix
 * sends the phone, code and new password, then shows either success or the server's message.
 */
package com.dorneria.app.activity.my.setting

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher

import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.PhoneBody
import com.dorneria.app.utils.https.body.PhoneCodePasswordBody
import com.dorneria.app.utils.https.net.RetrofitFactory

import kotlinx.android.synthetic.main.activity_password_forget.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

class PasswordForgetActivity : BaseActivity() {
    /**
     * One UserApi proxy per screen; both the code request and the reset request go through it.
     */
    val service = RetrofitFactory.getInstance().create(UserApi::class.java)
    override fun getLayout() = R.layout.activity_password_forget
    override fun initData() {
    }

    /**
     * The button state is not computed here. setFixButton runs only from the watchers, so tvFix
     * keeps its layout state until the first edit.
     */
    override fun initViews() {
        tvTitle.text = getString(R.string.pass_forget)
        initListener()
        initEditView()
    }

    /**
     * 文本监听 监听手机号是否填写11位 监听验证码6位 监听新密码6-16位
     *  设置Fix按钮样式，使能
     */
    private fun initEditView() {
        etPhone.addTextChangedListener(object : TextWatcher {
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

        etCode.addTextChangedListener(object : TextWatcher {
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

        etSetPass.addTextChangedListener(object : TextWatcher {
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
     * Fix按钮的可用与不可用
     */
    private fun setFixButton() {
        // Only lengths are tested, not content. For example, 11 letters pass as a phone, and a
        // 5-character password fails while 16 passes and 17 fails.
        if (etPhone.text.toString().length == 11 &&
            etCode.text.toString().length == 6 &&
            etSetPass.text.toString().length in 6..16
        ) {
            tvFix.isEnabled = true
            tvFix.setBackgroundResource(R.drawable.bg_blue_20)
        } else {
            tvFix.isEnabled = false
            tvFix.setBackgroundResource(R.drawable.bg_blue_light_20)
        }
    }

    /**
     * 设置倒计时开始结束
     */
    private val countDownTimer: CountDownTimer =
        object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59 400 ms remaining shows "59S".
                tvCode.text = ((millisUntilFinished / 1000).toString() + "S")
            }

            // This re-enables tvCode after a tap disables it (a failed code request calls it too).
            override fun onFinish() {
                tvCode.text = "重新获取"
                tvCode.isEnabled = true
            }
        }

    /** The countdown writes to this screen's views, so it stops when the screen goes. */
    override fun onDestroy() {
        // Cancelling first stops later ticks from writing to views that are being torn down.
        countDownTimer.cancel()
        super.onDestroy()
    }

    /**
     * 设置界面监听
     */
    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        // 获取验证码按钮
        tvCode.setOnClickListener {
            // Only an empty phone field is refused here. Any non-empty text, even shorter than 11
            // characters, goes on to request a code.
            if (etPhone.text.toString().isEmpty()) {
                ToastUtils.showShortToast(getString(R.string.login_phone_hit))
            } else {
                // The button is disabled before the countdown starts, so repeated taps cannot send
                // overlapping code requests while the countdown runs.
                tvCode.isEnabled = false
                countDownTimer.start()
                // The Editable is concatenated into a string after the "+86" prefix. The success
                // handler is empty, so the countdown simply runs to its end.
                service.forgetPasswordCode(PhoneBody("+86" + etPhone.text))
                    .execute().subscribe({

                    }, {
                        // No code was sent: the button is offered again at once.
                        countDownTimer.cancel()
                        // Calling onFinish directly restores the label and re-enables tvCode
                        // without waiting for the 60 seconds.
                        countDownTimer.onFinish()
                        ErrorUtil.show(it)
                    })
            }

        }
        //填写完修改按钮
        tvFix.setOnClickListener {
            // Both phone arguments are the same "+86"-prefixed text, followed by the code and the
            // new password as typed.
            service.forgetPassword(
                PhoneCodePasswordBody(
                    "+86" + etPhone.text,
                    "+86" + etPhone.text,
                    etCode.text.toString(),
                    etSetPass.text.toString()
                )
            ).execute().subscribe({
                // Only a server code of 200 counts as success. Any other code shows the server's
                // message, and transport errors go to ErrorUtil instead.
                if (it.code == 200) {
                    ToastUtils.showShortToast(getString(R.string.success))
                } else {
                    ToastUtils.showShortToast(it.message)
                }
            }, {
                ErrorUtil.show(it)
            })
        }
    }
}
