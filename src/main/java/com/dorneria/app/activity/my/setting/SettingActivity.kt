/*
 * Shows the settings screen: a back arrow, a logout button and a vertical list of five setting
 * rows whose labels come from string resources. initViews sets the title, then wires the
 * listeners, then builds the list. A row's click is routed by comparing its label with the same
 * string resources, so each label also serves as that row's identity. Logout finishes every
 * activity returned by ActivityManager that is not a SettingActivity, blanks the stored "TOKEN",
 * opens login and finally closes this screen.
 */
package com.dorneria.app.activity.my.setting

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorneria.app.R
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.my.MyPersonalActivity
import com.dorneria.app.adapter.CommonAdapter
import kotlinx.android.synthetic.main.activity_setting.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ActivityManager
import module.com.libcommon.utils.SharedPreferenceUtils
import module.com.libcommon.utils.ToastUtils
import org.jetbrains.anko.startActivity

/**
 * 设置页面
 */
class SettingActivity : BaseActivity() {

    private lateinit var dataAdapter: CommonAdapter<String>
    /**
     * Filled once in initRecyclerView; the order of the adds is the order of rows on screen, and
     * the clear-cache row is added last.
     */
    private var dataList: MutableList<String> = mutableListOf()

    override fun getLayout() = R.layout.activity_setting

    override fun initData() {
    }

    override fun initViews() {
        tvTitle.text = getString(R.string.setting)

        initListener()
        initRecyclerView()
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        // 退出登录：关闭其他页面，清除token后跳转登录页
        tvNext.setOnClickListener {
            val am = ActivityManager.getInstance()
            for (i in am.getActivities()) {
                // This screen is skipped here so that it stays alive to start LoginActivity and
                // then finishes itself.
                if (i !is SettingActivity) {
                    i.finish()
                }
            }
            // Logout writes an empty string under "TOKEN" rather than removing the key.
            SharedPreferenceUtils.saveStringData(this@SettingActivity, "TOKEN", "")
            startActivity<LoginActivity>()
            finish()
        }
    }

    private fun initRecyclerView() {
        dataList.add(getString(R.string.setting_personal_data))
        dataList.add(getString(R.string.setting_address))
        dataList.add(getString(R.string.setting_language))
        dataList.add(getString(R.string.setting_password))
        dataList.add(getString(R.string.setting_clear))
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = layoutManager
        // The binder runs for each row, with order being that row's label text.
        dataAdapter = CommonAdapter(R.layout.item_setting, dataList) { itemView: View, order: String ->
            itemView.findViewById<TextView>(R.id.tvType).text = order
            // Only the clear-cache row, the last one added, has its divider hidden, so no line is
            // drawn under the final row.
            if (order == getString(R.string.setting_clear)){
                itemView.findViewById<View>(R.id.vLine).visibility = View.GONE
            }
            itemView.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                // Rows are told apart by label text, so the five labels must resolve to distinct
                // strings; if two matched, the first branch would win.
                if (order == getString(R.string.setting_personal_data)){
                    startActivity<MyPersonalActivity>()
                }else if(order == getString(R.string.setting_address)){
                    startActivity<MyAddressActivity>()
                }else if(order == getString(R.string.setting_clear)){
                    // Deletes each entry inside the cache directory but keeps the directory
                    // itself; if listFiles() returns null nothing is deleted, yet the success
                    // toast still shows.
                    cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                    ToastUtils.showShortToast( getString(R.string.setting_clear_success))
                }else if(order == getString(R.string.setting_language)){
                    startActivity<SettingLanguageActivity>()
                }else if(order == getString(R.string.setting_password)){
                    startActivity<PasswordSettingActivity>()
                }
            }
        }
        rv.adapter = dataAdapter
    }
}
