/*
 * Splash screen that makes sure the puzzle database exists on external storage before the app
 * moves on. setupDB copies the bundled raw scanwords resource to sd_path/default.data on first run
 * and records the device ID in its metadata table. If the file already exists, it succeeds at
 * once. On success, a background thread waits two seconds, starts ScanwordList and finishes this
 * activity. On failure, an error dialog appears, and its close button finishes the activity.
 */
package info.telsavo.en.Scanwords.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import info.telsavo.en.Scanwords.R;
import info.telsavo.en.Scanwords.util.DatabaseHelper;
import info.telsavo.en.Scanwords.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Start extends Activity {
	
	private static final int DIALOG_SD_FAIL = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.start);
		
		// Util.getImageForScreen picks a "start" image for the display's pixel width and height.
		findViewById(R.id.layoutBG).setBackgroundDrawable(getBackground());
		
		boolean result = setupDB();
		
		if (result) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException e) { }
					
					Intent intent = new Intent(Start.this, ScanwordList.class);
					startActivity(intent);
					
					finish();
				}
			}).start();
		} else {
			showDialog(DIALOG_SD_FAIL);
		}
	}
	
	
	private Drawable getBackground() {
		DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        return Util.getImageForScreen(this, "start", width, height);		
	}
	
	
	/**
	 * Returns true only when default.data already exists, or when both the copy and the metadata
	 * insert complete. It returns false if storage is not mounted, the directory can neither be
	 * found nor created, the copy throws an IOException, or the writable database is null.
	 */
	private boolean setupDB() {
    	boolean result = false;
    	
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

    		String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.sd_path);
    		File dir = new File(path);
    		
    		if (dir.isDirectory() || dir.mkdirs()) {
		    	String dbDefault = path + "/default.data";
		    	File defaultFile = new File(dbDefault);
		    	
		    	boolean exists = defaultFile.exists();
		    	
	    		try {
	        		// Returning early here skips both the copy and the device ID insert, so the
	        		// insert happens only on the run that creates the file.
	        		if (exists) return true;
	        		
					InputStream inputStream = getResources().openRawResource(R.raw.scanwords);		
					OutputStream outputStream = new FileOutputStream(defaultFile);
					
					byte[] buffer = new byte[1024];
					int length;
					
					// Copies the stream in chunks of up to 1024 bytes. read returns -1 at the end
					// of the stream, which ends the loop.
					while ((length = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, length);
					}
					
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					
					// device ID
			    	DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), "default.data");
			    	SQLiteDatabase database = dbHelper.getWritableDatabase();
			    	
			    	if (database != null) {		    	
				    	String android = Util.getDeviceID(getApplicationContext());
				    	
				    	ContentValues values = new ContentValues();
				    	values.put("android", android);
				    	
				    	database.insert("metadata", null, values);
				    	database.close();
				    	
				    	// Set only after the insert, so a null database leaves the result false
				    	// even though the file was copied.
				    	result = true;
				    }
				} catch (IOException e) {
					// A copy that stops midway leaves no partial file, so the next start copies again.
					defaultFile.delete();
				}
	    	}
    	}
    	
    	return result;
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_SD_FAIL:
				dialog = createAlertDialog(DIALOG_SD_FAIL);
				break;
		}
		return dialog;
	}
	
	
	/**
	 * The close button finishes the activity, so the app goes no further without storage.
	 */
	private Dialog createAlertDialog(int id) {
		AlertDialog dialog = null;
	    switch (id) {
	    	case DIALOG_SD_FAIL:
	    		dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_error)
					.setMessage(R.string.dialog_sd_fail)
					.setNeutralButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create();
				break;
	    }
	    
	    return dialog;
	}
}
