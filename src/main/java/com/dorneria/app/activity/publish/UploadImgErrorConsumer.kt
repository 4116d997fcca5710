package com.dorneria.app.activity.publish

import io.reactivex.functions.Consumer

/**
 * Supplying an error consumer keeps RxJava from raising OnErrorNotImplementedException, so failed
 * uploads neither crash nor report.
 */
internal object UploadImgErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        // Upload errors are ignored.
    }
}
