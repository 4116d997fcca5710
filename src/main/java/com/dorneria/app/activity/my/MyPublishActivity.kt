/*
 * Shows the user's own published items in a pull-to-refresh list and offers per-item actions
 * through a popup menu. The list loads from MyApi.getMine into dataList, which the row adapter
 * shares, and each pull-to-refresh reloads it. Tapping a row opens a detail screen, the edit
 * button opens the publish editor, and the more button builds a dialog. Each pin, release or
 * delete request in the dialog reloads the list through initData when the server answers with code
 * 200.
 */
package com.dorneria.app.activity.my

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.equipment.EquipmentInfoActivity
import com.dorneria.app.activity.main.equipment.EquipmentInfoAuctionActivity
import com.dorneria.app.activity.publish.PublishInfoActivity
import com.dorneria.app.adapter.CommonAdapter
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.MyApi
import com.dorneria.app.utils.https.body.DelBody
import com.dorneria.app.utils.https.body.MineBody
import com.dorneria.app.utils.https.body.TopBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.PublishListResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.DensityUtil
import module.com.libcommon.utils.ToastUtils

class MyPublishActivity : BaseActivity() {

    /**
     * One API instance serves both the list load and every dialog action.
     */
    private val service = RetrofitFactory.getInstance().create(MyApi::class.java)

    /**
     * The row adapter holds this same list object, so it is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private val dataList = ArrayList<PublishListResponse>()

    /**
     * Assigned in initRecyclerView; initData's success callback reads it, so initViews must have
     * run before a list response arrives, or the lateinit access throws.
     */
    private lateinit var dataAdapter: CommonAdapter<PublishListResponse>

    override fun getLayout(): Int = R.layout.activity_my_publish

    /**
     * Listeners are wired first, then the adapter is created, so dataAdapter exists before any
     * refresh can finish.
     */
    override fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = "我发布的"
        initListener()
        initRecyclerView()
    }

    /**
     * The refresh spinner stops on both success and failure, but the list is replaced only on
     * success, so a failed load keeps the rows already shown.
     */
    override fun initData() {
        service.getMine(MineBody(0)).execute().subscribe({
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
            dataList.clear()
            dataList.addAll(it.data)
            dataAdapter.notifyDataSetChanged()
        }, {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        })
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // A pull-to-refresh runs the same load as the first fetch; the dialog actions also call
        // initData after a success.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            initData()
        }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        // The binder runs for each visible row and sets the image, title, price, time and three
        // click targets from that row's bean.
        dataAdapter = CommonAdapter(R.layout.item_my_publish, dataList) { helper, bean ->
            Glide.with(this).load(bean.image).into(helper.findViewById<ImageView>(R.id.ivImg))
            helper.findViewById<TextView>(R.id.tvName).text = bean.title
            helper.findViewById<TextView>(R.id.tvMoney).text = bean.price
            // A missing or empty end time shows the release time. Otherwise the end time is shown
            // with the "结束" suffix.
            if (bean.auction_endtime.isNullOrEmpty()) {
                helper.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                helper.findViewById<TextView>(R.id.tvTime).text = bean.release_time

            } else {
                helper.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                helper.findViewById<TextView>(R.id.tvTime).text = bean.auction_endtime + "  结束"
            }
            helper.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                EquipmentInfoActivity.start(this@MyPublishActivity, bean.id)
            }
            helper.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
                PublishInfoActivity.start(this@MyPublishActivity, bean.id)
            }
            helper.findViewById<TextView>(R.id.tvMore).setOnClickListener {
                showMoreDialog(bean)
            }
            // Opens the auction detail screen when is_auction is 1; any other value, such as 0,
            // opens the regular detail screen.
            helper.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
                if (bean.is_auction == 1) {
                    EquipmentInfoAuctionActivity.start(this@MyPublishActivity, bean.id)
                } else {
                    EquipmentInfoActivity.start(this@MyPublishActivity, bean.id)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = dataAdapter
    }

    /**
     * Builds the menu rows in a fixed order: title, pin or unpin, add field, share, remove or
     * restore, delete and cancel. Labels depend on the bean's is_top and is_released flags.
     */
    fun showMoreDialog(bean: PublishListResponse) {
        // This local list of row labels hides the activity's dataList field inside this method.
        val dataList = ArrayList<String>()
        val title = getString(R.string.more_action)
        val topValue:String
        dataList.add(title)
        // With is_top 0 the row shows the R.string.top label, and tapping it sends TopBody(id, 1);
        // any other value shows top1, which sends TopBody(id, 0).
        if (bean.is_top == 0) {
            topValue = getString(R.string.top)
            dataList.add(topValue)
        } else {
            topValue = getString(R.string.top1)
            dataList.add(topValue)
        }

        val addValue = getString(R.string.add_field)
        dataList.add(addValue)
        val shareValue = getString(R.string.share)
        dataList.add(shareValue)
        val removeValue: String
        // With is_released 0 the row shows remove1, which sends release with 1; any other value
        // shows remove, which sends release with 0.
        if (bean.is_released == 0) {
            removeValue = getString(R.string.remove1)
            dataList.add(removeValue)
        } else {
            removeValue = getString(R.string.remove)
            dataList.add(removeValue)
        }
        val deleteValue = getString(R.string.delete)
        dataList.add(deleteValue)
        val cancelValue = getString(R.string.cancel)
        dataList.add(cancelValue)
        val view = View.inflate(this, R.layout.dialog_more, null)
        val dialog = Dialog(this, R.style.CommonDialog)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view.findViewById<RecyclerView>(R.id.rvMore).layoutManager = layoutManager
        // Only the title row is drawn in dark grey; all other rows use the accent blue. The title
        // text matches no branch in the click handler, so tapping it does nothing.
        val adapter = CommonAdapter(R.layout.item_dialog_more, dataList) { helper, item ->
            helper.findViewById<TextView>(R.id.tvMoreValue).text = item
            if (item == title) {
                helper.findViewById<TextView>(R.id.tvMoreValue).setTextColor(Color.parseColor("#333333"))
            } else {
                helper.findViewById<TextView>(R.id.tvMoreValue).setTextColor(Color.parseColor("#00B5EE"))
            }
            helper.findViewById<TextView>(R.id.tvMoreValue).setOnClickListener {
                // A row's action is picked by comparing its text with the resource strings, so the
                // branch depends on the label and not on the row's position.
                if (item == cancelValue) {
                    dialog.dismiss()
                } else if (item == getString(R.string.top)) {
                    // The dialog closes whenever a response arrives, whatever its code. A failed
                    // request leaves it open and shows the error. Code 200 reloads the list; any
                    // other code shows the server message.
                    service.top(TopBody(bean.id, 1)).execute().subscribe({
                        dialog.dismiss()
                        if (it.code == 200) {
                            initData()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, {
                        ErrorUtil.show(it)
                    })
                } else if (item == getString(R.string.top1)) {
                    // Unpin sends the flag 0, the reverse of the pin branch above; it follows the
                    // same dismiss, reload or toast handling.
                    service.top(TopBody(bean.id, 0)).execute().subscribe({
                        dialog.dismiss()
                        if (it.code == 200) {
                            initData()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, {
                        ErrorUtil.show(it)
                    })
                } else if (item == getString(R.string.remove)) {
                    // Sends release with 0 for an item whose is_released is not 0.
                    service.release(TopBody(bean.id, 0)).execute().subscribe({
                        dialog.dismiss()
                        if (it.code == 200) {
                            initData()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, {
                        ErrorUtil.show(it)
                    })
                } else if (item == getString(R.string.remove1)) {
                    // Sends release with 1 for an item whose is_released is 0.
                    service.release(TopBody(bean.id, 1)).execute().subscribe({
                        dialog.dismiss()
                        if (it.code == 200) {
                            initData()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, {
                        ErrorUtil.show(it)
                    })
                } else if (item == deleteValue) {
                    // Delete uses its own DelBody with only the id; on code 200 the reload drops
                    // the item from the list.
                    service.delete(DelBody(bean.id)).execute().subscribe({
                        dialog.dismiss()
                        if (it.code == 200) {
                            initData()
                        } else {
                            ToastUtils.showShortToast(it.message)
                        }
                    }, {
                        ErrorUtil.show(it)
                    })
                }
            }

        }
        view.findViewById<RecyclerView>(R.id.rvMore).adapter = adapter
        dialog.setContentView(view)
        val win = dialog.window
        // The dialog width is the screen width from DensityUtil less 300; on a 1080-wide screen
        // that gives 780. The height wraps the menu rows.
        win.setLayout(DensityUtil.getScreenW(this) - 300, ViewGroup.LayoutParams.WRAP_CONTENT)
        win.setGravity(Gravity.CENTER)
        dialog.show()
    }
}
