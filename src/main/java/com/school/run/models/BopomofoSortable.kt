package com.school.run.models

import android.icu.text.Transliterator

/**
 * Sorts by the pinyin of [getSortableString]; [initial] is its first letter (A-Z), or "#" for a
 * name that starts with anything else, which sorts last.
 */
abstract class BopomofoSortable : Comparable<BopomofoSortable> {

    abstract fun getSortableString(): String

    private val pinyin: String
        get() = toLatin.transliterate(getSortableString()).uppercase()

    val initial: String
        get() = pinyin.firstOrNull()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"

    override fun compareTo(other: BopomofoSortable) =
        compareValuesBy(this, other, { it.initial == "#" }, { it.pinyin })

    private companion object {
        val toLatin: Transliterator by lazy { Transliterator.getInstance("Han-Latin; Latin-ASCII") }
    }
}
