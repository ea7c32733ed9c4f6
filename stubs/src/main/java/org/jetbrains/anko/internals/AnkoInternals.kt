// Stand-in for Anko's AnkoInternals (Anko isn't served): intents and bundles from key-value pairs.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) intent.putExtras(bundleOf(params))
        return intent
    }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun internalStartActivityForResult(
        act: Activity, activity: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>
    ) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    @JvmStatic
    fun bundleOf(params: Array<out Pair<String, Any?>>): Bundle {
        val b = Bundle()
        for ((k, v) in params) {
            // An unsupported type throws IllegalArgumentException here, where Anko throws its
            // AnkoException.
            when (v) {
                null -> b.putSerializable(k, null)
                is Int -> b.putInt(k, v)
                is Long -> b.putLong(k, v)
                is CharSequence -> b.putCharSequence(k, v)
                is Float -> b.putFloat(k, v)
                is Double -> b.putDouble(k, v)
                is Char -> b.putChar(k, v)
                is Short -> b.putShort(k, v)
                is Boolean -> b.putBoolean(k, v)
                is Serializable -> b.putSerializable(k, v)
                is Bundle -> b.putBundle(k, v)
                is Parcelable -> b.putParcelable(k, v)
                else -> throw IllegalArgumentException("Extra \"$k\" has wrong type ${v.javaClass.name}")
            }
        }
        return b
    }
}
