/*
 * Keeps Smack chat Messages in a SQLite file named youyuan.db, in a youyuan folder on external
 * storage. The msg table has columns for the sender and receiver JIDs, the fAccount and tAccount
 * properties, and the body. CreateDataBase must run first: it deletes any existing file, so the
 * table starts empty, then opens the database and creates the table. AddOneData, UpdateDataByName,
 * SelectDataFromSDcard and DeleteDataByName each close the held handle and reopen the file if it
 * exists before working. SaveAllData uses whatever handle is held. Failures are caught and shown
 * as application toasts, not thrown.
 */
package com.norvarex.youyuan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.norvarex.youyuan.base.ToastManager;

import java.io.File;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 
 * @describe SQLite数据库帮助类
 * 
 */
public class MsgDB {
	// 要操作的数据库SQLite数据库名称
	private static final String DATABASE_NAME = "youyuan.db";
	private static final String TABLE_NAME = "msg";

	// 定义表msg 要操作的字段
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_FROM_JID = "jid_from";
	private static final String COLUMN_TO_JID = "jid_to";
	private static final String COLUMN_SENDER = "sender";
	private static final String COLUMN_RECEIVER = "receiver";
	private static final String COLUMN_BODY = "body";

	// 数据库的路径
	public static String MSG_DB_DIR = Environment.getExternalStorageDirectory()
			+ "/youyuan";

	// msg 表结构的SQL语句
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_FROM_JID + " TEXT," + COLUMN_TO_JID + " TEXT,"
			+ COLUMN_SENDER + " TEXT," + COLUMN_RECEIVER + " TEXT,"
			+ COLUMN_BODY + " TEXT)";

	// 数据库执行所需要的变量
	private SQLiteDatabase mSQLiteDatabase = null;
	private SQLiteStatement st = null;

	// 数据库文件夹
	private File path = new File(MSG_DB_DIR);
	// 数据库文件
	private File f = new File(MSG_DB_DIR + "/" + DATABASE_NAME);
	Context context;
	List<Message> msgs;

	public MsgDB() {

	}

	/**
	 * 创建一个数据库，创建文件夹 创建文件 打开或创建SQLite数据库文件 创建表结构
	 */
	public void CreateDataBase() {
		try {
			// mkdirs also creates any missing parent folders, and its result is not checked.
			if (!path.exists()) {
				path.mkdirs();
			}
			// An existing file is deleted, so earlier history is dropped. openOrCreateDatabase
			// below then makes a new file.
			if (f.exists()) {
				f.delete();
			} else {
				f.createNewFile();
			}
			mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(f, null);
			// IF NOT EXISTS makes the statement harmless if the table already exists.
			mSQLiteDatabase.execSQL(CREATE_TABLE);
		} catch(Exception ex){
			ToastManager.showToastOnApplication("打开或创建数据库异常:" + ex.getMessage());
		}

	}

	/*
	 * 批量保存聊天记录
	 */
	public void SaveAllData(List<Message> msgs) {
		if (msgs != null) {
			for (int i = 0; i < msgs.size(); i++) {
				// The array order must match the column order in the INSERT: from JID, to JID,
				// sender, receiver, body.
				Object[] bindArgs = { msgs.get(i).getFrom(), msgs.get(i).getTo(), null, null, null };
				// The raw property objects are bound, so a missing property is stored as SQL NULL.
				bindArgs[2] = msgs.get(i).getProperty("fAccount");
				bindArgs[3] = msgs.get(i).getProperty("tAccount");
				bindArgs[4] = msgs.get(i).getBody();
				// Each message has its own try, so one failing insert is toasted and the loop goes
				// on with the next message.
				try {
					String sql = "INSERT INTO " + TABLE_NAME + " ("
							+ COLUMN_FROM_JID + "," + COLUMN_TO_JID + ","
							+ COLUMN_SENDER + "," + COLUMN_RECEIVER + ","
							+ COLUMN_BODY + ")VALUES(?,?,?,?,?)";
					mSQLiteDatabase.execSQL(sql, bindArgs);
				} catch (Exception ex) {
					ToastManager.showToastOnApplication("保存数据库异常:" + ex.getMessage());
				}
			}
		}
	}

	/*
	 * 保存聊天记录
	 */
	public void AddOneData(Message msg) {
		try {
			// If the file is missing, the old handle is kept. That handle is still null if
			// CreateDataBase never ran, and the insert below then fails inside its own try.
			if (f.exists()) {
				if (mSQLiteDatabase != null) {
					mSQLiteDatabase.close();
				}
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(f, null);
			}
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("打开或创建数据库异常:" + ex.getMessage());
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_FROM_JID, msg.getFrom());
			cv.put(COLUMN_TO_JID, msg.getTo());
			// String.valueOf turns a missing property into the text "null", unlike SaveAllData,
			// which stores SQL NULL.
			cv.put(COLUMN_SENDER, String.valueOf(msg.getProperty("fAccount")));
			cv.put(COLUMN_RECEIVER, String.valueOf(msg.getProperty("tAccount")));
			cv.put(COLUMN_BODY, msg.getBody());
			// insertOrThrow raises an exception on failure, and the catch below reports it as a
			// toast.
			mSQLiteDatabase.insertOrThrow(TABLE_NAME, "null", cv);
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("保存数据库异常:" + ex.getMessage());
		}

	}

	/*
	 * 修改聊天记录
	 */
	public void UpdateDataByName(String oldname, String newname, String newcell) {
		try {
			if (f.exists()) {
				if (mSQLiteDatabase != null) {
					mSQLiteDatabase.close();
				}
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(f, null);
			}
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("打开或创建数据库异常:" + ex.getMessage());
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_SENDER, newname);
			cv.put(COLUMN_RECEIVER, newcell);
			// Every row whose sender equals oldname gets newname as sender and newcell as
			// receiver. For example, oldname "a" rewrites all rows sent by "a".
			mSQLiteDatabase.update(TABLE_NAME, cv, COLUMN_SENDER + "=?",
					new String[] { oldname });
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("修改数据库异常:" + ex.getMessage());
		}

	}

	/*
	 * 搜索保存在sdcard中的聊天记录
	 */
	public void SelectDataFromSDcard(List<Message> msgs) {
		try {
			if (f.exists()) {
				if (mSQLiteDatabase != null) {
					mSQLiteDatabase.close();
				}
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(f, null);
			}
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("打开或创建数据库异常:" + ex.getMessage());
		}
		// There is no ORDER BY, so rows come back in whatever order SQLite returns.
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Message msg = new Message();
				msg.setFrom(cursor.getString(cursor
						.getColumnIndexOrThrow(COLUMN_FROM_JID)));
				msg.setTo(cursor.getString(cursor
						.getColumnIndexOrThrow(COLUMN_TO_JID)));
				msg.setProperty("fAccount", cursor.getString(cursor
						.getColumnIndexOrThrow(COLUMN_SENDER)));
				msg.setProperty("tAccount", cursor.getString(cursor
						.getColumnIndexOrThrow(COLUMN_RECEIVER)));
				msg.setBody(cursor.getString(cursor
						.getColumnIndexOrThrow(COLUMN_BODY)));
				// Rows are appended to the list passed in, not to the msgs field. The list must be
				// non-null and modifiable.
				msgs.add(msg);
			}
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("查询数据库异常:" + ex.getMessage());
		} finally {
			// The cursor is closed even when reading a row fails.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/*
	 * 根据发送者名字删除聊天记录
	 */
	public void DeleteDataByName(String name) {
		try {
			if (f.exists()) {
				if (mSQLiteDatabase != null) {
					mSQLiteDatabase.close();
				}
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(f, null);
			}
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("打开或创建数据库异常:" + ex.getMessage());
		}
		try {
			// Removes every row whose sender column equals name. No match removes nothing.
			mSQLiteDatabase.delete(TABLE_NAME, COLUMN_SENDER + "=?",
					new String[] { name });
		} catch (Exception ex) {
			ToastManager.showToastOnApplication("删除数据库异常:" + ex.getMessage());
		}
	}

}
