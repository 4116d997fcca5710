/*
 * Binds one province row of the address dialog. Checked rows are blue and the rest dark grey. A
 * tap checks only this province and writes its id and name into the activity's location fields and
 * label. It then fetches the province's cities, and CityItemAction later refines the location from
 * that list.
 */
package com.dorneria.app.activity.publish

import android.graphics.Color
import android.view.View
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.body.CityBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.ProvinceData
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_publish_info.*
import kotlinx.android.synthetic.main.item_dialog_address.view.*

/**
 * Province row of the address dialog. A province is already a location, so a tap sets it as the
 * listing's location and then loads its cities.
 */
class ProvinceItemAction(private val activity: PublishInfoActivity) : (View, ProvinceData) -> Unit {
    // Each instance builds its own CommonApi proxy from the shared RetrofitFactory.
    private val common: CommonApi = RetrofitFactory.getInstance().create(CommonApi::class.java)

    override fun invoke(itemView: View, province: ProvinceData) {
        itemView.tvCity.text = province.name
        if (province.isChecked) {
            itemView.tvCity.setTextColor(Color.parseColor("#00B5EE"))
        } else {
            itemView.tvCity.setTextColor(Color.parseColor("#333333"))
        }
        itemView.tvCity.setOnClickListener {
            for (i in activity.provinceList) {
                i.isChecked = false
            }
            province.isChecked = true
            // The location is set at once, before the city request, so it stands even if that
            // request fails.
            activity.locationId = province.id
            activity.locationName = province.name
            // The label holds the province alone until a city tap replaces it with province plus
            // city.
            activity.tvLocationValue.text = province.name
            activity.provinceAdapter.notifyDataSetChanged()
            // Cities are looked up by the province's id, whereas countries pass a code.
            common.getCity(CityBody(province.id)).execute().subscribe(Consumer {
                // The city list is replaced as a whole, so cities from the previous province
                // vanish once the reply arrives.
                activity.cityList.clear()
                activity.cityList.addAll(it.data.cities)
                activity.cityAdapter.notifyDataSetChanged()
            }, CommonAddressErrorConsumer)
        }
    }
}
