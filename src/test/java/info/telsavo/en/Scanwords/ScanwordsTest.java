/*
 * Walks from the pack list into default.data's puzzle list on phone and tablet, after puzzle 2 is
 * given status 1. Both rows must show their title and status text in their colour. An AdView must
 * sit in layoutMain at an index set by the layout. A tap before any language is saved shows the
 * language notice and starts nothing. Once "de" is saved, the same tap starts the package's
 * GameField with the file name and the puzzle id as string extras.
 */
package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The puzzle list of a pack, its language notice and its banner. */
@RunWith(RobolectricTestRunner.class)
public class ScanwordsTest {

	/**
	 * Builds one row through the adapter and checks its title, its status text and the status
	 * colour.
	 */
	private void row(ListView list, int position, String title, String status, int color) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
		TextView text = (TextView) row.findViewById(R.id.text);
		assertEquals(status, text.getText().toString());
		assertEquals(color, text.getCurrentTextColor());
	}

	private void puzzleList(int adIndex) throws Exception {
		Activity packs = App.packList();
		// Status 1 shows as "partially" in the row check below, while puzzle 1 keeps its stored
		// status and shows "incompleted".
		App.sql("UPDATE crosswords SET status = 1 WHERE _id = 2");
		shadowOf((ListView) packs.findViewById(R.id.fileListView)).performItemClick(0);
		Activity scanwords = App.next(packs);

		ListView list = (ListView) scanwords.findViewById(R.id.scanwordListView);
		assertEquals(2, list.getAdapter().getCount());
		row(list, 0, "Scanword 1", "incompleted", Color.parseColor("#FF6969"));
		row(list, 1, "Scanword 2", "partially", Color.parseColor("#AAAB0B"));
		// The banner's place differs by layout: index 2 on the phone, 1 on the tablet.
		assertTrue(((LinearLayout) scanwords.findViewById(R.id.layoutMain)).getChildAt(adIndex) instanceof AdView);
		// The empty banner leaves the list its room.
		App.idle(100);
		assertTrue(list.getHeight() > 0);

		// No language chosen yet: a notice instead of the puzzle.
		shadowOf(list).performItemClick(1);
		App.idle(0);
		// Nothing was started; the notice dialog came instead.
		assertNull(shadowOf(scanwords).getNextStartedActivity());
		assertEquals(scanwords.getString(R.string.dialog_lang_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		App.lang("de");
		shadowOf(list).performItemClick(1);
		Intent game = shadowOf(scanwords).getNextStartedActivity();
		// The GameField of the same package as the Scanwords screen that started it.
		assertEquals(scanwords.getClass().getPackage().getName() + ".GameField", game.getComponent().getClassName());
		assertEquals("default.data", game.getStringExtra("scanword"));
		// The id is a string one above the tapped position: position 1 gives "2".
		assertEquals("2", game.getStringExtra("id"));
	}

	@Test
	public void phoneListsPuzzles() throws Exception {
		puzzleList(2);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletListsPuzzles() throws Exception {
		puzzleList(1);
	}
}
