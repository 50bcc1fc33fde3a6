/*
 * Lists the puzzles stored in one database file, named by the "scanword" intent extra, with a
 * numbered title and a coloured status for each, and opens GameField for the tapped row. onCreate
 * wires the buttons, row clicks and an optional banner once. onResume reloads scanwordList from
 * the database and installs a fresh DataAdapter, so statuses reflect play since the last visit.
 * Starting a game needs either a built-in lang resource or a saved "lang" preference. The trash
 * button deletes the file from external storage and closes the screen.
 */
package info.telsavo.en.Scanwords.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import info.telsavo.en.Scanwords.R;
import info.telsavo.en.Scanwords.util.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class Scanwords extends Activity {
	
	
	/**
	 * Ids passed to showDialog; onCreateDialog maps each one to a builder in createAlertDialog.
	 */
	private static final int DIALOG_LANG = 0;
	private static final int DIALOG_DELETE = 1;
	
	
	/**
	 * Replaced on every onResume; row positions index into it to find the database _id that is
	 * handed to GameField.
	 */
	private ArrayList<Scanword> scanwordList;
	private ListView scanwordListView;
	
	private SharedPreferences settings;
	/**
	 * File name relative to the app's sd_path directory; it must be supplied, since the equals
	 * check in onCreate throws a NullPointerException on a missing extra.
	 */
	private String scanwordFile;
	private AdView adView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.scanwords);		
		
		// This is the name Android uses for an app's default preferences, so a "lang" value saved
		// there by a preference screen is visible here.
		settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		scanwordFile = getIntent().getStringExtra("scanword");
		scanwordListView = (ListView) findViewById(R.id.scanwordListView);
		
		scanwordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			    String lang = getString(R.string.lang);	 		
			    String sharedLang = settings.getString("lang", null);
			    
			    // An empty lang resource means this build has no fixed language, so one must
			    // already be saved under "lang" before a game can open.
			    if (lang.length() == 0 && sharedLang == null) {
			    	showDialog(DIALOG_LANG);
			    } else {
				    Intent intent = new Intent(Scanwords.this, GameField.class);
					
					intent.putExtra("scanword", scanwordFile);
					// Passes the row's _id text, not its list position.
					intent.putExtra("id", scanwordList.get(position).id);
					
				    startActivity(intent);			    	
			    }
			}
		});
		
		
		Button btnLang = (Button) findViewById(R.id.btnLang);
		btnLang.setOnTouchListener(btnTouchListener);
		btnLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Scanwords.this, Lang.class);
				startActivity(intent);
			}
		});	
		
		
		ImageButton btnTrash = (ImageButton) findViewById(R.id.btnTrash);
		btnTrash.setOnTouchListener(btnTouchListener);
		btnTrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DELETE);
			}
		});
		
		
	    // The bundled default file cannot be deleted; INVISIBLE hides the button but keeps its
	    // space in the layout.
	    if (scanwordFile.equals("default.data")){
	    	btnTrash.setVisibility(View.INVISIBLE);
	    }
	    
	    
	    String lang = getString(R.string.lang);
	    // The language button is needed only when the build fixes no language; GONE also frees its
	    // space.
	    if (lang.length() > 0) {
			btnLang.setVisibility(View.GONE);
		}
	    
	    
	    // Ads are shown unless the caller passes ads=false.
	    boolean showAds = getIntent().getBooleanExtra("ads", true);
		if (showAds) {
			AdRequest adRequest = new AdRequest.Builder().build();
			
		    adView = new AdView(this);
		    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    adView.setAdSize(AdSize.BANNER);
		    
		    LinearLayout layout = (LinearLayout) findViewById(R.id.layoutMain);		    
		    // Index 2 makes the banner the third child of layoutMain.
		    layout.addView(adView, 2);
		    
		    adView.loadAd(adRequest);
		}
	}
	
	
	/**
	 * Dims a button to half opacity (128) on press and restores it (255) on release. The view's
	 * tag chooses the cast: "button" changes a Button's background alpha, and any other tag is
	 * treated as an ImageButton. Returning false lets the click listener still receive the events.
	 */
	private View.OnTouchListener btnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {			
		     String tag = v.getTag().toString();
		     
		     if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	 if (tag.equals("button")) {
		    		 ((Button) v).getBackground().setAlpha(128);
		    	 } else {
		    		((ImageButton) v).setAlpha(128);
		    	 }
		     }
		     if (event.getAction() == MotionEvent.ACTION_UP) {
		    	 if (tag.equals("button")) {
		    		 ((Button) v).getBackground().setAlpha(255);
		    	 } else {
		    		((ImageButton) v).setAlpha(255);
		    	 }
		     }
		     
		     v.invalidate();
		     return false;
		}		
	};
	
	
	@Override 
	protected void onResume() {
		super.onResume();		
		
		// Reloaded on each resume so that statuses changed in GameField show when the user comes
		// back.
		scanwordList = fillList(scanwordFile);
		
		setup();
	}	
	
	
	/**
	 * With the legacy showDialog API this runs on the first request for an id, and the dialog is
	 * then reused.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_LANG:
				dialog = createAlertDialog(DIALOG_LANG);
				break;

			case DIALOG_DELETE:
				dialog = createAlertDialog(DIALOG_DELETE);
				break;
		}
		return dialog;
	}
	
	
	private Dialog createAlertDialog(int id) {
		AlertDialog dialog = null;
	    switch (id) {
	    	case DIALOG_LANG:
	    		dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_lang)
					.setMessage(R.string.dialog_lang_text)
					.setNeutralButton(R.string.dialog_close, null).create();
	    		
				break;

	    	case DIALOG_DELETE:
	    		dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_delete)
					.setMessage(R.string.dialog_delete_scanword)
					.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Built the same way as the path in Start.setupDB: external storage
							// root, sd_path, then the file name. finish() runs whatever delete
							// returns.
							String file = Environment.getExternalStorageDirectory() + "/" + getString(R.string.sd_path) + "/" + scanwordFile;
							File f = new File(file);
							f.delete();
							
							finish();
						}
					})
					.setNegativeButton(R.string.dialog_no, null).create();
				
	    		break;
	    }
	    
	    return dialog;
	}
	
	
	private void setup()
	{
		// A new adapter is needed because fillList replaces the list instance that the old adapter
		// wraps.
		scanwordListView.setAdapter(new DataAdapter());
	}
	
	
	/**
	 * Reads _id and status from the crosswords table, numbering titles from 1 in cursor order.
	 * Status 2 maps to completed, 1 to partially, and any other value to incompleted. For example,
	 * rows with statuses 0 and 2 become "title 1" incompleted and "title 2" completed. An empty
	 * table gives an empty list because moveToFirst returns false.
	 */
	private ArrayList<Scanword> fillList(String dbFile)
	{
		ArrayList<Scanword> scanwordList = new ArrayList<Scanword>();

    	DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), dbFile);
    	SQLiteDatabase database = dbHelper.getReadableDatabase();
	    
    	String sql = "SELECT _id, status FROM crosswords t1";
	    Cursor cursor = database.rawQuery(sql, null);
	    
	    String title;
	    String status;
	    
	    if (cursor.moveToFirst()) {
	    	int i = 1;
	        while (!cursor.isAfterLast()) {    	
				title = String.format(getString(R.string.title), i);
				
				if (cursor.getInt(1) == 2) {
					status = getString(R.string.status_completed);
				} else if (cursor.getInt(1) == 1) {
					status = getString(R.string.status_partially);
				} else {
					status = getString(R.string.status_incompleted);
				}
			    
				scanwordList.add(new Scanword(cursor.getString(0), title, status));

				cursor.moveToNext();
				i++;
	        }
	    }
	    
	    cursor.close();	    
	    database.close();
		
		return scanwordList;
	}
	
	
	/**
	 * Stored as the row view's tag so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
        int id;
        TextView title;
        TextView status;
        View rowLayout;
	}
	
	
	class DataAdapter extends ArrayAdapter<Scanword> {		
		DataAdapter() {
			super(Scanwords.this, R.layout.scanword_item, scanwordList);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.scanword_item, parent, false);
				holder = new ViewHolder();
				
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.status = (TextView) convertView.findViewById(R.id.text);
				holder.rowLayout = convertView.findViewById(R.id.rowLayout);
				
				convertView.setTag(holder);				
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
			
			Scanword item = scanwordList.get(position);
			
			// Even positions get a pale yellow background and odd ones white, which gives
			// alternating stripes.
			if (position % 2 == 0) {
				holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFE5"));
			} else { 
				holder.rowLayout.setBackgroundColor(Color.WHITE);
			}
			
			// The colour is chosen by comparing the shown text with the resource strings, so it
			// depends on fillList using those same strings. A partial status falls through to the
			// last branch.
			if (item.status.equals(getString(R.string.status_completed))) {
				holder.status.setTextColor(Color.parseColor("#00A700"));
			} else if (item.status.equals(getString(R.string.status_incompleted))) {
				holder.status.setTextColor(Color.parseColor("#FF6969"));
			} else {
				holder.status.setTextColor(Color.parseColor("#AAAB0B"));
			}
			
			holder.id = position;
			holder.title.setText(item.title);
			holder.status.setText(item.status);
			
			return convertView;
		}
	}
	
	
	/**
	 * id holds the _id column as text, title holds the numbered label, and status holds the
	 * localized status string.
	 */
	private class Scanword {
		public String id;
		public String title;	
		public String status;		
		
		public Scanword(String id, String title, String status) {
			this.id = id;
			this.title = title;
			this.status = status;
		}
	}
}
