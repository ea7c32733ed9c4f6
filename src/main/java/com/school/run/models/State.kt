package com.school.run.models

import java.io.Serializable

/** A server enum value: its code and the text shown for it. */
data class State(var code: String? = null, var desc: String? = null) : Serializable

typealias CreatedType = State
typealias Category = State
typealias SetType = State
typealias MsgType = State
typealias BizType = State
