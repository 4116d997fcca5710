package com.dorneria.app.activity.publish

import android.view.View
import com.bumptech.glide.Glide
import com.dorneria.app.R
import com.dorneria.app.utils.https.response.ImageResponse
import kotlinx.android.synthetic.main.item_people_info_img.view.*

/**
 * Photo cell of the listing. The null item is the "add photo" cell: a tap opens the picker once
 * storage, camera and location are granted, or asks for them again. A photo's delete mark removes
 * it, brings the add cell back and re-checks the send button.
 */
class ImgItemAction(private val activity: PublishInfoActivity) : (View, ImageResponse?) -> Unit {

    override fun invoke(itemView: View, item: ImageResponse?) {
        if (item == null) {
            itemView.ivImg.setImageResource(R.mipmap.icon_img_add)
            itemView.ivImgDel.visibility = View.GONE
        } else {
            itemView.ivImgDel.visibility = View.VISIBLE
            Glide.with(activity)
                .asBitmap()
                .load(item.media_url)
                .into(itemView.ivImg)
        }
        itemView.ivImg.setOnClickListener {
            if (item == null) {
                if (activity.isPermission) {
                    activity.pickImage()
                } else {
                    activity.getStorAgePermission()
                }
            }
        }
        itemView.ivImgDel.setOnClickListener {
            activity.imgList.remove(item)
            if (!activity.imgList.contains(null)) activity.imgList.add(null)
            activity.imgAdapter.notifyDataSetChanged()
            activity.setBtnPublish()
        }
    }
}
