/*
 * Fragment base for MVP screens; its BaseView callbacks do nothing, so loading and errors show
 * nothing.
 */
package module.com.libcommon.base

import module.com.libcommon.presenter.BasePresenter
import module.com.libcommon.presenter.view.BaseView

abstract class BaseMVPFragment<T : BasePresenter<*>> : BaseFragment(), BaseView {

    lateinit var mPresenter: T

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onError(msg: String) {

    }

}
