/*
 * Each passenger field may be null, and avater returns the same value as avatar.
 */
package com.school.run.models

import java.io.Serializable

/** The passenger of an order. */
class MemberInfo : Serializable {
    val avatar: String? = null
    val nickName: String? = null
    val gender: String? = null
    val phone: String? = null
    val orderCount: Int? = null

    val avater: String? get() = avatar
}
