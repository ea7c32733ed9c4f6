package com.school.run.socket

/** The socket client under the name the running-errand trip screen uses. */
typealias SocketManager = SocketClient
