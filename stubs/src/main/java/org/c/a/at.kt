// Stand-in for a helper the code names org.c.a.at (Anko's textColorResource setter under a scrambled name).
package org.c.a

import android.support.v4.content.ContextCompat
import android.widget.TextView

object at {
    @JvmStatic
    fun a(view: TextView, colorRes: Int) = view.setTextColor(ContextCompat.getColor(view.context, colorRes))
}
