package com.dorneria.app.activity.publish

import io.reactivex.functions.Consumer

/**
 * Supplying an error consumer keeps RxJava from raising OnErrorNotImplementedException, so failed
 * calls neither crash nor report.
 */
internal object PublishErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        // Publish errors are ignored.
    }
}
