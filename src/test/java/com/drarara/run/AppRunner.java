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
import android.view.Window;
import android.view.animation.Animation;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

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
 * Hosts the app as Android would and plays the user's part from the script file named by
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
 * After each step it prints the showing activity with the texts that show, new toasts and a
 * showing dialog. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	private static final long TICK = 50;

	private static StubServer server;

	private Application app;
	private ActivityController<? extends Activity> current;
	/** The stopped activities below the showing one. */
	private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<ActivityController<? extends Activity>>();
	private int toastsSeen;
	private String shown;

	@BeforeClass
	public static void startServer() throws Exception {
		// Warnings and worse only, one line each.
		System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
		System.setProperty("java.util.logging.SimpleFormatter.format", "  [%4$s] %3$s: %5$s%6$s%n");
		Logger.getLogger("").setLevel(Level.WARNING);
		for (Handler h : Logger.getLogger("").getHandlers()) {
			h.setLevel(Level.WARNING);
			h.setFormatter(new SimpleFormatter());
		}
		try {
			// Android's URL.getContent() answers the response stream for every content type.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error e) {
			// set before in this JVM
		}
		// bindService creates and binds the app's own services, as Android does.
		System.setProperty("robolectric.bindRealServices", "true");
		server = StubServer.start(0);
		server.pointClientHere();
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
		String arg = s.length > 1 ? s[1] : "", rest = s.length > 2 ? s[2].trim() : "";
		switch (s[0]) {
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				throw new IllegalArgumentException("no key KEYCODE_" + arg);
			}
			// Keys go to the focused window: a showing dialog, else the activity.
			Window.Callback target = dialog() != null ? (Window.Callback) dialog() : activity();
			long down = SystemClock.uptimeMillis();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				target.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0));
			}
			break;
		case "type":
			EditText field = (EditText) view(arg);
			field.requestFocus();
			field.setText(rest);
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
		case "signup":
			signIn(arg, rest, true);
			System.out.println("  other device: signed up " + arg);
			break;
		case "approve-qr":
			approveQr(arg, rest);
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
		if (before != null && before.get().isFinishing()) {
			before.stop().destroy();
		} else if (before != null) {
			below.push(before.stop());
		}
	}

	/** Lets ms pass on the main looper, in small steps while the app's threads work. */
	private void pass(long ms) throws Exception {
		for (long t = 0; t < ms; t += TICK) {
			Thread.sleep(TICK);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
			follow();
			if (current != null) {
				endAnimations(activity().getWindow().getDecorView());
			}
			if (ShadowToast.shownToastCount() > toastsSeen) {
				toastsSeen = ShadowToast.shownToastCount();
				System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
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
			current = below.poll();
			if (current != null) {
				current.restart().resume();
			}
		}
	}

	/**
	 * Robolectric runs view animations without drawing and clears them when they end; the draw pass
	 * that then lets go of a removed view that animated away is done here.
	 */
	private static void endAnimations(View v) throws Exception {
		if (!(v instanceof ViewGroup)) {
			return;
		}
		Field f = ViewGroup.class.getDeclaredField("mDisappearingChildren");
		f.setAccessible(true);
		List<?> gone = (List<?>) f.get(v);
		if (gone != null) {
			Method finish = ViewGroup.class.getDeclaredMethod("finishAnimatingView", View.class, Animation.class);
			finish.setAccessible(true);
			for (Object c : gone.toArray()) {
				if (((View) c).getAnimation() == null) {
					finish.invoke(v, c, null);
				}
			}
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			endAnimations(((ViewGroup) v).getChildAt(i));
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
		View v = dialog() == null ? null : dialog().findViewById(id);
		v = v != null ? v : activity().findViewById(id);
		if (v == null || !v.isShown()) {
			throw new IllegalStateException(idName + (v == null ? " is not on the screen" : " does not show"));
		}
		return v;
	}

	// ---- what the user sees ----

	/** The showing activity and its texts, and a showing dialog; "(same)" when nothing changed. */
	private void report() {
		String now = "  " + (current == null ? "(no activity)" : activity().getClass().getSimpleName() + ": " + texts(activity().getWindow()))
				+ (dialog() == null ? "" : "\n  dialog: " + texts(dialog().getWindow()));
		System.out.println(now.equals(shown) ? "  (same)" : now);
		shown = now;
	}

	/** The texts that show, in layout order: "text", <button>, id=[field], img:id. */
	private String texts(Window w) {
		StringBuilder b = new StringBuilder();
		collect(w.getDecorView(), b);
		return b.length() == 0 ? "(nothing)" : b.substring(3);
	}

	private void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			String t = ((EditText) v).getText().toString();
			boolean hidden = ((EditText) v).getTransformationMethod() instanceof PasswordTransformationMethod;
			b.append(" | ").append(idName(v)).append("=[").append(hidden ? t.replaceAll(".", "*") : t).append(']');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString().replace('\n', ' ');
			b.append(" | ").append(v instanceof Button ? "<" + t + ">" : "\"" + t + "\"");
		} else if (v instanceof ImageView && v.getId() != View.NO_ID && ((ImageView) v).getDrawable() != null) {
			b.append(" | img:").append(idName(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), b);
		}
	}

	private static String idName(View v) {
		return v.getId() == View.NO_ID ? "?" : v.getResources().getResourceEntryName(v.getId());
	}

	/** The showing window and a showing dialog over it, drawn as the display shows them, as a PNG. */
	private void shot(String name) throws Exception {
		View decor = activity().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		if (dialog() != null) {
			View dv = dialog().getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - dv.getWidth()) / 2f, (screen.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		File f = new File("target/shots", name + ".png");
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  wrote " + f + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
	}

	// ---- the user's other devices ----

	/** PUT user/sign_in with provider onair, as the client signs in or up; the session token. */
	private static String signIn(String email, String password, boolean create) throws Exception {
		String q = "/user/sign_in?provider=onair&user=" + URLEncoder.encode(email, "UTF-8") + "&no_redirect=true&v=20140921";
		String[] r = http(server.baseUrl() + q + (create ? "&create_if_not_existent=true&local=true" : ""), null, null, password);
		JsonObject reply = r[0].equals("200") ? JsonParser.parseString(r[1]).getAsJsonObject() : null;
		if (reply == null || !reply.has("token") || reply.get("token").isJsonNull()) {
			throw new IllegalStateException("the server refused " + email + ": " + r[0] + " " + r[1]);
		}
		return reply.get("token").getAsString();
	}

	/** The phone scans the QR code on the screen and sends what its QRAuthActivity sends for it. */
	private void approveQr(String email, String password) throws Exception {
		Drawable qr = ((ImageView) view("qr_code_img")).getDrawable();
		int w = qr.getIntrinsicWidth() + 40, h = qr.getIntrinsicHeight() + 40;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		qr.setBounds(20, 20, w - 20, h - 20);
		qr.draw(c);
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		String[] r = http(url, email, signIn(email, password, false), "");
		System.out.println("  phone: scanned " + url + "; approved as " + email + ": " + r[0]);
	}

	/** A PUT of another device: { status, body }. */
	private static String[] http(String url, String user, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		if (user != null) {
			c.setRequestProperty("X-OnAir-User", user);
			c.setRequestProperty("X-OnAir-Token", token);
		}
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		try (Scanner sc = new Scanner(in != null ? in : new ByteArrayInputStream(new byte[0]), "UTF-8")) {
			return new String[] { Integer.toString(code), sc.useDelimiter("\\A").hasNext() ? sc.next() : "" };
		}
	}
}
