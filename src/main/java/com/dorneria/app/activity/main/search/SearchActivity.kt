/*
 * Implements a search screen for second-hand equipment, with a results list and a grid of hot
 * keywords from the server. initViews builds both lists and puts keyboard focus on the search
 * field. initData loads the hot keywords and wires the back and search buttons. The text watcher,
 * the search button and taps on a hot keyword all write the shared keyword field. getList sends
 * that keyword and swaps the results into the list. The key grid must be created before
 * getKeyWord's response arrives, because its callback uses the lateinit keyAdapter.
 */
package com.dorneria.app.activity.main.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SecondHandSearchBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.BaseResponse
import com.dorneria.app.utils.https.response.KeywordResponse
import com.dorneria.app.utils.https.response.SecondHandListResponse
import com.dorneria.app.utils.https.response.SecondHandResponse

import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.item_main_buy_equipment.view.*
import kotlinx.android.synthetic.main.item_search.view.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

class SearchActivity : BaseActivity() {

    /**
     * Created once per screen. The search, keyword-load and keyword-save requests all go through
     * it.
     */
    private val service: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)
    /**
     * The adapter holds this same list instance. getList clears and refills it in place, so
     * reassigning it would leave the adapter showing stale rows.
     */
    private var dataList = mutableListOf<SecondHandResponse>()
    private lateinit var dataAdapter: CommonAdapter<SecondHandResponse>
    /**
     * The query getList sends. It is written from three places, so it holds whichever of those
     * wrote last.
     */
    var keyword = ""
    /**
     * Backs the hot-keyword grid, refilled in place just like dataList.
     */
    private var keyList = mutableListOf<String>()
    private lateinit var keyAdapter: CommonAdapter<String>

    override fun getLayout(): Int {
        return R.layout.activity_search
    }

    override fun initViews() {
        initRecyclerView()
        initKeyRecyclerView()
        rl.isFocusable = true
        rl.isFocusableInTouchMode = true
        etSearch.isFocusable = true
        etSearch.isFocusableInTouchMode = true
        // Focus is moved to the field first because showSoftInput works on the focused view. Flag
        // 0 asks for the keyboard with no extra options.
        etSearch.requestFocus()
        val imm = etSearch.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etSearch, 0)
        initEditView()

    }

    override fun initData() {
        getKeyWord()

        ivBack.setOnClickListener { finish() }

        tvSearchEq.setOnClickListener {
            if (etSearch.text.toString().isEmpty()) {
                ToastUtils.showShortToast("请输入想要搜索的内容")
            } else {
                // The button searches the field text, even after a hot-keyword tap.
                keyword = etSearch.text.toString()
                getList()
                setKeyWord()
            }

        }

    }

    private fun initEditView() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // keyword mirrors the field on every edit, but a hot-keyword tap overwrites it
                // without changing the field. The search button takes the field text again.
                keyword = etSearch.text.toString()
                // tvSearch is visible only while the field is empty and goes away once any
                // character is typed.
                if (etSearch.text.toString().isEmpty()) {
                    tvSearch.visibility = View.VISIBLE
                } else {
                    tvSearch.visibility = View.GONE
                }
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

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvEq.layoutManager = layoutManager
        dataAdapter = CommonAdapter(
            R.layout.item_main_buy_equipment,
            dataList
        ) { view: View, item: SecondHandResponse ->
            view.vImg.visibility = View.GONE
            view.rlRoot.visibility = View.VISIBLE
            Glide.with(this)
                .load(item.image)
                .into(view.ivImg)
            view.tvMR.text = item.title_prefix
            view.tvName.text = item.title
            view.tvLocationZhValue.text = item.location_cn
            view.tvLocationEnValue.text = item.location_en
            // Joins the resource label, a colon and the release time into one string, for example
            // "<label>:2:30".
            view.tvInfo.text = getString(R.string.eq_time) + ":" + item.release_time
            view.tvMoney.text = item.price

            view.rlRoot.setOnClickListener {
                // Only an is_auction value of exactly 1 opens the auction detail screen. Every
                // other value opens the regular detail screen, and both get the item id.
                if (item.is_auction == 1) {
                    EquipmentInfoAuctionActivity.start(this, item.id)
                } else {
                    EquipmentInfoActivity.start(this, item.id)
                }
            }
        }
        rvEq.adapter = dataAdapter
        rvEq.setHasFixedSize(true)
        rvEq.isNestedScrollingEnabled = false
    }

    private fun initKeyRecyclerView() {

        // Lays out five keywords per row, so twelve keywords fill rows of 5, 5 and 2.
        val layoutManager = GridLayoutManager(this, 5)
        rvHot.layoutManager = layoutManager
        keyAdapter = CommonAdapter(
            R.layout.item_search,
            keyList
        ) { view: View, item: String ->
            view.tvValue.text = item
            view.tvValue.setOnClickListener {
                // A tap searches right away but leaves the field unchanged and does not call
                // setKeyWord, so the term is not sent back to the server.
                keyword = item
                getList()
            }
        }
        rvHot.adapter = keyAdapter
        rvHot.setHasFixedSize(true)
        rvHot.isNestedScrollingEnabled = false
    }

    fun getList() {
        // The results replace the old rows instead of being appended. An empty result clears the
        // list and shows a toast. The error handler is empty, so a failed request leaves the
        // previous rows on screen.
        execute<SecondHandListResponse>(service.searchSecondHandEquipment(SecondHandSearchBody(keyword)))
            .subscribe({
                dataList.clear()
                dataList.addAll(it.data)
                if (dataList.size == 0) {
                    ToastUtils.showShortToast("没有搜到任何内容")
                }
                dataAdapter.notifyDataSetChanged()
            }, {})
    }

    private fun getKeyWord() {
        execute<BaseResponse<KeywordResponse>>(service.getKeyWord())
            .subscribe({
                keyList.clear()
                keyList.addAll(it.data.keywords)
                if (keyList.size == 0) {
                    // The grid is hidden whenever the server returns no keywords and shown again
                    // once some arrive.
                    rvHot.visibility = View.GONE
                } else {
                    rvHot.visibility = View.VISIBLE
                }
                keyAdapter.notifyDataSetChanged()
            }, {})
    }

    private fun setKeyWord() {
        // This sends the field text, which the search button has just copied into keyword.
        execute<BaseResponse<KeywordResponse>>(service.setKeyWord(SecondHandSearchBody(etSearch.text.toString())))
            .subscribe({
                // After the save succeeds, the keywords are fetched again so the grid shows the
                // server's updated list. A failed save leaves the grid as it was.
                getKeyWord()
            }, {})
    }


}
