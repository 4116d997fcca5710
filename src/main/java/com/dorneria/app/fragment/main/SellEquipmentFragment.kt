/*
 * Runs a form for listing equipment or a part for sale. Short picker dialogs are filled from lists
 * that initData loads from the network, and longer fields are edited in other activities that
 * report back through Otto events handled by the @Subscribe methods. Those handlers store ids and
 * prices in fields, while model, name, description, user name, email and year live only in the
 * text views, which commit reads back. initViews must read the "type" argument first, because it
 * decides which fields show, which edit keys the listeners send and the type code sent to the
 * server.
 */
package com.dorneria.app.fragment.main

import android.graphics.Color
import android.view.View

import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener
import com.bigkoo.pickerview.TimePickerView
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.activity.main.buy.BrandActivity
import com.dorneria.app.activity.main.buy.ImgActivity
import com.dorneria.app.activity.main.buy.PhoneActivity
import com.dorneria.app.activity.main.buy.PriceActivity
import com.dorneria.app.activity.my.MyPersonalEditInfoActivity
import com.dorneria.app.common.execute
import com.dorneria.app.event.BrandEvent
import com.dorneria.app.event.BuyEvent
import com.dorneria.app.event.ImgEvent
import com.dorneria.app.event.PhoneEvent
import com.dorneria.app.event.PriceEvent
import com.dorneria.app.utils.https.ErrorUtil
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.api.MainApi
import com.dorneria.app.utils.https.body.SellBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CommonData
import com.dorneria.app.utils.https.response.CountryData
import com.dorneria.app.utils.https.response.ImageResponse
import com.dorneria.app.utils.https.response.PublishCategory
import com.dorneria.app.utils.https.response.SecondHandCategoryResponse
import com.squareup.otto.Subscribe

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_equipment_sell.view.*

import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.ToastUtils

/**
 * Form state is split between fields (ids, codes, prices, phone, images) and view text. commit
 * gathers both into one SellBody.
 */
class SellEquipmentFragment : BaseFragment() {
    /**
     * Tells the one shared country picker which field it is filling: false fills the place field
     * (regionId), true fills the location field (locationId).
     */
    private var isLocation: Boolean = false
    /**
     * 0 after picking the first sex option and 1 after the second. It is sent as is.
     */
    private var sex: Int = 0

    private val main: MainApi = RetrofitFactory.getInstance().create(MainApi::class.java)
    private val common: CommonApi = RetrofitFactory.getInstance().create(CommonApi::class.java)
    /**
     * Holds the server's categories with their children. showTypePickView rebuilds its two picker
     * levels from this list on every open.
     */
    private var categoryList: MutableList<SecondHandCategoryResponse> = arrayListOf()
    private var statusList: MutableList<CommonData> = arrayListOf()
    private var countryList: MutableList<CountryData> = arrayListOf()
    /**
     * Entries may be null. Every loop over it skips nulls, and img keeps each non-null image at
     * its list index for the preview slots.
     */
    private var imgList: MutableList<ImageResponse?> = arrayListOf()

    private var type = ""
    /**
     * 1 for the first option (new) and 2 for the second (second hand), as set by
     * showNewOldPickView.
     */
    private var isSecondHand = 1
    /**
     * Brand, category and status ids stay at -1 until a choice arrives, and -1 is sent unchanged
     * if the user never picks.
     */
    private var brandId = -1
    private var categoryId = -1
    private var statusId = -1
    /**
     * These hold the country code, not the shown name, of the chosen countries.
     */
    private var regionId = ""
    private var locationId = ""
    private var phone = ""
    private var other = ""
    /**
     * Free text that came with the brand choice. It is passed back to BrandActivity and sent in
     * SellBody.
     */
    private var note = ""
    /**
     * true means no price is given. In that case price resets both bounds to "0" and commit skips
     * the range check.
     */
    private var isYes = true

    /**
     * Kept as strings from PriceEvent and turned into floats only when the body is built.
     */
    private var startPrice: String = "0"
    private var endPrice: String = "0"
    /**
     * SN, PN and PL are also kept in fields, because commit sends these fields and not the view
     * text.
     */
    private var sn: String = ""
    private var pn: String = ""
    private var pl: String = ""

    /**
     * Listeners are attached before the arguments are read, but they compare type only when
     * clicked, so the order does not matter for them. The literal "设备" shows the technology field
     * and hides PN/SN/PL. Any other value does the reverse.
     */
    override fun initViews() {
        initListener()
        arguments?.let {
            type = it.getString("type") as String
            if (type == "设备"){
                rootView.tvModel.text = "产品型号"
                rootView.tvName.text = "产品名称"
                rootView.tvTechnology.visibility = View.VISIBLE
                rootView.tvTechnologyValue.visibility = View.VISIBLE
                rootView.tvPN.visibility = View.GONE
                rootView.tvPNValue.visibility = View.GONE
                rootView.tvSN.visibility = View.GONE
                rootView.tvSNValue.visibility = View.GONE
                rootView.tvPL.visibility = View.GONE
                rootView.tvPLValue.visibility = View.GONE
            }else{
                rootView.tvModel.text = "配件型号"
                rootView.tvName.text = "配件名称"
                rootView.tvTechnology.visibility = View.GONE
                rootView.tvTechnologyValue.visibility = View.GONE
                rootView.tvPN.visibility = View.VISIBLE
                rootView.tvPNValue.visibility = View.VISIBLE
                rootView.tvSN.visibility = View.VISIBLE
                rootView.tvSNValue.visibility = View.VISIBLE
                rootView.tvPL.visibility = View.VISIBLE
                rootView.tvPLValue.visibility = View.VISIBLE
            }
        }

    }

    /**
     * The four requests run independently and their order is not guaranteed. A picker opened
     * before its list arrives shows nothing, which the guards in the picker callbacks allow for.
     */
    override fun initData() {
        getCategory()
        getCountry()
        getStatus()
        getRegions()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_equipment_sell
    }

    /**
     * Text fields open MyPersonalEditInfoActivity with a key. The edited value comes back as a
     * BuyEvent with the same key, and refreshData routes it to the right view.
     */
    private fun initListener() {
        rootView.tvNewOldValue.setOnClickListener {
            showNewOldPickView()
        }
        rootView.tvBrandValue.setOnClickListener {
            // Passes the current brandId and note so the brand screen can show the present choice.
            // The answer arrives in brand.
            BrandActivity.start(activity!!, "sell", brandId, note)
        }
        rootView.tvModelValue.setOnClickListener {
            // Equipment and part model edits use different keys, but refreshData writes both to
            // the same view.
            if (type == "设备")
                MyPersonalEditInfoActivity.start(activity!!, "SELL_EQUIPMENT_MODEL", rootView.tvModelValue.text.toString())
            else
                MyPersonalEditInfoActivity.start(activity!!, "SELL_PART_MODEL", rootView.tvModelValue.text.toString())
        }
        rootView.tvNameValue.setOnClickListener {
            if (type == "设备")
                MyPersonalEditInfoActivity.start(activity!!, "SELL_EQUIPMENT_NAME", rootView.tvNameValue.text.toString())
            else
                MyPersonalEditInfoActivity.start(activity!!, "SELL_PART_NAME", rootView.tvNameValue.text.toString())
        }
        rootView.tvPriceValue.setOnClickListener {
            PriceActivity.start(activity!!, startPrice, endPrice, isYes)
        }
        rootView.tvPNValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(activity!!, "SELL_PN", rootView.tvPNValue.text.toString())
        }
        rootView.tvSNValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(activity!!, "SELL_SN", rootView.tvSNValue.text.toString())
        }
        rootView.tvPLValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(activity!!, "SELL_PL", rootView.tvPLValue.text.toString())
        }
        rootView.tvDescValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(activity!!, "SELL_DESC", rootView.tvDescValue.text.toString())
        }
        // Joins the non-null images into parallel comma lists. For example, image (u1, 7), then
        // null, then image (u2, 9) gives "u1,u2" and "7,9". ImgActivity gets the current set and
        // replies with an ImgEvent.
        rootView.tvImgValue.setOnClickListener {
            var imgs = ""
            var ids = ""
            imgList.forEach {
                if (it != null) {
                    if (imgs.isEmpty()) {
                        imgs = it.media_url
                        ids = it.media_id
                    } else {
                        imgs += "," + it.media_url
                        ids += "," + it.media_id
                    }
                }
            }
            ImgActivity.start(activity!!, imgs, ids)
        }
        // Tapping the first preview opens the same image screen with the same joined lists.
        rootView.ivImg.setOnClickListener {
            var imgs = ""
            var ids = ""
            imgList.forEach {
                if (it != null) {
                    if (imgs.isEmpty()) {
                        imgs = it.media_url
                        ids = it.media_id
                    } else {
                        imgs += "," + it.media_url
                        ids += "," + it.media_id
                    }
                }
            }
            ImgActivity.start(activity!!, imgs, ids)
        }
        rootView.tvPlaceValue.setOnClickListener {
            // isLocation must be set before the picker opens, because the shared callback reads it
            // at selection time.
            isLocation = false
            showRegionPickView()
        }
        rootView.tvLocationValue.setOnClickListener {
            isLocation = true
            showRegionPickView()
        }
        rootView.tvStatusValue.setOnClickListener {
            showStatusPickView()
        }
        rootView.tvUserNameValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(activity!!, "SELL_USERNAME", rootView.tvUserNameValue.text.toString())
        }
        rootView.tvTechnologyValue.setOnClickListener {
            showTypePickView()
        }
        rootView.tvYearValue.setOnClickListener {
            onYearMonthDayTimePicker()
        }
        rootView.tvSexValue.setOnClickListener {
            showSexPickView()
        }
        rootView.tvEmailValue.setOnClickListener {
            MyPersonalEditInfoActivity.start(activity!!, "SELL_EMAIL", rootView.tvEmailValue.text.toString())
        }
        rootView.tvPhoneValue.setOnClickListener {
            PhoneActivity.start(activity!!, "sell", phone, other)
        }
        // commit does the checks itself, so the button is never disabled.
        rootView.tvNext.setOnClickListener {
            commit()
        }
    }

    /**
     * Called by Otto when an edit screen returns a value. The event type picks the target view,
     * and any unknown type is ignored.
     */
    @Subscribe
    fun refreshData(event: BuyEvent) {
        when (event.type) {
            "SELL_USERNAME" -> {
                rootView.tvUserNameValue.text = event.value
            }
            "SELL_EMAIL" -> {
                rootView.tvEmailValue.text = event.value
            }
            "SELL_EQUIPMENT_MODEL" -> {
                rootView.tvModelValue.text = event.value
            }
            "SELL_EQUIPMENT_NAME" -> {
                rootView.tvNameValue.text = event.value
            }
            "SELL_SN" -> {
                rootView.tvSNValue.text = event.value
                // The view text and the field are updated together, so the field that commit sends
                // matches what the user sees.
                sn = event.value
            }
            "SELL_PART_MODEL" -> {
                rootView.tvModelValue.text = event.value
            }
            "SELL_PART_NAME" -> {
                rootView.tvNameValue.text = event.value
            }
            "SELL_PL" -> {
                rootView.tvPLValue.text = event.value
                pl = event.value
            }
            "SELL_PN" -> {
                rootView.tvPNValue.text = event.value
                pn = event.value
            }
            "SELL_DESC" -> {
                rootView.tvDescValue.text = event.value
            }
        }
    }

    /**
     * When isYes is set, the bounds just copied from the event are overwritten with "0". Otherwise
     * the label shows the range, for example start "100" and end "200" show "100~200".
     */
    @Subscribe
    fun price(event: PriceEvent) {
        startPrice = event.start
        endPrice = event.end
        isYes = event.isYes
        if (isYes) {
            rootView.tvPriceValue.text = "暂时不报"

            startPrice = "0"
            endPrice = "0"
        } else {
            rootView.tvPriceValue.text = "$startPrice~$endPrice"
        }
    }

    /**
     * Only "sell" events are applied, so phone events meant for other screens leave this form
     * unchanged.
     */
    @Subscribe
    fun phone(event: PhoneEvent) {
        if (event.type == "sell") {
            other = event.other
            phone = event.phone
            // Shows both numbers as "phone/other", for example "123/456".
            rootView.tvPhoneValue.text = event.phone + "/" + event.other
        }
    }

    /**
     * An empty name means no listed brand was picked. The label then shows the free text, while
     * brandId still takes whatever id the event carries.
     */
    @Subscribe
    fun brand(event: BrandEvent) {
        if (event.type == "sell") {
            brandId = event.id
            note = event.other
            if (event.name.isEmpty()) {
                rootView.tvBrandValue.text = event.other
            } else {
                rootView.tvBrandValue.text = event.name
            }
        }
    }

    /**
     * Replaces the whole image set. All three previews are hidden first, so slots with no image at
     * their index stay hidden.
     */
    @Subscribe
    fun img(event: ImgEvent) {
        imgList.clear()
        imgList.addAll(event.imgList)
        rootView.ivImg.visibility = View.INVISIBLE
        rootView.ivImg1.visibility = View.INVISIBLE
        rootView.ivImg2.visibility = View.INVISIBLE
        var imgs = ""
        var ids = ""
        for (i in 0 until imgList.size) {
            if (imgList[i] == null) {
                continue
            }
            if (imgs.isEmpty()) {
                imgs = imgList[i]!!.media_url
                ids = imgList[i]!!.media_id
            } else {
                imgs += "," + imgList[i]!!.media_url
                ids += "," + imgList[i]!!.media_id
            }
            val url = imgList[i]!!.media_url
            // Preview slots follow list position, not the count of non-null images. A null at
            // index 0 leaves ivImg hidden even if later images exist.
            if (i == 0) {
                Glide.with(this).load(url).into(rootView.ivImg)
                rootView.ivImg.visibility = View.VISIBLE
            }
            if (i == 1) {
                Glide.with(this).load(url).into(rootView.ivImg1)
                rootView.ivImg1.visibility = View.VISIBLE
            }
            if (i == 2) {
                Glide.with(this).load(url).into(rootView.ivImg2)
                rootView.ivImg2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds a two-item picker each time. Index 0 maps to new (1), and any other index maps to
     * second hand (2).
     */
    private fun showNewOldPickView() {
        var pvOptions = OptionsPickerView.Builder(activity!!, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                if (options1 == 0) {
                    isSecondHand = 1
                    rootView.tvNewOldValue.text = getString(R.string.eq_new)
                } else {

                    rootView.tvNewOldValue.text = getString(R.string.eq_hand)
                    isSecondHand = 2
                }
            }

        })
            .setTitleText("")
            .setDividerColor(Color.parseColor("#00B5EE"))
            .setTextColorCenter(Color.parseColor("#00B5EE"))
            .build()
        pvOptions.setPicker(listOf(getString(R.string.eq_new), getString(R.string.eq_hand)))
        pvOptions.show()
    }

    /**
     * Built fresh on each open from the current statusList, so it picks up data that loaded after
     * the fragment started.
     */
    private fun showStatusPickView() {
        var pvOptions = OptionsPickerView.Builder(activity!!, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // options1 indexes statusList directly. The picker is built from the same list, so
                // the indices line up. Before the list loads there is nothing to choose.
                if (statusList.isEmpty()) return
                rootView.tvStatusValue.text = statusList[options1].v
                statusId = statusList[options1].id
            }

        })
            .setTitleText("")
            .setDividerColor(Color.parseColor("#00B5EE"))
            .setTextColorCenter(Color.parseColor("#00B5EE"))
            .build()
        pvOptions.setPicker(statusList)
        pvOptions.show()
    }

    /**
     * One picker serves both country fields. It stores the country's code in regionId or
     * locationId and shows its name.
     */
    private fun showRegionPickView() {
        var pvOptions = OptionsPickerView.Builder(activity!!, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                if (countryList.isEmpty()) return
                if (isLocation) {
                    rootView.tvLocationValue.text = countryList[options1].name
                    locationId = countryList[options1].code
                } else {
                    rootView.tvPlaceValue.text = countryList[options1].name
                    regionId = countryList[options1].code
                }
            }

        })
            .setTitleText("")
            .setDividerColor(Color.parseColor("#00B5EE"))
            .setTextColorCenter(Color.parseColor("#00B5EE"))
            .build()
        pvOptions.setPicker(countryList)
        pvOptions.show()
    }

    /**
     * Builds two parallel lists: optionsChild[i] holds the children of optionsItems[i]. For
     * example, categories A(children x, y) and B(none) give items [A, B] and children [[x, y],
     * []], so picking B stores B's uid.
     */
    private fun showTypePickView() {
        val optionsItems: ArrayList<PublishCategory> = arrayListOf()
        val optionsChild: ArrayList<List<PublishCategory>> = arrayListOf()
        for (i in 0 until categoryList.size) {
            optionsItems.add(PublishCategory(categoryList[i].title, categoryList[i].uid))
            val optionsChildItem = ArrayList<PublishCategory>()
            categoryList[i].children.forEach {
                optionsChildItem.add(
                    PublishCategory(
                        it.title,
                        it.uid
                    )
                )
            }
            optionsChild.add(optionsChildItem)
        }
        val pvOptions = OptionsPickerView.Builder(activity, object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                options1: Int, option2: Int, options3: Int, v: View?
            ) {
                // A category with children stores the chosen child's uid and shows "parent/child".
                // A category without children stores its own uid. With no categories loaded there
                // is nothing to choose.
                if (optionsItems.isEmpty()) return
                if (optionsChild[options1].isNotEmpty()) {
                    rootView.tvTechnologyValue.text =
                        optionsItems[options1].title + "/" + optionsChild[options1][option2].title
                    categoryId = optionsChild[options1][option2].uid
                } else {
                    rootView.tvTechnologyValue.text = optionsItems[options1].title
                    categoryId = optionsItems[options1].uid
                }
            }
        })
            .setTitleText("")
            .setDividerColor(Color.parseColor("#00B5EE"))
            .setTextColorCenter(Color.parseColor("#00B5EE"))
            .build()
        pvOptions.setPicker(optionsItems, optionsChild)
        pvOptions.show()
    }

    /**
     * Only the first type flag is true, so the picker shows the year column alone and opens on the
     * current date.
     */
    private fun onYearMonthDayTimePicker() {
        val currentYearMonthDay = Calendar.getInstance()

        val pvTime = TimePickerView.Builder(activity, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                // Only the four-digit year is kept as text, and commit later parses it with toInt.
                val sdf = SimpleDateFormat("yyyy")
                rootView.tvYearValue.text = sdf.format(date)
            }
        }).setType(booleanArrayOf(true, false, false, false, false, false))
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .setDividerColor(Color.DKGRAY)
            .setContentSize(21)
            .setDate(currentYearMonthDay)
            .setDecorView(null)
            .build()
        pvTime.show()
    }

    /**
     * Index 0 gives male (sex 0). Any other index gives female (sex 1).
     */
    private fun showSexPickView() {
        var pvOptions = OptionsPickerView.Builder(activity!!, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                if (options1 == 0) {
                    rootView.tvSexValue.text = getString(R.string.per_male)
                    sex = 0
                } else {
                    rootView.tvSexValue.text = getString(R.string.per_female)
                    sex = 1
                }
            }
        })
            .setTitleText("")
            .setDividerColor(Color.parseColor("#00B5EE"))
            .setTextColorCenter(Color.parseColor("#00B5EE"))
            .build()
        pvOptions.setPicker(listOf(getString(R.string.per_male), getString(R.string.per_female)))
        pvOptions.show()
    }

    /**
     * On success the list is cleared and refilled in place, so a later picker open sees the new
     * data. On failure the list keeps what it had, which is empty at first.
     */
    private fun getCategory() {
        main.getCategory().execute().subscribe({
            this.categoryList.clear()
            this.categoryList.addAll(it.data)
        }, {

        })
    }

    /**
     * Only the equipment_status part of the common data fills the status picker.
     */
    private fun getStatus() {
        common.getCommonData().execute().subscribe({
            this.statusList.clear()
            this.statusList.addAll(it.data.equipment_status)
        }, {

        })
    }

    private fun getRegions() {
        common.regions().execute().subscribe({

        }, {

        })
    }

    /**
     * Countries feed both the place and location pickers.
     */
    private fun getCountry() {
        common.getCountry().execute().subscribe({
            this.countryList.clear()
            this.countryList.addAll(it.data.countries)
        }, {

        })
    }

    /**
     * Sends the form as one SellBody. Nothing is sent when a price is required but a bound is
     * empty, and the screen closes only when the server replies with code 200.
     */
    private fun commit() {
        var mediaIds = ""
        // mediaIds uses the same comma join as the image listeners. For example, ids 7 and 9 give
        // "7,9", and an empty image list sends "".
        imgList.forEach {
            if (it != null) {
                mediaIds = if (mediaIds.isEmpty()) {
                    it.media_id
                } else {
                    mediaIds + "," + it.media_id
                }
            }
        }
        // This local shadows the field and turns the text type into the server code: 1 for "设备", 2
        // for anything else.
        val type = if (type == "设备") {
            1
        } else {
            2
        }
        // Bounds are checked only when a price is being given. With isYes set they are already "0"
        // from price, or "0" from their starting values.
        if (!isYes) {
            if (startPrice.isEmpty()) {
                ToastUtils.showShortToast("请输入价格范围")
                return
            }
            if (endPrice.isEmpty()) {
                ToastUtils.showShortToast("请输入价格范围")
                return
            }
        }
        // A blank year sends -1. Otherwise the year text is parsed to an int, for example "2015"
        // becomes 2015.
        val body = if (rootView.tvYearValue.text.toString().isEmpty()) {
            SellBody(
                type, isSecondHand, brandId, note, rootView.tvModelValue.text.toString(), rootView.tvNameValue.text.toString(), pn,
                startPrice.toFloat(), endPrice.toFloat(),
                categoryId, regionId, locationId, -1, statusId, rootView.tvDescValue.text.toString(), mediaIds, sn, pl,
                rootView.tvUserNameValue.text.toString(), sex,
                rootView.tvEmailValue.text.toString(), phone, other
            )
        } else {
            SellBody(
                type, isSecondHand, brandId, note, rootView.tvModelValue.text.toString(), rootView.tvNameValue.text.toString(), pn,
                startPrice.toFloat(), endPrice.toFloat(),
                categoryId, regionId, locationId, rootView.tvYearValue.text.toString().toInt(), statusId,
                rootView.tvDescValue.text.toString(), mediaIds, sn, pl, rootView.tvUserNameValue.text.toString(), sex,
                rootView.tvEmailValue.text.toString(), phone, other
            )
        }
        // A reply with a code other than 200 shows the server's message and keeps the form open. A
        // failed request goes to ErrorUtil.
        main.sell(body).execute().subscribe({
            if (it.code == 200) {
                ToastUtils.showShortToast(getString(R.string.success))
                activity!!.finish()
            } else {
                ToastUtils.showShortToast(it.message)
            }
        }, {
            ErrorUtil.show(it)
        })
    }
}
