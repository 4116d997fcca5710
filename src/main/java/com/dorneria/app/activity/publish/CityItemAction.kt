package com.dorneria.app.activity.publish

import android.graphics.Color
import android.view.View
import com.dorneria.app.utils.https.response.CityData
import kotlinx.android.synthetic.main.activity_publish_info.*
import kotlinx.android.synthetic.main.item_dialog_address.view.*

/**
 * City row of the address dialog. A tap makes the city the listing's location; the label shows the
 * chosen province and city joined, as the GPS fill does.
 */
class CityItemAction(private val activity: PublishInfoActivity) : (View, CityData) -> Unit {

    override fun invoke(itemView: View, city: CityData) {
        itemView.tvCity.text = city.name
        if (city.isChecked) {
            itemView.tvCity.setTextColor(Color.parseColor("#00B5EE"))
        } else {
            itemView.tvCity.setTextColor(Color.parseColor("#333333"))
        }
        itemView.tvCity.setOnClickListener {
            for (i in activity.cityList) {
                i.isChecked = false
            }
            city.isChecked = true
            activity.cityAdapter.notifyDataSetChanged()
            activity.locationId = city.id
            activity.locationName = city.name
            val province = activity.provinceList.firstOrNull { it.isChecked }?.name ?: ""
            activity.tvLocationValue.text = province + city.name
        }
    }
}
