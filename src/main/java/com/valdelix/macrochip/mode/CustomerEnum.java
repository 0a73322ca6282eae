package com.valdelix.macrochip.mode;

/**
 * The customer a customer-info frame belongs to (CustomerInfo.analysis).
 */
public enum CustomerEnum {
    HAN_NUO_WEI
}
