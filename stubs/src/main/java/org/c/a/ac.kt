// Stand-in for a helper the code names org.c.a.ac (Anko's wrapContent under a scrambled name).
package org.c.a

import org.jetbrains.anko.wrapContent

object ac {
    @JvmStatic
    fun b(): Int = wrapContent
}
