package com.drarara.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarara.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Hosts the app as Android would (issue 9) and plays the user's part from the script file named by
 * the system property {@code script} (profile {@code run}; see README). It starts the server
 * stand-in on a free port of this machine and points the app's settings at it, starts the launcher
 * activity of the manifest, follows each activity the app starts and binds the app's services
 * (Robolectric's real bound services). One step a line ({@code #} starts a comment):
 * <pre>
 *   key NAME              press and release KeyEvent.KEYCODE_NAME on the showing window
 *   type ID TEXT          put TEXT into the EditText with the id name ID (showing dialog first)
 *   click ID              click the view with the id name ID
 *   wait MS               let MS milliseconds pass while the app works
 *   shot NAME             draw the screen (and a showing dialog) to target/shots/NAME.png
 *   signup EMAIL PW       another device makes the account
 *   approve-qr EMAIL PW   a phone signed in as EMAIL scans the QR code on the screen and approves it
 * </pre>
 * After each step it prints the showing activity, the texts that show, new toasts and a showing
 * dialog. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	private static final long TICK = 50;

	private static StubServer server;

	private Application app;
	private ActivityController<? extends Activity> current;
	/** The activities below the showing one, the last started on top. */
	private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final List<String> toasts = new ArrayList<String>();
	private int toastsSeen;
	/** What the display shows; redrawn every tick, which also moves the views' animations on. */
	private Bitmap screen;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
		Logger root = Logger.getLogger("");
		root.setLevel(Level.WARNING);
		for (Handler h : root.getHandlers()) {
			h.setLevel(Level.WARNING);
		}
		server = StubServer.start(0);
		server.pointClientHere();
		// bindService creates and binds the app's own services, as Android does.
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		if (script == null || script.isEmpty() || script.startsWith("${")) {
			throw new IllegalArgumentException("name the script: -Dscript=FILE");
		}
		List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
		System.out.println("server stand-in at " + server.baseUrl() + "; script " + script);
		app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Assert.assertNotNull("the manifest names no launcher activity", launch);
		System.out.println("> start " + launch.getComponent().getShortClassName());
		start(launch.getComponent().getClassName(), launch);
		pass(500);
		report();
		for (int n = 1; n <= lines.size(); n++) {
			String line = lines.get(n - 1).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				step(line.split("\\s+", 3));
			} catch (Throwable e) {
				System.out.println("  FAILED: " + e);
				for (StackTraceElement s : e.getStackTrace()) {
					if (s.getClassName().startsWith("com.drarara") && !s.getClassName().startsWith("com.drarara.run")) {
						System.out.println("    at " + s);
					}
				}
				Assert.fail(script + ":" + n + ": " + line + ": " + e);
			}
			report();
		}
	}

	private void step(String[] s) throws Exception {
		String arg = s.length > 1 ? s[1] : null;
		switch (s[0]) {
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				throw new IllegalArgumentException("no key KEYCODE_" + arg);
			}
			long t = SystemClock.uptimeMillis();
			Dialog d = dialog();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent e = new KeyEvent(t, SystemClock.uptimeMillis(), action, code, 0);
				if (d != null) {
					d.dispatchKeyEvent(e);
				} else {
					activity().dispatchKeyEvent(e);
				}
			}
			break;
		case "type":
			EditText field = (EditText) view(arg);
			field.requestFocus();
			field.setText(s.length > 2 ? s[2] : "");
			break;
		case "click":
			view(arg).performClick();
			break;
		case "wait":
			pass(Long.parseLong(arg));
			return;
		case "shot":
			shot(arg);
			break;
		case "dbg":
			String u = System.getProperty("com.drarara.chartHost") + "/chart?cht=qr&chs=200x200&chl=" + URLEncoder.encode("http://x/y?a=b", "UTF-8") + "&chld=H|0";
			System.out.println("DBG url " + u);
			Object o = new URL(u).getContent();
			System.out.println("DBG content " + o);
			Drawable dd = Drawable.createFromStream((InputStream) o, "src");
			System.out.println("DBG drawable " + dd);
			break;
		case "signup":
			String[] up = signIn(arg, s[2].trim(), true);
			System.out.println("  other device: signed up " + arg + (up[1] == null ? ": " + up[0] : ""));
			break;
		case "approve-qr":
			approveQr(arg, s[2].trim());
			break;
		default:
			throw new IllegalArgumentException("unknown step " + s[0]);
		}
		pass(300);
	}

	// ---- the host: activities, time ----

	private Activity activity() {
		if (current == null) {
			throw new IllegalStateException("no activity is showing");
		}
		return current.get();
	}

	/** Builds the activity through its lifecycle; the one before pauses, stops, and ends if it finished. */
	private void start(String className, Intent intent) throws Exception {
		ActivityController<? extends Activity> before = current;
		if (before != null) {
			before.pause();
		}
		current = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
		if (before != null) {
			if (before.get().isFinishing()) {
				before.stop().destroy();
			} else {
				before.stop();
				backStack.push(before);
			}
		}
	}

	/** Lets ms pass on the main looper, in small steps while the app's threads work. */
	private void pass(long ms) throws Exception {
		for (long t = 0; t < ms; t += TICK) {
			Thread.sleep(TICK);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
			follow();
			render();
			if (ShadowToast.shownToastCount() > toastsSeen) {
				toastsSeen = ShadowToast.shownToastCount();
				toasts.add(ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** Starts the activities the app asked for; a finished one gives way to the one below. */
	private void follow() throws Exception {
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			ComponentName c = next.getComponent();
			if (c == null) {
				ResolveInfo r = app.getPackageManager().resolveActivity(next, 0);
				c = r == null ? null : new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
			}
			if (c == null || !c.getPackageName().equals(app.getPackageName())) {
				System.out.println("  (started outside the app: " + next + ")");
			} else {
				start(c.getClassName(), next);
			}
		}
		if (current != null && current.get().isFinishing()) {
			current.pause().stop().destroy();
			current = backStack.poll();
			if (current != null) {
				current.restart().resume();
			}
		}
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The view of this id name in the showing dialog, else in the activity; it must show. */
	private View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + idName);
		}
		Dialog d = dialog();
		View v = d == null ? null : d.findViewById(id);
		if (v == null) {
			v = activity().findViewById(id);
		}
		if (v == null || !v.isShown()) {
			throw new IllegalStateException(idName + (v == null ? " is not on the screen" : " does not show"));
		}
		return v;
	}

	// ---- what the user sees ----

	private void report() {
		System.out.println("  " + (current == null ? "(no activity)" : activity().getClass().getSimpleName()) + ": "
				+ (current == null ? "" : texts(activity().getWindow().getDecorView())));
		for (String t : toasts) {
			System.out.println("  toast: \"" + t + "\"");
		}
		toasts.clear();
		Dialog d = dialog();
		if (d != null) {
			System.out.println("  dialog: " + texts(d.getWindow().getDecorView()));
		}
	}

	private String texts(View root) {
		StringBuilder b = new StringBuilder();
		collect(root, b);
		return b.length() == 0 ? "(nothing)" : b.substring(3);
	}

	private void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			CharSequence t = ((EditText) v).getText();
			boolean hidden = ((EditText) v).getTransformationMethod() instanceof PasswordTransformationMethod;
			b.append(" | ").append(idName(v)).append("=[").append(hidden ? t.toString().replaceAll(".", "*") : t).append(']');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString().replace('\n', ' ');
			b.append(" | ").append(v instanceof Button ? "<" + t + ">" : "\"" + t + "\"");
		} else if (v instanceof ImageView && v.getId() != View.NO_ID && ((ImageView) v).getDrawable() != null) {
			b.append(" | img:").append(idName(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	private String idName(View v) {
		return v.getId() == View.NO_ID ? "?" : v.getResources().getResourceEntryName(v.getId());
	}

	/** Draws the showing window and a showing dialog over it, as the display does each frame. */
	private Bitmap render() {
		View decor = current == null ? null : activity().getWindow().getDecorView();
		if (decor == null || decor.getWidth() == 0) {
			return null;
		}
		if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
			screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - dv.getWidth()) / 2f, (screen.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		return screen;
	}

	private void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? idName(v) : "") + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " anim=" + v.getAnimation() + " tx=" + v.getTranslationX() + " a=" + v.getAlpha());
		if (v instanceof ViewGroup) try { java.lang.reflect.Field f = ViewGroup.class.getDeclaredField("mDisappearingChildren"); f.setAccessible(true); Object l = f.get(v); if (l != null) for (Object c : (List<?>) l) { View cv = (View) c; System.out.println(ind + " DISAPPEARING " + cv + " anim=" + cv.getAnimation() + (cv.getAnimation() != null ? " start=" + cv.getAnimation().getStartTime() + " dur=" + cv.getAnimation().getDuration() + " now=" + android.view.animation.AnimationUtils.currentAnimationTimeMillis() + " ended=" + cv.getAnimation().hasEnded() : "")); } } catch (Exception e) { System.out.println(e); }
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	private void shot(String name) throws Exception {
		dump(activity().getWindow().getDecorView(), "DBG ");
		Bitmap b = render();
		if (b == null) {
			throw new IllegalStateException("nothing is drawn yet");
		}
		File f = new File("target/shots", name + ".png");
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  wrote " + f + " (" + b.getWidth() + "x" + b.getHeight() + ")");
	}

	// ---- the user's other devices ----

	/** PUT user/sign_in with provider onair, as the client signs in or up: { reply, token or null }. */
	private String[] signIn(String email, String password, boolean create) throws Exception {
		String q = "/user/sign_in?provider=onair&user=" + URLEncoder.encode(email, "UTF-8") + "&no_redirect=true&v=20140921";
		String[] r = http("PUT", server.baseUrl() + q + (create ? "&create_if_not_existent=true&local=true" : ""), null, null, password);
		JsonObject reply = r[0].equals("200") ? JsonParser.parseString(r[1]).getAsJsonObject() : null;
		String token = reply != null && reply.has("token") && !reply.get("token").isJsonNull() ? reply.get("token").getAsString() : null;
		if (token == null && !create) {
			throw new IllegalStateException("the phone could not sign in: " + r[0] + " " + r[1]);
		}
		return new String[] { r[0] + " " + r[1], token };
	}

	/** The phone scans the QR code on the screen and sends what its QRAuthActivity sends for it. */
	private void approveQr(String email, String password) throws Exception {
		Drawable qr = ((ImageView) view("qr_code_img")).getDrawable();
		int w = qr.getIntrinsicWidth(), h = qr.getIntrinsicHeight(), m = 20;
		Bitmap b = Bitmap.createBitmap(w + 2 * m, h + 2 * m, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		qr.setBounds(m, m, m + w, m + h);
		qr.draw(c);
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
				.getText();
		String token = signIn(email, password, false)[1];
		String[] r = http("PUT", url, email, token, "");
		System.out.println("  phone: scanned " + url + "; approving as " + email + ": " + r[0]);
	}

	/** One request of another device: { status, body }. */
	private static String[] http(String method, String url, String user, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (user != null) {
			c.setRequestProperty("X-OnAir-User", user);
			c.setRequestProperty("X-OnAir-Token", token);
		}
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		}
		return new String[] { Integer.toString(code), bytes.toString("UTF-8") };
	}
}
