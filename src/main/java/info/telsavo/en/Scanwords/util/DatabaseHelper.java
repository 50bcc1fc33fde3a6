package info.telsavo.en.Scanwords.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import info.telsavo.en.Scanwords.R;

public class DatabaseHelper {

    private String dbName;
    private String path;
    private SQLiteDatabase database;
    
    public DatabaseHelper(Context ctx, String name) {
    	dbName = name;
    	// Must point to the same folder Start.setupDB copies into. The trailing slash is needed
    	// because dbName is appended directly.
    	path = Environment.getExternalStorageDirectory() + "/" + ctx.getString(R.string.sd_path) + "/";
    }
   
    /**
     * Закрывает базу данных.
     */
    public void close() {
    	// Only the most recently opened handle is closed, because each open call overwrites the
    	// stored reference.
    	if (database != null) database.close();   	
    }
    
    /**
     * Открывает для чтения базу данных расположенную
     * в директории <b>{directory}/{name}</b> карты памяти.
     * 
     * @return
     * Открытую для чтения базу данных или <code>null</code> 
     * в случае не удачного открытия. 
     */
    public SQLiteDatabase getReadableDatabase() {
    	try {
    	    // The file is never created here. If it is missing or unreadable, the exception is
    	    // caught and null is returned.
    	    database = SQLiteDatabase.openDatabase(path + dbName, null, SQLiteDatabase.OPEN_READONLY);
    	} catch (SQLiteException e) {
    		database = null;
    	}    	
    	return database;
    }
    
    /**
     * Открывает для записи и чтения базу данных расположенную
     * в директории <b>{directory}/{name}</b> карты памяти.
     * 
     * @return 
     * Открытую для записи и чтения базу данных или <code>null</code> 
     * в случае не удачного открытия. 
     */
    public SQLiteDatabase getWritableDatabase() {
    	try {
    	    database = SQLiteDatabase.openDatabase(path + dbName, null, SQLiteDatabase.OPEN_READWRITE);	
    	} catch (SQLiteException e) {
    		database = null;
    	}
    	return database;
    }
}
