/*
 * Makes any Observable run its upstream work on the RxJava io scheduler and deliver its emissions
 * on the Android main thread.
 */
package com.dorneria.app.common

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//统一线程处理
fun <T> Observable<T>.execute(): Observable<T> {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
