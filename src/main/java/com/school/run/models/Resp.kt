package com.school.run.models

/** The envelope of every HTTP answer: code 0 is success, msg the server's text, data the payload. */
class Resp<T>(val code: Int, val msg: String?, val data: T?)
