/*
 * Fragment base that inflates a subclass layout and runs setup hooks in order: initByParams at
 * view creation, then initViews and initData once the activity exists.
 */
package module.com.libcommon.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import module.com.libcommon.utils.BusProvider

abstract class OtherBaseFragment : Fragment() {

    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null parent means the container's layout params are not applied to the root.
        rootView = View.inflate(activity, getLayout(), null)
        initByParams()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        BusProvider.getInstance().register(this)
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.getInstance().unregister(this)
    }

    abstract fun getLayout(): Int

    abstract fun initData()

    abstract fun initViews()

    abstract fun initByParams()
}
