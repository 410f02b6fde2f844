/*
 * Wraps one static SQLite connection to a file under a local directory and reopens it when it is
 * needed. Most methods check isOpen and call openDb first; delete and isTableExist use the field
 * as it is. Write methods return true only when execSQL finishes without SQLException, and log
 * other failures. query copies each row into a ContentValues list, while rawQuery hands back a
 * live cursor. close clears the field so that the next call reconnects.
 */
package com.ixdemex.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.ixdemex.app.XetApplication;

import java.util.ArrayList;

/***   
 *	EXAMPLE
 *   DatabaseUtils1.openDb();//打开数据库连接 
 *	 new DatabaseUtils1().createTable("create table dt03(id VARCHAR2(8))");//创建一个表 
 *   DatabaseUtils1.close(); 
 * 
 */
public class DatabaseUtils1 {
	/**
	 * Shared by every instance and static method; null means not yet opened, closed, or failed to
	 * open.
	 */
	private static SQLiteDatabase db = null; //数据库连接
	
	
	/**
	 *open database 
	 */
	public static void openDb() {
		// The database file is a001 inside the directory that LocalPath.getLocalDir returns for
		// "/a".
		String path = LocalPath.getLocalDir("/a");
		String dbfile = path + "/a001";
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (Exception e) {
			// Leaves the field null on failure, so isOpen reports false afterwards.
			db = null;
		}
	}
	
	
	/**
	 *is open
	 * @return return boolean value
	 */
	public static Boolean isOpen() {
		// False when the field is null, when the connection is closed, or when the check throws.
		Boolean result = false;
		try {
			if (db != null) {
				if (db.isOpen()) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * close database
	 */
	public static void close() {
		if (isOpen()) {
			try {
				db.close();
			} catch (Exception e) {

			}
		}
		// Cleared even if closing threw, so openDb builds a fresh connection next time.
		db = null;
	}
	
	/**
	 * create table
	 * @param sqlString   创建表的sql
	 * @return   return boolean value
	 */
	public boolean createTable(String sqlString) {
		boolean rc = false;
		if (!isOpen()) {
			openDb();
		}
		// Null or empty SQL returns false without executing anything.
		if (sqlString != null && sqlString.length() > 0) {
			try {
				db.execSQL(sqlString);
				rc = true;
			} catch (SQLException e) {
				Log.d("ixdemex", "创建table的sql语句有错." + e.getMessage());
			}
		}
		return rc;			
	}
	
	
	/**
	 * insert data
	 * @param sqlString  使用占位符的sql模式 insert into table001 (name,age,city,other)  values(?,?,?,?)
	 * @param parameters 与占位符个数相同的参数
	 * @return  返回boolean值.
	 */
	public static boolean insert(String sqlString, Object... parameters) {
		boolean rc = false;
			if (!isOpen()) {
				openDb();
			} 
		if (sqlString != null && sqlString.length() > 0) {
			// With no parameters the insert is not run and false is returned.
			if (parameters != null && parameters.length > 0) {
				int cnt = 0;
				int pos = 0;
				while(pos >= 0) {
					// Counts '?' characters by searching from pos + 1, and the loop stops when
					// indexOf returns -1; for "insert into t(a,b) values(?,?)" cnt becomes 2,
					// which must equal parameters.length.
					pos = sqlString.indexOf("?", pos + 1);
					if (pos > 0) {
						cnt++;
					}
				}
				
				if (cnt == parameters.length) {
					try {
						// 参数以绑定方式传入
						db.execSQL(sqlString, parameters);
						rc = true;
					} catch (SQLException e) {
						Log.d("ixdemex", "插入数据出现异常.sql:" + sqlString);
					} 
				} else {
					Log.d("ixdemex", "参数个数不正确");
				}
			}
		}
		return rc;
	}
	
	
	/**
	 * update sql
	 * @param sqlString  使用占位符的sql模式 update table001 set col=? ,col2=? where id =?
	 * @param parameters 占位符对应的参数
	 * @return  返回boolean值.
	 */
	public static boolean update(String sqlString, Object... parameters) {
		boolean rc = false;
		if (!isOpen()) {
			openDb();
		} 
		if (db != null) {
			if (sqlString != null && sqlString.length() > 0) {
				// Like insert, an update without parameters is skipped and returns false.
				if (parameters != null && parameters.length > 0) {
					try {
						db.execSQL(sqlString, parameters); 
						rc = true;
					} catch (SQLException e) {
						Log.d("ixdemex", "更新数据出现异常.");
						rc = false;	
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * query all data
	 * @param sqlString      sql语法
	 * @param parameters     参数
	 * @return               返回查询结果集
	 */
	public static ArrayList<ContentValues> query(String sqlString, String... parameters) {
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		if (!isOpen()) {
			openDb();
		} 
		if (db != null) {
			if (sqlString != null && sqlString.length() > 0) {
				// A query without parameters returns the empty list.
				if (parameters != null && parameters.length > 0) {
					try {
						Cursor c = db.rawQuery(sqlString, parameters);
						// Copies every row into its own ContentValues, so the result stays usable
						// after the cursor closes.
						for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				    		ContentValues rowValues = new ContentValues();
				    		DatabaseUtils.cursorRowToContentValues( c,rowValues);
				    		result.add(rowValues);
				        }
						c.close(); 
					} catch (SQLException e) {
						Log.d("ixdemex", "查询数据出现异常.");
					}
				}
				
			}
		}
		return result;
	}
	
	/**
	 * delete data
	 * @param sqlString    delete sql语法
	 * @param parameters   参数
	 * @return             true ,false
	 */
	public boolean delete(String sqlString, Object... parameters) {
		boolean rc = false;
		// Does not open the connection first, so it returns false while the field is null.
		if (db != null) {
			if (sqlString != null && sqlString.length() > 0) {
				if (parameters != null && parameters.length > 0) {
					try {
						db.execSQL(sqlString, parameters); 
						rc = true;
					} catch (SQLException e) {
						Log.d("ixdemex", "删除数据出现异常.");
					}
				}
			}
		}
		return rc;			
	}
	
	
	/**
	 * execSQL
	 * @param sql
	 */
	public static void execSQL (String sql)
	{   
		if(!isOpen())
		     openDb();
		try
		{    
             db.execSQL(sql);
         }catch(Exception e){
          	   // Shows the error message as a toast through the application context instead of
          	   // throwing.
          	   Toast.makeText(XetApplication.getInstance().getApplicationContext(), e.getMessage(), 1000).show(); 
		}              
	}
	
	/**
	 * query sql
	 * @param sql
	 * @return cursor
	 */
	public static Cursor rawQuery (String sql )
	{
		if(!isOpen())
		     openDb();
		// Returns the cursor open; the caller has to close it.
		return db.rawQuery(sql, null);
	}
	
	
	/**
	 * 检验表是否存在
	 * @param tableName
	 */
	public static Boolean isTableExist(String tableName) {
		Boolean result = false;
		String name = tableName.trim();
		// Counts the tables in sqlite_master that have the bound name; the single row gives 0 or
		// 1.
		String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { name });
			while (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
           
		}
		return result;
	}
	
	public SQLiteDatabase getDb() { 
		// Returns the shared static connection and opens it first if needed.
		if(isOpen()){
			return this.db;	
		}else{
		    openDb();
	        return db;
		}  
	}
	
	
	
}
