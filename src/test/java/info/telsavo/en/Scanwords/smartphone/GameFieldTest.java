/*
 * Tests the phone grid screen under Robolectric, driving it through the Grid helpers and the App
 * database helpers. Each test opens crossword 1, sometimes after SQL that seeds answers, the timer
 * or the status. The tests then check cell colours and texts, the hint line, the menu's enabled
 * items, the clock, and the rows written back. Cells are addressed as (row, column). The colours
 * stand for states: yellow is the cursor cell, gray the rest of the chosen word, green solved
 * cells and red wrong letters.
 */
package info.telsavo.en.Scanwords.smartphone;

import static info.telsavo.en.Scanwords.Grid.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ZoomControls;

import info.telsavo.en.Scanwords.App;
import info.telsavo.en.Scanwords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The grid on a phone: open, solve, help, reset, zoom, hint list, save. */
@RunWith(RobolectricTestRunner.class)
public class GameFieldTest {

	/**
	 * A ClassCastException results if the id names a view that is not a TextView.
	 */
	private static String text(Activity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps the type of each Arrow child in child order and skips the other children, such as the
	 * letter text. A cell without arrows gives an empty list.
	 */
	private static List<Integer> arrows(FrameLayout cell) {
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < cell.getChildCount(); i++) {
			if (cell.getChildAt(i) instanceof Arrow) {
				types.add(((Arrow) cell.getChildAt(i)).type);
			}
		}
		return types;
	}

	/**
	 * Builds a new Menu on each call: PopupMenu supplies an empty menu, and the activity fills it,
	 * then prepares it. The enabled states therefore show the selection at the moment of the call,
	 * which is why the tests call this again after each tap.
	 */
	private static Menu menu(Activity game) {
		Menu menu = new PopupMenu(game, null).getMenu();
		game.onCreateOptionsMenu(menu);
		game.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void opensTheGridWithCluesAnswersArrowsAndClock() throws Exception {
		// Seeds a letter A at (2,2) and 65 seconds on the clock before the screen opens.
		Activity game = open(1, "UPDATE chars_1 SET userText = 'A' WHERE \"row\" = 2 AND \"column\" = 2",
				"UPDATE crosswords SET timer = 65 WHERE _id = 1");
		assertEquals(4, ((LinearLayout) game.findViewById(R.id.content)).getChildCount());
		assertEquals(BLUE, color(game, 1, 1));
		assertEquals("Grand\nsinge", shown(game, 1, 1));
		assertEquals("Os", shown(game, 3, 1));
		assertEquals(WHITE, color(game, 2, 2));
		assertEquals("A", shown(game, 2, 2));
		assertEquals("", shown(game, 2, 3));
		// containsAll is used because the cell may hold arrows in any order.
		assertTrue(arrows(cell(game, 2, 2)).containsAll(List.of(10, 2)));
		assertEquals(List.of(6), arrows(cell(game, 4, 1)));
		assertEquals(6, ((ListView) game.findViewById(R.id.listKeys)).getAdapter().getCount());
		assertTrue(cluePosition(game, "Stylo") >= 0);
		assertEquals(game.getString(R.string.select_cell), text(game, R.id.hint));

		App.tick(() -> text(game, R.id.time));
		// 65 seeded seconds plus one tick make 66, which is 1 minute and 6 seconds, shown as
		// 01:06.
		assertEquals("01:06", text(game, R.id.time));
	}

	@Test
	public void tapsAndTypingSolveAWord() throws Exception {
		Activity game = open(1);
		tap(game, 2, 3);
		// The cell starts the vertical PEN, so that word is taken first.
		assertEquals("Stylo", text(game, R.id.hint));
		assertEquals(YELLOW, color(game, 2, 3));
		assertEquals(GRAY, color(game, 3, 3));
		// A second tap on the same cell switches to the other word through it, the horizontal one.
		// Cell (2,2) joins that word, and (3,3) drops back to white.
		tap(game, 2, 3);
		assertEquals("Grand singe", text(game, R.id.hint));
		assertEquals(GRAY, color(game, 2, 2));
		assertEquals(WHITE, color(game, 3, 3));

		// The letter is stored in upper case, and the cursor moves on to (2,4).
		type(game, "p");
		assertEquals("P", shown(game, 2, 3));
		assertEquals(YELLOW, color(game, 2, 4));
		// The first delete only moves the cursor back to (2,3). The second leaves (2,3) empty and
		// moves the cursor to (2,2).
		delete(game);
		assertEquals(YELLOW, color(game, 2, 3));
		delete(game);
		assertEquals("", shown(game, 2, 3));
		assertEquals(YELLOW, color(game, 2, 2));

		// A, P and E fill (2,2) to (2,4), solving the horizontal word: its cells turn green and
		// the hint is cleared.
		type(game, "a");
		type(game, "p");
		type(game, "e");
		assertEquals(GREEN, color(game, 2, 2));
		assertEquals(GREEN, color(game, 2, 4));
		assertEquals("", text(game, R.id.hint));
		File sound = new File(App.folder(), "sound.dat");
		// The file begins with "RIFF", the header of a WAV sound file.
		assertEquals("RIFF", new String(Files.readAllBytes(sound.toPath()), 0, 4));
	}

	@Test
	public void helpShowsLettersWordsErrorsAndAll() throws Exception {
		Activity game = open(1);
		Menu menu = menu(game);
		assertFalse(menu.findItem(R.id.menuShowLetter).isEnabled());
		assertFalse(menu.findItem(R.id.menuShowWord).isEnabled());
		tap(game, 2, 3);
		menu = menu(game);
		assertTrue(menu.findItem(R.id.menuShowLetter).isEnabled());
		assertTrue(menu.findItem(R.id.menuShowWord).isEnabled());

		// Shows the correct letter in the selected cell (2,3).
		shadowOf(game).clickMenuItem(R.id.menuShowLetter);
		assertEquals("P", shown(game, 2, 3));
		// Completes the vertical word down to (4,3) and gives its clue in the list a different
		// text colour.
		shadowOf(game).clickMenuItem(R.id.menuShowWord);
		assertEquals(GREEN, color(game, 4, 3));
		assertEquals(Color.parseColor("#AAAB0B"), clue(game, cluePosition(game, "Stylo")).getCurrentTextColor());

		tap(game, 3, 2);
		// Puts a wrong letter in (3,2), which the error check then marks.
		type(game, "x");
		// A tap on a solved cell leaves no cell selected.
		tap(game, 4, 3);
		assertFalse(menu(game).findItem(R.id.menuShowLetter).isEnabled());
		shadowOf(game).clickMenuItem(R.id.menuErrors);
		assertEquals(RED, color(game, 3, 2));

		shadowOf(game).clickMenuItem(R.id.menuShowScanword);
		assertEquals(game.getString(R.string.dialog_complete_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Showing the whole puzzle also replaces the wrong letter, so (3,2) turns from red to
		// green.
		assertEquals(GREEN, color(game, 3, 2));
		assertEquals(GREEN, color(game, 4, 1));
		assertEquals(game.getString(R.string.dialog_complete), text(game, R.id.hint));
		String time = text(game, R.id.time);
		// The sleep is longer than one clock tick, so an unchanged text proves the clock stopped
		// when the puzzle was complete.
		Thread.sleep(1200);
		App.idle(0);
		assertEquals(time, text(game, R.id.time));
	}

	@Test
	public void resetClearsTheFileAndTheGrid() throws Exception {
		// Copies every solution into userText and sets timer 100 and status 2, so the grid opens
		// fully solved.
		Activity game = open(1, "UPDATE chars_1 SET userText = text", "UPDATE crosswords SET timer = 100, status = 2 WHERE _id = 1");
		assertEquals(GREEN, color(game, 2, 2));
		game.findViewById(R.id.btnTrash).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		// COUNT(userText) counts only non-null values, so 0 means every answer was set to NULL.
		assertEquals(0, App.number("SELECT COUNT(userText) FROM chars_1"));
		assertEquals(0, App.number("SELECT timer + status FROM crosswords WHERE _id = 1"));
		// The database is already cleared at this point; the grid shows the change only after
		// App.runTasks.
		App.runTasks();
		assertEquals("", shown(game, 2, 2));
		assertEquals(WHITE, color(game, 2, 2));
	}

	@Test
	public void zoomButtonsAndPinchChangeTheCellSize() throws Exception {
		Activity game = open(1);
		game.findViewById(R.id.btnZoom).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.layoutZoom).getVisibility());
		ZoomControls zoom = (ZoomControls) game.findViewById(R.id.zoom);
		// In ZoomControls the zoom-out button comes first and the zoom-in button second.
		View zoomOut = zoom.getChildAt(0);
		View zoomIn = zoom.getChildAt(1);
		int min = size(game);
		zoomIn.performClick();
		// One zoom-in step adds 18 to the cell size.
		assertEquals(min + 18, size(game));
		zoomOut.performClick();
		zoomOut.performClick();
		// Two steps out after one step in return to min, so the size does not go below min.
		assertEquals(min, size(game));
		for (int i = 0; i < 20; i++) {
			zoomIn.performClick();
		}
		// Twenty steps would add 360. The size stops at 3 × min or within one step of 18 below it.
		assertTrue(size(game) <= 3 * min && size(game) > 3 * min - 18);
		// These steps bring the size back to min before the pinch is tested.
		for (int i = 0; i < 20; i++) {
			zoomOut.performClick();
		}

		// Spread: a step in at each move, and the closing step when the second finger lifts.
		pinch(game.findViewById(R.id.sceneScroller), 20, 100);
		// The spread ends 2 above min, much less than one button step of 18.
		assertEquals(min + 2, size(game));
		pinch(game.findViewById(R.id.sceneScroller), 100, 20);
		assertEquals(min, size(game));
	}

	@Test
	public void clueListTogglesAndSelectsAWord() throws Exception {
		Activity game = open(1);
		View keys = game.findViewById(R.id.layoutKeys);
		game.findViewById(R.id.btnKeys).performClick();
		assertEquals(View.VISIBLE, keys.getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.layoutFooter).getVisibility());
		// The first clue starts in plain black, before any word is solved.
		assertEquals(Color.BLACK, clue(game, 0).getCurrentTextColor());

		// Picking the "Brebis" clue selects its word: the hint shows it, and the cursor goes to
		// (2,4).
		shadowOf((ListView) game.findViewById(R.id.listKeys)).performItemClick(cluePosition(game, "Brebis"));
		assertEquals("Brebis", text(game, R.id.hint));
		assertEquals(YELLOW, color(game, 2, 4));
		// The list hides again by itself within 300 ms of a choice.
		App.idle(300);
		assertEquals(View.GONE, keys.getVisibility());

		// Two presses open and then close the list, and the footer comes back.
		game.findViewById(R.id.btnKeys).performClick();
		game.findViewById(R.id.btnKeys).performClick();
		App.idle(300);
		assertEquals(View.GONE, keys.getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.layoutFooter).getVisibility());
	}

	@Test
	public void backSavesAnswersTimeAndStatus() throws Exception {
		// Starts from the pack list so that back returns to it and the saved status can be read in
		// its lists.
		Activity packs = App.packList();
		App.sql("UPDATE crosswords SET timer = 65 WHERE _id = 1");
		App.lang("fr");
		Activity game = play(packs, 1);
		// Leaving without typing keeps status 0.
		back(game);
		assertEquals(0, App.number("SELECT status FROM crosswords WHERE _id = 1"));

		game = play(packs, 1);
		tap(game, 2, 3);
		type(game, "p");
		// The lambda needs an effectively final variable, and game is assigned again later.
		Activity playing = game;
		App.tick(() -> text(playing, R.id.time));
		back(game);
		assertEquals(1, App.number("SELECT status FROM crosswords WHERE _id = 1"));
		int timer = App.number("SELECT timer FROM crosswords WHERE _id = 1");
		// At least 66: 65 seeded seconds plus the tick just waited for.
		assertTrue(timer >= 66);
		shadowOf((ListView) packs.findViewById(R.id.fileListView)).performItemClick(0);
		Activity scanwords = App.next(packs);
		ListView list = (ListView) scanwords.findViewById(R.id.scanwordListView);
		// Status 1 is shown in the scanword list as "partially".
		assertEquals("partially", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());

		shadowOf(list).performItemClick(0);
		game = App.next(scanwords);
		App.runTasks();
		assertEquals("P", shown(game, 2, 3));
		Activity reopened = game;
		App.tick(() -> text(reopened, R.id.time));
		// The saved timer plus one tick is formatted as mm:ss. For example, 66 seconds becomes 67,
		// shown as 01:07.
		assertEquals(String.format("%02d:%02d", (timer + 1) / 60, (timer + 1) % 60), text(game, R.id.time));
		shadowOf(game).clickMenuItem(R.id.menuShowScanword);
		back(game);
		// Solving the whole puzzle and leaving stores status 2.
		assertEquals(2, App.number("SELECT status FROM crosswords WHERE _id = 1"));
	}
}
