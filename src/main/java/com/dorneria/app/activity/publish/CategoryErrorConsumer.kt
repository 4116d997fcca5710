package com.dorneria.app.activity.publish

import com.dorneria.app.utils.https.ErrorUtil
import io.reactivex.functions.Consumer

/**
 * Supplying an error consumer keeps RxJava from raising OnErrorNotImplementedException; failed
 * calls show the server's message, or the error's own.
 */
internal object CategoryErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ErrorUtil.show(throwable)
    }
}
