package com.school.run.models

import me.yokeyword.indexablerv.IndexableEntity

/** A country or region and its dialling code, listed (and indexed) by name. */
class CountryCode : IndexableEntity {
    var name: String? = null
    var code: String? = null

    override fun getFieldIndexBy(): String = name ?: ""
}
