package module.com.libcommon.base

import com.xiasuhuei321.loadingdialog.view.LoadingDialog

import module.com.libcommon.presenter.BasePresenter
import module.com.libcommon.presenter.view.BaseView

/**
 * At most one loading dialog is open: showLoading closes the previous one, so hideLoading closes
 * the dialog from the latest showLoading call; before any showLoading it does nothing.
 */
abstract class BaseMVPActivity<T : BasePresenter<*>> : BaseActivity(), BaseView {
    private var dialog: LoadingDialog? = null
    lateinit var mPresenter: T

    override fun showLoading() {
        // Overlapping requests: the earlier dialog is closed before its reference is replaced.
        dialog?.close()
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
