package com.school.run.models

import net.sourceforge.pinyin4j.PinyinHelper

/**
 * Sorts by the pinyin of [getSortableString]; [initial] is its first letter (A-Z), or "#" for a
 * name that starts with anything else, which sorts last.
 */
abstract class BopomofoSortable : Comparable<BopomofoSortable> {

    abstract fun getSortableString(): String

    /** Each Chinese character as its (first) pinyin, other characters as they are. */
    private val pinyin: String
        get() = getSortableString()
            .map { PinyinHelper.toHanyuPinyinStringArray(it)?.firstOrNull() ?: it.toString() }
            .joinToString("").uppercase()

    val initial: String
        get() = pinyin.firstOrNull()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"

    override fun compareTo(other: BopomofoSortable) =
        compareValuesBy(this, other, { it.initial == "#" }, { it.pinyin })
}
