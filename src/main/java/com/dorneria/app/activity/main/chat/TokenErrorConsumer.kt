/*
 * Discards every throwable passed to it, so token failures pass unseen.
 */
package com.dorneria.app.activity.main.chat

import io.reactivex.functions.Consumer

object TokenErrorConsumer  : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
