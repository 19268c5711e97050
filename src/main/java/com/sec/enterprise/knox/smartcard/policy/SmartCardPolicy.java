/*
 * Common superclass of the browser and email smart-card policies; its package-private constructor
 * throws.
 */
package com.sec.enterprise.knox.smartcard.policy;

public class SmartCardPolicy
{
    SmartCardPolicy() {
        throw new RuntimeException("Stub!");
    }
}
