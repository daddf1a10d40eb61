/*
 * Stores quiz questions, vote records and per-year ENEM progress in one SQLite file, with
 * dbAskinSet as the gateway through which callers reach it. open() must run first, because every
 * other method uses the database handle it sets; close() ends the session. The nested helper
 * creates the three tables, and open() runs that creation again on existing files. The respondido
 * flag column is added later through checkColumn. Rows are passed in and out as String arrays
 * whose index layout differs from method to method.
 */
package com.valtato.perguntahenem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Wraps one writable database handle that open() fills. Each method runs its own query or update
 * on that handle and returns plain Java values, never cursors.
 */
public class dbAskinSet {

	static final String KEY_ROWID = "_id";
	static final String KEY_ENEM_ID = "enemID";
	static final String KEY_ENEM_YEAR = "enemYear";
	static final String KEY_ENEM_QUESTION = "enemQuestion";
	static final String KEY_ENEM_RIGHT = "enemRight";
	static final String KEY_QUESTION = "question";
	static final String KEY_A = "A";
	static final String KEY_B = "B";
	static final String KEY_C = "C";
	static final String KEY_D = "D";
	static final String KEY_RIGHT = "right";
	static final String KEY_CATEGORY = "category";
	static final String KEY_DOWNLOAD_FLAG = "download";
	static final String KEY_RESPONDIDO_FLAG = "respondido";
	static final String KEY_VOTOID = "votoID";
	static final String KEY_VOTO = "votoQuestion";

	/**
	 * SQLiteOpenHelper uses this name to locate and create the database file in app storage.
	 */
	static final String DATABASE_NAME = "dbAskin.db";
	static final String DATABASE_TABLE_PRINCIPAL = "asqs";
	static final String DATABASE_TABLE_VOTES = "asqsVotes";
	static final String DATABASE_TABLE_ENEM_STATE = "asqsEnemState";
	/**
	 * Raising this number makes the helper run onUpgrade on existing installs, which drops all
	 * three tables along with their rows.
	 */
	static final int DATABASE_VERSION = 1;

	/**
	 * The respondido column is not declared here. It exists only after checkColumn has been called
	 * with its name.
	 */
	static final String CREATE_TABLE_PRINCIPAL =
	        "CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_PRINCIPAL+" ("+KEY_ROWID+
	        " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+KEY_QUESTION+" TEXT NOT NULL, "+
	        KEY_A+" TEXT NOT NULL, "+KEY_B+" TEXT NOT NULL, "+KEY_C+" TEXT NOT NULL, "+
	        KEY_D+" TEXT NOT NULL, "+KEY_RIGHT+" TEXT NOT NULL, "+KEY_CATEGORY+" TEXT NOT NULL, "+
	        KEY_DOWNLOAD_FLAG+" TEXT NOT NULL);";
	
	/**
	 * Several rows may share a year: getEntryEnemState reads only the first of them, and
	 * deleteEntryEnemState removes all of them.
	 */
	static final String CREATE_TABLE_ENEM_STATE =
	        "CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_ENEM_STATE+" ("+KEY_ENEM_ID+
	        " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
	        KEY_ENEM_YEAR+" INTEGER NOT NULL, "+KEY_ENEM_QUESTION+
	        " INTEGER NOT NULL, "+KEY_ENEM_RIGHT+" INTEGER NOT NULL);";

	static final String CREATE_TABLE_VOTES =
	        "CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_VOTES+" ("+KEY_VOTOID+
	        " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+KEY_VOTO+" TEXT NOT NULL);";

	final private Context ourContext;
    dbHelper ourHelper;
	SQLiteDatabase ourDatabase;
	
	/**
	 * Only the context is stored here. No database is opened until open() is called.
	 */
	public dbAskinSet(Context c) {
		ourContext = c;
	}
	
	/**
	 * Until this runs, ourDatabase is null and every query method would fail. Returning this
	 * allows new dbAskinSet(ctx).open() in one expression.
	 */
	public dbAskinSet open() throws SQLException {
		ourHelper = new dbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		
		// Make sure all tables exist, even on an already created database
	    ourHelper.onCreate(ourDatabase);
		
	    return this;
	}
	
	/**
	 * The helper is closed first and then the database handle, so the object must be reopened
	 * before further use.
	 */
	public void close() {
		ourHelper.close();
        ourDatabase.close();
    }
	
	public long createEntryEnemState(int year, int question, int right) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ENEM_YEAR, year);
		cv.put(KEY_ENEM_QUESTION, question);
		cv.put(KEY_ENEM_RIGHT, right);
		// Android's insert returns the new row id, or -1 when the insert fails.
		return ourDatabase.insert(DATABASE_TABLE_ENEM_STATE, null, cv);
	}
	
	/**
	 * Returns {question, right} for the given year. A row for that year has to exist, because
	 * reading an empty cursor throws. The finally block closes the cursor in either case.
	 */
	public int[] getEntryEnemState(int year) {
        String[] cols = new String[] {KEY_ENEM_QUESTION, KEY_ENEM_RIGHT};
	    Cursor curr = ourDatabase.query(DATABASE_TABLE_ENEM_STATE, cols, KEY_ENEM_YEAR+"="+year, null, null, null, null);
	    int iQuestion = curr.getColumnIndex(KEY_ENEM_QUESTION);
	    int iRight = curr.getColumnIndex(KEY_ENEM_RIGHT);

	    try {
	        curr.moveToFirst();
	        
	        int question = curr.getInt(iQuestion);
	        int right = curr.getInt(iRight);

	        return new int[] {question, right};
	    } finally {
	        curr.close();
	    }
	}

	public boolean deleteEntryEnemState(int year) {
		return ourDatabase.delete(DATABASE_TABLE_ENEM_STATE, KEY_ENEM_YEAR+"="+year, null) > 0;
	}	

	public long createEntryVote(String vRec) {
		ContentValues vts = new ContentValues();
		vts.put(KEY_VOTO, vRec);
		return ourDatabase.insert(DATABASE_TABLE_VOTES, null, vts);
	}
	
	// Returns true when no vote matching the question has been stored yet
	public boolean checkEntryVote(String chkQuestion) {
	    // The question text is wrapped in % wildcards, so a stored vote that merely contains it
	    // also counts as a match. SQLite LIKE ignores case for ASCII letters.
	    Cursor vCursor = ourDatabase.query(DATABASE_TABLE_VOTES, new String[] {KEY_VOTO}, KEY_VOTO+" like ?", new String[] {"%"+chkQuestion+"%"}, null, null, null);
	    int vCursorSize = vCursor.getCount();
	    vCursor.close();
	    
	    return vCursorSize > 0 ? false : true;
	}

	/**
	 * Expected layout of tRec: 0 question, 1 to 4 options A to D, 5 right answer, 6 category, 7
	 * download flag, 8 respondido flag.
	 */
	public long createEntry(String[] tRec) {
		ContentValues cv = new ContentValues();
        cv.put(KEY_QUESTION, tRec[0]);
		cv.put(KEY_A, tRec[1]);
		cv.put(KEY_B, tRec[2]);
		cv.put(KEY_C, tRec[3]);
		cv.put(KEY_D, tRec[4]);
		cv.put(KEY_RIGHT, tRec[5]);
		cv.put(KEY_CATEGORY, tRec[6]);
		cv.put(KEY_DOWNLOAD_FLAG, tRec[7]);
		cv.put(KEY_RESPONDIDO_FLAG, tRec[8]);
		return ourDatabase.insert(DATABASE_TABLE_PRINCIPAL, null, cv);
	}
	
	public boolean deleteEntry(String rowQuestion) {
	    // This is an exact match, and every row with that text is deleted. The result is true when
	    // at least one row is removed.
	    return ourDatabase.delete(DATABASE_TABLE_PRINCIPAL, KEY_QUESTION+"=?", new String[] {String.valueOf(rowQuestion)}) > 0;
	}	

	/**
	 * Counts the rows whose question contains the text, for example 0 when none do. Because it is
	 * a substring match, it is not an exact-duplicate test.
	 */
	public int checkEntry(String rowQuestion) {
	    Cursor cursor = ourDatabase.query(DATABASE_TABLE_PRINCIPAL, new String[] {KEY_QUESTION}, KEY_QUESTION+" like ?", new String[] {"%"+rowQuestion+"%"}, null, null, null);
	    int cursorSize = cursor.getCount();
	    cursor.close();
	    
	    return cursorSize;
	}
	
	/**
	 * kValues uses the same layout as createEntry up to index 6. The download and respondido flags
	 * are left untouched.
	 */
	public boolean updateEntry(int rowId, String[] kValues) {
	    ContentValues args = new ContentValues();
        args.put(KEY_QUESTION, kValues[0]);
		args.put(KEY_A, kValues[1]);
		args.put(KEY_B, kValues[2]);
		args.put(KEY_C, kValues[3]);
		args.put(KEY_D, kValues[4]);
		args.put(KEY_RIGHT, kValues[5]);
		args.put(KEY_CATEGORY, kValues[6]);
		return ourDatabase.update(DATABASE_TABLE_PRINCIPAL, args, KEY_ROWID+"="+rowId, null) > 0;
	}
	
    public void updateRespondidoFlag(int rowId, int flag){
   		ourDatabase.execSQL("UPDATE "+DATABASE_TABLE_PRINCIPAL+" SET "+KEY_RESPONDIDO_FLAG+"="+flag+" WHERE "+KEY_ROWID+"="+rowId);
    }
    
    /**
     * The COUNT query always yields a single row. On any exception the method logs it and returns
     * 0.
     */
    public int listEntryCategorySize(String category) {
        int size = 0;
        
        try {
            Cursor c = ourDatabase.rawQuery("SELECT COUNT(*) FROM " + DATABASE_TABLE_PRINCIPAL + " WHERE " + KEY_CATEGORY + "=?", new String[]{category});
            c.moveToFirst();
    
    	    size = c.getInt(0);        
    	    c.close();
        } catch (Exception e) {
                e.printStackTrace();
        }
        
        return size;
    }
    
    /**
     * Returns null only if the query throws, and an empty array on an empty table.
     */
    public String[] listEntryCategory() {
        try {
        	String result = "";
        	String[] cols = new String[] {KEY_ROWID, KEY_QUESTION, KEY_A, KEY_B, KEY_C, KEY_D, KEY_RIGHT, KEY_CATEGORY};
        	Cursor c = ourDatabase.query(DATABASE_TABLE_PRINCIPAL, cols, null, null, null, null, null);
        	int iCategory = c.getColumnIndex(KEY_CATEGORY);
        
        	// Collect distinct categories joined by "$$"
        	for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
	    	    if(result.indexOf(c.getString(iCategory)) == -1)
		    	    result = result+c.getString(iCategory)+"$$";
        	}
            
            c.close();
            // Trailing empty pieces are dropped by split, so "A$$B$$" gives ["A", "B"]; "".split
            // would give [""], so an empty table returns no category.
            return result.isEmpty() ? new String[0] : result.split("\\$\\$");
        } catch (Exception e) {
                e.printStackTrace();
        }
        
        return null;
    }
	
    /**
     * Lists the question texts in the given category that contain match, newest row first because
     * of the descending rowid order. An empty list means nothing matched, and null means the query
     * threw.
     */
    public ArrayList<String> listEntryCategoryItens(String category, String match) {
        
        try {
            String[] cols = new String[] {KEY_ROWID, KEY_QUESTION, KEY_A, KEY_B, KEY_C, KEY_D, KEY_RIGHT, KEY_CATEGORY, KEY_DOWNLOAD_FLAG, KEY_RESPONDIDO_FLAG};
            Cursor c = ourDatabase.query(DATABASE_TABLE_PRINCIPAL, cols, KEY_CATEGORY + " = ? AND " + KEY_QUESTION + " like ?", new String[] {String.valueOf(category), "%" + match + "%"}, null, null, KEY_ROWID + " DESC");
            ArrayList<String> list = new ArrayList<String>();
            int iQuestion = c.getColumnIndex(KEY_QUESTION);

            c.moveToFirst();
            
            while (!c.isAfterLast()) {
                if(c.getCount() > 0){
                    list.add(c.getString(iQuestion));
                }
                c.moveToNext();
            }
            c.close();

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
	
	/**
	 * Returns 0 rowid, 1 question, 2 to 5 options A to D, 6 right answer, 7 category. With several
	 * matching rows, each one overwrites the array, so the highest rowid wins. With none, all
	 * eight entries stay null.
	 */
	public String[] listEntryID(String q){
		
		try {
			String[] column = new String[] {KEY_ROWID, KEY_QUESTION, KEY_A, KEY_B, KEY_C, KEY_D, KEY_RIGHT, KEY_CATEGORY};
			String[] result = new String[8];
			Cursor c2 = ourDatabase.query(DATABASE_TABLE_PRINCIPAL, column, KEY_QUESTION+"=?", new String[] {q}, null, null, KEY_ROWID);
			int iRow = c2.getColumnIndex(KEY_ROWID);
			int iQuestion = c2.getColumnIndex(KEY_QUESTION);
			int iA = c2.getColumnIndex(KEY_A);
			int iB = c2.getColumnIndex(KEY_B);
			int iC = c2.getColumnIndex(KEY_C);
			int iD = c2.getColumnIndex(KEY_D);
			int iRight = c2.getColumnIndex(KEY_RIGHT);
			int iCategory = c2.getColumnIndex(KEY_CATEGORY);

			for (c2.moveToFirst(); !c2.isAfterLast(); c2.moveToNext())
			{
				result[0] = c2.getString(iRow);
				result[1] = c2.getString(iQuestion);
				result[2] = c2.getString(iA);
				result[3] = c2.getString(iB);
				result[4] = c2.getString(iC);
				result[5] = c2.getString(iD);
				result[6] = c2.getString(iRight);
				result[7] = c2.getString(iCategory);
	     	}
	     	c2.close();
	    
	     	return result;
		
	     	} catch (Exception e) {
            	e.printStackTrace();
            	}
	    
	    return null;
	}
	
	/**
	 * Returns {download, respondido} for the exact question, using the same last-row-wins rule as
	 * listEntryID. The entries are null when no row matches.
	 */
	public String[] listCheck(String q) {

        String[] column = new String[] {KEY_DOWNLOAD_FLAG, KEY_RESPONDIDO_FLAG};
        String[] result = new String[2];
        Cursor c2 = ourDatabase.query(DATABASE_TABLE_PRINCIPAL, column, KEY_QUESTION+"=?", new String[] {q}, null, null, KEY_ROWID);
        int iDownload = c2.getColumnIndex(KEY_DOWNLOAD_FLAG);
        int iRespondido = c2.getColumnIndex(KEY_RESPONDIDO_FLAG);

        for (c2.moveToFirst(); !c2.isAfterLast(); c2.moveToNext())
        {
            result[0] = c2.getString(iDownload);
            result[1] = c2.getString(iRespondido);
        }
        c2.close();
      
        return result;
    }
	
	// Returns true if the column exists; otherwise adds it and returns false
	public boolean checkColumn(String column){

	    boolean ret = false;
	    try {
	        // LIMIT 1 is enough, because the column names are available even when the table has no
	        // rows.
	        Cursor mCursor = ourDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE_PRINCIPAL +" LIMIT 1", null);

	        if(mCursor.getColumnIndex(column) != -1) {
	            ret = true;
	        } else {
	            createColumn(column);
	        }
	        mCursor.close();
	    } catch (Exception Exp) {
	        Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
	    }

	    return ret;
	}
	
	private void createColumn(String c){
	    try{
	        // DEFAULT 0 fills the new column with 0 on existing rows, so the respondido flag
	        // starts as 0 for every stored question.
	        ourDatabase.execSQL("ALTER TABLE "+ DATABASE_TABLE_PRINCIPAL +" ADD COLUMN " + c + " INTEGER DEFAULT 0;");
	    } catch (Exception Exp) {
	        Log.d("... - updateTable", "Table wasnt updated: " + Exp.getMessage());
	    }
	}

    /**
     * Holds the schema lifecycle. onCreate runs on a new file and again from open(), and onUpgrade
     * runs when DATABASE_VERSION rises.
     */
    public static class dbHelper extends SQLiteOpenHelper{
        
        public dbHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
    	
        @Override
        public void onCreate(SQLiteDatabase db){
        	
        	// The IF NOT EXISTS clauses let this run on every open() without error. Any failure is
        	// only printed, and later statements are skipped after the first one that fails.
        	try {
        	    db.execSQL(CREATE_TABLE_PRINCIPAL);
        	    db.execSQL(CREATE_TABLE_VOTES);
        	    db.execSQL(CREATE_TABLE_ENEM_STATE);
            } catch (Exception e) {
            	e.printStackTrace();
        	}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        	// The old tables are dropped before they are recreated, so stored questions, votes and
        	// ENEM progress are all lost on an upgrade.
        	db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_PRINCIPAL);
        	db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_VOTES);
        	db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_ENEM_STATE);
            onCreate(db);
        }
        
    }
}
