/*
 * Holds one notice message record with its title, content, author, handler details and read state,
 * where every field has a default value.
 */
package com.school.run.models

/**
 * Only ids is a constructor property, so the data-class equals, hashCode, toString and copy use
 * ids alone and ignore id and every body field.
 */
data class NoticeMsg(val ids: String? = "") {
    val id: String? = ""
    val createTime: String? = ""
    val createdBy: String? = ""
    val updateTime: String? = ""
    val updatedBy: String? = ""
    val bizId: String? = ""//业务id
    val title: String? = ""
    val content: String? = ""
    val author: String? = ""
    val handlerUrl: String? = ""
    val handlerParams: String? = ""
    val isSingleHandle: Boolean? = false
    var isRead: Boolean? = false
    val readTime: String? = ""
    val receiveId: String? = ""

    var msgType: MsgType? = null
        private set
    var bizType: BizType? = null
        private set
}
