/*
 * Stand-in for the support library's MultiDexApplication (multidex is not served here).
 * On the JVM there is no dex limit, so it is the platform Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
