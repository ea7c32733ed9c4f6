/*
 * Holds the relative server paths for errand, driver, order and exam requests as string constants.
 * Most start with to/driverOrder, to/driver or to/userOrder, and one starts with api/freight/open.
 * None has a leading slash, so whatever base they are joined to must supply the separator.
 */
package com.school.run.ui.running_errand.net

/**
 * A stateless singleton. Each member is a const val, which is inlined into every caller at compile
 * time, so changing a path takes effect only in recompiled code.
 */
object REApi {

    //订单费用规则
    const val ORDER_FEE_RULES = "to/driverOrder/getFee"

    //主页
    const val HOME = "api/freight/open/driver/driverIndex"

    //司机概览
    const val DRIVER_OVERVIEW = "to/driver/overview"

    //响应订单
    const val RESPONSE_ORDER = "to/driverOrder/responseOrder"

    //前往出发地
    const val TO_DEP_ADDRESS = "to/driverOrder/toDepAddress"

    //到达出发地
    const val ARRIVE_DEP_ADDRESS = "to/driverOrder/arriveDepAddress"

    //确认接到人
    const val CONFIRM_ON_CAR = "to/driverOrder/confirmOnCar"

    //出发
    const val BEGAN_TO_TRAVEL = "to/driverOrder/beganToTravel"

    //取消订单
    const val CANCEL_ORDER = "to/userOrder/cancelOrder"

    //计算取消订单的费用
    const val IMPUTED_CANCEL_MONEY = "to/userOrder/imputedCancelMoney"

    //绑定轨迹
    const val BIND_AMAP_TRACK = "to/driverOrder/bindAmapTrack"

    //行程轨迹
    const val ORDER_TRACK = "to/driverOrder/orderTrack"

    //呼叫附近司机
    const val NEAR_DRIVERS = "to/driverOrder/nearDrivers"

    //获取加价列表
    const val CALL_COST_LIST = "to/driverOrder/callCostList"

    //确认呼叫
    const val CONFIRM_CALL = "to/driverOrder/comfirmCall"

    //修改订单
    const val CHANGE_ORDER = "to/driverOrder/changeOrder"

    //检查形象验证
    const val CHECK_GROOMING = "to/driver/checkGrooming"

    //行程录音
    const val TRIP_TAPE = "to/driverOrder/tape"

    //统计
    const val STATISTICS = "to/driver/statistics"

    //考试列表
    const val DRIVER_EXAM = "driverExam/getExamList"

    //考试检查
    const val DRIVER_EXAM_CHECK = "driverExam/check"
}
