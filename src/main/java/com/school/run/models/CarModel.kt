/*
 * A car model as an id and a name, either of which may be null.
 */
package com.school.run.models

class CarModel {
    val modelId: String? = null
    val modelName: String? = null
}
