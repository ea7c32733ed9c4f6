/*
 * Declares one contract: each implementer supplies a name string.
 */
package com.school.run.ui.common

interface ServiceModule {
    fun name(): String
}
