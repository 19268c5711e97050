/*
 * The system's default uncaught-exception handler, played by the host: on a phone it is in place before
 * the Application is created, so ACRA (DM_App.onCreate) finds it and hands each crash on to it. Robolectric
 * calls this plugin before it creates the Application (META-INF/services in src/test/resources names it).
 * It prints the crash as the system log does, short of ending the JVM. ACRA's state lives as long as the
 * sandbox does, and so does the handler ACRA puts in front of this one: it is put in place only when none is.
 */
package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class SystemCrashHandler implements TestEnvironmentLifecyclePlugin, Thread.UncaughtExceptionHandler {

	@Override
	public void onSetupApplicationState() {
		// Set only when none is set: in a later test ACRA's handler is already in front and hands
		// crashes on to this one, so replacing it would cut ACRA out.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Same prefix as the system log; the thread and the JVM are left running.
		System.err.println("E/AndroidRuntime: FATAL EXCEPTION: " + thread.getName());
		e.printStackTrace();
	}
}
