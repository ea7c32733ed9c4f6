package com.school.run.ui.user.adapter

/** The money taken off the driver is listed as the wallet's records are. */
typealias DeductMoneyAdapter = AllRecordAdapter
