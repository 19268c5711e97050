/*
 * Declares a keystore on/off setter and a query for its state; the constructor and both methods
 * throw a RuntimeException whenever called.
 */
package com.sec.enterprise.knox.keystore;

public class TimaKeystore
{
    TimaKeystore() {
        throw new RuntimeException("Stub!");
    }

    public boolean enableTimaKeystore(boolean enable) {
        throw new RuntimeException("Stub!");
    }

    public boolean isTimaKeystoreEnabled() {
        throw new RuntimeException("Stub!");
    }
}
