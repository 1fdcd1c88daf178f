/*
 * An ORMLite SQLite helper that creates the HistoryEntity table when the database is first opened.
 * On a version upgrade it makes no schema change; it rewrites history rows whose zt is 1 to zt 2
 * and records the count in a log file. Static helpers pick a storage root and build the database
 * path under jwt/database and the log file under jwt/logs. The root comes from the static extStore
 * if set; otherwise from a writable mount reported by Dev_MountInfo, then the primary external
 * storage if mounted, else "/".
 */
package com.selvelix.jwt.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvelix.jwt.history.HistoryEntity;
import com.selvelix.jwt.util.Dev_MountInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

/**
 * 
 * 数据表维护主类
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public final static String DATABASE_NAME = "data.db";// dbName
	/**
	 * Both constructors pass this value to the framework, so raising it makes an existing database
	 * go through onUpgrade on its next open.
	 */
	private static final int DATABASE_VERSION = 18;// 更改此值可实现db升级

	/**
	 * Static, so a value set through setExtStore applies to every instance and every static
	 * caller; while it stays null, getExtStore repeats device detection on each call.
	 */
	public static String extStore = null;// 外部存储器路径

	/** ------ default constructor ---- **/
	public DatabaseHelper(Context context) throws SQLException {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/** --- 支持传入指定的 db name --- **/
	public DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
		this.context = context;
	}

	// 此helper的激活 context
	Context context;

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {

			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, HistoryEntity.class);

		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Rethrown unchecked so that opening the database fails instead of going on without
			// the history table.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {

		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			Log.i(DatabaseHelper.class.getName(), "更正错误数据!");
			this.writeLog("更正错误数据!");

			// This runs the same way whatever oldVersion and newVersion are, so every version
			// increase repeats the correction.
			Dao<HistoryEntity, ?> historyDao = this
					.getDao(HistoryEntity.class);

			UpdateBuilder<HistoryEntity, ?> updateBuilder = historyDao
					.updateBuilder();
			// Matches only rows whose zt equals 1 and sets them to 2; update returns the number
			// changed, so three such rows give rst 3.
			updateBuilder.where().eq("zt", 1);
			updateBuilder.updateColumnValue("zt", 2);
			int rst = updateBuilder.update();
			Log.i(DatabaseHelper.class.getName(), "更正数据!" + rst + "条!");
			this.writeLog("更正数据!" + rst + "条!");

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);

			// String concatenation in writeLog turns a null message into the text "null".
			this.writeLog(e.getMessage());
			throw new RuntimeException(e);

		}

	}

	/**
	 * 获得 本地 db路径.
	 * 
	 * @return DB-Name(含路径)
	 * @throws SQLException
	 */
	public static String getDbName() throws SQLException {
		String db = DatabaseHelper.DATABASE_NAME;
		String dbStore = getExtStore();
		// The returned path gets a second slash from the final join: with root /mnt/sdcard the
		// result is /mnt/sdcard/jwt/database//data.db. It always uses DATABASE_NAME, not a name
		// given to the second constructor.
		String dbPath = dbStore + "/jwt/database/";
		File out = new File(dbPath);
		if (!out.exists()) {
			boolean res = out.mkdirs();
			// A directory that cannot be created is reported as SQLException, so callers handle it
			// like any other database error.
			if (!res) {
				throw new SQLException("目录" + dbPath + "创建失败");
			}
		}

		return dbPath + "/" + db;
	}

	/**
	 * 设置外部存储器路径
	 * 
	 * @param str
	 */
	public static void setExtStore(String str) {
		extStore = str;
		Log.d("DBStore", str);
	}

	/**
	 * 获取扩展存储器 路径
	 * 
	 * @return 路径
	 */
	public static String getExtStore() {
		String dbStore = "";
		// The detected value is returned but never stored back into extStore.
		if (extStore != null) {
			dbStore = extStore;
		} else {
			// "/" is the result when no writable external mount is found and primary external
			// storage is not mounted.
			dbStore = "/";
			boolean hasEx = false;
			try {
				Dev_MountInfo devinfo = Dev_MountInfo.getInstance();
				Dev_MountInfo.DevInfo DevExt = devinfo.getExternalInfo();
				if (DevExt != null) {
					File extsd = new File(DevExt.getPath());
					Log.d("DevInfo", "extsd:" + DevExt.getPath());
					// A reported mount is used only if it exists and is writable; otherwise the
					// primary-storage check below decides.
					if (extsd.exists() && extsd.canWrite()) {
						dbStore = extsd.getPath();
						hasEx = true;

					}

				}

			} catch (Exception e) {
				// Any failure while probing mounts is swallowed, and hasEx stays false so the
				// fallback still runs.
				e.printStackTrace();

			}
			// 检测不到可写的外部储存器时
			if (!hasEx) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					dbStore = Environment.getExternalStorageDirectory()
							.getPath();
				} else {
					// 无外部存储器
				}
			}
		}
		return dbStore;
	}

	protected void writeLog(String msg) {

		// The local variable hides the static field but is resolved the same way, through
		// getExtStore.
		String extStore = getExtStore();
		String logPath = extStore + "/jwt/logs/";
		try {

			File out = new File(logPath,"database.log");

			if (!out.exists()) {
				// Creates the jwt/logs directory before the file, since createNewFile does not
				// create missing parents.
				out.getParentFile().mkdirs();
				out.createNewFile();

			} else {

				// Above 20 × 1024 × 1024 = 20,971,520 bytes, the log is deleted and recreated
				// empty, so older entries are lost.
				if (out.length() > 20 * 1024 * 1024) {
					out.delete();
					out.createNewFile();
				}

			}

			// If the file cannot be written, the message is dropped without error.
			if (out.canWrite()) {

				// Opened in append mode; each entry is the current date, "::", the message and a
				// newline.
				FileWriter fw = new FileWriter(out, true);
				fw.write(new Date() + "::" + msg + "\n");
				fw.close();
			}

		} catch (IOException e) {
			// IO errors are only printed, so a logging failure never interrupts onCreate or
			// onUpgrade.
			e.printStackTrace();
		}
	}

}
