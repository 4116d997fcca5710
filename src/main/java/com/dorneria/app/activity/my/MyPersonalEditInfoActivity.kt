/*
 * A screen for editing one text field at a time. The caller passes a field key and the current
 * value. The key sets the title, hint, counter label and length limit, and it decides what saving
 * does. The save button is enabled only while the text is non-empty. For the four profile keys,
 * saving sends the text to the server through `UserApi` and closes the screen on code 200. Every
 * other key posts a `BuyEvent` with the key and text on the bus and closes at once.
 */
package com.dorneria.app.activity.my

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher

import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.event.BuyEvent
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.IntroduceBody
import com.dorneria.app.utils.https.body.JobBody
import com.dorneria.app.utils.https.body.NicknameBody
import com.dorneria.app.utils.https.body.SchoolBody
import com.dorneria.app.utils.https.net.RetrofitFactory

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_my_personal_edit_info.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.BusProvider
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity

class MyPersonalEditInfoActivity : BaseActivity() {

    /**
     * Created when the activity is constructed, so it is ready before any click; only the four
     * profile branches in `initListener` use it.
     */
    val service = RetrofitFactory.getInstance().create(UserApi::class.java)

    /**
     * These keys are the values sent as the "from" extra. `setView` and `initListener` both match
     * on them, so a new key needs a branch in each, or it gets no title or limit and saving falls
     * through to the bus event.
     */
    companion object {
        const val NICKNAME = "NICKNAME"  //昵称
        const val JOB = "JOB"  //职位
        const val SCHOOL = "SCHOOL"  //学校
        const val INTRODUCE = "INTRODUCE"  // 介绍

        const val BUY_USERNAME = "BUY_USERNAME"  //求购 姓名
        const val BUY_EMAIL = "BUY_EMAIL"  //求购 邮箱
        const val BUY_EQUIPMENT_MODEL = "BUY_EQUIPMENT_MODEL"  //求购 产品型号
        const val BUY_EQUIPMENT_NAME = "BUY_EQUIPMENT_NAME"  //求购 产品名称
        const val BUY_PART_MODEL = "BUY_PART_MODEL"  //求购配件 配件型号
        const val BUY_PART_NAME = "BUY_PART_NAME"  //求购配件 配件名称

        const val SELL_EMAIL = "SELL_EMAIL"  //出售 邮箱
        const val SELL_USERNAME = "SELL_USERNAME"  //出售 姓名
        const val SELL_DESC = "SELL_DESC"  //出售 描述
        const val SELL_EQUIPMENT_MODEL = "SELL_EQUIPMENT_MODEL"  //出售 产品型号
        const val SELL_EQUIPMENT_NAME = "SELL_EQUIPMENT_NAME"  //出售 产品名称
        const val SELL_PART_MODEL = "SELL_PART_MODEL"  //出售 配件型号
        const val SELL_PART_NAME = "SELL_PART_NAME"  //出售 配件名称
        const val SELL_SN = "SELL_SN"  //出售 序列号
        const val SELL_PN = "SELL_PN"  //出售 料号
        const val SELL_PL = "SELL_PL"  //出售 频率

        // The extra names "from" and "value" must match the names `initViews` and `setView` read
        // back.
        fun start(context: Context, from: String, value: String) {
            context.startActivity<MyPersonalEditInfoActivity>("from" to from, "value" to value)
        }
    }

    /**
     * Holds the field key for the life of the screen. It stays empty until `initViews` runs, and
     * an empty or unknown key matches no branch in `setView` and takes the `else` branch on save.
     */
    private var from = ""

    override fun getLayout(): Int {
        return R.layout.activity_my_personal_edit_info
    }

    override fun initData() {
    }

    override fun initViews() {
        // This must run before `setView` and `initListener`, because both branch on `from`.
        from = intent.getStringExtra("from")
        setView()
        initEditView()
        initListener()
    }

    /**
     * Each branch sets the title, hint, counter text and an `InputFilter.LengthFilter`. The limit
     * is 20 characters for nickname, job and school, and 100 for introduce and every buy or sell
     * key. For example, `NICKNAME` gives the counter `enter` + "20" + `character` and stops input
     * after 20 characters. The counter is fixed text and is not updated as the user types.
     */
    @SuppressLint("SetTextI18n")
    private fun setView() {
        // The current value is put in before any filter is assigned below.
        etValue.setText(intent.getStringExtra("value"))
        // There is no `else` branch, so an unknown key keeps the layout's own title, hint and
        // counter and sets no length filter.
        when (from) {
            NICKNAME -> {
                tvTitle.text = getString(R.string.personal_nickname)
                etValue.hint = getString(R.string.personal_nickname_hit)
                tvSum.text = getString(R.string.enter) + "20" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(20))
            }
            JOB -> {
                tvTitle.text = getString(R.string.personal_job_name)
                etValue.hint = getString(R.string.personal_job_name_hit)
                tvSum.text = getString(R.string.enter) + "20" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(20))
            }
            SCHOOL -> {
                tvTitle.text = getString(R.string.personal_school_name)
                etValue.hint = getString(R.string.personal_school_name_hit)
                tvSum.text = getString(R.string.enter) + "20" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(20))
            }
            INTRODUCE -> {
                tvTitle.text = getString(R.string.personal_introduce)
                etValue.hint = getString(R.string.personal_introduce_hit)
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
            }
            // The buy and sell branches use literal strings for the title and hint instead of
            // resources. Matching buy and sell keys, such as `BUY_EMAIL` and `SELL_EMAIL`, show
            // the same labels.
            BUY_USERNAME -> {   //求购 姓名
                tvTitle.text = "姓名"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入姓名"
            }
            BUY_EMAIL -> {  //求购 邮箱
                tvTitle.text = "邮箱"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入邮箱"
            }
            BUY_EQUIPMENT_MODEL -> { //求购 产品型号
                tvTitle.text = "产品型号"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入产品型号"
            }
            BUY_EQUIPMENT_NAME -> { //求购 产品名称
                tvTitle.text = "产品名称"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入产品名称"
            }
            BUY_PART_NAME -> {  //求购配件 配件名称
                tvTitle.text = "配件名称"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入配件名称"
            }
            BUY_PART_MODEL -> { //求购配件 配件型号
                tvTitle.text = "配件型号"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入配件型号"
            }
            // From here on are the sell keys. They differ from the buy block only in the extra
            // description, serial number, part number and frequency fields.
            SELL_USERNAME -> {
                tvTitle.text = "姓名"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入姓名"
            }
            SELL_EMAIL -> {
                tvTitle.text = "邮箱"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入邮箱"
            }
            SELL_DESC -> {
                tvTitle.text = "描述"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入描述"
            }
            SELL_EQUIPMENT_MODEL -> {
                tvTitle.text = "产品型号"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入产品型号"
            }
            SELL_EQUIPMENT_NAME -> {
                tvTitle.text = "产品名称"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入产品名称"
            }
            SELL_PART_NAME -> {
                tvTitle.text = "配件名称"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入配件名称"
            }
            SELL_PART_MODEL -> {
                tvTitle.text = "配件型号"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入配件型号"
            }
            SELL_SN -> {
                tvTitle.text = "序列号(S/N)"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入序列号(S/N)"
            }
            SELL_PN -> {
                tvTitle.text = "料号(P/N)"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入料号(P/N)"
            }
            SELL_PL -> {
                tvTitle.text = "频率"
                tvSum.text = getString(R.string.enter) + "100" + getString(R.string.character)
                etValue.filters = arrayOf(InputFilter.LengthFilter(100))
                etValue.hint = "请输入频率"
            }
        }
    }

    /**
     * The watcher is attached after `setView` has filled in the starting text, so it does not fire
     * for that text. Until the first edit, the save button keeps whatever state the layout gives
     * it.
     */
    private fun initEditView() {
        etValue.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // This reads the field's current text, not `s`. Any character, including a single
                // space, enables saving, and clearing the field disables it again.
                if (etValue.text.toString().isNotEmpty()) {
                    tvSave.isEnabled = true
                    // The enabled and disabled states each get their own background, so the look
                    // and the `isEnabled` flag stay in step.
                    tvSave.setBackgroundResource(R.drawable.bg_blue_20)
                } else {
                    tvSave.isEnabled = false
                    tvSave.setBackgroundResource(R.drawable.bg_blue_light_20)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Back closes the screen without saving. Save sends the same `etValue` text through either a
     * server call or a bus event, depending on `from`.
     */
    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        tvSave.setOnClickListener {
            when (from) {
                NICKNAME -> {
                    // On a response with code 200 the screen closes. On any other code the
                    // server's message is shown as a toast and the screen stays open so the user
                    // can retry. A failed request is passed to `ErrorUtil.show`, and the screen
                    // also stays open.
                    service.updateNickName(NicknameBody(etValue.text.toString())).execute().subscribe(Consumer {
                        if (it.code == 200) {
                            finish()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, Consumer {
                        ErrorUtil.show(it)
                    })
                }
                JOB -> {
                    // This is the same success and failure handling as the nickname branch, with
                    // the text wrapped in `JobBody` for `updateJob`.
                    service.updateJob(JobBody(etValue.text.toString())).execute().subscribe(Consumer {
                        if (it.code == 200) {
                            finish()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, Consumer {
                        ErrorUtil.show(it)
                    })
                }
                SCHOOL -> {
                    // This is the same pattern, with `SchoolBody` sent to `updateSchool`.
                    service.updateSchool(SchoolBody(etValue.text.toString())).execute().subscribe(Consumer {
                        if (it.code == 200) {
                            finish()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, Consumer {
                        ErrorUtil.show(it)
                    })
                }
                INTRODUCE -> {
                    // This is the same pattern, with `IntroduceBody` sent to `updateIntroduce`.
                    // The text here can be up to 100 characters, not 20.
                    service.updateIntroduce(IntroduceBody(etValue.text.toString())).execute().subscribe(Consumer {
                        if (it.code == 200) {
                            finish()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, Consumer {
                        ErrorUtil.show(it)
                    })
                }
                else -> {
                    // other fields are handed back to the caller through the event bus
                    BusProvider.getInstance().post(BuyEvent(from, etValue.text.toString()))
                    // The screen closes straight after posting, without waiting for any reply. An
                    // empty or unknown `from` also ends up here and posts an event with that key.
                    finish()
                }
            }
        }
    }
}
