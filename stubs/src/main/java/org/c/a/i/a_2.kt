// Stand-in for a helper the code names org.c.a.i.a_2 (Anko's AnkoInternals under a scrambled name).
package org.c.a.i

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

object a_2 {
    @JvmStatic
    fun a(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
        AnkoInternals.createIntent(ctx, clazz, params)

    @JvmStatic
    fun b(ctx: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        AnkoInternals.internalStartActivity(ctx, clazz, params)
}
