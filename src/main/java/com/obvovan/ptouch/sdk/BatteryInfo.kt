package com.obvovan.ptouch.sdk

/**
 * The printer's battery charge: chargeLevel out of maxChargeLevel.
 */
data class BatteryInfo(
    val chargeLevel: Int,
    val maxChargeLevel: Int
) {
    // No-argument constructor for deserialization.
    private constructor() : this(0, 0)
}
