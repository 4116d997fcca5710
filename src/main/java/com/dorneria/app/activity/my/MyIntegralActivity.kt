/*
 * Shows the user's points: a paged history list, the total, a seven-day clock-in row and a
 * clock-in button. Every load goes through initData, whether it is the first load, a
 * pull-to-refresh, a load-more or a successful clock-in. Each caller sets the shared page counter
 * first: page 0 replaces the list, and any higher page appends to it. dataList is the same
 * instance handed to the adapter, so it is changed in place and the adapter is then notified.
 */
package com.dorneria.app.activity.my

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.PageBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.PointList
import kotlinx.android.synthetic.main.activity_my_integral.*
import kotlinx.android.synthetic.main.item_my_integral.view.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.ToastUtils

class MyIntegralActivity : BaseActivity() {

    /**
     * Zero-based page index sent with each request; the refresh, load-more and clock-in handlers
     * set it before calling initData.
     */
    var page = 0

    val service = RetrofitFactory.getInstance().create(MyApi::class.java)

    /**
     * Page size sent in every PageBody request.
     */
    private var pageSize = 10

    /**
     * The adapter holds this same list, so it must be cleared and filled in place, never
     * reassigned.
     */
    private var dataList = mutableListOf<PointList>()
    private lateinit var dataAdapter: CommonAdapter<PointList>

    override fun getLayout(): Int {
        return R.layout.activity_my_integral
    }

    override fun initViews() {
        initListener()
        // This creates dataAdapter, which initData's success callback uses, so it must run before
        // any load can finish.
        initRecyclerView()
        initRefreshView()
    }

    override fun initData() {
        service.getPoinst(PageBody(page,pageSize)).execute().subscribe({
            // Page 0 is a fresh load, so old rows are dropped and the refresh header is closed;
            // any other page closes the load-more footer and appends.
            if (page == 0) {
                dataList.clear()
                smartRefresh.finishRefresh()
            } else {
                smartRefresh.finishLoadMore()
            }
            dataList.addAll(it.data.list)
            dataAdapter.notifyDataSetChanged()
            // Every response overwrites the total, whichever page it carries.
            tvMyIntegral.text = it.data.total.toString()
            // Reset the week row, then highlight the days already clocked in
            vLine1.setBackgroundColor(Color.parseColor("#EEEEEE"))
            vLine2.setBackgroundColor(Color.parseColor("#EEEEEE"))
            vLine3.setBackgroundColor(Color.parseColor("#EEEEEE"))
            vLine4.setBackgroundColor(Color.parseColor("#EEEEEE"))
            vLine5.setBackgroundColor(Color.parseColor("#EEEEEE"))
            vLine6.setBackgroundColor(Color.parseColor("#EEEEEE"))
            vLine7.setBackgroundColor(Color.parseColor("#EEEEEE"))
            c1.setBackgroundResource(R.drawable.bg_eeeeee_20)
            c2.setBackgroundResource(R.drawable.bg_eeeeee_20)
            c3.setBackgroundResource(R.drawable.bg_eeeeee_20)
            c4.setBackgroundResource(R.drawable.bg_eeeeee_20)
            c5.setBackgroundResource(R.drawable.bg_eeeeee_20)
            c6.setBackgroundResource(R.drawable.bg_eeeeee_20)
            c7.setBackgroundResource(R.drawable.bg_eeeeee_20)
            // Each weekday flag equal to 1 turns that day's line and circle blue. Any other value
            // keeps the grey just applied, so a day that is no longer set does not stay
            // highlighted from an earlier response.
            if (it.data.week.monday == 1) {
                vLine1.setBackgroundColor(Color.parseColor("#7BD6F2"))
                c1.setBackgroundResource(R.drawable.bg_blue_20)
            }
            if (it.data.week.tuesday == 1) {
                vLine2.setBackgroundColor(Color.parseColor("#7BD6F2"))
                c2.setBackgroundResource(R.drawable.bg_blue_20)
            }
            if (it.data.week.wednesday == 1) {
                vLine3.setBackgroundColor(Color.parseColor("#7BD6F2"))
                c3.setBackgroundResource(R.drawable.bg_blue_20)
            }
            if (it.data.week.thursday == 1) {
                vLine4.setBackgroundColor(Color.parseColor("#7BD6F2"))
                c4.setBackgroundResource(R.drawable.bg_blue_20)
            }
            if (it.data.week.friday == 1) {
                vLine5.setBackgroundColor(Color.parseColor("#7BD6F2"))
                c5.setBackgroundResource(R.drawable.bg_blue_20)
            }
            if (it.data.week.saturday == 1) {
                vLine6.setBackgroundColor(Color.parseColor("#7BD6F2"))
                c6.setBackgroundResource(R.drawable.bg_blue_20)
            }
            if (it.data.week.sunday == 1) {
                vLine7.setBackgroundColor(Color.parseColor("#7BD6F2"))
                c7.setBackgroundResource(R.drawable.bg_blue_20)
            }
        }, {
            // A failed page is not counted, so the next load-more asks for it again.
            if (page == 0) {
                smartRefresh.finishRefresh()
            } else {
                smartRefresh.finishLoadMore()
                page -= 1
            }
            ErrorUtil.show(it)
        })
    }

    private fun initRefreshView() {
        smartRefresh.setOnRefreshListener {
            // Pull-to-refresh restarts at page 0, which clears the list once the response arrives.
            page = 0
            initData()
        }
        smartRefresh.setOnLoadMoreListener {
            // The counter advances before the request; initData's error path steps it back if the
            // request fails.
            page += 1
            initData()
        }
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        tvClockIn.setOnClickListener {
            // With code 200, the screen reloads from page 0 so the total and the week row show the
            // new clock-in; any other code only shows the server's message.
            service.clockIn().execute().subscribe({
                if (it.code == 200) {
                    ToastUtils.showShortToast(getString(R.string.success))
                    page = 0
                    initData()
                } else {
                    ToastUtils.showShortToast(it.message)
                }
            }, { ErrorUtil.show(it) })
        }
    }

    private fun initRecyclerView() {
        val linerLayoutManger = LinearLayoutManager(this)
        linerLayoutManger.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = linerLayoutManger
        // Each row shows the item's title, date and points.
        dataAdapter = CommonAdapter(R.layout.item_my_integral, dataList) { view, item ->
            view.tvIemSignIn.text = item.title
            view.tvTime.text = item.date
            view.tvFollow.text = item.points
        }
        rv.adapter = dataAdapter
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false
    }
}
