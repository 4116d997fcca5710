package com.dorneria.app.activity.publish

import com.dorneria.app.utils.https.ErrorUtil
import io.reactivex.functions.Consumer
import module.com.libcommon.utils.ToastUtils
import retrofit2.HttpException

/**
 * Supplying an error consumer keeps RxJava from raising OnErrorNotImplementedException; failed
 * calls show the server's message, or the error's own.
 */
internal object AuctionErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        if (throwable is HttpException) ErrorUtil.error(throwable) else ToastUtils.showShortToast(throwable.message)
    }
}
