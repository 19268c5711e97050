/*
 * Declares an email smart-card policy, a SmartCardPolicy subclass whose calls take an email
 * address. It covers whether credentials are required, and set, get and remove of forced S/MIME
 * signature and encryption certificate aliases. Each body throws a RuntimeException.
 */
package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

public class SmartCardEmailPolicy extends SmartCardPolicy
{
    /**
     * Package-private, so callers outside this package go through the static getInstance(Context)
     * factory.
     */
    SmartCardEmailPolicy() {
        throw new RuntimeException("Stub!");
    }

    public boolean isAuthenticationEnabled() {
        throw new RuntimeException("Stub!");
    }

    public static SmartCardEmailPolicy getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    public boolean requireCredentials(String emailAddress, boolean require) {
        throw new RuntimeException("Stub!");
    }

    public boolean isCredentialRequired(String emailAddress) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Signature and encryption certificates have parallel set/get/remove triples, each keyed by
     * the same email address argument.
     */
    public boolean setForceSMIMESignatureCertificate(String emailAddress, String alias) {
        throw new RuntimeException("Stub!");
    }

    public String getSMIMESignatureCertificate(String emailAddress) {
        throw new RuntimeException("Stub!");
    }

    public boolean removeSMIMESignatureCertificate(String emailAddress) {
        throw new RuntimeException("Stub!");
    }

    public boolean setForceSMIMEEncryptionCertificate(String emailAddress, String alias) {
        throw new RuntimeException("Stub!");
    }

    public String getSMIMEEncryptionCertificate(String emailAddress) {
        throw new RuntimeException("Stub!");
    }

    public boolean removeSMIMEEncryptionCertificate(String emailAddress) {
        throw new RuntimeException("Stub!");
    }
}
