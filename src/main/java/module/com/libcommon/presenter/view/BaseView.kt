/*
 * Callbacks a presenter can call on its screen for loading state and errors.
 */
package module.com.libcommon.presenter.view

interface BaseView {
    fun showLoading()
    fun hideLoading()
    fun onError(msg: String)
}
