package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.telsavo.en.Scanwords.util.ResizeTextView;

import java.lang.reflect.Field;

/** What a player sees of and does with a GameField grid. */
public final class Grid {
	public static final int BLUE = 0xFF9FC8FF;
	public static final int YELLOW = 0xFFFFE866;
	public static final int GRAY = 0xFFC8C8C8;
	public static final int GREEN = 0xFF8FE08F;
	public static final int RED = 0xFFFF8C8C;
	public static final int WHITE = 0xFFFFFFFF;

	/**
	 * Opens puzzle id of default.data with French hints, from Launcher on, once the statements have
	 * set its saved state.
	 */
	public static Activity open(int id, String... statements) throws Exception {
		Activity packs = App.packList();
		for (String statement : statements) {
			App.sql(statement);
		}
		App.lang("fr");
		return play(packs, id);
	}

	/** Opens a puzzle from the pack list and waits for it to load. */
	public static Activity play(Activity packs, int id) throws Exception {
		shadowOf((ListView) packs.findViewById(R.id.fileListView)).performItemClick(0);
		Activity scanwords = App.next(packs);
		shadowOf((ListView) scanwords.findViewById(R.id.scanwordListView)).performItemClick(id - 1);
		Activity game = App.next(scanwords);
		App.runTasks();
		return game;
	}

	/** Back as a user presses it: the screen stays until AsyncSave has written the puzzle. */
	public static void back(Activity game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isFinishing());
		App.runTasks();
		assertTrue(game.isFinishing());
	}

	public static FrameLayout cell(Activity game, int row, int column) {
		LinearLayout content = (LinearLayout) game.findViewById(R.id.content);
		return (FrameLayout) ((LinearLayout) content.getChildAt(row - 1)).getChildAt(column - 1);
	}

	public static int color(Activity game, int row, int column) {
		Drawable background = cell(game, row, column).getBackground();
		if (background instanceof ColorDrawable) {
			return ((ColorDrawable) background).getColor();
		}
		return ((BitmapDrawable) background).getBitmap().getPixel(0, 0);
	}

	/** The text a cell draws. */
	public static String shown(Activity game, int row, int column) throws Exception {
		Field text = ResizeTextView.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(cell(game, row, column).findViewById(R.id.text));
	}

	public static void tap(Activity game, int row, int column) {
		cell(game, row, column).findViewById(R.id.text).performClick();
	}

	/** Types into the field of the selected cell, the one that has focus. */
	public static void type(Activity game, String letter) {
		focused(game).setText(letter);
	}

	public static void delete(Activity game) {
		focused(game).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	private static EditText focused(Activity game) {
		return (EditText) game.getWindow().getDecorView().findFocus();
	}

	/** The clue list's text and colour at a position. */
	public static TextView clue(Activity game, int position) {
		ListView list = (ListView) game.findViewById(R.id.listKeys);
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text);
	}

	public static int cluePosition(Activity game, String text) {
		ListView list = (ListView) game.findViewById(R.id.listKeys);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (clue(game, i).getText().toString().equals(text)) {
				return i;
			}
		}
		return -1;
	}

	public static int size(Activity game) {
		return cell(game, 1, 1).getLayoutParams().width;
	}

	/** Two fingers on one line, the second moving from x = 100 + from to x = 100 + to. */
	public static void pinch(View scroller, float from, float to) {
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 100 + from, 100));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + from, 100));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + (from + to) / 2, 100));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + to, 100));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 100, 100, 100 + to, 100));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
	}

	/** One finger dragged by dx, dy. */
	public static void drag(View scroller, float dx, float dy) {
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300 + dx, 300 + dy));
	}

	/** A touch event with a finger at each x, y pair. */
	private static MotionEvent touch(int action, float... xy) {
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
