/*
 * Gives every screen the stored language and a fixed setup order: attachBaseContext wraps the
 * context through LocaleManager before any resource is read, so setContentView inflates texts in
 * that language.
 */
package module.com.libcommon.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorneria.app.common.execute
import com.dorneria.app.utils.LocaleManager
import io.reactivex.Observable
import module.com.libcommon.utils.ActivityManager
import module.com.libcommon.utils.BusProvider

/**
 * onCreate sets getLayout() as the content, registers on the bus and in ActivityManager, then runs
 * initViews and initData; onDestroy undoes both registrations.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        BusProvider.getInstance().register(this)
        ActivityManager.getInstance().add(this)
        // Runs after setContentView, so synthetic view references work here; initData follows, so
        // it can rely on listeners set up here.
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.getInstance().unregister(this)
        ActivityManager.getInstance().remove(this)
    }

    /**
     * Passes straight to the shared execute extension.
     */
    fun <T> execute(observable: Observable<T>): Observable<T> = observable.execute()

    abstract fun getLayout(): Int

    abstract fun initViews()

    abstract fun initData()
}
