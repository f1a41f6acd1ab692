package com.lanlaria.zingclubfreeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

/**
 * Plays the system's part for the app under Robolectric: runs each service the app
 * started, opens each activity it started, and lets broadcasts and posted work reach the main
 * thread, until the app is quiet. It holds no app logic and gives no input of its own. A new one
 * starts from a fresh backend stand-in; it also does the member's taps and typing for the tests.
 */
public final class AppDriver {
	public final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication system = shadowOf(app);
	public final Backend backend = Backend.start();
	public final List<Activity> opened = new ArrayList<>();
	/** The activities not yet destroyed, and the TabActivity that holds each tab's activity. */
	private final Map<Activity, ActivityController<?>> alive = new HashMap<>();
	private final Map<Activity, Activity> tabHosts = new HashMap<>();
	public final List<Service> services = new ArrayList<>();
	private final Set<Service> destroyed = new HashSet<>();
	/** Intents for other apps (calls, web pages, e-mail): recorded, not opened. */
	public final List<Intent> outside = new ArrayList<>();

	public AppDriver() {
		backend.reset();
		Browser.posting.clear();
	}

	public <T extends Activity> T launch(Class<T> activity) {
		T a = activity.cast(open(new Intent(app, activity)));
		settle();
		return a;
	}

	/**
	 * A member with a saved session opens the app: the launcher, GetUserDetailsAndLogin, then
	 * UserPage with Home. The member must be known to the backend stand-in.
	 */
	public UserPage signIn(Backend.Member member) {
		app.getSharedPreferences(app.getString(R.string.login_session_file_name), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.user_session_name), member.mobile)
				.putString(app.getString(R.string.member_type), member.memberType)
				.putString(app.getString(R.string.customer_name), member.name).commit();
		// the login that saved it also registered the phone for pushes and gave the server its id
		member.gcmId = "phone-" + member.mobile;
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("registration_id", member.gcmId)
				.putString("sender_id", app.getString(R.string.sender_id_gcm)).commit();
		launch(ZingclubSessionActivity.class);
		return current(UserPage.class);
	}

	/** The screen the member sees now: the newest activity that is not finishing. */
	public Activity current() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).isFinishing()) {
				return opened.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T current(Class<T> type) {
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (type.isInstance(opened.get(i))) {
				return (T) opened.get(i);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " opened; screens: " + opened);
	}

	/** Runs the app until nothing is left to run, waiting at most 20 s for network work. */
	public void settle() {
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (System.currentTimeMillis() < deadline && quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = false;
			for (Intent s; (s = system.getNextStartedService()) != null; moved = true) {
				runService(s);
			}
			for (Intent a; (a = system.getNextStartedActivity()) != null; moved = true) {
				open(a);
			}
			for (Intent s; (s = system.getNextStoppedService()) != null; moved = true) {
				destroy(s.getComponent().getClassName(), false);
			}
			moved |= destroy(null, true);
			moved |= destroyFinished();
			moved |= loadPages();
			quiet = moved || busy() ? 0 : quiet + 1;
			quiet = quiet > 0 && deliverPushes() ? 0 : quiet;
			pause(15);
		}
	}

	private boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (pool.getTaskCount() > pool.getCompletedTaskCount()) {
			return true;
		}
		for (Service s : services) {
			if (s instanceof IntentService && running(s)) {
				return true;
			}
		}
		return false;
	}

	private boolean running(Service s) {
		return !destroyed.contains(s) && !shadowOf(s).isStoppedBySelf();
	}

	/** True while a service of this class has been started and not stopped or destroyed. */
	public boolean running(Class<? extends Service> type) {
		for (Service s : services) {
			if (type.isInstance(s) && running(s)) {
				return true;
			}
		}
		return false;
	}

	/** The system destroys a service that was stopped, or that stopped itself. */
	private boolean destroy(String className, boolean selfStopped) {
		boolean any = false;
		for (Service s : services.toArray(new Service[0])) {
			boolean stop = selfStopped ? shadowOf(s).isStoppedBySelf() : s.getClass().getName().equals(className);
			if (stop && destroyed.add(s)) {
				s.onDestroy();
				any = true;
			}
		}
		return any;
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return null;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				for (Activity old : opened) {
					old.finish(); // the start clears the task
				}
			}
			opened.add(screen.get());
			alive.put(screen.get(), screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts a service as the system does: an IntentService handles the intent on its own worker
	 * thread; a running plain service gets the new start on the same instance.
	 */
	@SuppressWarnings("unchecked")
	public void runService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			for (Service live : services) {
				if (type == live.getClass() && !(live instanceof IntentService) && running(live)) {
					live.onStartCommand(intent, 0, services.size() + 1);
					return;
				}
			}
			Service s = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get();
			services.add(s);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Plays the push service's part (GCM), once the app is quiet: each push that the backend queued
	 * for this phone's registration id reaches the app's manifest receiver as a RECEIVE broadcast,
	 * from the sender id that the app registered with.
	 */
	private boolean deliverPushes() {
		String phone = GCMRegistrar.getRegistrationId(app);
		List<Backend.Push> mine = new ArrayList<>();
		synchronized (backend.pushes) {
			for (Iterator<Backend.Push> i = backend.pushes.iterator(); i.hasNext(); ) {
				Backend.Push p = i.next();
				if (p.to.equals(phone)) {
					mine.add(p);
					i.remove();
				}
			}
		}
		String sender = app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("sender_id", null);
		system.grantPermissions("com.google.android.c2dm.permission.SEND"); // what the push service holds
		for (Backend.Push p : mine) {
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
					.putExtra("from", sender).putExtra("message", p.message));
		}
		return !mine.isEmpty();
	}

	/** A WebView as the system has it: queues what the app posts to it, for loadPages(). */
	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		static final List<Browser> posting = new ArrayList<>();
		@RealObject WebView view;
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
			posting.add(this);
		}
	}

	/**
	 * Plays the WebView's part, which Robolectric leaves out: requests what the app posted,
	 * follows the redirects, and hands the page it ends on to the app's WebViewClient.
	 */
	private boolean loadPages() {
		boolean any = !Browser.posting.isEmpty();
		while (!Browser.posting.isEmpty()) {
			Browser page = Browser.posting.remove(0);
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(page.postedUrl).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(page.postedData);
				c.getInputStream().close();
				page.getWebViewClient().onPageFinished(page.view, c.getURL().toString());
			} catch (IOException e) {
				page.getWebViewClient().onReceivedError(page.view, WebViewClient.ERROR_HOST_LOOKUP, e.toString(), page.postedUrl);
			}
		}
		return any;
	}

	/**
	 * The system pauses, stops and destroys each activity that has finished, and with a finished
	 * TabActivity the activities of its tabs.
	 */
	private boolean destroyFinished() {
		boolean any = false;
		for (Activity a : opened.toArray(new Activity[0])) {
			Activity host = tabHosts.get(a);
			if (host != null && host.isFinishing() && !a.isFinishing()) {
				a.finish();
			}
			if (a.isFinishing() && alive.containsKey(a)) {
				alive.remove(a).close();
				any = true;
			}
		}
		return any;
	}

	/** The member presses Back on the current screen. */
	public void back() {
		current().onBackPressed();
		settle();
	}

	/** Plays the TabHost's part, which Robolectric's shadow leaves out: opens the chosen tab's activity. */
	public Activity openTab(TabActivity host, int index) {
		host.getTabHost().setCurrentTab(index);
		Activity a = open(shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		tabHosts.put(a, host);
		settle();
		return a;
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the app until the member sees what was awaited, for at most 10 s. */
	public void waitFor(java.util.function.BooleanSupplier shown) {
		for (long end = System.currentTimeMillis() + 10000; !shown.getAsBoolean(); pause(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not shown in time:\n" + screen());
			}
			settle();
		}
	}

	// ---- what the member does and sees ----

	/** The member taps this view, and the app runs until it is quiet. */
	public void click(View v) {
		v.performClick();
		settle();
	}

	public void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	public void click(Dialog dialog, int id) {
		click(dialog.findViewById(id));
	}

	/** The member picks this row of a list. */
	public void pick(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		settle();
	}

	/**
	 * An SMS arrives as the phone's telephony delivers it: SMS_RECEIVED with one SMS-DELIVER PDU
	 * (UCS-2 text) from this sender.
	 */
	public void sms(String from, String body) {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81); // a number
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2 text
		for (int b : new int[] {0x52, 0x10, 0x71, 0x21, 0x43, 0x65, 0x00}) {
			pdu.write(b); // time stamp 25-01-17 12:34:56
		}
		byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		system.grantPermissions("android.permission.BROADCAST_SMS");
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String dialogText() {
		return ((TextView) dialog().findViewById(R.id.dialogTextView)).getText().toString();
	}

	/** The first view of this class in the tree. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The visible texts and controls of the current screen, its open dialog and the last toast. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity a = current();
		if (a != null) {
			out.append("== ").append(a.getClass().getSimpleName()).append(" ==\n");
			describe(a.getWindow().getDecorView(), out);
		}
		Dialog d = dialog();
		if (d != null) {
			out.append("-- dialog --\n");
			describe(d.getWindow().getDecorView(), out);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	/** The visible texts and controls in this view's tree. */
	public static String describe(View v) {
		StringBuilder out = new StringBuilder();
		describe(v, out);
		return out.toString();
	}

	private static void describe(View v, StringBuilder out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			out.append("[field: ").append(e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")").append("]\n");
		} else if (v instanceof CompoundButton) {
			out.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(((TextView) v).getText()).append('\n');
		} else if (v instanceof Button) {
			out.append("[button: ").append(((Button) v).getText()).append("]\n");
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) {
				out.append(t).append('\n');
			}
		} else if (v instanceof Spinner) {
			Object item = ((Spinner) v).getSelectedItem();
			out.append("[choice: ").append(item).append("]\n");
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				out.append("* ");
				describe(adapter.getView(i, null, list), out);
			}
			return;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), out);
			}
		}
	}
}
