/*
 * Checks the pack list and deleting a pack other than default.data, on phone and tablet. The app
 * folder holds extra.data, a copy of the bundled scanwords resource, and notes.txt beside
 * default.data. Only the two .data files must be listed, in sorted order. Tapping one must open
 * the right Scanwords with the file name in "scanword". Each test deletes extra.data, confirms the
 * dialog, then resumes the list so it rebuilds from disk with one entry. For default.data the
 * phone hides its trash button and the tablet disables the delete item.
 */
package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The pack list, and deleting a pack that is not default.data. */
@RunWith(RobolectricTestRunner.class)
public class PackTest {

	private ListView list(Activity packs) {
		return (ListView) packs.findViewById(R.id.fileListView);
	}

	/** The pack list with a second pack and a file that is no pack beside default.data. */
	private Activity packs(Class<?> scanwords) throws Exception {
		App.host();
		// Created here because extra.data is copied into the folder before the app starts.
		App.folder().mkdirs();
		Files.copy(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.scanwords),
				new File(App.folder(), "extra.data").toPath());
		// notes.txt tests the ".data" filter: it must not show in the list.
		new File(App.folder(), "notes.txt").createNewFile();
		Activity packs = App.packList();
		ListView list = list(packs);
		// Two entries, not three, because notes.txt is filtered out; the sort puts default.data
		// first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("default.data", list.getAdapter().getItem(0));
		assertEquals("extra.data", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		// peek, not get, leaves the intent queued for App.next in the calling test.
		assertEquals(scanwords.getName(), shadowOf(packs).peekNextStartedActivity().getComponent().getClassName());
		assertEquals("extra.data", shadowOf(packs).peekNextStartedActivity().getStringExtra("scanword"));
		return packs;
	}

	private void deleted(Activity packs, Activity scanwords) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		assertTrue(scanwords.isFinishing());
		assertFalse(new File(App.folder(), "extra.data").exists());
		// onResume rebuilds the list from the folder, so the deleted pack drops out without a
		// restart.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(packs);
		assertEquals(1, list(packs).getAdapter().getCount());
	}

	@Test
	public void phoneTrashDeletesAPack() throws Exception {
		Activity packs = packs(info.telsavo.en.Scanwords.smartphone.Scanwords.class);
		Activity scanwords = App.next(packs);
		scanwords.findViewById(R.id.btnTrash).performClick();
		deleted(packs, scanwords);

		shadowOf(list(packs)).performItemClick(0);
		Activity defaults = App.next(packs);
		assertEquals(View.INVISIBLE, defaults.findViewById(R.id.btnTrash).getVisibility());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletDeleteItemDeletesAPack() throws Exception {
		Activity packs = packs(info.telsavo.en.Scanwords.tablet.Scanwords.class);
		Activity scanwords = App.next(packs);
		shadowOf(scanwords).clickMenuItem(R.id.menuDelete);
		// Lets the confirm dialog show before deleted reads it.
		App.idle(0);
		deleted(packs, scanwords);

		shadowOf(list(packs)).performItemClick(0);
		Activity defaults = App.next(packs);
		// A PopupMenu gives an empty Menu that the activity fills and prepares, as the system
		// would.
		Menu menu = new PopupMenu(defaults, null).getMenu();
		defaults.onCreateOptionsMenu(menu);
		defaults.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menuDelete).isEnabled());
	}
}
