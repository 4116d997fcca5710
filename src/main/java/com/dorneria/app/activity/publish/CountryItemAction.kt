/*
 * Binds one country row of the address dialog and handles its tap. The isChecked flags in
 * activity.countryList drive the row colour, and a tap moves the single check to this country. It
 * then requests provinces by the country's code and replaces activity.provinceList with the reply.
 * Unlike province and city taps, it leaves locationId and locationName as they were.
 */
package com.dorneria.app.activity.publish

import android.graphics.Color
import android.view.View
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.CommonApi
import com.dorneria.app.utils.https.body.ProvinceBody
import com.dorneria.app.utils.https.net.RetrofitFactory
import com.dorneria.app.utils.https.response.CountryData
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.item_dialog_address.view.*

/**
 * Country row of the address dialog. A tap highlights only this country and loads its provinces;
 * the city column is emptied, since its cities belong to the previous province.
 */
class CountryItemAction(private val activity: PublishInfoActivity) : (View, CountryData) -> Unit {
    // Each instance builds its own CommonApi proxy from the shared RetrofitFactory.
    private val common: CommonApi = RetrofitFactory.getInstance().create(CommonApi::class.java)

    override fun invoke(itemView: View, country: CountryData) {
        itemView.tvCity.text = country.name
        if (country.isChecked) {
            // Both colours are set on every bind, because a recycled row would otherwise keep the
            // last colour it showed.
            itemView.tvCity.setTextColor(Color.parseColor("#00B5EE"))
        } else {
            itemView.tvCity.setTextColor(Color.parseColor("#333333"))
        }
        itemView.tvCity.setOnClickListener {
            for (i in activity.countryList) {
                i.isChecked = false
            }
            country.isChecked = true
            activity.countryAdapter.notifyDataSetChanged()
            // Requests are never cancelled, so after quick taps on two countries, the reply that
            // arrives last fills the province list.
            common.getProvinc(ProvinceBody(country.code)).execute().subscribe(Consumer {
                activity.provinceList.clear()
                activity.provinceList.addAll(it.data.provinces)
                activity.provinceAdapter.notifyDataSetChanged()
                activity.cityList.clear()
                activity.cityAdapter.notifyDataSetChanged()
            }, CommonAddressErrorConsumer)
        }
    }
}
