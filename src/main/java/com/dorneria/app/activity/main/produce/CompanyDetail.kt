/*
 * Shows a company's profile screen. It reads the company id from the launching intent, requests
 * the company details through MainApi, and fills in the name, contact fields, badges, round avatar
 * and up to three hot keywords. The search box and the three keyword buttons each open
 * ProduceSearch with a keyword and the same companyId. comInfo is assigned only in the request's
 * success callback, so the keyword handlers check it before reading. A contact panel opens from
 * one button, and a back press closes it before it closes the activity.
 */
package com.dorneria.app.activity.main.produce

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ComDetailInfo
import com.dorneria.app.utils.https.response.SecondHandInfoResponse

import kotlinx.android.synthetic.main.activity_company_detail.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

import org.jetbrains.anko.startActivity

class CompanyDetail : BaseActivity(){

    private var data:SecondHandInfoResponse?=null
    /**
     * Stays -100 when the intent carries no "id" extra, and that value is then sent in the request
     * and in every search.
     */
    private var companyId:Int = -100
    private val service = RetrofitFactory.getInstance().create(MainApi::class.java)
    /**
     * Reading this before the success callback runs would throw, which is why each keyword handler
     * checks isInitialized first.
     */
    private lateinit var comInfo:ComDetailInfo

    companion object {
        /**
         * The "id" key must match the one read in initViews.
         */
        fun start(context: Context, id:Int) {
            context.startActivity<CompanyDetail>("id" to id)
        }
    }

    override fun getLayout(): Int = R.layout.activity_company_detail

    override fun initData() { }

    override fun initViews() {

        search_cancel.setOnClickListener {

            // Trimming means whitespace-only input counts as empty and shows the toast instead of
            // starting a search.
            if("" != etSearch.text.toString().trim()){
                ProduceSearch.start(this,etSearch.text.toString().trim(),companyId)
            }else{
                ToastUtils.showLongToast("您没输入关键字哦")
            }

        }

        key01.setOnClickListener {
            // Does nothing until the company info has loaded.
            if (!::comInfo.isInitialized) return@setOnClickListener
            // The size check guards the index and an empty entry also falls back, so with one
            // keyword in the list key02 and key03 send their fixed keywords. A tap on a missing
            // slot sends the fixed keyword while the button keeps its layout text, because the
            // callback relabels only slots that have data.
            if(comInfo.hot_keywords.size > 0  && "" != comInfo.hot_keywords[0]){
                ProduceSearch.start(this,comInfo.hot_keywords[0],companyId)
            }else{
                ProduceSearch.start(this,"TOHONNIT",companyId)
            }
        }
        key02.setOnClickListener {
            if (!::comInfo.isInitialized) return@setOnClickListener
            if(comInfo.hot_keywords.size > 1  && "" != comInfo.hot_keywords[1]){
                ProduceSearch.start(this,comInfo.hot_keywords[1],companyId)
            }else{
                ProduceSearch.start(this,"广电耦合器",companyId)
            }
        }
        key03.setOnClickListener {
            if (!::comInfo.isInitialized) return@setOnClickListener
            if(comInfo.hot_keywords.size > 2  && "" != comInfo.hot_keywords[2]){
                ProduceSearch.start(this,comInfo.hot_keywords[2],companyId)
            }else{
                ProduceSearch.start(this,"蓝牙芯片",companyId)
            }
        }

        // Read before the request below, which sends this id. The click handlers read companyId
        // only when tapped.
        companyId = intent.getIntExtra("id",-100)

        call_btns.setOnClickListener {
            // The panel hides when the panel itself is tapped or back is pressed.
            ls_panels.visibility = View.VISIBLE
        }
        ls_panels.setOnClickListener {
            ls_panels.visibility = View.GONE
        }
        ivBack.setOnClickListener {
            finish()
        }
        photo_more.setOnClickListener {
            ToastUtils.showLongToast("暂无更多图片")
        }
        edt_clear.setOnClickListener {
            etSearch.setText("")
            // INVISIBLE keeps the button's layout space, so the search row does not shift when it
            // toggles.
            edt_clear.visibility = View.INVISIBLE
        }
        etSearch.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The clear button's visibility follows the text, so it is shown exactly when the
                // box has content, whether typed or set in code.
                if (s!!.isNotEmpty()) {
                    edt_clear.visibility = View.VISIBLE
                } else {
                    edt_clear.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //公司详情接口
        service.getComInfo(AdverInfoBody(companyId))
            .execute()
            .subscribe({
                // comInfo is assigned before the views are filled, so the keyword buttons work as
                // soon as this callback has run.
                comInfo = it.data
                com_info.text = it.data.company_information
                Log.e("CCCCCC",""+it.data)
                com_name.text = it.data.name
                tv01s.text = it.data.name
                tv03s.text = it.data.telephone
                tv04s.text = it.data.email
                tv05s.text = it.data.city
                // The second badge is hidden for any certification value other than 1.
                if(comInfo.certification != 1){
                    shap02.visibility = View.GONE
                }
                // A membership_years value of 3 renders as "3年优质".
                shap01.text = "${comInfo.membership_years}年优质"
                // The avatar is cropped to a circle and skips the memory cache, so each visit
                // fetches the image again.
                Glide.with(this)
                    .load(it.data.image)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .skipMemoryCache(true)
                    .into(com_header)
                // Labels change only for entries that exist and are non-empty. The others keep
                // their layout text.
                if(it.data.hot_keywords.size > 0  && "" != it.data.hot_keywords[0]){
                    key01.text = it.data.hot_keywords[0]
                }
                if(it.data.hot_keywords.size > 1  && "" != it.data.hot_keywords[1]){
                    key02.text = it.data.hot_keywords[1]
                }
                if(it.data.hot_keywords.size > 2  && "" != it.data.hot_keywords[2]){
                    key03.text = it.data.hot_keywords[2]
                }

            },{
                // On failure comInfo stays uninitialized, so the keyword buttons do nothing for
                // the rest of this screen's life.
                ErrorUtil.show(it)
            })

    }

    override fun onBackPressed() {
        if(ls_panels.visibility == View.VISIBLE){
            ls_panels.visibility = View.GONE
        }else{
            super.onBackPressed()
        }

    }

}
