/*
 * Runs one word-puzzle grid whose clue cells sit inside the grid: it loads the grid from SQLite,
 * draws it, takes typed letters, reveals letters, words or the whole grid on request, marks
 * errors, zooms, and saves progress. AsyncLoad runs setup() off the UI thread to read the grid
 * size, timer, cells, clues and arrows, then onPostExecute fills the clue list and
 * displayScanword() builds the views and starts the once-a-second timer. The click listener, text
 * watcher and key listener share selectedCell and selectedWord and work on the cells, cellsArray
 * and words structures. AsyncSave writes changed letters, the timer and a status back to the
 * database and then closes the activity.
 */
package info.telsavo.en.Scanwords.tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import info.telsavo.en.Scanwords.R;
import info.telsavo.en.Scanwords.util.ArrowParam;
import info.telsavo.en.Scanwords.util.DatabaseHelper;
import info.telsavo.en.Scanwords.util.ResizeTextView;
import info.telsavo.en.Scanwords.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint hint for the Integer-keyed HashMaps used for words and sharedCells.
 */
@SuppressLint("UseSparseArrays")
public class GameField extends FragmentActivity {
	/**
	 * Dialog ids passed to AlertDialogFragment.newInstance and chosen in its onCreateDialog
	 * switch.
	 */
	private static final int DIALOG_COMPLETE = 1;
	private static final int DIALOG_RESET = 0;
	/**
	 * Key handed to Util.decrypt for word sounds and to Util.decryptText for clue text.
	 */
	private static final String KEY = "YOUR_ENCRYPTION_KEY";
	/**
	 * Actions passed to resize(): ZOOM_START only detaches the input fields and returns, ZOOM_IN
	 * grows cells, and any other action takes the shrinking branch.
	 */
	public static final int ZOOM_FINISH = 4;
	public static final int ZOOM_OUT = 2;
	public static final int ZOOM_IN = 1;
	public static final int ZOOM_START = 0;
	private static final String TAG = "GameField";
	/**
	 * Modes for openScanword; SHOW_ERRORS only paints cells and leaves the selection alone.
	 */
	private final static int SHOW_WORD = 2;
	private final static int SHOW_ALL = 3;
	private final static int SHOW_LETTER = 1;
	private static final int SHOW_ERRORS = 0;
	/**
	 * Background states for CellView.setSelection; SELECTION_NONE and any unknown value give a
	 * white background.
	 */
	private static final int SELECTION_NONE = 0;
	private static final int SELECTION_COMPLETE = 3;
	private static final int SELECTION_ERROR = 4;
	private static final int SELECTION_CELL = 1;
	private static final int SELECTION_WORD = 2;

	/**
	 * Comes from the "id" intent extra and is also spliced into the table names words_, chars_ and
	 * hints_ of every query.
	 */
	private String crosswordID;
	/**
	 * Database name from the "scanword" extra, passed to DatabaseHelper for each open.
	 */
	private String crosswordDB;
	private int columns;
	private int rows;
	/**
	 * 1-based index into cells of the cell being edited; 0 means no selection and disables two
	 * menu entries in onPrepareOptionsMenu.
	 */
	private int selectedCell;
	/**
	 * Key into words of the highlighted word; 0 means none.
	 */
	private int selectedWord;
	/**
	 * Current cell edge in pixels; zooming keeps it between minCellSize (the fitted size) and
	 * maxCellSize (twice that).
	 */
	private int cellSize;
	private int minCellSize;
	private int maxCellSize;
	private int cellSizeStep;
	/**
	 * Fitted cell sizes for landscape and portrait; a value of 0 makes displayScanword compute
	 * them again.
	 */
	private int cellSizeHorizontal = 0;
	private int cellSizeVertical = 0;

	/**
	 * Index 0 stays null; index n is the n-th distinct grid position in row-major order, so
	 * displayScanword expects one entry for every one of the rows*columns positions.
	 */
	private Cell[] cells;
	// A cell crossed by two words appears here twice with the same n; getSecondWord relies on that.
	private Cell[] cellsArray;
	/**
	 * Word id to Word; each word's letters list holds its clue cell first, then its letter cells
	 * in n order.
	 */
	private HashMap<Integer, Word> words;
	/**
	 * One entry per word, placed at the zero-based column and row of the word's first letter cell.
	 */
	private ArrayList<ArrowParam> arrows;

	/**
	 * Action view of the clue menu item; shows the selected word's clue or a status message.
	 */
	private TextView hint;
	/**
	 * One Key per word, backing the clue list adapter.
	 */
	private ArrayList<Key> listDataArray;
	private InputMethodManager inputMgr;

	/**
	 * Created once in prepareDialogs and shown again on each load or save.
	 */
	private DialogFragment progressLoad;
	private DialogFragment progressSave;

	/**
	 * Given this activity in onCreate.
	 */
	private TwoDScrollView scene;
	private LinearLayout layoutZoom;
	private RelativeLayout layoutScene;
	private LinearLayout layoutKeys;
	private ListView listKey;
	private ZoomControls zoom;

	/**
	 * animOff's listener hides both the zoom and the clue panels when it ends, whichever panel
	 * started it.
	 */
	private Animation animOn;
	private Animation animOff;

	/**
	 * Elapsed seconds: read from the crosswords row, raised by timerTick and written back by
	 * save().
	 */
	private int timeSeconds;
	/**
	 * TimerTask runs on the timer's own thread, so each tick is posted through handler to touch
	 * the views on the main thread.
	 */
	private Timer timer;
	private Handler handler;

	/**
	 * Created in onResume and released and set to null in onPause.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * File on external storage where a decrypted word sound is written before playback; deleted in
	 * onDestroy.
	 */
	private String soundFile;
	/**
	 * Set while the activity is paused so timerTick stops counting while the timer keeps firing.
	 */
	private boolean pause;

	/**
	 * Checked in onConfigurationChanged so the grid is not rebuilt while setup() is still filling
	 * the data.
	 */
	private AsyncLoad load;
	private String lang;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_field);

		// The temp sound path sits under the folder named by R.string.sd_path.
		soundFile = Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.sd_path) + "/sound.dat";

		SharedPreferences sp = getSharedPreferences(getPackageName()
				+ "_preferences", Context.MODE_PRIVATE);
		// A non-empty R.string.lang wins; otherwise the saved "lang" preference is used, which is
		// null if never set, and this value filters the hints_ rows in setup().
		String langSettings = sp.getString("lang", null);
		String langConfig = getString(R.string.lang);
		lang = langConfig.length() > 0 ? langConfig : langSettings;

		zoom = (ZoomControls) findViewById(R.id.zoom);
		zoom.setOnZoomInClickListener(zoomInClickListener);
		zoom.setOnZoomOutClickListener(zoomOutClickListener);

		animOn = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_on);
		animOff = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_off);
		// Only animOff gets the listener, because only hiding needs work once the animation ends.
		animOff.setAnimationListener(animListener);

		scene = (TwoDScrollView) findViewById(R.id.sceneScroller);
		scene.setActivity(this);

		layoutZoom = (LinearLayout) findViewById(R.id.layoutZoom);
		layoutScene = (RelativeLayout) findViewById(R.id.layoutScene);
		layoutKeys = (LinearLayout) findViewById(R.id.layoutKeys);

		listKey = (ListView) findViewById(R.id.listKeys);

		crosswordID = getIntent().getStringExtra("id");
		crosswordDB = getIntent().getStringExtra("scanword");

		prepareDialogs();

		inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard stays hidden until a letter cell is clicked.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Volume keys adjust the music stream that word sounds play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Created on the main thread, so runnables posted to it run there.
		handler = new Handler();

		// Loading starts here; the grid is drawn only in AsyncLoad.onPostExecute.
		load = new AsyncLoad();
		load.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new player each time, since onPause releases the previous one.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		pause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops any playing sound before releasing the player.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
		pause = true;
	}

	@Override
	protected void onDestroy() {
		// Removes the decrypted sound left by the last playSound call.
		File f = new File(soundFile);
		if (f.exists()) {
			f.delete();
		}
		// The timer may be null if loading never reached displayScanword.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the grid for the new orientation, which also picks the other fitted cell size
		// and resets the zoom range; while loading runs, onPostExecute builds the grid instead.
		if (load.getStatus() != AsyncTask.Status.RUNNING) {
			displayScanword();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game_field, menu);
		// The hint field is taken from the item's action view; many later setText calls use it.
		hint = (TextView) menu.findItem(R.id.menu_hint).getActionView();
		if (hint == null)
			Log.e(TAG, "null");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are addressed by position in R.menu.game_field, so reordering that menu changes
		// which entries this toggles.
		if (selectedCell > 0) {
			menu.getItem(6).setEnabled(true);
			menu.getItem(7).setEnabled(true);
		} else {
			menu.getItem(6).setEnabled(false);
			menu.getItem(7).setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		// AsyncSave finishes the activity after saving, so Save also leaves the game.
		case R.id.menuSave:
			new AsyncSave().execute();
			break;
		case R.id.menuZoom:
			// The zoom panel toggles between VISIBLE and INVISIBLE, while the clue panel below
			// uses GONE.
			if (layoutZoom.getVisibility() == View.INVISIBLE) {
				layoutZoom.setVisibility(View.VISIBLE);
				layoutZoom.startAnimation(animOn);
			} else {
				layoutZoom.startAnimation(animOff);
			}
			break;
		case R.id.menuHints:
			if (layoutKeys.getVisibility() == View.GONE) {
				layoutKeys.setVisibility(View.VISIBLE);
				layoutKeys.startAnimation(animOn);
			} else {
				layoutKeys.startAnimation(animOff);
			}
			break;
		case R.id.menuDelete:
			// Asks for confirmation; the positive button calls reset().
			DialogFragment df = AlertDialogFragment
					.newInstance(DIALOG_RESET);
			df.show(getSupportFragmentManager(), null);
			break;
		case R.id.menuShowLetter:
			openScanword(SHOW_LETTER);
			break;
		case R.id.menuShowWord:
			openScanword(SHOW_WORD);
			break;
		case R.id.menuShowScanword:
			openScanword(SHOW_ALL);
			break;
		case R.id.menuErrors:
			openScanword(SHOW_ERRORS);
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the hints panel and is consumed. Otherwise progress is saved in
			// the background, and AsyncSave finishes the activity when done.
			if (layoutKeys.getVisibility() == View.VISIBLE) {
				layoutKeys.startAnimation(animOff);
				return true;
			} else {
				new AsyncSave().execute();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the non-cancelable spinner fragments for loading and saving.
	 */
	public void prepareDialogs() {
		progressLoad = ProgressDialogPrepare.newInstance(R.string.dialog_load);
		progressSave = ProgressDialogPrepare.newInstance(R.string.dialog_save);
	}

	/**
	 * Runs on AsyncLoad's background thread and touches no views: it fills columns, rows,
	 * timeSeconds, cells, cellsArray, words, arrows and the fitted sizes, and it needs the
	 * crosswords row for crosswordID to exist.
	 */
	private void setup() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(),
				crosswordDB);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		// The first row of this result holds the grid size and the saved elapsed time.
		String query = "SELECT columns, rows, timer FROM crosswords WHERE _id = ?";
		Cursor cursor = database.rawQuery(query, new String[] { crosswordID });
		cursor.moveToFirst();

		columns = cursor.getInt(0);
		rows = cursor.getInt(1);
		timeSeconds = cursor.getInt(2);

		cursor.close();

		// Merges clue rows (from words_ joined with hints_ for the chosen language, with '' as
		// userText) and letter rows (from chars_), ordered by row then column, so all rows for one
		// grid position come next to each other; a position crossed by two words yields two chars_
		// rows.
		query = String
				.format("SELECT * FROM (SELECT t1.\"row\" AS r, t1.\"column\" AS c, t1._id, t2.text, '' FROM words_%s t1 "
						+ " JOIN hints_%s t2 ON t1._id = t2.word_id AND t2.lang = ?"
						+ " WHERE t1.crossword_id = ? "
						+ " UNION ALL "
						+ "SELECT \"row\" AS r, \"column\" AS c, word_id, text, userText FROM chars_%s WHERE word_id IN "
						+ "(SELECT _id FROM words_%s WHERE crossword_id = ?)) ORDER BY r, c",
						crosswordID, crosswordID, crosswordID, crosswordID);

		// Arguments fill the three placeholders in order: language, then crossword id twice.
		cursor = database.rawQuery(query, new String[] { lang, crosswordID,
				crosswordID });
		cursor.moveToFirst();

		// One extra slot, so positions can be numbered from 1 to columns*rows.
		cells = new Cell[columns * rows + 1];

		// Grid index n to the id of a further word on the same position; if a position shows up
		// more than twice, only the last id is kept.
		HashMap<Integer, Integer> sharedCells = new HashMap<Integer, Integer>();
		// One Cell per result row, duplicates included, each carrying the n of its grid position;
		// getSecondWord searches this array.
		cellsArray = new Cell[cursor.getCount()];
		int n = 0;
		int j = 0;
		// Starting at 0 makes the first result row always open a new cell, given the 1-based row
		// and column values the rest of the code assumes.
		int current_row = 0;
		int current_column = 0;
		while (!cursor.isAfterLast()) {
			// A repeat of the previous position does not create a cell; it only records that word
			// as the cell's second word.
			if (cursor.getInt(0) == current_row
					&& cursor.getInt(1) == current_column) {
				sharedCells.put(n, cursor.getInt(2));
			} else {
				n++;
				// cells[n] gets the text blob without its last byte, while cellsArray keeps the
				// full blob; the Cell constructor treats a 1-byte text as a plain letter and any
				// longer text as encrypted clue text, and the blob must hold at least one byte.
				byte[] childText = cursor.getBlob(3);
				byte[] clipChildText = new byte[childText.length - 1];
				System.arraycopy(childText, 0, clipChildText, 0,
						childText.length - 1);
				// n is the running count of distinct positions; for example, row 2, column 3 in a
				// 5-column grid is n = 8 when every position has a row.
				cells[n] = new Cell(cursor.getInt(0), cursor.getInt(1),
						cursor.getInt(2), n, clipChildText, cursor.getString(4));
				current_row = cursor.getInt(0);
				current_column = cursor.getInt(1);
			}
			cellsArray[j++] = new Cell(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), n, cursor.getBlob(3), cursor.getString(4));
			cursor.moveToNext();
		}
		cursor.close();

		words = new HashMap<Integer, GameField.Word>();
		// Groups cells under their own word; shared cells are added to their second word from
		// sharedCells afterwards.
		for (int i = 1; i < cells.length; i++) {
			int wordID = cells[i].word_id;
			if (words.containsKey(wordID)) {
				words.get(wordID).letters.add(cells[i]);
			} else {
				Word word = new Word(wordID);
				word.letters = new ArrayList<Cell>();
				word.letters.add(cells[i]);
				words.put(wordID, word);
			}
		}

		// Adds each shared cell to its second word, so a crossing letter belongs to both words'
		// letters lists.
		for (Map.Entry<Integer, Integer> entry : sharedCells.entrySet()) {
			words.get(entry.getValue()).letters
					.add(cells[entry.getKey()]);
		}
		// Sorting puts the clue cell first and sets the word's hint text, which the clue list and
		// the hint view read.
		for (Map.Entry<Integer, Word> entry : words.entrySet()) {
			words.get(entry.getKey()).sort();
		}

		// For each word, the arrow runs from its clue position (the words_ row and column) toward
		// its first chars_ row by _id; ArrowParam.getArrowType picks the type from both positions
		// and the direction.
		arrows = new ArrayList<ArrowParam>();
		query = String.format(
				"SELECT _id, direction, \"column\", \"row\" FROM words_%s WHERE crossword_id = ?", crosswordID);
		cursor = database.rawQuery(query, new String[] { crosswordID });

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String word_id = cursor.getString(0);
				String dest_direction = cursor.getString(1);
				int dest_column = cursor.getInt(2);
				int dest_row = cursor.getInt(3);

				query = String.format(
						"SELECT \"column\", \"row\" FROM chars_%s WHERE word_id = ? ORDER BY _id LIMIT 1",
						crosswordID);
				Cursor c = database.rawQuery(query, new String[] { word_id });

				if (c.moveToFirst()) {
					int source_column = c.getInt(0);
					int source_row = c.getInt(1);
					int type = ArrowParam.getArrowType(source_row,
							source_column, dest_row, dest_column, dest_direction);
					// Stored zero-based so displayScanword can match them against its 0-based loop
					// counters.
					arrows.add(new ArrowParam(source_column - 1,
							source_row - 1, type));
				}
				c.close();
				cursor.moveToNext();
			}
		}
		cursor.close();
		database.close();

		// Portrait fits the columns into 95% of Scanwords.SCREEN and landscape fits the rows into
		// 80%; with SCREEN 1000, 10 columns and 12 rows this gives round(950/10) = 95 and
		// round(800/12) = 67.
		cellSizeVertical = Math
				.round((Scanwords.SCREEN - Scanwords.SCREEN * 0.05f) / columns);
		cellSizeHorizontal = Math
				.round((Scanwords.SCREEN - Scanwords.SCREEN * 0.20f) / rows);
	}

	/**
	 * Runs on the UI thread after loading and after each rotation; it discards and rebuilds every
	 * cell view and input field, so the zoom level is lost, and it restarts the timer unless the
	 * grid is already solved.
	 */
	private void displayScanword() {
		if (cellSizeHorizontal == 0) {
			cellSizeVertical = Math.round((Scanwords.SCREEN - Scanwords.SCREEN * 0.05f) / columns);
			cellSizeHorizontal = Math.round((Scanwords.SCREEN - Scanwords.SCREEN * 0.20f) / rows);
		}
		ResizeTextView.reset();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Landscape uses the row-fitted size, portrait the column-fitted one.
		cellSize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? cellSizeHorizontal
				: cellSizeVertical;
		// The zoom range is reset from the fitted size on every rebuild: cells can grow to twice
		// it but never shrink below it.
		minCellSize = cellSize;
		maxCellSize = cellSize * 2;
		cellSizeStep = 5;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 2 dp in pixels; at density 2.0 this is 4 px.
		int padding = (int) (2.f * metrics.density);

		int marginLeft;
		int marginRight;
		int marginTop;
		int marginBottom;

		LinearLayout content = (LinearLayout) findViewById(R.id.content);
		content.removeAllViews();

		int n = 1;
		for (int i = 0; i < rows; i++) {
			LinearLayout row = new LinearLayout(getApplicationContext());
			row.setLayoutParams(p);
			for (int j = 0; j < columns; j++) {
				// Only the first column gets a left margin and only the first row a top margin, so
				// neighbouring cells are separated by a single padding.
				marginLeft = j == 0 ? padding : 0;
				marginRight = padding;
				marginTop = i == 0 ? padding : 0;
				marginBottom = padding;

				// n walks the grid row-major from 1, matching the indexes of cells.
				CellView cv = new CellView(n);
				cv.setLayoutParam(marginLeft, marginTop, marginRight,
						marginBottom, cellSize);

				// Arrow positions are zero-based, like i and j.
				for (int k = 0; k < arrows.size(); k++) {
					if (arrows.get(k).column == j && arrows.get(k).row == i) {
						cv.arrows
								.add(new Arrow(getApplicationContext(), arrows
										.get(k).type, cellSize));
					}
				}

				// A text longer than one character draws a clue cell; a one-character answer shows
				// the view's userText, and display() then puts the saved letter in.
				cv.setText(cells[n].text);
				row.addView(cv.layout);
				cells[n].cellView = cv;
				cells[n].display();
				n++;
			}
			content.addView(row);
		}
		// Input fields are added only after every cell view exists.
		for (int i = 1; i < cells.length; i++) {
			cells[i].addEditText();
		}
		// Marks words already solved in saved progress, which turns their cells green and sets
		// isComplete on them.
		for (Map.Entry<Integer, Word> entry : words.entrySet()) {
			words.get(entry.getKey()).checkComplete();
		}

		// Any old timer is cancelled first so a rebuild does not count twice; a solved grid gets
		// no timer.
		if (!checkScanwordComplete()) {
			hint.setText(R.string.select_cell);
			if (timer != null)
				timer.cancel();

			timer = new Timer();
			// First tick after one second, then every second.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(timerTick);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Runs on AsyncSave's background thread and writes inside one transaction, then stores the
	 * time and a status.
	 */
	private void save() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(),
				crosswordDB);
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		database.beginTransaction();
		// cells[0] is always null and is skipped.
		for (Cell cell : cells) {
			if (cell != null) {
				// A cleared cell holds "" rather than null, so clearing a letter is saved too.
				if (cell.isChanged && cell.userText != null) {
					values.clear();
					values.put("userText", cell.userText);
					// Rows are matched by column and row alone, so a shared cell updates the
					// chars_ rows of both its words.
					database.update("chars_" + crosswordID, values,
							"\"column\" = ? and \"row\" = ?", new String[] {
									String.valueOf(cell.column),
									String.valueOf(cell.row) });
				}
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();

		// The two-row result is the letter count of the chars_ table, then the count whose
		// userText equals the answer.
		String query = String
				.format("SELECT COUNT(*) FROM chars_%s UNION ALL SELECT COUNT(*) FROM chars_%s WHERE text = userText",
						crosswordID, crosswordID);

		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		int total = cursor.getInt(0);
		cursor.moveToNext();
		int result = cursor.getInt(0);
		cursor.close();

		// status: 0 = not started, 1 = in progress, 2 = solved
		int status = 0;
		// With 40 letters, 40 matches give status 2, 12 give 1 and 0 give 0.
		if (result == total)
			status = 2;
		else if (result > 0)
			status = 1;

		values.clear();
		values.put("timer", timeSeconds);
		values.put("status", status);
		database.update("crosswords", values, "_id = ?",
				new String[] { crosswordID });

		database.close();
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Called from the reset dialog on the UI thread; it blanks every saved letter of this puzzle,
	 * zeroes the timer and status, and reloads everything through a new AsyncLoad.
	 */
	final void reset() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(),
				crosswordDB);
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		String query = "UPDATE chars_"
				+ crosswordID
				+ " SET userText = NULL WHERE word_id IN (select _id from words_"
				+ crosswordID + " where crossword_id = ?)";

		database.execSQL(query, new String[] { crosswordID });

		query = "UPDATE crosswords SET timer = 0, status = 0 WHERE _id = ?";

		database.execSQL(query, new String[] { crosswordID });
		database.close();

		if (timer != null)
			timer.cancel();

		new AsyncLoad().execute();
	}

	private void openScanword(int state) {
		// Paints red every cell whose isError flag is set and returns without touching the
		// selection.
		if (state == SHOW_ERRORS) {
			for (int i = 1; i < cells.length; i++) {
				if (cells[i].isError) {
					cells[i].selectError();
				}
			}
			return;
		}

		// Needs a selected cell and word: it reveals the cell, rechecks the crossing word, and
		// either ends the selection when the word is now solved or moves on to the next open
		// letter.
		if (state == SHOW_LETTER) {
			cells[selectedCell].open();
			int second_word_id = getSecondWord(selectedCell);
			if (second_word_id > 0) {
				words.get(second_word_id).checkComplete();
			}
			if (words.get(selectedWord).checkComplete()) {
				words.get(selectedWord).playSound();
				inputMgr.hideSoftInputFromWindow(
						cells[selectedCell].getToken(), 0);
				hint.setText("");
				selectedCell = 0;
				selectedWord = 0;
			} else {
				selectNextCell();
			}

			if (checkScanwordComplete()) {
				DialogFragment df = AlertDialogFragment
						.newInstance(DIALOG_COMPLETE);
				df.show(getSupportFragmentManager(), null);
			}
		} else if (state == SHOW_WORD) {
			// Word.open also reveals the clue cell, but display() never shows text on clue cells.
			words.get(selectedWord).open();
			words.get(selectedWord).playSound();
			if (words.get(selectedWord).checkComplete()) {
				// Starts at 1 because index 0 is the clue cell.
				for (int i = 1; i < words.get(selectedWord).letters.size(); i++) {
					int second_word_id = getSecondWord(words.get(selectedWord).letters
							.get(i).n);
					if (second_word_id > 0) {
						words.get(second_word_id).checkComplete();
					}
				}
				inputMgr.hideSoftInputFromWindow(
						cells[selectedCell].getToken(), 0);
				hint.setText("");
				selectedCell = 0;
				selectedWord = 0;
			}
			if (checkScanwordComplete()) {
				DialogFragment df = AlertDialogFragment
						.newInstance(DIALOG_COMPLETE);
				df.show(getSupportFragmentManager(), null);
			}
		} else if (state == SHOW_ALL) {
			// Marks clue cells complete too, so checkScanwordComplete finds every cell done.
			for (int i = 1; i < cells.length; i++) {
				cells[i].open();
				cells[i].isComplete = true;
			}
			for (Map.Entry<Integer, Word> entry : words.entrySet()) {
				words.get(entry.getKey()).checkComplete();
			}
			if (checkScanwordComplete()) {
				DialogFragment df = AlertDialogFragment
						.newInstance(DIALOG_COMPLETE);
				df.show(getSupportFragmentManager(), null);
			}
		}
	}

	/**
	 * Returns the word id of the last cellsArray entry with this n whose word differs from
	 * selectedWord, or 0; for a cell n = 14 in words 5 and 9 it gives 9 while word 5 is selected
	 * and 5 while word 9 is, and with nothing selected it can return the cell's own word.
	 */
	private int getSecondWord(int n) {
		int second_word_id = 0;
		for (int i = 0; i < cellsArray.length; i++) {
			if (cellsArray[i].n == n) {
				if (cellsArray[i].word_id != selectedWord) {
					second_word_id = cellsArray[i].word_id;
				}
			}
		}
		return second_word_id;
	}

	/**
	 * True when selectedCell is one of the selected word's cells, so clicking within the current
	 * word keeps that word.
	 */
	private boolean checkSameWord() {
		boolean res = false;
		if (selectedWord > 0) {
			for (int i = 0; i < words.get(selectedWord).letters.size(); i++) {
				if (words.get(selectedWord).letters.get(i).n == selectedCell) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Also counts clue cells, which become complete through selectComplete; when all are done it
	 * stops the timer, shows the final time in the title and puts the finished message in the hint
	 * view.
	 */
	private boolean checkScanwordComplete() {
		boolean complete = true;
		for (int i = 1; i < cells.length; i++) {
			if (!cells[i].isComplete) {
				complete = false;
				break;
			}
		}
		if (complete) {
			if (timer != null)
				timer.cancel();
			displayTime();
			hint.setText(R.string.dialog_complete);
		}

		return complete;
	}

	/**
	 * Called by the zoom buttons with twoFingers false and also by other callers; ZOOM_START
	 * detaches the input fields and returns, while ZOOM_FINISH attaches them again and then goes
	 * on to the size change.
	 */
	public void resize(int action, boolean twoFingers) {
		if (action == ZOOM_START) {
			for (int i = 1; i < cells.length; i++)
				cells[i].resizeAction(ZOOM_START);
			return;
		} else if (action == ZOOM_FINISH) {
			for (int i = 1; i < cells.length; i++)
				cells[i].resizeAction(ZOOM_FINISH);
		}

		// Steps are 5 px when twoFingers is true and 20 px otherwise.
		cellSizeStep = twoFingers ? 5 : 20;
		int newSize = action == ZOOM_IN ? cellSize + cellSizeStep : cellSize
				- cellSizeStep;

		// Shrinking clamps at minCellSize, but a step past maxCellSize is dropped entirely: with
		// size 180, step 20 and max 190, 200 is rejected and the size stays 180.
		if (newSize <= maxCellSize) {
			cellSize = newSize < minCellSize ? minCellSize : newSize;
			for (int i = 1; i < cells.length; i++)
				cells[i].resize(cellSize);
		}
	}

	/**
	 * Splits the seconds for the title: 3725 gives 1, 2 and 5 and shows "1:02:05", and 125 shows
	 * "02:05".
	 */
	private void displayTime() {
		int h = timeSeconds / 3600;
		int m = (timeSeconds - h * 3600) / 60;
		int s = timeSeconds - (h * 3600 + m * 60);
		setTitle(h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String
				.format("%02d:%02d", m, s));
	}

	/**
	 * Skips index 0 (the clue) and finds the first unfinished letter as a fallback, then the first
	 * unfinished letter after selectedCell, so the search wraps to the start; selecting with click
	 * true fires the cell's click handler, which moves selectedCell.
	 */
	private void selectNextCell() {
		int startIndex = 1;
		boolean increment = false;

		for (int i = startIndex; i < words.get(selectedWord).letters.size(); i++) {
			if (!words.get(selectedWord).letters.get(i).isComplete) {
				startIndex = i;
				break;
			}
		}
		// For letters at indexes 1 to 4 with the selection on 1 and index 2 complete, this loop
		// sets increment at 1, skips 2 and stops at 3.
		for (int i = startIndex; i < words.get(selectedWord).letters.size(); i++) {

			if (increment && !words.get(selectedWord).letters.get(i).isComplete) {
				startIndex = i;
				break;
			}
			if (words.get(selectedWord).letters.get(i).n == selectedCell)
				increment = true;
		}
		// No click when the target is already the selected cell, for example when it is the only
		// unfinished letter.
		if (words.get(selectedWord).letters.get(startIndex).n != selectedCell)
			words.get(selectedWord).letters.get(startIndex)
					.select(true, selectedCell);
	}

	/**
	 * Mirror of selectNextCell, run after a delete: it searches from the last letter down to index
	 * 1 for the previous unfinished letter, wrapping to the last one.
	 */
	private void selectPrevCell() {
		int startIndex = words.get(selectedWord).letters.size() - 1;
		boolean decrement = false;

		for (int i = startIndex; i > 0; i--) {
			if (!words.get(selectedWord).letters.get(i).isComplete) {
				startIndex = i;
				break;
			}
		}
		for (int i = startIndex; i > 0; i--) {

			if (decrement && !words.get(selectedWord).letters.get(i).isComplete) {
				startIndex = i;
				break;
			}
			if (words.get(selectedWord).letters.get(i).n == selectedCell)
				decrement = true;
		}
		if (words.get(selectedWord).letters.get(startIndex).n != selectedCell)
			words.get(selectedWord).letters.get(startIndex)
					.select(true, selectedCell);
	}

	private View.OnClickListener zoomInClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resize(ZOOM_IN, false);
		}
	};

	private View.OnClickListener zoomOutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resize(ZOOM_OUT, false);
		}
	};

	/**
	 * Attached only to animOff, so it runs whenever either panel finishes hiding.
	 */
	private Animation.AnimationListener animListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			layoutZoom.setVisibility(View.INVISIBLE);
			layoutKeys.setVisibility(View.GONE);
		}
	};

	/**
	 * Index 0 is the word's clue cell, so selecting with click true performs a click on it; the
	 * scroll puts that cell's top-left at the view's top-left using the current cellSize and
	 * 1-based row and column.
	 */
	private AdapterView.OnItemClickListener keyListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Cell c = words.get(listDataArray.get(position).wordID).letters
					.get(0);
			c.select(true, selectedCell);
			int x = cellSize * (c.column - 1);
			int y = cellSize * (c.row - 1);
			scene.scrollTo(x, y);
		}
	};

	/**
	 * onPostExecute always finishes the activity, both on Back and on the Save menu item.
	 */
	class AsyncSave extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressSave.show(getSupportFragmentManager(), "save");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			save();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressSave.dismiss();
			finish();
		}

	}

	/**
	 * Hides the grid while loading and shows it once the data is ready.
	 */
	class AsyncLoad extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressLoad.show(getSupportFragmentManager(), "load");
			layoutScene.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			setup();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			listDataArray = new ArrayList<Key>();
			// Keys follow the HashMap iteration order of words, not the grid order.
			for (Map.Entry<Integer, Word> entry : words.entrySet()) {
				listDataArray.add(new Key(entry.getKey(), words
						.get(entry.getKey()).hint));
			}
			DataAdapter listAdapter = new DataAdapter();
			listKey.setAdapter(listAdapter);
			listKey.setOnItemClickListener(keyListOnItemClickListener);
			layoutScene.setVisibility(View.VISIBLE);
			progressLoad.dismiss();

			displayScanword();
		}

	}

	/**
	 * Enter hides the keyboard; Delete, on key release, blanks the selected cell and moves back to
	 * the previous unfinished letter.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean res = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(cells[selectedCell].getEdit()
						.getApplicationWindowToken(), 0);
				res = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_DEL) {
				cells[selectedCell].clear();
				selectPrevCell();
				res = true;
			}
			return res;
		}
	};

	/**
	 * Runs on the main thread through handler; while paused the tick is skipped, so time spent
	 * away is not counted.
	 */
	private final Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			if (!pause) {
				timeSeconds++;
				displayTime();
			}
		}
	};

	/**
	 * Takes the character at start, which is where the new input begins, as the letter for the
	 * selected cell; setUserText then empties the field, which fires this method again with empty
	 * text, and the length check ignores that call.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0 && selectedCell > 0) {
				try {
					cells[selectedCell].setText(s.charAt(start));

					// On a solved word it rechecks each crossing word, clears the selection, and
					// shows the completion dialog if the whole grid is done.
					if (words.get(selectedWord).checkComplete()) {
						words.get(selectedWord).playSound();
						for (int i = 1; i < words.get(selectedWord).letters.size(); i++) {
							int second_word_id = getSecondWord(words
									.get(selectedWord).letters.get(i).n);
							if (second_word_id > 0) {
								words.get(second_word_id).checkComplete();
							}
						}
						inputMgr.hideSoftInputFromWindow(
								cells[selectedCell].getToken(), 0);
						hint.setText("");
						selectedCell = 0;
						selectedWord = 0;
						if (checkScanwordComplete()) {
							DialogFragment df = AlertDialogFragment
									.newInstance(DIALOG_COMPLETE);
							df.show(getSupportFragmentManager(), null);
						}
						return;
					}

					// Otherwise only this cell's crossing word can have changed, so only that word
					// is rechecked.
					int second_word_id = getSecondWord(selectedCell);
					if (second_word_id > 0) {
						words.get(second_word_id).checkComplete();
					}

					selectNextCell();
				} catch (IndexOutOfBoundsException ex) {
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The view tag holds the cell's index n set in CellView.
	 */
	private View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (layoutKeys.getVisibility() == View.VISIBLE) {
				layoutKeys.startAnimation(animOff);
			}
			int n = Integer.valueOf(v.getTag().toString());

			// Clears the highlight of the current word and of cells painted red by SHOW_ERRORS
			// before choosing a new selection.
			if (selectedWord > 0)
				words.get(selectedWord).unselect();

			for (int i = 1; i < cells.length; i++) {
				if (cells[i].isError) {
					cells[i].unselect();
				}
			}

			// A solved cell opens no input; it plays the sound of whichever of its words is solved
			// and clears the selection.
			if (cells[n].isComplete) {
				inputMgr.hideSoftInputFromWindow(cells[n].getToken(), 0);
				hint.setText("");
				if (words.get(cells[n].word_id).isComplete) {
					words.get(cells[n].word_id).playSound();
				} else {
					int second_word_id = getSecondWord(n);
					words.get(second_word_id).playSound();
				}

				selectedCell = 0;
				selectedWord = 0;
			} else {

				// Clicking the selected cell again switches to its crossing word, if it has one.
				if (selectedCell == n) {
					int second_word_id = getSecondWord(n);
					if (second_word_id > 0) {
						selectedWord = second_word_id;
						hint.setText(words.get(selectedWord).hint);
					}
				} else {
					selectedCell = n;
					// A new cell outside the current word selects its own word, but prefers an
					// unfinished crossing word when this cell is that word's first letter, at
					// index 1 after the clue.
					if (!checkSameWord()) {
						selectedWord = cells[n].word_id;
						int second_word_id = getSecondWord(n);
						if (second_word_id > 0
								&& !words.get(second_word_id).isComplete
								&& words.get(second_word_id).letters.get(1).n == selectedCell) {
							selectedWord = second_word_id;
						}
					}
					hint.setText(words.get(selectedWord).hint);
				}

				words.get(selectedWord).select(selectedCell);

				// Clicking a clue cell jumps to its word's first unfinished letter; a letter cell
				// takes focus and forces the keyboard open.
				if (cells[n].isHint) {
					selectNextCell();
				} else if (cells[n].isHint) {
					inputMgr.hideSoftInputFromWindow(cells[n].getToken(), 0);
				} else {
					cells[n].getEdit().setFocusable(true);
					cells[n].getEdit().requestFocus();
					inputMgr.showSoftInput(cells[n].getEdit(),
							InputMethodManager.SHOW_FORCED);
				}
			}
		}
	};

	/**
	 * Builds the confirm-reset dialog or the puzzle-solved dialog from the "id" argument; any
	 * other id yields null.
	 */
	public static class AlertDialogFragment extends DialogFragment {

		public static AlertDialogFragment newInstance(int id) {
			AlertDialogFragment fragment = new AlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("id", id);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int id = getArguments().getInt("id");
			AlertDialog res = null;
			switch (id) {
			case DIALOG_RESET:
				res = new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.dialog_reset)
						.setMessage(R.string.dialog_reset_scanword)
						.setPositiveButton(R.string.dialog_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((GameField) getActivity()).reset();
									}
								})
						.setNegativeButton(R.string.dialog_no, null).create();
				break;
			case DIALOG_COMPLETE:
				res = new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.dialog_complete)
						.setMessage(R.string.dialog_complete_text)
						.setNeutralButton(R.string.dialog_continue, null)
						.create();
				break;
			}
			return res;
		}
	}

	/**
	 * A non-cancelable spinner whose message is the string resource passed as "text".
	 */
	public static class ProgressDialogPrepare extends DialogFragment {
		public static ProgressDialogPrepare newInstance(int id) {
			ProgressDialogPrepare fragment = new ProgressDialogPrepare();
			Bundle args = new Bundle();
			args.putInt("text", id);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int id = getArguments().getInt("text");
			ProgressDialog pd = new ProgressDialog(getActivity());
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(id));
			pd.setCancelable(false);
			return pd;
		}
	}

	/**
	 * One word of the grid: its cells, its clue text, and whether it has been solved.
	 */
	private class Word {
		private boolean isComplete;
		public ArrayList<Cell> letters;
		private int id;
		private String hint;

		public Word(int id) {
			this.id = id;
		}

		public void select(int selectedCell) {
			for (Cell cell : letters) {
				cell.select(false, selectedCell);
			}
		}

		public void unselect() {
			for (Cell cell : letters) {
				cell.unselect();
			}
		}

		/**
		 * The first pass orders cells by n; the second, relying on Collections.sort being stable,
		 * moves the clue cell to the front; the clue text then loses its "-\n" breaks and turns
		 * the other newlines into spaces, so "SEA-\nSIDE\nTOWN" becomes "SEASIDE TOWN".
		 */
		public void sort() {
			Collections.sort(letters, new Comparator<Cell>() {
				@Override
				public int compare(Cell lhs, Cell rhs) {
					return lhs.n > rhs.n ? 1 : -1;
				}
			});
			Collections.sort(letters, new Comparator<Cell>() {
				@Override
				public int compare(Cell lhs, Cell rhs) {
					return lhs.isHint ? -1 : 1;
				}
			});
			hint = letters.get(0).text.replaceAll("-\n", "");
			hint = hint.replaceAll("\n", " ");
		}

		/**
		 * Compares each letter after the clue, upper-cased, with userText and fails on the first
		 * mismatch or null; on success it sets isComplete and calls selectComplete on every cell,
		 * and nothing in Word sets the flag back to false.
		 */
		public boolean checkComplete() {
			boolean ret = true;
			for (int i = 1; i < letters.size(); i++) {
				if (!letters.get(i).text.toUpperCase()
						.equals(letters.get(i).userText)) {
					ret = false;
					break;
				}
			}
			if (ret) {
				isComplete = true;
				for (Cell cell : letters)
					cell.selectComplete();
			}
			return ret;
		}

		public void open() {
			for (Cell cell : letters) {
				cell.open();
			}
		}

		/**
		 * Reads this word's sound blob, decrypts it with KEY, writes it to soundFile and plays it
		 * from that file's descriptor on the calling thread; the query must return a row, and read
		 * or playback errors are ignored.
		 */
		public void playSound() {
			DatabaseHelper dbHelper = new DatabaseHelper(GameField.this,
					crosswordDB);
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			if (database != null) {
				String query = String.format(
						"SELECT sound FROM words_%s WHERE _id = ?", crosswordID);
				Cursor cursor = database.rawQuery(query,
						new String[] { String.valueOf(id) });
				cursor.moveToFirst();
				byte[] data = Util.decrypt(KEY, cursor.getBlob(0));
				if (data != null) {
					try {
						FileOutputStream fs = new FileOutputStream(soundFile);
						fs.write(data);
						fs.close();
						FileInputStream fis = new FileInputStream(soundFile);
						try {
							// Reset first so a player that played an earlier sound accepts a new
							// data source.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(fis.getFD());
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IOException e) {
						}
						fis.close();
					} catch (Exception e1) {
					}
				}
				cursor.close();
				database.close();
			}
		}
	}

	/**
	 * Views for one grid position: a text view showing a letter or clue, a hidden EditText that
	 * receives keyboard input, and any arrows.
	 */
	private class CellView {
		public static final int STATUS_NORMAL = 0;
		public static final int STATUS_ACTIVE = 1;
		public static final int STATUS_ACTIVE_WORD = 2;

		private ResizeTextView tv;
		private Typeface tf;

		public FrameLayout layout;
		public ArrayList<Arrow> arrows;
		public EditText edit;

		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public int status;
		public int size;
		public String userText = "";

		/**
		 * The text view's tag n and the shared click listener connect clicks back to cells[n].
		 */
		public CellView(int n) {
			layout = (FrameLayout) getLayoutInflater().inflate(R.layout.cell,
					null);
			tv = (ResizeTextView) layout.findViewById(R.id.text);
			tv.setTag(n);
			tv.setOnClickListener(cellClickListener);
			tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			arrows = new ArrayList<Arrow>();
		}

		/**
		 * The margins are kept so resize() can apply them again at a new size.
		 */
		public void setLayoutParam(int marginLeft, int marginTop,
				int marginRight, int marginBottom, int cellSize) {
			this.marginLeft = marginLeft;
			this.marginTop = marginTop;
			this.marginRight = marginRight;
			this.marginBottom = marginBottom;
			this.size = cellSize;
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					cellSize, cellSize);
			p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			layout.setLayoutParams(p);
		}

		/**
		 * Puts an invisible, cursorless, single-line field under the text view at child index 0;
		 * the shared textWatcher and keyListener handle its input.
		 */
		public void addEditText() {
			edit = new EditText(getApplicationContext());
			edit.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			edit.setBackgroundDrawable(null);
			edit.setTextColor(Color.TRANSPARENT);
			edit.setCursorVisible(false);
			edit.setSingleLine(true);
			edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			edit.setTextSize(cellSize * 0.70f);
			edit.addTextChangedListener(textWatcher);
			edit.setOnKeyListener(keyListener);
			layout.addView(edit, 0);
		}

		/**
		 * Runs cellClickListener as if the user had tapped this cell.
		 */
		public void click() {
			tv.performClick();
		}

		/**
		 * Text longer than one character is drawn as a blue clue cell; otherwise the letter is
		 * drawn bold with a background chosen by status; arrows are added as children here, once
		 * per view build.
		 */
		public void setText(String text) {
			if (text.length() > 1) {
				tv.putText(text);
				layout.setBackgroundResource(R.drawable.bg_cell_blue);
			} else {
				tv.putText(userText);
				tv.setTypeface(tf);
				if (status == STATUS_NORMAL) {
					layout.setBackgroundColor(Color.WHITE);
				} else if (status == STATUS_ACTIVE) {
					layout.setBackgroundResource(R.drawable.bg_cell_yellow);
				} else if (status == STATUS_ACTIVE_WORD) {
					layout.setBackgroundResource(R.drawable.bg_cell_gray);
				} else {
					tv.putText(text);
					layout.setBackgroundResource(R.drawable.bg_cell_green);
				}
			}
			for (Arrow arrow : arrows) {
				layout.addView(arrow);
			}
			tv.init(minCellSize, maxCellSize, cellSizeStep);
			tv.setCellSize(size);
		}

		/**
		 * Clearing the hidden field keeps it empty, so the next typed character is the only text
		 * in it.
		 */
		public void setUserText(String text) {
			tv.putText(text);
			if (edit != null) {
				edit.setText("");
			}
		}

		public void clear() {
			userText = "";
			tv.putText(userText);
		}

		private void setSelection(int state) {
			if (state == SELECTION_COMPLETE) {
				layout.setBackgroundResource(R.drawable.bg_cell_green);
			} else if (state == SELECTION_WORD) {
				layout.setBackgroundResource(R.drawable.bg_cell_gray);
			} else if (state == SELECTION_CELL) {
				layout.setBackgroundResource(R.drawable.bg_cell_yellow);
			} else if (state == SELECTION_ERROR) {
				layout.setBackgroundResource(R.drawable.bg_cell_red);
			} else {
				layout.setBackgroundColor(Color.WHITE);
			}
		}

		/**
		 * The input field is removed during a zoom gesture and put back at index 0 afterwards;
		 * addView throws IllegalStateException when the field is already attached, and that is
		 * ignored.
		 */
		public void resizeAction(int action) {
			if (action == ZOOM_START) {
				layout.removeView(edit);
			} else {
				try {
					layout.addView(edit, 0);
				} catch (IllegalStateException e) {
				}
			}
		}

		/**
		 * Applies the new size to the frame, the text and each arrow, keeping the stored margins.
		 */
		public void resize(int size) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size,
					size);
			p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			layout.setLayoutParams(p);
			tv.setCellSize(size);
			for (Arrow arrow : arrows)
				arrow.setCellSize(size);
			this.size = size;
		}

	}

	/**
	 * One grid position's model: its answer or clue text, the user's letter and its state flags.
	 */
	private class Cell {
		public int row;
		public int column;
		public int word_id;
		public String text;
		public String userText;
		public CellView cellView;

		private int n;
		private boolean isError;
		private boolean isHint;
		/**
		 * Set whenever the user's letter changes or is revealed; save() writes only cells with
		 * this flag.
		 */
		private boolean isChanged;
		private boolean isComplete;

		public Cell(int row, int column, int word_id, int n, byte[] text,
				String userText) {
			this.column = column;
			this.row = row;
			this.n = n;
			this.word_id = word_id;
			this.userText = userText;

			// A one-byte text is a plain answer letter; longer text is decrypted clue text
			// reformatted by Util.formatString, and such a cell becomes a clue cell.
			if (text.length == 1) {
				this.text = new String(text);
				isHint = false;
			} else {
				this.text = Util.decryptText(GameField.KEY, text);
				this.text = Util.formatString(this.text, 7);
				isHint = true;
			}
			// Flags a wrong letter loaded from saved progress right away.
			checkError();
		}

		public void resize(int size) {
			cellView.resize(size);
		}

		public void resizeAction(int action) {
			cellView.resizeAction(action);

		}

		/**
		 * An unfinished letter is painted yellow if it is the selected cell and gray otherwise; a
		 * finished letter only plays its word's sound on click; a clue cell only forwards the
		 * click.
		 */
		public void select(boolean click, int selectedCell) {
			if (!isHint && !isComplete) {
				if (n == selectedCell) {
					cellView.setSelection(SELECTION_CELL);
				} else {
					cellView.setSelection(SELECTION_WORD);
				}
				if (click)
					cellView.click();
			} else if (!isHint && isComplete) {
				if (click)
					if (words.get(word_id).isComplete) {
						words.get(word_id).playSound();
					}
			} else if (isHint) {
				if (click)
					cellView.click();
			}
		}

		/**
		 * Finished and clue cells keep their background.
		 */
		public void unselect() {
			if (!isHint && !isComplete) {
				cellView.setSelection(SELECTION_NONE);
			}
		}

		public void selectComplete() {
			isComplete = true;
			if (!isHint)
				cellView.setSelection(SELECTION_COMPLETE);
		}

		public void selectError() {
			if (!isHint)
				cellView.setSelection(SELECTION_ERROR);
		}

		/**
		 * Clue cells never show a user letter.
		 */
		public void display() {
			if ((userText != null) && (!isHint)) {
				cellView.setUserText(userText);
			}
		}

		/**
		 * Reveals the answer, marks the cell for saving and clears its error flag; completion is
		 * left to Word.checkComplete.
		 */
		public void open() {
			this.userText = text;
			display();
			isChanged = true;
			isError = false;
		}

		/**
		 * Stores the letter upper-cased and checks it against the answer.
		 */
		public void setText(char c) {
			userText = String.valueOf(c).toUpperCase();
			cellView.setUserText(userText);
			isChanged = true;
			checkError();
		}

		/**
		 * Empty or null entries are never errors; answer "a" with "B" is an error, and with "A" it
		 * is not.
		 */
		public void checkError() {
			isError = (userText != null && userText.length() != 0 && !userText
					.equals(text.toUpperCase()));
		}

		public void clear() {
			userText = "";
			cellView.clear();
			isChanged = true;
			isError = false;
		}

		public EditText getEdit() {
			return cellView.edit;
		}

		public void addEditText() {
			cellView.addEditText();
		}

		/**
		 * Window token used to hide the keyboard.
		 */
		public IBinder getToken() {
			return cellView.edit.getWindowToken();
		}
	}

	/**
	 * A clue list row: the word id to jump to and its clue text.
	 */
	private class Key {
		public int wordID;
		public String text;

		public Key(int id, String text) {
			this.wordID = id;
			this.text = text;
		}
	}

	static class ViewHolder {
		int id;
		TextView text;
	}

	/**
	 * Shows each word's clue, coloured when the word is solved; clicks are handled by
	 * keyListOnItemClickListener.
	 */
	class DataAdapter extends ArrayAdapter<Key> {
		DataAdapter() {
			super(GameField.this, R.layout.key_item, listDataArray);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.key_item,
						parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Key word = listDataArray.get(position);
			// The solved state is read each time a row is bound, so a row shows it once it is
			// drawn again.
			if (words.get(word.wordID).isComplete) {
				holder.text.setTextColor(Color.parseColor("#AAAB0B"));
			} else {
				holder.text.setTextColor(Color.BLACK);
			}

			holder.id = position;
			holder.text.setText(word.text);

			return convertView;
		}
	}
}
