/*
 * Holds a driver's registration form as mutable string fields and turns it into request parameter
 * maps. toMap builds the 22 base entries. toMapWithVehicle and toMapWithWorkType each start from a
 * fresh base map and add their own entries, so the two variants never share state. Properties not
 * named in these three methods, such as repeatFlag and the image* fields, stay on the object and
 * are never sent.
 */
package com.school.run.models

import cn.kt.baselib.utils.CommonUtils
import java.io.Serializable

/**
 * Only phone is a constructor property, so the generated equals, hashCode, toString and copy
 * consider phone alone. Two forms with the same phone compare equal whatever their other fields
 * hold, and copy() resets every body property to its default.
 */
data class RegisterBody(var phone: String = "") : Serializable {
    var repeatFlag: Boolean = false

    /**
     * Sent only by toMapWithWorkType, as its decimal text; for example, 2 becomes "2".
     */
    var workType: Int = 0

    var areaNo: String = "" //区号

    var driverType: String = "" //师傅类型

    var code: String = "" //验证码

    var cityId: String = "" //城市区域id

    var registeredPlaceId: String = "" //注册地Id

    var registeredPlaceCode: String = ""//注册地编码

    var companyName: String = "" //公司名称

    var companyAddr: String = "" //公司地址

    var company: String = "" //公司

    var driverPwd: String = "" //登录密码

    var driverName: String = "" //姓名

    var gender: String = "" //性别

    var idCard: String = "" //身份证号

    var licenseDate: String = "" //领证日期

    var vehicleNo: String = "" //牌照

    var vehicleColor: String = ""//车辆颜色

    var serviceModuleIds: String = ""//服务模式

    var serviceLineIds: String = ""

    var modelId: String = ""

    var insuranceImg: String = ""//车保险图片

    var licenseId: String = ""

    var licenseImg: String = ""

    var insuranceImgFront: String = ""

    var insuranceImgBack: String = ""

    var drivingCertificateImg: String = ""

    var idCardFront: String = ""

    var imageCardB: String = ""
    var imageCardF: String = ""
    var imageCardC: String = ""
    var imageInsuranceB: String = ""
    var imageInsuranceF: String = ""
    var imageLicense: String = ""
    var imageCarB: String = ""
    var imageCarA: String = ""
    var imageCarS: String = ""

    var idCardBack: String = ""

    var certificateImg: String = ""

    var carType: String = ""

    var carLength: String = ""

    var checkDate: String = ""

    var varVehicleNo: String = ""

    var carImg: String = ""

    var carAfterImg: String = ""

    var carSideImg: String = ""

    var faceRecognitionUrl: String = ""

    var emergencyContact: String = ""

    var emergencyContactPhone: String = ""

    var birthday: String = ""

    /**
     * Sent only by toMapWithWorkType; toMap and toMapWithVehicle leave it out.
     */
    var id: String = ""


    /**
     * Builds a new map on each call, so toMapWithVehicle and toMapWithWorkType can add keys without affecting each
     * other. Some request keys differ from the property names: idCardBack is sent as
     * "idCardReverse" and company as "operatorId". driverPwd is sent only after passing through
     * CommonUtils.encrypt.
     */
    fun toMap(): MutableMap<String, String> {
        return mutableMapOf(
            "phone" to phone,
            "areaNo" to areaNo,
            "code" to code,
            "driverPwd" to CommonUtils.encrypt(driverPwd),
            "driverType" to driverType,
            "cityId" to cityId,
            "registeredPlaceId" to registeredPlaceId,
            "driverName" to driverName,
            "gender" to gender,
            "idCard" to idCard,
            "idCardFront" to idCardFront,
            "idCardReverse" to idCardBack,
            "licenseDate" to licenseDate,
            "licenseImg" to licenseImg,
            "certificateImg" to certificateImg,
            "operatorId" to company,
            "serviceModuleIds" to serviceModuleIds,
            "faceRecognitionUrl" to faceRecognitionUrl,
            "registeredPlaceCode" to registeredPlaceCode,
            "emergencyContact" to emergencyContact,
            "emergencyContactPhone" to emergencyContactPhone,
            "birthday" to birthday
        )
    }

    fun toMapWithVehicle(): MutableMap<String, String> {
        // None of the seven keys added below appears in toMap, so nothing is overwritten and the
        // result has 29 entries.
        val stringHashMap = toMap()
        stringHashMap["drivingCertificateImg"] = drivingCertificateImg
        stringHashMap["insuranceImg"] = insuranceImg
        stringHashMap["modelId"] = modelId
        stringHashMap["vehicleColor"] = vehicleColor
        stringHashMap["vehicleNo"] = vehicleNo
        stringHashMap["carImg"] = carImg
        stringHashMap["checkDate"] = checkDate
        return stringHashMap
    }

    /**
     * Adds the record id and workType to the base map, giving 24 entries.
     */
    fun toMapWithWorkType(): MutableMap<String, String> {
        val stringHashMap = toMap()
        stringHashMap["id"] = id
        stringHashMap["workType"] = workType.toString()
        // Both keys are already set by toMap from the same properties, so these lines rewrite
        // identical values and the entry count stays at 24.
        stringHashMap["emergencyContact"] = emergencyContact
        stringHashMap["emergencyContactPhone"] = emergencyContactPhone
        return stringHashMap
    }

}
