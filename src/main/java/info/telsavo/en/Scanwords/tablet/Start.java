/*
 * Splash screen that prepares the puzzle data file and then opens the scanword list. onCreate
 * hides the title bar, sets a background picked for the current display and calls setupDB, which
 * copies the bundled data file to the app folder on external storage and, on a first copy, writes
 * a device ID row into it. When setupDB reports success, a background thread waits two seconds,
 * starts ScanwordList and finishes this activity. Otherwise the error dialog is shown, and its
 * only button closes the activity.
 */
package info.telsavo.en.Scanwords.tablet;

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
import android.view.Window;

import info.telsavo.en.Scanwords.R;
import info.telsavo.en.Scanwords.util.DatabaseHelper;
import info.telsavo.en.Scanwords.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Стартовая Activity
 *
 */
public class Start extends Activity {
    private static final int DIALOG_SD_FAIL = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	
        setContentView(R.layout.start);       
        findViewById(R.id.layoutBG).setBackgroundDrawable(getBackground());
        boolean dbReady = setupDB();
        if (dbReady) {
        	
        	new Thread(new Runnable() {			
    			public void run() {
    				// The two-second pause keeps the splash visible; if the sleep is interrupted,
    				// the list opens at once.
    				try { Thread.sleep(2000); } catch (InterruptedException e) {}
			    	Intent intent = new Intent(Start.this, ScanwordList.class);
			        startActivity(intent);
			        // Finishing here removes the splash from the back stack, so Back from the list
			        // does not return to it.
			        finish();
    			}
    		}).start();        	
        }
        else {
            // Goes through onCreateDialog, which builds the dialog for DIALOG_SD_FAIL.
            showDialog(DIALOG_SD_FAIL);
        }        
    }

    /**
     * Возвращает изображение для стартовой страницы. В зависимости от
     * соотношения сторон экрана выбирается соответствующая картинка.
     * 
     * @return - найденное изображение, приведенное в соответствие с 
     * разрешением экрана.
     */
    private Drawable getBackground() {
    	DisplayMetrics dimension = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dimension);
    	return Util.getImageForScreen(this, "start", dimension.widthPixels, dimension.heightPixels);
    }
        
    /**
     * Если карта памяти доступна, то в директорию приложения на SD
     * копируется файл данных из приложения (если его там еще нет).
     * 
     * @return - в случае неудачи или недоступности SD возвращает <code>false</code>.
     */
    private boolean setupDB() {
    	boolean result = false;
    	String state = Environment.getExternalStorageState();
        // When storage is not mounted, nothing is touched and false is returned.
        if (Environment.MEDIA_MOUNTED.equals(state)){
        	String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.sd_path);
        	File appDir = new File(path);
        	// An existing folder is reused; if it is missing and cannot be created, result stays
        	// false.
        	if (appDir.isDirectory() || appDir.mkdirs()) {
            	String dbPath = path + "/default.data";
            	File dbFile = new File(dbPath);
            	// An existing file is never overwritten, so the metadata row is inserted only
            	// after a fresh copy.
            	boolean dbExist = dbFile.exists();
            	try {
            		if (!dbExist) {
            	    	InputStream is = getResources().openRawResource(R.raw.scanwords);
            	    	OutputStream os = new FileOutputStream(dbFile);
            	    	byte[] buffer = new byte[1024];
            	    	int length;
            	    	while ((length = is.read(buffer)) > 0){
            	    		os.write(buffer, 0, length);
            	    	}
            	    	os.flush();
            	        os.close();
            	        is.close();
            	        // если файл только что скопировался, то записываем данные устройства в БД
            	        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), "default.data");
            	        SQLiteDatabase db = dbHelper.getWritableDatabase();
            	        // If the new file cannot be opened, false is returned and the error dialog
            	        // shows, but the copied file stays in place.
            	        if (db != null) {
            	        	String androidID = Util.getDeviceID(getApplicationContext());
            	        	ContentValues values = new ContentValues();
            	        	values.put("android", androidID);
            	        	db.insert("metadata", null, values);
            	        	db.close();
            	        }
            	        else return result;
            		}
        	    	// Reached both when the file already existed and after a full copy with the
        	    	// row inserted.
        	    	result = true;
            	} catch (IOException e) {
            		// A copy that stops midway leaves no partial file, so the next start copies again.
            		dbFile.delete();
            	}
            					
        	}
        }
        return result;
    }    

    /**
     *  Создаем диалоговое окно
     */
    
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        
        switch(id) {
	        case DIALOG_SD_FAIL:
	        	dialog = createAlertDialog(DIALOG_SD_FAIL);
	          	break;
        }
        // Any id other than DIALOG_SD_FAIL yields null.
        return dialog;
    }
    
    /**
     * Создает диалог no SD
     */
    private AlertDialog createAlertDialog(int id) {
    	AlertDialog dialog = null;
    	switch(id) {
	    	case DIALOG_SD_FAIL:
	    		dialog = new AlertDialog.Builder(this)
	    		.setIcon(android.R.drawable.ic_dialog_alert)
	    		.setTitle(R.string.dialog_error)
	    		.setMessage(R.string.dialog_sd_fail)
	    		.setNeutralButton(R.string.dialog_close, 
	    		    new DialogInterface.OnClickListener() {
			    	    public void onClick(DialogInterface dialog, int which) {
			    	    	// Closing the dialog also finishes the activity, so the app does not
			    	    	// go on without its data.
			    	    	finish();
			    	    }
	    		    }
	    		).create();
	    		break;
    	}  
		return dialog;
    }
}
