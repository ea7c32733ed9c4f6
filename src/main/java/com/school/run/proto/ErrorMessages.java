/*
 * Holds fixed user-facing Chinese texts for request, parse, network and server errors;
 * ResponseSubscriber shows three of them.
 */
package com.school.run.proto;

public class ErrorMessages {

    public static final String requestErrorMsg = "请求出错！";

    public static final String parseErrorMsg = "数据解析出错！";

    public static final String networkErrorMsg = "网络异常，请检查您的网络状态！";

    public static final String serverErrorMsg = "服务器异常，请稍后重试！";
}
