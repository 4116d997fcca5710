/*
 * Builds a profile screen with three fixed lists: jobs and education as vertical lists, and images
 * as a grid. initViews wires the back button and then fills each backing list with a set number of
 * empty entries before building its layout manager and CommonAdapter, so each adapter gets its
 * full item count when it is created. The view-and-item lambdas passed to the adapters have empty
 * bodies.
 */
package com.dorneria.app.activity.main.people

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorneria.app.R
import com.dorneria.app.adapter.CommonAdapter
import module.com.libcommon.base.BaseActivity

class PeopleInfoActivity : BaseActivity() {

    private lateinit var jobAdapter: CommonAdapter<String>;
    private var jobList = mutableListOf<String>()

    private lateinit var educationAdapter: CommonAdapter<String>;
    private var educationList = mutableListOf<String>()


    private lateinit var imgAdapter: CommonAdapter<String>;
    private var imgList = mutableListOf<String>()

    override fun getLayout(): Int {
        return R.layout.activity_people_info
    }

    override fun initData() {

    }

    override fun initViews() {
        initListener()
        initRecyclerView()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

    }

    private fun initRecyclerView() {

        // Three entries give three job rows.
        jobList.add("")
        jobList.add("")
        jobList.add("")
        var job_layoutManager = LinearLayoutManager(this)
        job_layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvJob).layoutManager = job_layoutManager
        // The adapter inflates item_people_info_job once for each jobList entry.
        jobAdapter = CommonAdapter(
            R.layout.item_people_info_job,
            jobList
        ) { view: View, order: String -> }
        findViewById<RecyclerView>(R.id.rvJob).adapter = jobAdapter
        // setHasFixedSize tells RecyclerView that item changes will not alter its own size, which
        // holds while these lists stay unchanged.
        findViewById<RecyclerView>(R.id.rvJob).setHasFixedSize(true)
        // With nested scrolling off, the list does not scroll on its own inside a scrolling
        // parent.
        findViewById<RecyclerView>(R.id.rvJob).isNestedScrollingEnabled = false

        // A single entry gives one education row.
        educationList.add("")
        var education_layoutManager = LinearLayoutManager(this)
        education_layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvEducation).layoutManager = education_layoutManager
        educationAdapter = CommonAdapter(
            R.layout.item_people_info_education,
            educationList
        ) { view: View, order: String -> }
        findViewById<RecyclerView>(R.id.rvEducation).adapter = educationAdapter
        findViewById<RecyclerView>(R.id.rvEducation).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvEducation).isNestedScrollingEnabled = false



        imgList.add("")
        imgList.add("")
        imgList.add("")
        imgList.add("")
        // The span count is read after the four adds, so all four images share one row; a fifth
        // entry would make five columns rather than wrap to a new row.
        var img_layoutManager = GridLayoutManager(this,imgList.size)
        findViewById<RecyclerView>(R.id.rvImg).layoutManager = img_layoutManager
        imgAdapter = CommonAdapter(
            R.layout.item_people_info_img,
            imgList
        ) { view: View, order: String -> }
        findViewById<RecyclerView>(R.id.rvImg).adapter = imgAdapter
        findViewById<RecyclerView>(R.id.rvImg).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvImg).isNestedScrollingEnabled = false
    }

}
