/*
 * Pages through the URLs from the "images" extra in a ViewPager, with one Glide-loaded ImageView
 * per page. A counter of the form position/total is set at start and on every page change.
 */
package com.dorneria.app.activity.main.produce

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dorneria.app.R
import kotlinx.android.synthetic.main.activity_look_big_img.*
import module.com.libcommon.base.BaseActivity
import org.jetbrains.anko.startActivity

/**
 * The product's images, large, one a page.
 */
class LookBigImgPage : BaseActivity() {
    companion object {
        fun start(context: Context, images: ArrayList<String>) {
            context.startActivity<LookBigImgPage>("images" to images)
        }
    }

    private var images = arrayListOf<String>()

    override fun getLayout() = R.layout.activity_look_big_img

    override fun initViews() {
        // With no extra the list is empty, so the pager has no pages and the counter reads "1/0".
        images = intent.getStringArrayListExtra("images") ?: arrayListOf()
        ivBack.setOnClickListener { finish() }
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // Each page's key object is its ImageView, so matching is by identity.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@LookBigImgPage)
                // position is always below getCount, so the index stays in range.
                Glide.with(this@LookBigImgPage).load(images[position]).into(image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Removing the view lets the pager discard off-screen pages; without it their
                // ImageViews would stay in the container.
                container.removeView(obj as View)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // position is zero-based, so the third of five images shows "3/5".
                tvIndex.text = "${position + 1}/${images.size}"
            }
        })
        // onPageSelected is not called for the first page, so the counter is filled here.
        tvIndex.text = "1/${images.size}"
    }

    override fun initData() {
    }
}
