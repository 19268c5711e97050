/*
 * Stand-in for the Samsung Knox Standard SDK's AppInfo (used here only as a type).
 */
package android.app.enterprise;

public class AppInfo {
}
