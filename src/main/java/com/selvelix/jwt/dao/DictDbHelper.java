/*
 * An ORMLite SQLite helper for a separate dictionary database, dict.db, holding the DictEntity
 * table. It follows the same pattern as the history helper: the table is created on first open and
 * a failure aborts the open. A version upgrade leaves the existing data and schema untouched.
 * Static helpers resolve a storage root and a database path in the same order of fallbacks. Its
 * extStore field is its own static, so setting the path here does not affect DatabaseHelper, and
 * the reverse holds too.
 */
package com.selvelix.jwt.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.util.Dev_MountInfo;

import java.io.File;
import java.sql.SQLException;

public class DictDbHelper extends OrmLiteSqliteOpenHelper {

	public final static String DATABASE_NAME = "dict.db";// dbName
	/**
	 * Raising this triggers onUpgrade, which does nothing here, so an existing dict.db keeps its
	 * old tables and rows.
	 */
	private static final int DATABASE_VERSION = 18;// 更改此值可实现db升级

	/**
	 * Independent of DatabaseHelper.extStore; while null, every getExtStore call repeats mount
	 * detection.
	 */
	public static String extStore = null;// 外部存储器路径

	/** ------ default constructor ---- **/
	public DictDbHelper(Context context) throws SQLException {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/** --- 支持传入指定的 db name --- **/
	public DictDbHelper(Context context, String databaseName) {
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

			Log.i(DictDbHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, DictEntity.class);

		} catch (Exception e) {
			Log.e(DictDbHelper.class.getName(), "Can't create database", e);
			// Rethrown unchecked so that opening fails rather than leaving a database without the
			// dictionary table.
			throw new RuntimeException(e);
		}
	}

	/**
	 * An empty body means a version change brings no migration; a new DictEntity column would not
	 * be added to an existing table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

	/**
	 * 获得 本地 db路径.
	 * 
	 * @return DB-Name(含路径)
	 * @throws SQLException
	 */
	public static String getDbName() throws SQLException {
		// Always uses dict.db, not a name given to the second constructor; the join adds a second
		// slash, as in /mnt/sdcard/jwt/database//dict.db.
		String db = DictDbHelper.DATABASE_NAME;
		String dbStore = getExtStore();
		String dbPath = dbStore + "/jwt/database/";
		File out = new File(dbPath);
		if (!out.exists()) {
			boolean res = out.mkdirs();
			if (!res) {
				// Directory creation failure is surfaced as SQLException.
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
		if (extStore != null) {
			// Order: the explicit value, then a writable mount from Dev_MountInfo, then the
			// primary external storage if mounted, else "/".
			dbStore = extStore;
		} else {
			dbStore = "/";
			boolean hasEx = false;
			try {
				Dev_MountInfo devinfo = Dev_MountInfo.getInstance();
				Dev_MountInfo.DevInfo DevExt = devinfo.getExternalInfo();
				if (DevExt != null) {
					File extsd = new File(DevExt.getPath());
					Log.d("DevInfo", "extsd:" + DevExt.getPath());
					if (extsd.exists() && extsd.canWrite()) {
						dbStore = extsd.getPath();
						hasEx = true;

					}

				}

			} catch (Exception e) {
				// Probing errors are swallowed so the primary-storage fallback below still runs.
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

}
