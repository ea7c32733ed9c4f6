package com.school.run.models

/** An order's driven path, each point as [lon, lat]. */
class TrackInfo {
    val orderPaths: List<List<Double>>? = null
}
