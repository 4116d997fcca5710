/*
 * Displays a PDF from a local file path given as the "name" extra. It opens at the first page,
 * with annotation rendering off and no scroll handle.
 */
package com.dorneria.app.activity.main.produce

import android.content.Context

import com.dorneria.app.R

import java.io.File

import kotlinx.android.synthetic.main.activity_pdf_view_page.*

import module.com.libcommon.base.BaseActivity

import org.jetbrains.anko.startActivity

class PdfViewPage : BaseActivity(){

    private var fileName = ""

    companion object {
        fun start(context: Context, name:String) {
            context.startActivity<PdfViewPage>("name" to name)
        }
    }

    override fun getLayout(): Int = R.layout.activity_pdf_view_page

    override fun initData() {

    }

    override fun initViews() {
        ivBack.setOnClickListener {
            finish()
        }

        // The extra is used as a file path, not as a bare file name.
        fileName = intent.getStringExtra("name")
        refushUI(fileName)
    }

    fun refushUI(name:String){
        // An exception thrown while the load is set up or started is printed and caught, so the
        // activity stays open.
        try {
            look_pdf.fromFile(File(name)).defaultPage(0).enableAnnotationRendering(false).onLoad { }
                .scrollHandle(null).load()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

}
