package com.school.run.models

import java.io.Serializable

/** The order's time record; the app reads no field of it. */
class OrderTime : Serializable
