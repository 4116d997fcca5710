package module.com.libcommon.base

import com.xiasuhuei321.loadingdialog.view.LoadingDialog

import module.com.libcommon.presenter.BasePresenter
import module.com.libcommon.presenter.view.BaseView

/**
 * hideLoading closes only the dialog from the latest showLoading call; before any showLoading it
 * does nothing.
 */
abstract class BaseMVPActivity<T : BasePresenter<*>> : BaseActivity(), BaseView {
    private var dialog: LoadingDialog? = null
    lateinit var mPresenter: T

    override fun showLoading() {
        dialog = LoadingDialog(this)
        dialog!!.setLoadingText("请稍后...")
        dialog!!.show()
    }

    override fun hideLoading() {
        if (dialog != null) {
            dialog!!.close()
        }
    }

    override fun onError(msg: String) {

    }

}
