/*
 * Lets a user request an ad placement. initData reads the placement index, fills the email-suffix
 * dropdown and fetches the form, whose reply sets the ad title and the duration radio buttons. The
 * commit button runs dataCheck, which checks the required fields, maps the checked button to a
 * month count and posts the request. Both calls use the shared UserApi service and report only by
 * toast or log.
 */
package com.dorneria.app.activity.adver

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.body.RequestAdver
import com.dorneria.app.utils.https.net.RetrofitFactory

import io.reactivex.functions.Consumer

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity

class AdRequestActivity : BaseActivity() {
    /**
     * Placement index sent with both the form fetch and the submission. It defaults to 1 and is
     * replaced in initData by the "index" extra, which also defaults to 1.
     */
    private var adPosition=1

    /**
     * Built once per activity instance and used by both requests.
     */
    private val service = RetrofitFactory.getInstance().create(UserApi::class.java)
    override fun getLayout(): Int {
        return R.layout.activity_ad_request
    }

    override fun initViews() {
        val back = findViewById<ImageView>(R.id.ivBack)
        back.setOnClickListener { finish() }
        val adDetail = findViewById<TextView>(R.id.ad_detail)
        adDetail.setOnClickListener {
            startActivity<AdMoneyActivity>()
        }
        val commit = findViewById<Button>(R.id.tvCommit)
        commit.setOnClickListener { dataCheck() }
        val title = findViewById<TextView>(R.id.tvTitle)
        title.setText("广告投放")
    }

    override fun initData() {
        adPosition = intent.getIntExtra("index",1)
        val autoText = findViewById<AutoCompleteTextView>(R.id.edAddress)
        // mailLast is declared below, but as a property initializer it is already set when
        // initData runs.
        var adapter : ArrayAdapter<String> = ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line, mailLast)
        autoText.setAdapter(adapter)
        getAdverForm(adPosition)
    }
    /**
     * Stops at the first empty required field with a toast, so nothing is sent until company and
     * contact are filled. The address is sent as typed, even when empty.
     */
    private fun dataCheck(){
        if(findViewById<EditText>(R.id.edCompty).text.equals("")||findViewById<EditText>(R.id.edCompty).text.length<=0){
            ToastUtils.showLongToast("单位不能为空！")
            return
        }
        if(findViewById<EditText>(R.id.edTel).text.equals("")||findViewById<EditText>(R.id.edTel).text.length<=0){
            ToastUtils.showLongToast("联系方式不能为空！")
            return
        }
        // Values sent: part01 1, part02 3, part03 6, part04 12; no choice keeps the default 1.
        var adTime=1
        if(findViewById<RadioButton>(R.id.part01).isChecked()){
            adTime=1;
        }
        else if(findViewById<RadioButton>(R.id.part02).isChecked()){
            adTime=3
        }
        else if(findViewById<RadioButton>(R.id.part03).isChecked()){
            adTime=6
        }
        else if(findViewById<RadioButton>(R.id.part04).isChecked()){
            adTime=12
        }
        Log.e("=======","请求发起")
        // Only a 200 code shows the success toast, and other codes are just logged. An error in
        // the stream shows the server-error toast.
        service.requestPostAd(RequestAdver(findViewById<EditText>(R.id.edCompty).text.toString(), findViewById<EditText>(R.id.edTel).text.toString(),findViewById<AutoCompleteTextView>(R.id.edAddress).text.toString(),adPosition,adTime)).execute().subscribe(Consumer {
            Log.e("=======","code:"+it.code)
            if(it.code==200){
                ToastUtils.showLongToast("提交成功")
            }
        },Consumer {
            ToastUtils.showLongToast("服务器异常，请稍后提交")
        })
    }
    private var mailLast = arrayOf(
        "@qq.com",
        "@163.com",
        "@sina.com",
        "@sina.cn",
        "@yahoo.com.cn",
        "@yahoo.com.tw",
        "@yahoo.com"
    )
    /**
     * With one duration, part01 takes its name and is checked, and the other buttons and separator
     * lines are hidden. Any other count is read as four entries at indexes 0 to 3 that label
     * part01 to part04, and part04 is checked, so an untouched submission sends 12.
     */
    @SuppressLint("ResourceType")
    private fun getAdverForm(adCode:Int){
        Log.e("=========","getAd")
        service.getAdForm(AdverInfoBody(adCode)).execute().subscribe(Consumer {
            Log.e("=========","code:"+it.code)
            Log.e("=========","str:"+it.toString())
            if(it.code==200){
                Log.e("=========",it.data.toString())
                findViewById<AutoCompleteTextView>(R.id.edAdver).setText(it.data.title)
                if(it.data.duration.size==1){
                    findViewById<RadioButton>(R.id.part01).text=it.data.duration.get(0).name
                    findViewById<RadioButton>(R.id.part01).isChecked=true
                    findViewById<View>(R.id.line01).visibility = View.GONE
                    findViewById<View>(R.id.line02).visibility = View.GONE
                    findViewById<View>(R.id.line03).visibility = View.GONE
                    findViewById<RadioButton>(R.id.part02).visibility = View.GONE
                    findViewById<RadioButton>(R.id.part03).visibility = View.GONE
                    findViewById<RadioButton>(R.id.part04).visibility = View.GONE

                }
                else{
                    findViewById<RadioButton>(R.id.part01).text=it.data.duration.get(0).name
                    findViewById<RadioButton>(R.id.part02).text=it.data.duration.get(1).name
                    findViewById<RadioButton>(R.id.part03).text=it.data.duration.get(2).name
                    findViewById<RadioButton>(R.id.part04).text=it.data.duration.get(3).name
                    findViewById<RadioButton>(R.id.part04).isChecked=true
                }
            }
        }, Consumer {
            // On error the form keeps its layout defaults and the user sees no message.
            Log.e("=========","eorror")
        })
    }
}
