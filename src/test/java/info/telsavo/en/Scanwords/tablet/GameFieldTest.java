/*
 * Runs the grid flows again in the extra-large configuration, where the menu takes the place of
 * the phone's buttons for help, clues, zoom, delete and save. The clue text is held in a private
 * field and read by reflection, and the clock appears in the activity title. Zoom steps are 20,
 * and the size is capped at twice the minimum.
 */
package info.telsavo.en.Scanwords.tablet;

import static info.telsavo.en.Scanwords.Grid.*;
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
import android.widget.TextView;
import android.widget.ZoomControls;

import info.telsavo.en.Scanwords.App;
import info.telsavo.en.Scanwords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

/** The grid on an extra-large screen: open, solve, help, reset, zoom, hint list, save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class GameFieldTest {

	/** The clue shown in the action bar. */
	private static String hint(Activity game) throws Exception {
		// getDeclaredField throws NoSuchFieldException if GameField has no field named hint, and
		// the value must be a TextView.
		Field hint = GameField.class.getDeclaredField("hint");
		hint.setAccessible(true);
		return ((TextView) hint.get(game)).getText().toString();
	}

	@Test
	public void opensTheGridAndSolvesAWord() throws Exception {
		Activity game = open(1);
		assertEquals(BLUE, color(game, 1, 1));
		assertEquals("Grand\nsinge", shown(game, 1, 1));
		assertEquals(game.getString(R.string.select_cell), hint(game));
		App.tick(game::getTitle);
		// The clock starts from zero, so one tick shows 00:01.
		assertEquals("00:01", game.getTitle().toString());

		tap(game, 2, 3);
		assertEquals("Stylo", hint(game));
		tap(game, 2, 3);
		assertEquals("Grand singe", hint(game));
		assertEquals(YELLOW, color(game, 2, 3));
		type(game, "p");
		type(game, "e");
		// With (2,3) and (2,4) filled, the cursor wraps to (2,2), the only empty cell of the word.
		assertEquals(YELLOW, color(game, 2, 2));
		type(game, "a");
		assertEquals(GREEN, color(game, 2, 2));
		assertEquals("", hint(game));
		assertTrue(new File(App.folder(), "sound.dat").exists());
		back(game);
		assertEquals(1, App.number("SELECT status FROM crosswords WHERE _id = 1"));
	}

	@Test
	public void menuHelpsZoomsAndListsClues() throws Exception {
		Activity game = open(1);
		Menu menu = new PopupMenu(game, null).getMenu();
		// The menu is inflated directly and then prepared again after each change in the
		// selection.
		game.getMenuInflater().inflate(R.menu.game_field, menu);
		game.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menuShowLetter).isEnabled());
		assertFalse(menu.findItem(R.id.menuShowWord).isEnabled());
		tap(game, 3, 2);
		game.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menuShowLetter).isEnabled());
		assertTrue(menu.findItem(R.id.menuShowWord).isEnabled());
		type(game, "x");
		shadowOf(game).clickMenuItem(R.id.menuErrors);
		assertEquals(RED, color(game, 3, 2));
		// Completes the word through (3,2) as far as (3,4).
		shadowOf(game).clickMenuItem(R.id.menuShowWord);
		assertEquals(GREEN, color(game, 3, 4));
		tap(game, 2, 3);
		// (3,4) is already solved, so this tap leaves no cell selected and letter help turns off.
		tap(game, 3, 4);
		game.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menuShowLetter).isEnabled());

		shadowOf(game).clickMenuItem(R.id.menuHints);
		assertEquals(View.VISIBLE, game.findViewById(R.id.layoutKeys).getVisibility());
		shadowOf((ListView) game.findViewById(R.id.listKeys)).performItemClick(cluePosition(game, "Os"));
		assertEquals("Os", hint(game));
		// Picking the "Os" clue puts the cursor on (4,1).
		assertEquals(YELLOW, color(game, 4, 1));

		shadowOf(game).clickMenuItem(R.id.menuZoom);
		assertEquals(View.VISIBLE, game.findViewById(R.id.layoutZoom).getVisibility());
		View zoomIn = ((ZoomControls) game.findViewById(R.id.zoom)).getChildAt(1);
		int min = size(game);
		zoomIn.performClick();
		assertEquals(min + 20, size(game));
		for (int i = 0; i < 10; i++) {
			zoomIn.performClick();
		}
		// Eleven steps of 20 would pass the cap of 2 × min.
		assertTrue(size(game) <= 2 * min);
		App.idle(100);
		View scroller = game.findViewById(R.id.sceneScroller);
		drag(scroller, -150, -100);
		// Dragging by negative distances scrolls by the matching positive amounts. This is
		// possible only because the zoomed grid is larger than the view.
		assertEquals(150, scroller.getScrollX());
		assertEquals(100, scroller.getScrollY());
		pinch(scroller, 100, 20);
		// Pinching inward brings the size back below the cap.
		assertTrue(size(game) < 2 * min);

		shadowOf(game).clickMenuItem(R.id.menuShowScanword);
		App.idle(0);
		assertEquals(game.getString(R.string.dialog_complete_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deleteResetsAndSaveWrites() throws Exception {
		Activity game = open(1);
		tap(game, 2, 3);
		type(game, "p");
		shadowOf(game).clickMenuItem(R.id.menuDelete);
		App.idle(0);
		// Deleting asks for confirmation, and the grid clears only after the dialog is confirmed
		// and the tasks have run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		App.runTasks();
		assertEquals("", shown(game, 2, 3));

		tap(game, 2, 3);
		type(game, "p");
		shadowOf(game).clickMenuItem(R.id.menuSave);
		App.runTasks();
		// Saving closes the screen and stores status 1 for a partly filled puzzle.
		assertTrue(game.isFinishing());
		assertEquals(1, App.number("SELECT status FROM crosswords WHERE _id = 1"));
	}
}
