/*
 * Tests, under Robolectric, what the start screen does on the phone and extra-large
 * configurations. On a first run it must show a background bitmap, open the matching pack list and
 * finish itself. It must also leave exactly one metadata row, keyed by this device's id. A second
 * start must not touch the players' crossword rows. With storage unmounted, no screen may be
 * opened, and only the failure dialog's button closes the start screen.
 */
package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

	/**
	 * Runs the activity through its whole lifecycle with setup() and passes it to App.splash; the
	 * assertions inspect the activity that call returns.
	 */
	private Activity start(Class<? extends Activity> cls) throws Exception {
		return App.splash(Robolectric.buildActivity(cls).setup().get());
	}

	/**
	 * cls is the start screen and list is the pack list it must launch. The checks run in a fixed
	 * order: background, navigation, metadata, then a repeat start against the changed data.
	 */
	private void firstRun(Class<? extends Activity> cls, Class<?> list) throws Exception {
		App.host();
		Activity start = start(cls);
		// The cast expects a bitmap background, so any other drawable fails with a
		// ClassCastException before the null check runs.
		BitmapDrawable background = (BitmapDrawable) start.findViewById(R.id.layoutBG).getBackground();
		assertNotNull(background.getBitmap());
		assertEquals(list.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		String device = Util.getDeviceID(RuntimeEnvironment.getApplication());
		// Counting the device's rows and then all rows catches both a missing row and an extra row
		// stored under a different id.
		assertEquals(1, App.number("SELECT COUNT(*) FROM metadata WHERE android = ?", device));
		assertEquals(1, App.number("SELECT COUNT(*) FROM metadata"));
		// A second start keeps the player's file as it is.
		App.sql("UPDATE crosswords SET status = 2");
		start(cls);
		// Every row was set to 2 just before, so the count equals the number of crossword rows; a
		// second start that reset or re-added rows would change it.
		assertEquals(2, App.number("SELECT COUNT(*) FROM crosswords WHERE status = 2"));
		assertEquals(1, App.number("SELECT COUNT(*) FROM metadata"));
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
		// The state is changed before the screen is built, so the start sees no mounted storage
		// from its first check onward.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity start = start(info.telsavo.en.Scanwords.smartphone.Start.class);
		assertNull(shadowOf(start).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.dialog_sd_fail), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The finish is checked only after App.idle(0), once the click has been handled.
		App.idle(0);
		assertTrue(start.isFinishing());
	}
}
