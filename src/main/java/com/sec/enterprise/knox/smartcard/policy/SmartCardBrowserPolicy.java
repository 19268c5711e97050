/*
 * Declares a browser smart-card policy, a SmartCardPolicy subclass. It has an authentication
 * on/off pair with its query, and set, get and remove of a client certificate alias addressed by
 * host URL plus port. Each body throws a RuntimeException.
 */
package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

public class SmartCardBrowserPolicy extends SmartCardPolicy
{
    /**
     * Package-private; outside this package the only route to an instance is getInstance(Context).
     */
    SmartCardBrowserPolicy() {
        throw new RuntimeException("Stub!");
    }

    public static SmartCardBrowserPolicy getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    public boolean isAuthenticationEnabled() {
        throw new RuntimeException("Stub!");
    }

    public boolean enableAuthentication() {
        throw new RuntimeException("Stub!");
    }

    public boolean disableAuthentication() {
        throw new RuntimeException("Stub!");
    }

    public boolean setClientCertificateAlias(String hostURL, int port, String alias) {
        throw new RuntimeException("Stub!");
    }

    public String getClientCertificateAlias(String hostURL, int port) {
        throw new RuntimeException("Stub!");
    }

    public boolean removeClientCertificateAlias(String hostURL, int port) {
        throw new RuntimeException("Stub!");
    }
}
