// Stand-in for a helper the code names org.c.a.ai (Anko's dip under a scrambled name).
package org.c.a

import android.content.Context
import org.jetbrains.anko.dip

object ai {
    @JvmStatic
    fun a(ctx: Context, value: Int): Int = ctx.dip(value)
}
