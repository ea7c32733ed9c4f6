/*
 * Holds a driver profile read from JSON by Gson; the JSON key driverId fills id.
 */
package com.school.run.models

import com.google.gson.annotations.SerializedName

data class User(@SerializedName("driverId") val id: String? = "") {

    var name : String? = ""
    var showId : String? = ""
    var areaNo : String? = ""
    var phone : String? = ""
    var avatar : String? = ""
    /**
     * Starts as an empty Gender object rather than null, and keeps it unless the JSON sets gender.
     */
    var gender : Gender? = Gender()
    var workType : WorkType? = WorkType()
    var easemobId : String? = ""
    var registerCityId : String? = ""

    var lockState : String?= ""
    var onlineState : String? = ""
    var workState : String? = ""
    var serviceState : String? = ""

    /**
     * Gender and WorkType each hold a code and its description, both defaulting to empty strings.
     */
    class Gender{
        var code : String? = ""
        var desc : String? = ""
    }

    class WorkType{
        var code : String? = ""
        var desc : String? = ""
    }
}
