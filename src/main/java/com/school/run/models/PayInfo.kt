package com.school.run.models

/** What the WeChat client needs to pay one order. */
class PayInfo {
    var appId: String = ""
    var nonceStr: String = ""
    var sign: String = ""
    var packageString: String = ""
    var partnerId: String = ""
    var prepayId: String = ""
    var timeStamp: String = ""
    var orderInfo: String = ""
}
