/*
 * Inflates getLayout() and runs initViews then initData in onViewCreated, so both run again
 * whenever the fragment's view is recreated, while the bus registration lasts for the whole
 * fragment instance.
 */
package module.com.libcommon.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorneria.app.common.execute
import io.reactivex.Observable
import module.com.libcommon.utils.BusProvider

/**
 * Like OtherBaseFragment, but registered on the bus from onCreate to onDestroy, so a pager that
 * rebuilds the view does not register it twice.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set in onCreateView; since it is lateinit, reading it earlier throws.
     */
    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BusProvider.getInstance().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayout(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.getInstance().unregister(this)
    }

    /**
     * Same passthrough as BaseActivity.execute.
     */
    fun <T> execute(observable: Observable<T>): Observable<T> = observable.execute()

    abstract fun getLayout(): Int

    abstract fun initViews()

    abstract fun initData()
}
