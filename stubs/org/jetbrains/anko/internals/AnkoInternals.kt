// Stand-in for the Anko commons library (not served here): only the members the app calls.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) putExtra(intent, key, value)
        // Only this stub adds FLAG_ACTIVITY_NEW_TASK for a context that is not an Activity. Anko's
        // internalStartActivity starts the intent with no flags added.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun putExtra(i: Intent, key: String, v: Any?) {
        // Types with no branch here throw IllegalArgumentException, where Anko throws its own
        // AnkoException.
        when (v) {
            null -> i.putExtra(key, null as Serializable?)
            is Int -> i.putExtra(key, v)
            is Long -> i.putExtra(key, v)
            is Float -> i.putExtra(key, v)
            is Double -> i.putExtra(key, v)
            is Boolean -> i.putExtra(key, v)
            is Char -> i.putExtra(key, v)
            is Short -> i.putExtra(key, v)
            is Byte -> i.putExtra(key, v)
            is String -> i.putExtra(key, v)
            is CharSequence -> i.putExtra(key, v)
            is Bundle -> i.putExtra(key, v)
            is Parcelable -> i.putExtra(key, v)
            is IntArray -> i.putExtra(key, v)
            is LongArray -> i.putExtra(key, v)
            is FloatArray -> i.putExtra(key, v)
            is DoubleArray -> i.putExtra(key, v)
            is BooleanArray -> i.putExtra(key, v)
            is CharArray -> i.putExtra(key, v)
            is ShortArray -> i.putExtra(key, v)
            is ByteArray -> i.putExtra(key, v)
            is Array<*> -> when {
                v.isArrayOf<String>() -> i.putExtra(key, v as Array<String>)
                v.isArrayOf<CharSequence>() -> i.putExtra(key, v as Array<CharSequence>)
                v.isArrayOf<Parcelable>() -> i.putExtra(key, v as Array<Parcelable>)
                else -> i.putExtra(key, v as Serializable)
            }
            is Serializable -> i.putExtra(key, v)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${v.javaClass.name}")
        }
    }
}
