/*
 * A vehicle sub-model by name only; it is Serializable so that a Task holding it can be
 * serialized.
 */
package com.school.run.models

import java.io.Serializable

class VehicleModelSub : Serializable {
    val name: String? = null
}
