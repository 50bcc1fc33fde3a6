package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import info.telsavo.en.Scanwords.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Activity start(Class<? extends Activity> cls) throws Exception {
		Activity start = Robolectric.buildActivity(cls).setup().get();
		for (int i = 0; i < 50 && shadowOf(start).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
		}
		return start;
	}

	private void firstRun(Class<? extends Activity> cls, Class<?> list) throws Exception {
		App.host();
		Activity start = start(cls);
		BitmapDrawable background = (BitmapDrawable) start.findViewById(R.id.layoutBG).getBackground();
		assertNotNull(background.getBitmap());
		assertEquals(list.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		SQLiteDatabase db = App.db("default.data");
		Cursor cursor = db.rawQuery("SELECT android FROM metadata", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(Util.getDeviceID(RuntimeEnvironment.getApplication()), cursor.getString(0));
		cursor.close();
		// A second start keeps the player's file as it is.
		db.execSQL("UPDATE crosswords SET status = 2");
		db.close();
		start(cls);
		db = App.db("default.data");
		cursor = db.rawQuery("SELECT status FROM crosswords WHERE status = 2", null);
		assertEquals(2, cursor.getCount());
		cursor.close();
		cursor = db.rawQuery("SELECT android FROM metadata", null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		db.close();
	}

	@Test
	public void phoneCopiesPuzzlesOnceAndOpensPackList() throws Exception {
		firstRun(info.telsavo.en.Scanwords.smartphone.Start.class, info.telsavo.en.Scanwords.smartphone.ScanwordList.class);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletCopiesPuzzlesOnceAndOpensPackList() throws Exception {
		firstRun(info.telsavo.en.Scanwords.tablet.Start.class, info.telsavo.en.Scanwords.tablet.ScanwordList.class);
	}

	@Test
	public void withoutStorageAnErrorClosesTheScreen() throws Exception {
		App.host();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity start = start(info.telsavo.en.Scanwords.smartphone.Start.class);
		assertNull(shadowOf(start).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.dialog_sd_fail), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.idle(0);
		assertTrue(start.isFinishing());
	}
}
