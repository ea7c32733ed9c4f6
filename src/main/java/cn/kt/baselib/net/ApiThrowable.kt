package cn.kt.baselib.net

import com.school.run.proto.ApiException

/** A request the server refused with an error code (a customer error), as TipSubscriber reports it. */
class ApiThrowable(code: Int, val msg: String?) : ApiException(code, msg) {
    val isCustomerError = true
}
