package com.school.run.faceserver

/** The registered face that looks most like the one given, and how alike they are (0..1). */
data class CompareResult(val userName: String, val similar: Float)
