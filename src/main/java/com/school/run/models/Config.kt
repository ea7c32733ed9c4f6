package com.school.run.models

/** The server settings DebugSettingActivity stores under "config": HTTP base URL, socket host and port. */
class Config(val socketIp: String) {
    var baseUrl: String = ""
    var port: Int = 0
}
