package com.school.run.models

/**
 * App设置
 *
 * @property keyStr 键的字符串
 * @property setType 设置的类型
 * @property valueStr 值的字符串
 * @property echoMap 回显的对象
 * @property remark 备注
 */
data class AppSetting(val ids: String? = "") {
    /**
     * Only ids is in equals, hashCode, toString and copy; these body properties are left out.
     */
    var id: String? = ""
    var keyStr: String? = ""
    var setType: SetType? = null
    var valueStr: String? = ""
    var echoMap: Any? = null
    var remark: String? = ""
    var createTime:String? = ""
    var createdBy:String? = ""
    var updateTime:String? = ""
    var updatedBy:String? = ""

}
