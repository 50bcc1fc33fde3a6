/*
 * Runs one scanword puzzle: loads its grid from a SQLite database, lets the player fill letters,
 * tracks which words are solved, plays a sound per solved word, counts time and saves progress on
 * exit. AsyncLoad calls setup() in the background, which reads the grid size, the cells, the words
 * and the arrow positions, then builds the cell views on the main thread; onPostExecute adds the
 * input fields, fills the clue list and starts the timer. Taps go through cellClickListener, which
 * sets selectedCell and selectedWord. Typed letters go through textWatcher, which stores the
 * letter, checks the word and moves on. The Back key runs AsyncSave, which calls save() and then
 * finishes. The inner classes share the 1-based cells array, the words map keyed by word id, and
 * selectedCell and selectedWord, where 0 means nothing is selected.
 */
package info.telsavo.en.Scanwords.smartphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import info.telsavo.en.Scanwords.R;
import info.telsavo.en.Scanwords.util.ArrowParam;
import info.telsavo.en.Scanwords.util.DatabaseHelper;
import info.telsavo.en.Scanwords.util.MainLayout;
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
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays") 
public class GameField extends Activity {
	
	/**
	 * Passed to Util decryption for hint texts in Cell and for sound blobs in Word.playSound.
	 */
	private final static String KEY				= "YOUR_ENCRYPTION_KEY";
	/**
	 * Dialog ids understood by onCreateDialog; showDialog and dismissDialog use the same values.
	 */
	private final static int DIALOG_RESET		= 0;
	private final static int DIALOG_COMPLETE	= 1;
	private final static int DIALOG_LOAD		= 2;
	private final static int DIALOG_SAVE		= 3; 	
	/**
	 * Modes for openScanword, chosen from the options menu.
	 */
	private final static int SHOW_LETTER		= 1;	
	private final static int SHOW_WORD			= 2;
	private final static int SHOW_ALL			= 3;
	private final static int SHOW_ERRORS		= 0;
	/**
	 * Selection states that CellView.setSelection maps to cell backgrounds.
	 */
	private final static int SELECTION_NONE		= 0;
	private final static int SELECTION_CELL		= 1;
	private final static int SELECTION_WORD		= 2;
	private final static int SELECTION_COMPLETE	= 3;
	private final static int SELECTION_ERROR	= 4;
	/**
	 * Modes accepted by the public resize method; ZOOM_START and ZOOM_FINISH detach and reattach
	 * the input fields rather than change the size.
	 */
	public final static int ZOOM_IN				= 1;
	public final static int ZOOM_OUT			= 2;
	public final static int ZOOM_START			= 0;
	public final static int ZOOM_FINISH			= 4;
    private Handler handler;
	private String lang;
	private String crosswordID;
	private String crosswordDB;
	private String soundFile;
	/**
	 * Elapsed play time. setup reads it from the crosswords row, timerTick increases it, and save
	 * writes it back.
	 */
	private int timeSeconds;
	private int rows;
	private int columns;
    private int cellSize;
    private int margin;
    private int screenWidth;
    /**
     * Index into cells of the cell being edited; 0 means none, because cells[0] is never filled.
     */
    private int selectedCell;
    /**
     * Key into words of the word being edited; 0 means none.
     */
    private int selectedWord;
	/**
	 * Zoom bounds set in setup: the starting cell size and three times it.
	 */
	private int minCellSize;
	private int maxCellSize;
	/**
	 * Set in onPause and cleared in onResume; while true, timerTick does not count seconds.
	 */
	private boolean pause;
	private Timer timer;
	private TextView hint;
	private TextView time;
    /**
     * Holds one Cell per distinct grid position, in row-major order, starting at index 1; its
     * length is rows*columns+1.
     */
    private Cell[] cells;
    /**
     * Holds every row of the cell query, including the second row of a position shared by two
     * words; getSecondWord searches it.
     */
    private Cell[] cellsArray;
    private HashMap<Integer, Word> words;
    /**
     * Holds one entry per word and backs the clue list adapter.
     */
    private ArrayList<Key> keyList;
    private TwoDScrollView scene;
    private RelativeLayout layoutScene;
    private LinearLayout layoutKeys;
    private LinearLayout layoutFooter;
    private LinearLayout layoutZoom;
    private ZoomControls zoom;
    private InputMethodManager inputMgr;
	private MediaPlayer mediaPlayer;
	private Animation animOn;
	private Animation animOff;
	private ListView listKeys;
	private ImageButton btnTrash;
	private ImageButton btnKeys;
	private ImageButton btnZoom;
	private ProgressDialog progressLoad;
	private ProgressDialog progressSave;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_field);
        // Temporary file that playSound writes decrypted audio into; onDestroy deletes it.
        soundFile = Environment.getExternalStorageDirectory() + "/" + getString(R.string.sd_path) + "/sound.dat";
        
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        String langSettings = preferences.getString("lang", null);
        String langConfig = getString(R.string.lang);
        // A non-empty language string resource takes priority; otherwise the saved preference is
        // used, which may be null.
        lang = langConfig.length() > 0? langConfig : langSettings;
        
        zoom = (ZoomControls) findViewById(R.id.zoom);
        zoom.setOnZoomInClickListener(zoomInClickListener);
        zoom.setOnZoomOutClickListener(zoomOutClickListener);
        animOn = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_on);
        animOff = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_off);
        // animOff is shared by the zoom and key panels, so its end handler hides both panels
        // whichever one was animated.
        animOff.setAnimationListener(animListener);
        scene = (TwoDScrollView) findViewById(R.id.sceneScroller);
        scene.setActivity(this);
        layoutZoom = (LinearLayout) findViewById(R.id.layoutZoom);
        layoutScene = (RelativeLayout) findViewById(R.id.layoutScene);
        layoutFooter = (LinearLayout) findViewById(R.id.layoutFooter);
        layoutKeys = (LinearLayout) findViewById(R.id.layoutKeys);
        hint = (TextView) findViewById(R.id.hint);
        time = (TextView) findViewById(R.id.time);
        listKeys = (ListView) findViewById(R.id.listKeys);
        btnTrash = (ImageButton) findViewById(R.id.btnTrash);
        btnKeys = (ImageButton) findViewById(R.id.btnKeys);
        btnZoom = (ImageButton) findViewById(R.id.btnZoom);
        btnTrash.setOnTouchListener(btnTouchListener);
        btnKeys.setOnTouchListener(btnTouchListener);
        btnZoom.setOnTouchListener(btnTouchListener);
        btnTrash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_RESET);				
			}
		});
        btnKeys.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key panel toggles between GONE and VISIBLE and takes the footer's place
				// while it is open.
				if (layoutKeys.getVisibility() == View.GONE) {
					layoutFooter.setVisibility(View.GONE);
					layoutKeys.setVisibility(View.VISIBLE);
					layoutKeys.startAnimation(animOn);
				} else {
					// The panel is not hidden here; animListener sets it to GONE when animOff
					// ends.
					layoutKeys.startAnimation(animOff);
					layoutFooter.setVisibility(View.VISIBLE);
				}
			}
		});
        btnZoom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The zoom panel uses INVISIBLE rather than GONE, matching what animListener sets.
				if (layoutZoom.getVisibility() == View.INVISIBLE ) {
					layoutZoom.setVisibility(View.VISIBLE);
					layoutZoom.startAnimation(animOn);
				} else {
					layoutZoom.startAnimation(animOff);
				}
				
			}
		});
        
        // The puzzle id names the per-puzzle tables words_<id>, hints_<id> and chars_<id>, and the
        // extra names the database file that DatabaseHelper opens.
        crosswordID = getIntent().getStringExtra("id");
        crosswordDB = getIntent().getStringExtra("scanword");
        // The progress dialogs must exist before AsyncLoad calls showDialog, because
        // createProgressDialog returns these instances.
        prepareDialogs();
        inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        handler = new Handler();
        
        MainLayout layoutMain = (MainLayout) findViewById(R.id.layoutMain);
        layoutMain.setFooter(layoutFooter);
        // The scene stays hidden until AsyncLoad.onPostExecute has built and filled the grid.
        new AsyncLoad().execute();
    }
	
    @Override
	protected void onResume() {
		super.onResume();
		// A new player is made on each resume and released in onPause, so playSound has a player
		// only while the activity is in the foreground.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		pause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
		pause = true;
	}
	
	@Override
	protected void onDestroy() {
		// Removes the temporary audio file that playSound may have written.
		File f = new File(soundFile);
		if (f.exists()) {
			f.delete();
		}
		// Stops the one-second ticks so they no longer post timerTick after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The first two menu items are enabled only while a cell is selected; the letter and word
		// actions index cells[selectedCell] and words.get(selectedWord).
		if (selectedCell > 0) {
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
		} else {
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
		}
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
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
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. It first closes an open key panel; otherwise it saves in the
		// background, and AsyncSave finishes the activity when saving is done.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layoutKeys.getVisibility() == View.VISIBLE) {
				layoutKeys.startAnimation(animOff);
				layoutFooter.setVisibility(View.VISIBLE);
				return true;
			} else  {
				new AsyncSave().execute();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void prepareDialogs() {
    	// Both dialogs cannot be cancelled and are created once, so showDialog and dismissDialog
    	// always act on the same objects.
    	progressLoad = new ProgressDialog(this);
    	progressLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressLoad.setMessage(getString(R.string.dialog_load));
    	progressLoad.setCancelable(false);
    	progressSave = new ProgressDialog(this);
    	progressSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressSave.setMessage(getString(R.string.dialog_save));
    	progressSave.setCancelable(false);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // An unknown id falls through and returns null.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_RESET :
        	dialog = createAlertDialog(DIALOG_RESET);
            break;
        case DIALOG_COMPLETE :
        	dialog = createAlertDialog(DIALOG_COMPLETE);
        	break;
        case DIALOG_LOAD:
        	dialog = createProgressDialog(DIALOG_LOAD);
            break;
        case DIALOG_SAVE:
        	dialog = createProgressDialog(DIALOG_SAVE);
        	break;
        }
        return dialog;
    }
    
    private Dialog createAlertDialog(int id) {
    	AlertDialog dialog = null;
    	switch (id) {
    	case DIALOG_RESET:
    		// Confirming the reset clears the stored answers and reloads the grid through reset().
    		dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.dialog_reset)
			.setMessage(R.string.dialog_reset_scanword)
			.setPositiveButton(
					R.string.dialog_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							reset();
						}
					})
			.setNegativeButton(R.string.dialog_no, null)
			.create();
    		break;
    	case DIALOG_COMPLETE:
    		dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.dialog_complete)
			.setMessage(R.string.dialog_complete_text)
			.setNeutralButton(R.string.dialog_continue, null)
			.create();
    	}
		return dialog;
    }
    
    public Dialog createProgressDialog(int id) {
    	ProgressDialog dialog = null;
    	switch(id) {
    	case DIALOG_LOAD:
    		dialog = progressLoad;
    		break;
    	case DIALOG_SAVE:
    		dialog = progressSave;
    		break;
    	}
    	return dialog;
    }
    
    /**
     * Runs on AsyncLoad's background thread. It reads the grid header, then the cells, then the
     * arrows, and hands view creation to the main thread.
     */
    private void setup() {  	
    	SQLiteDatabase database = new DatabaseHelper(getApplicationContext(), crosswordDB).getReadableDatabase();

		String sql = "SELECT columns, rows, timer FROM crosswords WHERE _id = ?";
        Cursor cursor = database.rawQuery(sql, new String[] { crosswordID });
        // The result is used without a check, so a crosswords row must exist for crosswordID.
        cursor.moveToFirst();
        columns = cursor.getInt(0);
        rows = cursor.getInt(1);
        timeSeconds = cursor.getInt(2);
        cursor.close();
        
        // Combines one row per word's hint cell, with an empty userText, and one row per letter
        // from chars. Ordering by row and column places rows that share a position next to each
        // other.
        sql = String.format("SELECT * FROM (SELECT t1.\"row\" AS r, t1.\"column\" AS c, t1._id, t2.text, '' FROM words_%s t1 " +
        		" JOIN hints_%s t2 ON t1._id = t2.word_id AND t2.lang = ? " +
		        " WHERE t1.crossword_id = ? " +
		     	" UNION ALL SELECT \"row\" AS r, \"column\" AS c, word_id, text, userText  FROM chars_%s " +
 		        " WHERE word_id IN (SELECT _id FROM words_%s WHERE crossword_id = ?)) ORDER BY r, c", crosswordID, crosswordID, crosswordID, crosswordID);
        // Arguments bind in order: the hint language, the crossword id in the words filter, and
        // the crossword id in the chars subquery.
        cursor = database.rawQuery(sql, new String[] { lang, crosswordID, crosswordID });
        cursor.moveToFirst();
        
        // n is incremented before each store, so the first distinct position lands at index 1 and
        // index 0 stays null.
        cells = new Cell[rows*columns + 1];        
        HashMap<Integer, Integer> sharedCells = new HashMap<Integer, Integer>();        
        cellsArray = new Cell[cursor.getCount()];
        // n counts distinct positions and m counts all query rows.
        int n = 0;
        int m = 0;
        int column = 0;
        int row = 0;
        while (!cursor.isAfterLast()) {
        	// A row at the same position as the previous row is a second word passing through that
        	// cell. It only records cell n against that word, and because sharedCells is keyed by
        	// n, at most one extra word per cell is kept.
        	if (cursor.getInt(0) == row && cursor.getInt(1) == column) {
        		sharedCells.put(n, cursor.getInt(2));
        	} else {
        		n++;
        		byte[] data = cursor.getBlob(3);
            	// Drops the last byte before the Cell sees the data. A 2-byte blob becomes 1 byte
            	// and is read as a plain letter, while longer blobs become decrypted hint text.
            	byte[] data_clipped = new byte[data.length-1];
				System.arraycopy(data, 0, data_clipped, 0, data.length-1); // Remove byte at the end
        		cells[n] = new Cell(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), n, data_clipped, cursor.getString(4)); 
        		row = cursor.getInt(0);
        		column = cursor.getInt(1);
        	}
        	// cellsArray keeps every query row, duplicates included, tagged with the n of its grid
        	// cell. Only index and word_id are read from it, by getSecondWord.
        	cellsArray[m++] = new Cell(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), n, cursor.getBlob(3), cursor.getString(4)); 
        	cursor.moveToNext();
        }
        cursor.close();
        
        words = new HashMap<Integer, Word>();        
        // Groups the cells by the word id from the first query row at each position.
        for (int i = 1; i < cells.length; i++) {            
            int wordID = cells[i].word_id;
            if (words.containsKey(wordID)) {
            	words.get(wordID).letters.add(cells[i]);
            } else {
                Word w = new Word(wordID);
                w.letters = new ArrayList<Cell>();
                w.letters.add(cells[i]);
                words.put(wordID, w);
            }
        }
        
        // Adds each shared cell to its second word as well, so both words list it among their
        // letters.
        for (Entry<Integer, Integer> entry : sharedCells.entrySet()) {
        	words.get(entry.getValue()).letters.add(cells[entry.getKey()]);
        }
        
        // After sorting, each word's hint cell is at position 0 and its letters follow in grid
        // order; Word.sort also takes the hint text from position 0.
        for (Entry<Integer, Word> entry : words.entrySet() ) {
        	words.get(entry.getKey()).sort();
        }
        
        ArrayList<ArrowParam> arrows = new ArrayList<ArrowParam>();
        // For each word, finds its first letter (lowest chars _id) and compares that letter's
        // position and the word's direction with the word's own position to choose an arrow type.
        sql = String.format("SELECT _id, direction, \"column\", \"row\" FROM words_%s WHERE crossword_id = ?", crosswordID);
        cursor = database.rawQuery(sql, new String[] { crosswordID });
        if (cursor.moveToFirst()) {
        	while (!cursor.isAfterLast()) {
        		String id 					= cursor.getString(0); 
        		String direction			= cursor.getString(1);
        		int wordColumn				= cursor.getInt(2);
        		int wordRow					= cursor.getInt(3);
        		String sql2 				= String.format("SELECT \"column\", \"row\" FROM chars_%s WHERE word_id = ? ORDER BY _id LIMIT 1", crosswordID);
        		Cursor cursor2 				= database.rawQuery(sql2, new String[] { id });
        		if (cursor2.moveToFirst()) {
	        		column			= cursor2.getInt(0);
	        		row 			= cursor2.getInt(1);
	        		int type 		= ArrowParam.getArrowType(row, column, wordRow, wordColumn, direction);
	        		// Stores the positions 0-based to match the i and j loops that build the
	        		// views.
	        		arrows.add(new ArrowParam(column - 1, row - 1, type));
        		} 
        		cursor2.close();
        		cursor.moveToNext();
        	}
        }
        cursor.close();
        database.close();
        
        LinearLayout.LayoutParams p = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// Example: with widthPixels 720 and density 2, margin is 4 and cellSize is round(720/12 -
		// 4 + 0.5) = round(56.5) = 57, so the zoom range is 57 to 171.
		margin = (int) (2 * metrics.density);
		cellSize = Math.round(metrics.widthPixels / 12 - margin + 0.5f);
		minCellSize = cellSize;
		maxCellSize = cellSize * 3;
        // The grid views are built on the main thread, while setup runs in the background.
        runOnUiThread(new Runnable() {
        	public void run() {
		        LinearLayout content = (LinearLayout) findViewById(R.id.content);
		        content.removeAllViews();
		        // Walks cells in the same row-major order as the query's ORDER BY r, c. This needs
		        // exactly one stored cell for each of the rows*columns grid slots.
		        int n = 1;
		        for (int i = 0; i < rows; i++) {
		        	LinearLayout ll = new LinearLayout(getApplicationContext());
		    		ll.setLayoutParams(p);
    		
		    		for (int j = 0; j < columns; j++) {
		    			int marginLeft 		= j == 0 ? margin : 0;    			
		    			int marginTop 		= i == 0 ? margin : 0;
		    			CellView cellView = new CellView(n);
		    			cellView.setLayoutParam(marginLeft, marginTop, margin, margin, cellSize);
		    			// Every arrow is checked for every cell; an arrow is attached to the view
		    			// at its 0-based column and row.
		    			for (int k = 0; k < arrows.size(); k++) {
		    				if (arrows.get(k).column == j && arrows.get(k).row == i) {
		    					cellView.arrows.add(new Arrow(getApplicationContext(), arrows.get(k).type, cellSize));
		    				}
		    			}
		        		// CellView.setText treats a text longer than one character as a hint. It
		        		// also attaches the arrows, so it runs once per view.
		        		cellView.setText(cells[n].text);
		            	ll.addView(cellView.layout);
		            	cells[n].cellView = cellView;
		            	// Shows any saved answer; this can only run after cellView is assigned on
		            	// the line above.
		            	cells[n].display();
		            	n++;
		    		}
		    		content.addView(ll);
		        }
        
		        // Turns words that were already solved in a saved game green as soon as the grid
		        // loads.
		        for (Entry<Integer, Word> entry : words.entrySet()) {
		        	words.get(entry.getKey()).checkComplete();
		        }
        	}
        });

    }
    
    /**
     * Runs on AsyncSave's background thread. Only cells changed in this session with a non-null
     * answer are written.
     */
    private void save() {
    	DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), crosswordDB);
    	SQLiteDatabase database = dbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	// The per-cell updates run in one transaction. Each update matches on column and row only,
    	// so for a shared cell the chars rows of both words get the answer.
    	database.beginTransaction();
    	for (Cell item : cells) {
    		if (item != null && item.isChanged && item.userText != null) {
    			values.clear();
    			values.put("userText", item.userText);
    			database.update("chars_" + crosswordID, values, "\"column\" = ? and \"row\" = ?",
    					new String[] { String.valueOf(item.column), String.valueOf(item.row) });
    		}
    	}
    	database.setTransactionSuccessful();
    	database.endTransaction();
		// The UNION ALL returns two rows: the number of letters, then the number whose stored
		// answer equals the solution.
		String sql = String.format(
		        "SELECT COUNT(*) FROM chars_%s "
				+ "UNION ALL SELECT COUNT(*) FROM chars_%s WHERE text = userText",							 
				crosswordID, crosswordID);
		Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.moveToNext();
        int solved = cursor.getInt(0);
        cursor.close();
        
        // If nothing solved then status = 0
        // If some characters solved then status = 1
        // If all characters solved then status = 2
        int status = 0;        
        // Example: with 40 letters, 40 right gives status 2, 12 right gives 1, and none right
        // gives 0. Because equality is tested first, 0 of 0 gives 2.
        if (solved == total) {
        	status = 2;
    	} else if (solved > 0) {
			status = 1;
    	}
        
        // Update timer, status
        values.clear();
        values.put("timer", timeSeconds);
        values.put("status", status);
        database.update("crosswords", values, "_id = ?", new String[] { crosswordID });
    	database.close();
    	if (timer != null) {
    		timer.cancel();
    	}
    }
    
    /**
     * Clears every stored answer for this puzzle and resets its timer and status. It then stops
     * the running timer and reloads the grid from the database, which also reloads timeSeconds as
     * 0.
     */
    private void reset() {
    	DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), crosswordDB);
    	SQLiteDatabase database = dbHelper.getWritableDatabase();
    	String sql = "UPDATE chars_" + crosswordID 
    			+ " SET userText = NULL WHERE word_id IN " +
    			"(SELECT _id FROM words_" + crosswordID + " WHERE crossword_id = ?)";
    	database.execSQL(sql, new String[] {crosswordID});
    	database.execSQL("UPDATE crosswords SET timer = 0, status = 0 WHERE _id = ?", new String[] {crosswordID});        	
    	database.close();
    	if (timer != null) {
    		timer.cancel();
    	}
    	new AsyncLoad().execute();
    }
    
    private void openScanword(int show) {
        if (show == SHOW_ERRORS) {
        	// Only paints wrong cells red; the next cell tap clears the red marks through
        	// unselect.
        	for (int i = 1; i < cells.length; i++) {
                if (cells[i].isError) {
                	cells[i].selectError();
                }
        	} 
        } else if (show == SHOW_LETTER) {
        	// Reveals the selected letter, then re-checks the crossing word, because this letter
        	// may have completed it.
        	cells[selectedCell].open();
        	int secondWord =  getSecondWord(selectedCell);
        	if (secondWord > 0) {
        		words.get(secondWord).checkComplete();
        	}
        	// If the word is now solved, it plays the sound, hides the keyboard and clears the
        	// selection; otherwise it moves to the next empty letter.
        	if (words.get(selectedWord).checkComplete()) {
        		words.get(selectedWord).playSound();
        		inputMgr.hideSoftInputFromWindow(cells[selectedCell].getToken(), 0);
        		hint.setText("");
        		selectedCell = 0;
        		selectedWord = 0;        		
        	} else {
        		selectNextCell();
        	}
        	if (checkScanwordComplete()) {
        		showDialog(DIALOG_COMPLETE);
        	}        	        
        } else if (show == SHOW_WORD) {
        	// Word.open also copies the hint cell's own text into its userText, but display
        	// ignores hint cells.
        	words.get(selectedWord).open();
        	words.get(selectedWord).playSound();
        	boolean wordComplete = words.get(selectedWord).checkComplete();
        	if (wordComplete) {
	        	// Starts at 1 to skip the hint cell, re-checking every crossing word through the
	        	// revealed letters.
	        	for (int i = 1; i < words.get(selectedWord).letters.size(); i++) {
	        		int secondWord = getSecondWord(words.get(selectedWord).letters.get(i).index);
	        		if (secondWord > 0) {
	        			words.get(secondWord).checkComplete();
	        		}	        		
	        	}
	        	inputMgr.hideSoftInputFromWindow(cells[selectedCell].getToken(), 0);
	        	hint.setText("");
	        	selectedCell = 0;
        		selectedWord = 0;
        	}
        	if (checkScanwordComplete()) {
        		showDialog(DIALOG_COMPLETE);
        	}
        } else if (show == SHOW_ALL) {
        	// Marks every cell complete directly, hint cells included, so checkScanwordComplete
        	// passes afterwards.
        	for (int i = 1; i < cells.length; i++) {
        		cells[i].open();
        		cells[i].isComplete = true;
        	}
        	for (Entry<Integer, Word> entry : words.entrySet()) {
            	words.get(entry.getKey()).checkComplete();
        	}
        	if (checkScanwordComplete()) {
        		showDialog(DIALOG_COMPLETE);
        	}
        }
    }
    
    /**
     * Example: 3725 seconds gives h=1, m=2, s=5 and shows 1:02:05; 125 seconds gives 02:05.
     */
    private void displayTime() {
    	int h = timeSeconds / 3600;
		int m = (timeSeconds - h * 3600) / 60;
		int s = timeSeconds - h * 3600 - m * 60;
		String text;
		if (h > 0) {
			text = String.format("%d:%02d:%02d", h, m, s);
		} else {
			text = String.format("%02d:%02d", m, s);
		}
		time.setText(text);
    }
    
    /**
     * Returns the word id of the last query row at cell n whose word differs from selectedWord, or
     * 0 if there is none. Example: if cell 17 lies in words 5 and 9 and word 5 is selected, it
     * returns 9.
     */
    private int getSecondWord(int n) {
    	int secondWord = 0;
		for (int i = 0; i < cellsArray.length; i++) {
			if (cellsArray[i].index == n && cellsArray[i].word_id != selectedWord) {
				secondWord = cellsArray[i].word_id;
			}
		}
		return secondWord;
    }
    
    /**
     * Returns true when the newly selected cell already belongs to the selected word, so the
     * caller keeps the current direction instead of choosing a word again.
     */
    private boolean checkSameWord() {
    	boolean same = false;
    	if (selectedWord > 0) {
    		for (int i = 0; i < words.get(selectedWord).letters.size(); i++) {
    			if (words.get(selectedWord).letters.get(i).index == selectedCell) {
    				return true;
    			}
    		}
    	}
    	return same;
    	
    }
    
    /**
     * Besides returning the result, a finished puzzle stops the timer, shows the final time and
     * puts the completion message in the hint line.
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
    		if (timer != null) {
    			timer.cancel();
    		}
    		displayTime();
    		hint.setText(R.string.dialog_complete);    		
    	}
    	return complete;
    }
    
    /**
     * ZOOM_START detaches every input field and returns. ZOOM_FINISH reattaches them and then
     * falls through; since it is not ZOOM_IN, the size step that follows takes the shrink branch.
     */
    public void resize(int zoomMode, boolean touch) {
    	if (zoomMode == ZOOM_START) {
    		for (int i = 1; i < cells.length; i++) {
				cells[i].resizeAction(ZOOM_START);
			}
    		return;
    	} else if (zoomMode == ZOOM_FINISH) {
    		for (int i = 1; i < cells.length; i++) {
				cells[i].resizeAction(ZOOM_FINISH);
			}
    	}
    	// Touch zoom moves by 2 pixels and the buttons by 18. A result above maxCellSize is
    	// dropped entirely, while one below minCellSize is clamped. Example: 57 zoomed in by
    	// button gives 75; 60 zoomed out by button gives 42, clamped to 57.
    	int s = touch ? 2 : 18;
    	int cellSizeNew = zoomMode == ZOOM_IN ? cellSize + s : cellSize - s;
    	if (cellSizeNew > maxCellSize) return;
    	cellSize = cellSizeNew < minCellSize ? minCellSize : cellSizeNew;
    	for (int i = 1; i < cells.length; i++) {
    		cells[i].resize(cellSize);
    	}
    }
    
    /**
     * The first loop finds the first empty letter as a fallback, starting at 1 to skip the hint.
     * The second finds the first empty letter after selectedCell. Example: with letters [hint,
     * c10, c11, c12 done, c13] and c11 selected, the fallback is 1 and the result is 4 (c13). With
     * no empty letter after selectedCell, it wraps to the first one.
     */
    private void selectNextCell() {
    	int next = 1;
    	boolean found = false;
    	for (int i = 1; i < words.get(selectedWord).letters.size(); i++) {
    		if (!words.get(selectedWord).letters.get(i).isComplete) {
    			next = i;
    			break;
    		}
    	}
    	for (int i = next; i < words.get(selectedWord).letters.size(); i++) {
    		if (found && !words.get(selectedWord).letters.get(i).isComplete) {
    			next = i;
    			break;
    		}
    		if (words.get(selectedWord).letters.get(i).index == selectedCell) {
    			found = true;
    		}
    	}
    	// select(true) clicks the cell, and cellClickListener then makes it the selected cell.
    	// Clicking the current cell is skipped, because a repeated tap switches to the crossing
    	// word.
    	if (words.get(selectedWord).letters.get(next).index != selectedCell) {
    		words.get(selectedWord).letters.get(next).select(true, selectedCell);
    	}
    }
    
    /**
     * Mirrors selectNextCell going backwards. The fallback is the last empty letter, and the loops
     * stop before index 0, the hint.
     */
    private void selectPrevCell() {
    	int prev = words.get(selectedWord).letters.size() - 1;
    	boolean found = false;
    	for (int i = words.get(selectedWord).letters.size() - 1; i > 0; i--) {
    		if (!words.get(selectedWord).letters.get(i).isComplete) {
    			prev = i;
    			break;
    		}
    	}
    	for (int i = prev; i > 0; i--) {
    		if (found && !words.get(selectedWord).letters.get(i).isComplete) {
    			prev = i;
    			break;
    		}
    		if (words.get(selectedWord).letters.get(i).index == selectedCell) {
    			found = true;
    		}
    	}
    	if (words.get(selectedWord).letters.get(prev).index != selectedCell) {
    		words.get(selectedWord).letters.get(prev).select(true, selectedCell);
    	}
    }
    
    private Animation.AnimationListener animListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			layoutZoom.setVisibility(View.INVISIBLE);
			layoutKeys.setVisibility(View.GONE);
		}
	};  
    
    private OnClickListener zoomInClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resize(ZOOM_IN, false);			
		}
	};
	private OnClickListener zoomOutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resize(ZOOM_OUT, false);
		}
	};
	
	/**
	 * Selecting a clue clicks the word's hint cell, and cellClickListener then moves to its first
	 * empty letter. The scroll offset is the 0-based cell position times cellSize, with margins
	 * not counted.
	 */
	private OnItemClickListener keyListOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			Cell cell = words.get(keyList.get(position).wordID).letters.get(0);
			cell.select(true, selectedCell);
			int x = (cell.column -1) * cellSize;
			int y = (cell.row -1) * cellSize;
			scene.scrollTo(x, y);
		}
    };
	
    private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean press = false;
			// Enter is handled on key down and only hides the keyboard. Delete is handled on key
			// up, clears the current cell and steps back.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {				
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					press = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cells[selectedCell].getEdit().getApplicationWindowToken(), 0);
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					press = true;
					cells[selectedCell].clear();
					selectPrevCell();
				}
			}
			return press;
		}
	};  
	
    /**
     * Dims the button while pressed and restores it on release. It returns false so the click
     * listeners still fire. Views tagged "button" are cast to Button; every other view is cast to
     * ImageButton.
     */
    private OnTouchListener btnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			String tag = v.getTag().toString();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (tag.equals("button")) {
					((Button) v).getBackground().setAlpha(128);
					v.invalidate();
				} else {
					((ImageButton) v).setAlpha(128);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (tag.equals("button")) {
					((Button) v).getBackground().setAlpha(255);
					v.invalidate();
				} else {
					((ImageButton) v).setAlpha(255);
				}
			}
			v.invalidate();
			return false;
		}
    };
    
	/**
	 * The Timer thread posts this through handler, so the counter and the text view change on the
	 * main thread.
	 */
	private final Runnable timerTick = new Runnable() {
		public void run() {
			if (!pause) {
				timeSeconds++;
				displayTime();
			}
		}
	};
	
    private OnClickListener cellClickListener = new OnClickListener() { 	
		@Override
		public void onClick(View v) {
			if (layoutKeys.getVisibility() == View.VISIBLE) {
				layoutKeys.startAnimation(animOff);
			}
			// The tag is the cell index n given to the CellView when it was created.
			int n = Integer.valueOf(v.getTag().toString());
			if (selectedWord > 0) {
				words.get(selectedWord).unselect();
			}
			// Removes the red marks left by the error display.
			for (int i = 1; i < cells.length; i++) {
    			if (cells[i].isError) {
    				cells[i].unselect();
    			}
    		}
			// Tapping a completed cell only deselects and plays a sound. If the cell's primary
			// word is not the solved one, the sound comes from the crossing word.
			if (cells[n].isComplete) {
				inputMgr.hideSoftInputFromWindow(cells[n].getToken(), 0);
				hint.setText("");
				if (words.get(cells[n].word_id).isComplete) {
					words.get(cells[n].word_id).playSound();
				} else {
					int secondWord =  getSecondWord(n);
					words.get(secondWord).playSound();
				}
				selectedCell = 0;
				selectedWord = 0;
			} else {
				// A repeated tap on the selected cell switches to the crossing word, if there is
				// one, and shows its hint.
				if (selectedCell == n) { // Cell is already selected
					int secondWord =  getSecondWord(n);
					if (secondWord > 0) {
						selectedWord = secondWord;
						hint.setText(words.get(selectedWord).hint);
					}
				} else {
					selectedCell = n;					
					// When the tapped cell lies outside the current word, its primary word is
					// taken, unless the crossing word is unsolved and starts at this cell.
					// letters.get(1) is the first letter, because index 0 holds the hint.
					if (!checkSameWord()) {
						selectedWord = cells[n].word_id;
						int secondWord =  getSecondWord(n);
						if (secondWord > 0 
								&& (!words.get(secondWord).isComplete && words.get(secondWord).letters.get(1).index == selectedCell)) {
							selectedWord = secondWord;
						}
					}					
					hint.setText(words.get(selectedWord).hint);
				}
				words.get(selectedWord).select();
				// A tapped hint cell passes the selection on to the first empty letter of its
				// word.
				if (cells[n].isHint) {
					selectNextCell();
				} else if (cells[n].isHint) {
					inputMgr.hideSoftInputFromWindow(cells[n].getToken(), 0);
				} else {
					// Scroll the cell into view if it is partially offscreen, then show the keyboard
					int x = (cells[n].column - 1) * cellSize + (cells[n].column - 1) * margin;					
					if (x < scene.getScrollX()) {
						scene.scrollTo(x, scene.getScrollY());
					} else if (x + cellSize - scene.getScrollX() > screenWidth) {
						int disp = x + cellSize - scene.getScrollX() - screenWidth + (cells[n].column - 1) * margin;						
						scene.scrollBy(disp, 0);
					}
					// Focusing the transparent input field sends keyboard input to textWatcher for
					// this cell.
					cells[n].getEdit().requestFocus();
					inputMgr.showSoftInput(cells[n].getEdit(), InputMethodManager.SHOW_IMPLICIT);
				}				
			}
		}
	};
    
    private TextWatcher textWatcher = new TextWatcher() {    	
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		// setUserText empties the input field after each letter, which calls this with an
    		// empty s; the length check ignores that call. s.charAt(start) is the character just
    		// typed.
    		if (s.length() > 0 && selectedCell > 0) {
    			try {
    				cells[selectedCell].setText(s.charAt(start));
    				// A letter that completes the word plays its sound and re-checks every
    				// crossing word, since the letter may have completed one of them too.
    				boolean wordComplete = words.get(selectedWord).checkComplete();
    				if (wordComplete) {
    					words.get(selectedWord).playSound();
    					for (int i = 1; i < words.get(selectedWord).letters.size(); i++) {
    						int secondWord = getSecondWord(words.get(selectedWord).letters.get(i).index);
    						if (secondWord > 0) {
    							words.get(secondWord).checkComplete();
    						}
    					}
    					inputMgr.hideSoftInputFromWindow(cells[selectedCell].getToken(), 0);
    					hint.setText("");
    					selectedCell = 0;
		        		selectedWord = 0;
    					if (checkScanwordComplete()) {
    						showDialog(DIALOG_COMPLETE);
    					}
    				} else {
    					// The word is not finished, so only the crossing word through this cell is
    					// re-checked before moving to the next empty letter.
    					int secondWord = getSecondWord(selectedCell);
    					if (secondWord > 0) {
    						words.get(secondWord).checkComplete();
    					}
    					selectNextCell();
    				}    				
    			} catch(IndexOutOfBoundsException e) { }       		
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
     * Caches each row's TextView with the recycled view so getView skips findViewById.
     */
    static class ViewHolder {
        TextView text;
        int id;
    }
	
	class DataAdapter extends ArrayAdapter<Key> {

		DataAdapter(){
			super(GameField.this, R.layout.key_item, keyList);
		}
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
				
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.key_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			Key item = keyList.get(position);
			// Solved words are drawn in a different color; the check reads the word's current
			// state each time a row is drawn.
			if (words.get(item.wordID).isComplete) {
				holder.text.setTextColor(Color.parseColor("#AAAB0B"));
			} else {
				holder.text.setTextColor(Color.parseColor("#000000"));
			}
			
			holder.id = position;
			holder.text.setText(item.text);
			return view;
		}
	}
	
	/**
	 * One clue list entry: a word id and its hint text.
	 */
	private class Key {
		public int wordID;
		public String text;
		public Key(int id, String text) {
			wordID = id;
			this.text = text;
		}
	}
	
	/**
	 * One grid position. text is the answer letter, or the hint for hint cells, and userText is
	 * the player's entry. index is its slot in cells and word_id is its primary word.
	 */
	private class Cell {
    	public  String text;
    	public  String userText;
    	public  int column;
    	public  int row;
    	private int index;
    	public  int word_id;
    	private boolean isHint;
    	private boolean isComplete;
    	private boolean isError;
    	/**
    	 * Set whenever userText changes; save writes only cells with this flag.
    	 */
    	private boolean isChanged;
    	public CellView cellView;
    	
    	public Cell(int row, int column, int word_id, int index, byte[] data, String userText) {
    		this.column = column;
    		this.row = row;
    		this.index = index;
    		this.word_id = word_id;     
    		this.userText = userText;
    		// One byte of data is a plain answer letter. Anything longer is decrypted and
    		// formatted as hint text, which marks the cell as a hint.
    		if (data.length == 1) {
    			this.text = new String(data);
	    		this.isHint = false;	        		
    		} else {
    			this.text = Util.decryptText(KEY, data);
    			this.text = Util.formatString(this.text, 7);
    			this.isHint = true;
    		}
    		// Runs on load so that a wrong answer from a saved game counts as an error.
    		checkError();
    	}
    	
    	public void resize(int size) {
    		cellView.resize(size);
    	}
    	
    	public void resizeAction(int action) {
	    	cellView.resizeAction(action);
    	}
    	
    	public void select(boolean click, int selectedCell) {
    		// An unsolved letter turns yellow when it is the selected cell and gray otherwise. A
    		// solved letter only plays its word's sound when clicked. A hint cell only forwards
    		// the click.
    		if (!isHint && !isComplete) {
        		if (index == selectedCell) {
        			cellView.setSelection(SELECTION_CELL);
	            } else {
	            	cellView.setSelection(SELECTION_WORD);
	            }
	        	if (click) {
	        		// performClick runs cellClickListener, which changes selectedCell and
	        		// selectedWord.
	        		cellView.click();
	        	}
    		} else if (!isHint && isComplete){
    			if (click) {
    				if (words.get(word_id).isComplete) {
    					words.get(word_id).playSound();
    				}
    			}
    		} else if (isHint) {
    			if (click) {
    				cellView.click();
    			}
    		}
        }
    	
    	public void unselect() {
    		// Solved and hint cells keep their backgrounds.
    		if (!isHint && !isComplete) {
    			cellView.setSelection(SELECTION_NONE);    			
    		}
    	}
		
    	public void selectComplete() {
    		// Hint cells are marked complete too, but keep their background.
    		isComplete = true;
    		if (!isHint) {
        		cellView.setSelection(SELECTION_COMPLETE);
    		}
    	}
    	
		public void selectError() {
			if (!isHint) {
				cellView.setSelection(SELECTION_ERROR);
			}
    	}
    	
    	public void display() {
    		if (userText != null && !isHint) {    			
    			cellView.setUserText(userText);
    		}    
    	}
    	
    	public void open() {
    		// Copies the answer into userText and sets isChanged, so save stores revealed letters.
    		userText = text;
    		display();
    		isChanged = true;
    		isError = false;
    	}
    	
    	public void setText(char c) {        		
    		// Stored in upper case; checkError and Word.checkComplete compare against the answer
    		// in upper case.
    		userText = String.valueOf(c).toUpperCase();
    		cellView.setUserText(userText);
    		isChanged = true;
    		checkError();
    	}
    	
    	public void checkError() {
    		// A null or empty answer is never an error.
    		isError = userText != null && !(userText.length() == 0) && !userText.equals(text.toUpperCase());
    	}
    	
    	public void clear() {
    		// Sets an empty string rather than null, so save writes the cleared value.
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
    	
    	public IBinder getToken() {
    		return cellView.edit.getWindowToken();
    	}
    }
	
	private class CellView {
		public FrameLayout layout;
		public EditText edit;
		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;	
		public ArrayList<Arrow> arrows;
		private ResizeTextView tv;
		public String userText = "";
		public static final int STATUS_NORMAL = 0;
		public static final int STATUS_ACTIVE = 1;
		public static final int STATUS_ACTIVE_WORD = 2;
		public int status;
		public int size;
		private Typeface tf;
				
		/**
		 * The tag carries the cell index that cellClickListener reads back to find cells[n].
		 */
		public CellView(int n) {
			layout = (FrameLayout) getLayoutInflater().inflate(R.layout.cell, null);
	        tv = (ResizeTextView) layout.findViewById(R.id.text);
	        tv.setTag(n);
	        tv.setOnClickListener(cellClickListener);
	        tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	        arrows = new ArrayList<Arrow>();
		}
		
		public void setLayoutParam(int left, int top, int right, int bottom, int size) {
			marginLeft = left;
			marginTop = top;
			marginRight = right;
			marginBottom = bottom;
			this.size = size;
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
        	p.setMargins(left, top, right, bottom);
        	layout.setLayoutParams(p);
		}
		
		public void addEditText() {
			// A transparent, cursorless input field placed under the text view at index 0, used
			// only to catch typed letters. Its text size follows the current cell size, for
			// example 57 × 0.7 = 39.9 sp.
			edit = new EditText(getApplicationContext());
    		edit.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    		edit.setBackgroundDrawable(null);
    		edit.setTextColor(Color.TRANSPARENT);
    		edit.setCursorVisible(false);
    		edit.setSingleLine(true);
    		edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    		edit.setTextSize(cellSize * 0.7f);
    		edit.addTextChangedListener(textWatcher);
    		edit.setOnKeyListener(keyListener);
    		layout.addView(edit, 0);
		}
		
		public void click() {
			tv.performClick();
		}
		
		public void setText(String text) {
			// Hint text is shown on blue. A letter cell shows this view's own userText, which is
			// empty when the view is built, with a background chosen by status.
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
			// Adds the arrows to the layout, so this method must run once per view.
			for (Arrow arrow : arrows) {
				layout.addView(arrow);
			}
			tv.init(minCellSize, maxCellSize, 2);
			tv.setCellSize(size);
		}
		
		public void setUserText(String text) {
			tv.putText(text);
			// Emptying the input field means the next keystroke again reaches textWatcher as one
			// character.
			if (edit != null) {
				edit.setText("");
			}
		}
		
		public void clear() {
			userText = "";
			tv.putText(userText);
		}
		
		private void setSelection(int selection) {			
			if (selection == SELECTION_COMPLETE) {
				layout.setBackgroundResource(R.drawable.bg_cell_green);
			} else if (selection == SELECTION_WORD) {
				layout.setBackgroundResource(R.drawable.bg_cell_gray);
			} else if (selection == SELECTION_CELL) {
				layout.setBackgroundResource(R.drawable.bg_cell_yellow);
			} else if (selection == SELECTION_ERROR){
				layout.setBackgroundResource(R.drawable.bg_cell_red);
			} else {
				layout.setBackgroundColor(Color.WHITE);
			}
		}
		
		public void resizeAction(int action) {
			if (action == ZOOM_START) {
				// Zooming removes the input field. Adding it back throws IllegalStateException
				// when it is already attached; that is caught, so a repeated finish does nothing.
				layout.removeView(edit);
			} else {
				try {
					layout.addView(edit, 0);
				} catch (IllegalStateException e) { }
			}
		}
		
		public void resize(int size) {
			// Keeps the margins from setLayoutParam and resizes the text and the arrows along with
			// the cell.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
        	p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        	layout.setLayoutParams(p);
        	tv.setCellSize(size);
        	for (Arrow arrow : arrows) {
        		arrow.setCellSize(size);
        	}
        	this.size = size;
		}
	}
	
	/**
	 * One clue with its cells: letters[0] is the hint cell after sort, and the rest are the answer
	 * letters.
	 */
	private class Word {
    	private int id;     
    	public ArrayList<Cell> letters;
    	private boolean isComplete;
    	private String hint;
    	
    	public Word(int id) {
    		this.id = id;       		
    	}		
    	
    	public void select() {        		
    		for (Cell item : letters) {
    			item.select(false, selectedCell);
    		}
    	}
    	
    	public void unselect() {
    		for (Cell item : letters) {
    			item.unselect();
    		}
    	}
    	
    	public void sort() {
    		// Sorts by index first, then moves the hint cell to the front. Collections.sort is
    		// stable, so the letters keep their grid order. Example: the hint text
    		// "ABC-\nDEF\nGHI" becomes "ABCDEF GHI".
    		Collections.sort(letters, new Comparator<Cell>() {
	    		@Override
	    		public int compare(Cell cell1, Cell cell2) {
	    			return cell1.index > cell2.index ? 1 : -1;
	    		}});
    		Collections.sort(letters, new Comparator<Cell>() {
	    		@Override
	    		public int compare(Cell cell1, Cell cell2) {
	    			return cell1.isHint ? -1 : 1;
	    		} });
    		hint = letters.get(0).text.replaceAll("-\n", "");
    		hint = hint.replaceAll("\n", " ");
    	}
    	
    	public boolean checkComplete() {        		
    		boolean ret = true;
    		// Skips the hint at 0 and compares each letter's upper-case answer with userText. Once
    		// solved, the word and its cells stay complete; nothing here clears the flag.
    		for (int i = 1; i < letters.size(); i++) {
    			if (!letters.get(i).text.toUpperCase().equals(letters.get(i).userText)) {        				
    				ret = false;
    				break;
    			}
    		}
    		if (ret) {
    			isComplete = true;
    			for (Cell item : letters) {        				 
    				item.selectComplete();        				
    			}
    			return ret;
    		} else {
    			return ret;
    		}
    	}
    	
    	public void open() {
    		for (Cell item : letters) {
    			item.open();
    		}
    	}
    	
    	public void playSound() {
    		// Loads the word's sound blob and decrypts it. It writes the audio to soundFile and
    		// plays it from that file's descriptor. Any exception stops playback quietly.
    		DatabaseHelper dbHelper = new DatabaseHelper(GameField.this, crosswordDB);
        	SQLiteDatabase database = dbHelper.getReadableDatabase();
        	if (database != null) {
        		String sql = String.format("SELECT sound FROM words_%s WHERE _id = ?", crosswordID);
    	        Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(id)});
    	        cursor.moveToFirst();
    			byte[] data = Util.decrypt(KEY, cursor.getBlob(0));
    			try {
    				if (data != null) {
    					FileOutputStream fs = new FileOutputStream(soundFile);
    					fs.write(data);
    					fs.close();
    					FileInputStream fis = new FileInputStream(soundFile);
    					try {
    						mediaPlayer.reset();
    						mediaPlayer.setDataSource(fis.getFD());	
    						mediaPlayer.prepare();                          
    						mediaPlayer.start();
    					} catch (IOException e) {
    					}
    					fis.close();
    				}
    			} catch(Exception e) { }
    			cursor.close();
    			database.close();
        	}
    	}
    }
	
	class AsyncLoad extends AsyncTask<Void, Void, Boolean> {
    	@Override
    	protected void onPreExecute() {
    		// Shows the load dialog and hides the scene until the grid is ready.
    		showDialog(DIALOG_LOAD);
    		layoutScene.setVisibility(View.GONE);
    	}
		@Override
		protected Boolean doInBackground(Void... params) {
    		setup();
    		return null;    		
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs after the grid-building runnable that setup posted, because that runnable was
			// queued on the main thread first; every cells[i].cellView is set by then.
			for (int i = 1; i < cells.length; i++) {
        		cells[i].addEditText();
        	}
			keyList = new ArrayList<Key>();
			// The clue list follows the HashMap's iteration order, not grid order.
			for (Entry<Integer, Word> entry : words.entrySet()) {
            	keyList.add(new Key(entry.getKey(), words.get(entry.getKey()).hint));
			}
			listKeys.setAdapter(new DataAdapter());
			listKeys.setOnItemClickListener(keyListOnItemClickListener);
			layoutScene.setVisibility(View.VISIBLE);
			// The timer starts only for an unfinished puzzle. Its first tick comes after one
			// second, and it repeats every second.
			if (!checkScanwordComplete()) {
				hint.setText(R.string.select_cell);			
		        timer = new Timer();
		    	timer.schedule(new TimerTask() {
		    		@Override
		    		public void run() {
		    			handler.post(timerTick);
		    		}
		    	}, 1000, 1000);
			}
			dismissDialog(DIALOG_LOAD);
		}    	
    }
	
	class AsyncSave extends AsyncTask<Void, Void, Boolean> {
    	@Override
    	protected void onPreExecute() {
    		// Shows the save dialog while save() runs; finish() runs only after the save
    		// completes.
    		showDialog(DIALOG_SAVE);
    		
    	}
		@Override
		protected Boolean doInBackground(Void... params) {
    		save();
    		return true;    		
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dismissDialog(DIALOG_SAVE);
			finish();
		}    	
    }
}
