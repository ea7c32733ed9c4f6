/*
 * One service type's cost in a Line's costList; either value may be null.
 */
package com.school.run.models

class Cost {
    val cost: String? = null
    val serviceType: String? = null
}
