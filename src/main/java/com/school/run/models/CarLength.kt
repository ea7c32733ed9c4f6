package com.school.run.models

/** A load length offered for a car type; check marks the chosen one. */
class CarLength {
    var name: String? = null
    var check: Boolean = false
}
