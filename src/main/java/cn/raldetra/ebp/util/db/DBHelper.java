/*
 * Defines the SQLite database that holds sign-in records, per-day sign-in periods and user
 * accounts, and creates its three tables. The constructor fixes the file name and schema version.
 * The platform calls onCreate only when the database file is first created, so changes to the
 * table strings take effect only for a new database.
 */
package cn.raldetra.ebp.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	//数据库名
	public static final String  DATABASE_NAME="myob.db";
	//数据库版本
	public static final int DATABASE_VERSION=1;
	
	/**
	 * Each sign-in row stores the user, the rival, the coordinates and the date, all as required
	 * text, while SQLite assigns _id.
	 */
	public static final String SIGN_TABLE ="CREATE TABLE signinfo("
                   +"_id integer primary key autoincrement,"	
                   +"userid text not null, "
                   + "rivalid text not null, "
                   + "latitude text not null, "
                   + "longitude text not null, "
                   +"signindate text not null);";
    public static final String DAYSIGN_TABLE="CREATE TABLE daysigninfo("
                   +"_id integer primary key autoincrement,"	
                   +"userid text not null, "
                   + "startdate text not null, "
                   + "enddate text not null);";
	public static final String USER_TABLE="CREATE TABLE userinfo("
                   +"_id integer primary key autoincrement,"
                   +"userid text not null, "
                   + "username text not null, "
                   + "password text not null, "
                   + "mobile text not null, "
                    + "pnnum text not null, "
                    + "pnpass text not null);";
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	 @Override
	 public void onCreate(SQLiteDatabase db) {
	        //创建签到表、日签到表和用户表（经监控插桩执行）
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(SIGN_TABLE);
		} else { 
			com.blueware.agent.android.instrumentation.SQLiteInstrumentation.execSQL(db, SIGN_TABLE);
		}
	    if (!(db instanceof SQLiteDatabase)) {
           db.execSQL(DAYSIGN_TABLE);
        }else { 
           com.blueware.agent.android.instrumentation.SQLiteInstrumentation.execSQL(db, DAYSIGN_TABLE);
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(USER_TABLE);
         }else { 
            com.blueware.agent.android.instrumentation.SQLiteInstrumentation.execSQL(db, USER_TABLE);
         }
	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 }

}
