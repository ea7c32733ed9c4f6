package com.school.run.models

/** The driver's figures for a period; onlineTime in milliseconds. */
class Statistical {
    val avgServiceScore: Double = 0.0
    val orderCount: String = ""
    val overCount: String = ""
    val orderRate: String = ""
    val cancelRate: String = ""
    val onlineTime: Long = 0
}
