package module.com.libcommon.base

import android.app.Application
import android.content.Context
import com.liulishuo.filedownloader.FileDownloader

/**
 * Keeps the application context for the utilities that take none, sets up FileDownloader once,
 * then runs the app's init().
 */
abstract class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        FileDownloader.setup(this)
        init()
    }

    abstract fun init()

    companion object {
        lateinit var context: Context
    }
}
