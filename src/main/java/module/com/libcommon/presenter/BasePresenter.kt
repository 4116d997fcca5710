/*
 * Presenter base holding its view; covariant T lets subtypes pass as BasePresenter<BaseView>.
 */
package module.com.libcommon.presenter

import module.com.libcommon.presenter.view.BaseView

open class BasePresenter<out T : BaseView>(val mView: T)
