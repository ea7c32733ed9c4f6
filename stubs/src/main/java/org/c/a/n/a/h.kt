// Stand-in for a helper the code names org.c.a.n.a.h (Anko's support-v4 withArguments under a scrambled name).
package org.c.a.n.a

import android.support.v4.app.Fragment
import org.jetbrains.anko.support.v4.withArguments

object h {
    @JvmStatic
    fun <T : Fragment> a(fragment: T, vararg params: Pair<String, Any?>): T = fragment.withArguments(*params)
}
