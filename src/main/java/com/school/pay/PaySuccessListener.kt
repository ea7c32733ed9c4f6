package com.school.pay

/** Told when a payment has gone through. */
interface PaySuccessListener {
    fun onPaySuccess()
}
