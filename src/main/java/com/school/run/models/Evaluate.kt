package com.school.run.models

/**
 * Only id is a constructor property, so equality and copy ignore every other field.
 */
data class Evaluate(val id: String? = "") {//评价id
    val createTime: String? = ""//评价时间
    val serviceScore: Double? = 0.0//服务分数
    val templateContent: String? = ""//评价内容标题
    val detail: String? = ""//评价标签
}
