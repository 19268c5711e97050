/*
 * Declares an SEAndroid policy API. It has a Context-based factory, setters that take raw byte
 * arrays for the SELinux policy and its context files, and queries that map a package name,
 * certificate or seInfo to SE info, domain or data type. It also has enforce and log-level
 * controls. Every constructor and method body throws a RuntimeException, so the class carries only
 * signatures and the public constants.
 */
package com.sec.enterprise.knox.seandroid;

import android.content.Context;

public class SEAndroidPolicy
{
    /**
     * Two intent action strings and, below, an extra key, all under the mdm.intent prefix; no code
     * here sends or reads them.
     */
    public static final String ACTION_SEANDROID_POLICY_CHANGED = "mdm.intent.action.seandroid.policy.state.changed";
    public static final String ACTION_SEANDROID_POLICY_ENFORCED = "mdm.intent.action.seandroid.policy.enforced";
    /**
     * ALL, DENIAL_ONLY and NONE use 2, 1 and 0, and MDM_AGENT and SPOTA_AGENT reuse 1 and 2, so a
     * bare int cannot show which group of constants it came from.
     */
    public static final int ALL = 2;
    public static final int DENIAL_ONLY = 1;
    public static final String EXTRA_NEW_STATE = "mdm.intent.extra.seandroid.state";
    public static final int MDM_AGENT = 1;
    public static final int NONE = 0;
    /**
     * POLICY_SET_OK is 0 and both failure codes are negative, so a single check for a value below
     * zero covers either failure.
     */
    public static final int POLICY_SET_FAILED = -1;
    public static final int POLICY_SET_OK = 0;
    public static final int POLICY_SET_REFUSED = -2;
    public static final int SPOTA_AGENT = 2;

    /**
     * Package-private, so code outside this package obtains instances only through getInstance.
     */
    SEAndroidPolicy() {
        throw new RuntimeException("Stub!");
    }

    public static SEAndroidPolicy getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    public int setSELinuxPolicy(byte[] sePolicy) {
        throw new RuntimeException("Stub!");
    }

    public int setFileContexts(byte[] fileContexts) {
        throw new RuntimeException("Stub!");
    }

    public int setPropertyContexts(byte[] propertyContexts) {
        throw new RuntimeException("Stub!");
    }

    public int setSEAppContexts(byte[] seAppContexts) {
        throw new RuntimeException("Stub!");
    }

    public int revokeSELinuxPolicy() {
        throw new RuntimeException("Stub!");
    }

    public int getSEAndroidAgent() {
        throw new RuntimeException("Stub!");
    }

    public int amsSetEnforce(boolean value) {
        throw new RuntimeException("Stub!");
    }

    public boolean amsGetEnforce() {
        throw new RuntimeException("Stub!");
    }

    public int amsSetLogLevel(int FLAG) {
        throw new RuntimeException("Stub!");
    }

    public boolean setSELinuxEnforcing() {
        throw new RuntimeException("Stub!");
    }

    public boolean getSELinuxMode() {
        throw new RuntimeException("Stub!");
    }

    public String getSEInfoFromPackageName(String packageName) {
        throw new RuntimeException("Stub!");
    }

    public String getSEInfoFromCertificate(String certificate) {
        throw new RuntimeException("Stub!");
    }

    public String getDomainFromPackageName(String packageName) {
        throw new RuntimeException("Stub!");
    }

    public String getDomain(String seInfo, String packageName) {
        throw new RuntimeException("Stub!");
    }

    public String getDataTypeFromPackageName(String packageName) {
        throw new RuntimeException("Stub!");
    }

    public String getDataType(String seInfo, String packageName) {
        throw new RuntimeException("Stub!");
    }

    public int setMacPermission(byte[] macPerm) {
        throw new RuntimeException("Stub!");
    }
}
