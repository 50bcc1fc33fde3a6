package info.telsavo.en.Scanwords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The host side of the tests: the storage a device mounts, the permission a user grants, and the
 * background threads of AsyncTask, run when a test lets them.
 */
public final class App {
	private static final List<Runnable> tasks = new ArrayList<>();

	public static void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		tasks.clear();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	/** Lets a frame pass, then runs the queued background work and its results. */
	public static void runTasks() {
		idle(100);
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
		}
		idle(0);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits, five seconds at most, for the next tick of a running clock. */
	public static void tick(Supplier<CharSequence> clock) throws InterruptedException {
		String before = clock.get().toString();
		for (int i = 0; i < 100 && before.equals(clock.get().toString()); i++) {
			Thread.sleep(50);
			idle(0);
		}
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** From Launcher through the splash to the pack list. */
	public static Activity packList() throws Exception {
		host();
		return next(splash(next(Robolectric.buildActivity(Launcher.class).setup().get())));
	}

	/** Waits, five seconds at most, for the splash to open the next screen. */
	public static Activity splash(Activity start) throws InterruptedException {
		for (int i = 0; i < 50 && shadowOf(start).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
		}
		return start;
	}

	/** The hint language as Lang saves it. */
	public static void lang(String code) {
		RuntimeEnvironment.getApplication().getSharedPreferences("info.telsavo.en.Scanwords_preferences", 0)
				.edit().putString("lang", code).commit();
	}

	public static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "EnglishScanwords");
	}

	private static SQLiteDatabase db(String file) {
		return SQLiteDatabase.openDatabase(new File(folder(), file).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	public static void sql(String statement) {
		SQLiteDatabase db = db("default.data");
		db.execSQL(statement);
		db.close();
	}

	/** The first column of the first row that a query of default.data gives. */
	public static int number(String query, String... args) {
		SQLiteDatabase db = db("default.data");
		Cursor cursor = db.rawQuery(query, args);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		db.close();
		return value;
	}
}
