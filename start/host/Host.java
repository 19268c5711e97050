/*
 * The start: Robolectric is the app's host here. Robolectric reads the manifest and creates the
 * Application; this class opens the launcher activity as a phone does and plays the part of the
 * system that Robolectric leaves undone: it runs the services the app starts, opens the activities
 * it starts, lets time run on the main looper and waits until the app is quiet (bounded in time).
 * screen() says what the screen shows. The README's start command and the tests go through here.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.litl.leveldb.DB;

import de.greenrobot.event.EventBus;
import it.velreria.app.DM_App;
import it.velreria.app.engine.helpers.DM_Tracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StandIns;

public class Host {

	private static final long QUIET_MS = 300;
	private static final long LIMIT_MS = 30000;
	private static final long SOON_MS = 5000;

	public final Application app;
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	// the threads of the JVM, JUnit and Robolectric, there before the first app started; every later one is the app's
	private static final Set<Thread> hostThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	private final List<Intent> servicesRun = new ArrayList<Intent>();
	private final List<Intent> outside = new ArrayList<Intent>();
	private int startId;
	private int toastsSeen;

	private Host() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in servers and opens the launcher activity, as a phone starts the app. */
	public static Host start() {
		StandIns.start();
		Host host = new Host();
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		host.open(launch);
		host.settle();
		return host;
	}

	/** Closes the app as the system does when its process ends: every activity and service is destroyed. */
	public void close() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		}
		activities.clear();
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		services.clear();
		EventBus.getDefault().removeAllStickyEvents();
		// the tracker singleton ends with the process (the next test's DM_App makes the tracker's data anew)
		ReflectionHelpers.setStaticField(DM_Tracker.class, "tracker", null);
	}

	/**
	 * Starts the app again in a new process, as a phone does after the old one ended: the open
	 * activities and services are destroyed, the old process's database handle is released, Android
	 * creates the Application again and the launcher activity opens.
	 */
	public Host restart() {
		close();
		Object levelDb = ReflectionHelpers.getField(DM_App.dmData, "levelDb");
		((DB) ReflectionHelpers.getField(levelDb, "mDb")).close();
		app.onCreate();
		return start();
	}

	/** The activity in front. */
	public Activity activity() {
		for (int i = activities.size() - 1; i >= 0; i--)
			if (!activities.get(i).get().isFinishing())
				return activities.get(i).get();
		return null;
	}

	/** Plays the system's part until the app is quiet: services, activities, time on the main looper. */
	public Host settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long start = System.currentTimeMillis();
		long last = start;
		long quietSince = start;
		while (System.currentTimeMillis() - start < LIMIT_MS) {
			long now = System.currentTimeMillis();
			boolean busy = !main.isIdle();
			main.idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			busy |= runStartedServices();
			busy |= openStartedActivities();
			busy |= closeFinishedActivities();
			busy |= appThreadsWorking();
			if (!busy && dueSoon(main)) {
				// nothing else runs: time passes until the app's next delayed step
				main.idleFor(Duration.ofMillis(main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()));
				busy = true;
			}
			if (busy)
				quietSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quietSince > QUIET_MS)
				break;
			else
				sleep(20);
		}
		return this;
	}

	/** True while the main looper holds a task due within a few seconds (a delayed step of the app). */
	private static boolean dueSoon(ShadowLooper main) {
		Duration next = main.getNextScheduledTaskTime();
		return !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < SOON_MS;
	}

	/** True while a thread the app started (a service's worker, an AsyncTask, a download) is running. */
	private boolean appThreadsWorking() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread != Thread.currentThread() && !thread.isDaemon() && !hostThreads.contains(thread)
					&& thread.getState() == Thread.State.RUNNABLE)
				return true;
		return false;
	}

	/** Delivers an intent the way the system does: an activity, a service or a broadcast. */
	public Host deliver(Intent intent) {
		if (resolve(intent, "activity") != null)
			open(intent);
		else if (resolve(intent, "service") != null)
			app.startService(intent);
		else
			app.sendBroadcast(intent);
		return settle();
	}

	private boolean runStartedServices() {
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = resolve(intent, "service");
			if (component == null)
				continue;
			ServiceController<? extends Service> controller = services.get(component.getClassName());
			if (controller == null) {
				controller = Robolectric.buildService(classOf(component, Service.class), intent).create();
				services.put(component.getClassName(), controller);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			servicesRun.add(intent);
			ran = true;
		}
		return ran;
	}

	private boolean openStartedActivities() {
		// Robolectric hands the started activities back newest first; the system opens them in their order
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null)
			started.add(0, intent);
		for (Intent next : started)
			open(next);
		return !started.isEmpty();
	}

	private void open(Intent intent) {
		ComponentName component = resolve(intent, "activity");
		if (component == null) {
			System.out.println("[host] no activity of this app for " + intent);
			outside.add(intent);
			return;
		}
		intent.setComponent(component);
		Activity front = activity();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(component, Activity.class), intent);
		if (front != null)
			controllerOf(front).pause();
		controller.setup();
		if (front != null)
			controllerOf(front).stop();
		activities.add(controller);
	}

	private boolean closeFinishedActivities() {
		boolean closed = false;
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			if (controller.get().isFinishing()) {
				boolean wasFront = i == activities.size() - 1;
				controller.pause().stop().destroy();
				activities.remove(i);
				if (wasFront && !activities.isEmpty() && !activities.get(activities.size() - 1).get().isFinishing())
					activities.get(activities.size() - 1).restart().resume();
				closed = true;
			}
		}
		return closed;
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> controller : activities)
			if (controller.get() == activity)
				return controller;
		return null;
	}

	private ComponentName resolve(Intent intent, String kind) {
		List<ResolveInfo> found = kind.equals("activity")
				? app.getPackageManager().queryIntentActivities(intent, 0)
				: app.getPackageManager().queryIntentServices(intent, 0);
		for (ResolveInfo info : found) {
			String pkg = kind.equals("activity") ? info.activityInfo.packageName : info.serviceInfo.packageName;
			String name = kind.equals("activity") ? info.activityInfo.name : info.serviceInfo.name;
			if (pkg.equals(app.getPackageName()))
				return new ComponentName(pkg, name);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> Class<? extends T> classOf(ComponentName component, Class<T> kind) {
		try {
			return (Class<? extends T>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- what the user does

	/** Taps the first shown view (in the dialog, if one is showing) whose text is the given one. */
	public Host click(String text) {
		tap(text);
		return settle();
	}

	/** Taps as click does, and leaves the app to run on only when settle is called. */
	public void tap(String text) {
		View view = find(root(), text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + screen());
		View target = view;
		while (target != null && !target.isClickable() && !(target.getParent() instanceof AdapterView))
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		if (target != null && !target.isClickable() && target.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) target.getParent();
			int position = list.getPositionForView(target);
			list.performItemClick(target, position, list.getItemIdAtPosition(position));
		} else if (target != null) {
			target.performClick();
		} else {
			view.performClick();
		}
	}

	/** Swipes the side drawer of the activity in front open. */
	public Host openDrawer() {
		DrawerLayout drawer = view(DrawerLayout.class);
		drawer.openDrawer(drawer.getChildAt(drawer.getChildCount() - 1));
		return settle();
	}

	/** The first view of the given type in the activity in front, or null. */
	public <T extends View> T view(Class<T> type) {
		return find(activity().getWindow().getDecorView(), type);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps an options-menu item of the activity in front. */
	public Host menu(int itemId) {
		shadowOf(activity()).clickMenuItem(itemId);
		return settle();
	}

	/** Presses back. */
	public Host back() {
		Dialog dialog = dialog();
		if (dialog != null)
			dialog.onBackPressed();
		else
			activity().onBackPressed();
		return settle();
	}

	/** Taps a button of the alert dialog showing. */
	public Host dialogButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		return settle();
	}

	/** The dialog showing, if any: the latest shown, or else the last of the others still showing. */
	public Dialog dialog() {
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest.isShowing())
			return latest;
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The texts of the toasts shown so far. */
	public List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(app).getShownToasts())
			texts.add(toastText(toast));
		return texts;
	}

	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
	}

	private static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	// ---------------------------------------------------------------- what the screen shows

	/** The texts shown on the screen (or on the dialog showing). */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collectTexts(root(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			String text = String.valueOf(((TextView) view).getText()).trim();
			if (!text.isEmpty())
				texts.add(text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The fragment in each frame of the activity in front, by the frame's id name. */
	public Map<String, Fragment> fragments() {
		Map<String, Fragment> frames = new HashMap<String, Fragment>();
		if (activity() instanceof FragmentActivity)
			collectFragments(((FragmentActivity) activity()), activity().getWindow().getDecorView(), frames);
		return frames;
	}

	private void collectFragments(FragmentActivity activity, View view, Map<String, Fragment> frames) {
		if (view.getId() > 0 && view instanceof ViewGroup) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentById(view.getId());
			if (fragment != null && fragment.getView() != null && fragment.getView().getParent() == view)
				frames.put(app.getResources().getResourceEntryName(view.getId()), fragment);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectFragments(activity, ((ViewGroup) view).getChildAt(i), frames);
	}

	/** What the screen shows: the activity, the fragment in each frame, the texts, menu, dialog and new toasts. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = activity();
		out.append("activity: ").append(activity == null ? "none" : activity.getClass().getName());
		if (activity != null && activity.getActionBar() != null && activity.getActionBar().getTitle() != null)
			out.append("  [").append(activity.getActionBar().getTitle()).append("]");
		out.append('\n');
		if (activity == null)
			return out.toString();
		for (Map.Entry<String, Fragment> frame : fragments().entrySet())
			out.append("frame ").append(frame.getKey()).append(": ").append(frame.getValue().getClass().getName()).append('\n');
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		out.append("texts: ").append(texts).append('\n');
		Menu menu = shadowOf(activity).getOptionsMenu();
		if (menu != null) {
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible())
					items.add(String.valueOf(item.getTitle()));
			}
			out.append("menu: ").append(items).append('\n');
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			List<String> dialogTexts = new ArrayList<String>();
			collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
			out.append("dialog: ").append(dialogTexts).append('\n');
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (int i = toastsSeen; i < toasts.size(); i++)
			out.append("toast: ").append(toastText(toasts.get(i))).append('\n');
		toastsSeen = toasts.size();
		return out.toString();
	}

	private static String toastText(Toast toast) {
		return ReflectionHelpers.getField(shadowOf(toast), "text");
	}

	// ---------------------------------------------------------------- system screens the host can't open

	/** The system's device-admin screen asked for by the activity in front: the user activates the admin. */
	public Host activateDeviceAdmin() {
		Activity asking = activity();
		ShadowActivity.IntentForResult request = null, next;
		while ((next = shadowOf(asking).getNextStartedActivityForResult()) != null)
			if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(next.intent.getAction()))
				request = next;
		if (request == null)
			throw new AssertionError("no device-admin request on the screen:\n" + screen());
		ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		shadowOf(asking).receiveResult(request.intent, Activity.RESULT_OK, null);
		return settle();
	}

	/** The intents of the services the app started and the host ran, oldest first. */
	public List<Intent> servicesRun() {
		return new ArrayList<Intent>(servicesRun);
	}

	/** The activity intents the app started that no activity of this app takes (browser, share chooser, installer, another app), oldest first. */
	public List<Intent> outside() {
		return new ArrayList<Intent>(outside);
	}

	/** Types text into the field with that id (in the dialog, if one is showing), as a user who taps it first. */
	public Host type(int viewId, String text) {
		TextView field = (TextView) root().findViewById(viewId);
		field.requestFocus();
		shadowOf(activity()).setCurrentFocus(field);
		field.setText(text);
		return settle();
	}
}
