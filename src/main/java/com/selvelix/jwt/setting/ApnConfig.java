/*
 * Reads and changes the system telephony carriers table to pick the preferred APN, creating the
 * app's own entry when it is missing. init is the entry point: it reads NET_TYPE from the private
 * "share" preferences and, only for values other than "0", "1" and "2", calls setApn(resolver,
 * APN_NAME), waits for connectivity to settle and reports a failed switch to the handler.
 * setApn(String) turns names into row ids through getCurrentApn, getApnId and addApn, then
 * setApn(int) writes the id to the preferred-APN URI and checks that it took. The static preApn is
 * shared state: setApn(String) stores the previously preferred id there, and restoreApn overwrites
 * it with the id of the "ctnet" row before selecting that row.
 */
package com.selvelix.jwt.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.gov.dalvenia.util.Arrays;

import com.selvelix.jwt.R;
import com.selvelix.jwt.handler.MessageHandler;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * APN设置
 */
public class ApnConfig {

    /** APN URI */
    public final static Uri APN_URI         = Uri
                                                    .parse("content://telephony/carriers");
    /**
     * Single-row view of the carriers table that holds the preferred APN; querying it gives that
     * APN's name, and updating its apn_id column changes which row is preferred.
     */
    public final static Uri CURRENT_APN_URI = Uri
                                                    .parse("content://telephony/carriers/preferapn");

    /** APN ID */
    public static int  preApn     = -1;
    /** APN 名称 */
    public static String APN_NAME = "JWT";

    /**
     * Filled by init from TelephonyManager.getSubscriberId(), which can be null.
     */
    private static String imsi;

    /**
     * Blocks the calling thread for two seconds and reports success without touching any APN; the
     * context and handler are not used.
     */
    public static boolean testInit(Context context, MessageHandler mHandler) {
        try {
            Thread.currentThread().sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    private static String getSign(Context context) {
        String Sign = "f8bb78aff314f0753c6ea2" + context.getResources().getString(R.string.cert);
        return Sign;
    }

    /**
     * Returns true when no APN change is needed or when the switch to APN_NAME succeeded. It
     * blocks the calling thread for at least about 1.1 seconds while polling, and longer while the
     * network keeps dropping.
     */
    public static boolean init(Context context, MessageHandler mHandler) {
        boolean netType = true;

        String type = context.getSharedPreferences("share", Context.MODE_PRIVATE).getString("NET_TYPE", "0");
        // 仅在网络类型不是0、1、2时设置APN
        if (!type.equals("1") && !type.equals("2") && !type.equals("0")) {
            // Assume failure until setApn reports otherwise, so an exception thrown inside setApn
            // leaves the result false and the handler is told.
            netType = false;

            ContentResolver resolver = context.getContentResolver();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            imsi = tm.getSubscriberId();

            try {
                netType = setApn(resolver, APN_NAME);
                // 等待网络稳定！
                int i = 0;
                // i counts consecutive 100 ms checks that found an active network and is reset by
                // any drop; the loop ends once i reaches 11. Example: six good checks, one with no
                // network (i back to 0), then eleven more good checks, so 18 checks and about 1.8
                // s in total.
                do {
                        try {
                            Thread.currentThread().sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    if (conn.getActiveNetworkInfo() == null) {
                        i = 0;
                        Log.d("DEBUG", "网络闪断");
                    } else {
                        i++;
                    }
                } while (i <= 10);
                Log.d("DEBUG", "网络稳定");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a failed switch is reported, as SET_APN on the caller's handler.
            if (!netType) {
                mHandler.sendEmptyMessage(MessageHandler.SET_APN);
            }
        }
        return netType;
    }

    /** 获取设置的APN列表 */
    public static Cursor getApnList(ContentResolver resolver) {
        // Returns all rows and columns of the carriers table; the cursor is left open, so the
        // caller must close it, and it may be null.
        Cursor c = null;
        c = resolver.query(APN_URI, // URI
                null, // projection
                null, // selection
                null, // selectionArgs
                null); // sortOrder
        return c;
    }

    /** 获取当前首选APN */
    public static String getCurrentApn(ContentResolver resolver) {
        // Returns the name column of the first preferred-APN row, or null when the query yields
        // nothing; the cursor is closed before returning.
        String currentApn = null;
        Cursor cursor = null;
        cursor = resolver.query(CURRENT_APN_URI, new String[] { "name" }, // projection：查询列
                null, // selection : WHERE
                null, // selectionArgs
                null); // sortOrder
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst(); // 指向第一条记录
            currentApn = cursor.getString(cursor
                    .getColumnIndex("name"));
        }
        if (cursor != null)
            cursor.close();
        return currentApn;
    }

    /** 获取指定名称APN的ID */
    public static int getApnId(ContentResolver resolver, String ApnName) {
        // Matches on the name column plus the fixed mcc and mnc strings, so a row with the right
        // name but other mcc/mnc values is not found. When several rows match, the first row's _id
        // is returned; -1 means none matched.
        int apnId = -1;
        Cursor cursor = resolver.query(APN_URI, // URI
                new String[] { "_id" }, // projection：查询列
                "name = ? and mcc='460' and mnc='03' ", // selection : WHERE
                new String[] { ApnName }, // selectionArgs
                null); // sortOrder
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst(); // 指向第一条记录
            apnId = cursor.getInt(cursor
                    .getColumnIndex("_id"));
        }
        if (cursor != null)
            cursor.close();
        return apnId;
    }

    /** 获取指定点的APN的ID */
    public static int getApnIdForPointName(ContentResolver resolver, String Apn) {
        // Same lookup as getApnId, but it matches the apn column instead of the display name.
        int apnId = -1;
        Cursor cursor = resolver.query(APN_URI, // URI
                new String[] { "_id" }, // projection：查询列
                "apn = ? and mcc='460' and mnc='03' ", // selection : WHERE
                new String[] { Apn }, // selectionArgs
                null); // sortOrder
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst(); // 指向第一条记录
            apnId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return apnId;
    }

    /** 添加APN */
    public static int addApn(ContentResolver resolver) {
        // Returns the _id of the newly inserted row, or -1 when the query, the insert or the
        // readback fails.
        int id = -1;

        Log.d("DEBUG", "创建"+APN_NAME+"接入点");
        
        ContentValues values = new ContentValues();
        values.put("name", "JWT");
        values.put("apn", "cmnet");
        values.put("user", "user@vpdn.example");
        values.put("password", "APN_PASSWORD_PLACEHOLDER");
        values.put("numeric", "46003");
        values.put("mcc", "460");
        values.put("mnc", "03");
        values.put("mmsport", "-1");
        values.put("authtype", 3);
        values.put("proxy", "");
        values.put("port", "");
        values.put("server", "");
        values.put("type", "default,supl");

        Cursor c = null;
        Uri newRow = null;

        try {
            // The table's column names are read first so the optional visible and ppppwd values
            // are added only when this provider's schema has those columns.
            c = resolver.query(APN_URI, null, null, null, null);

            // A null cursor throws here; the catch below then leaves newRow null and the method
            // returns -1.
            List<String> keys = Arrays.asList(c.getColumnNames());
            if (keys.contains("visible")) {
                values.put("visible", "1");
            }
            if (keys.contains("ppppwd")) {
                values.put("ppppwd", "#777");
            }

            if (c != null) {
                c.close();
            }

            newRow = resolver.insert(APN_URI, // url
                    values); // values
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取新插入的记录的ID
        if (newRow != null) {
            // The Uri returned by insert points at the new row, so querying it and reading _id
            // gives the id the provider assigned.
            c = resolver.query(newRow, null, null, null, null);
            // 获取ID列的索引
            int idIndex = c.getColumnIndex("_id");
            c.moveToFirst();
            id = c.getInt(idIndex);
        }
        if (c != null)
            c.close();
        return id;
    }

    /** 删除APN */
    public static boolean delApn(ContentResolver resolver, String ApnName) {
        // 获取APN的ID
        boolean flag = true;
        // Returns true both when the named row was deleted and when no matching row exists; it
        // returns false only when a matching row was found but delete removed nothing.
        int id = getApnId(resolver, ApnName);
        if (id != -1) {
            int delNum = resolver.delete(
                    APN_URI, // url
                    "_id=" + id, // where
                    null // selectionArgs
                    );
            if (delNum <= 0)
                flag = false;
        }
        return flag;
    }
    
    /**
     * 还原接入点
     */
    public static boolean restoreApn(ContentResolver resolver) {
        // Looks up the row whose apn column is "ctnet" instead of using the id saved by
        // setApn(String), and overwrites preApn with it; returns false when no such row exists.
        preApn = getApnIdForPointName(resolver, "ctnet");
        Log.d("DEBUG", "重置preApn:" + preApn);
        if (preApn != -1) {
            return setApn(resolver, preApn);
        }
        return false;
    }

    /** 设置APN */
    public static boolean setApn(ContentResolver resolver,
            String ApnName) {
        // 要设置的APN与当前使用的APN相同则不进行设置
        String currentApn = getCurrentApn(resolver);
        // When the requested name is already preferred, this returns true at once and leaves
        // preApn unchanged.
        if (!ApnName.equals(currentApn)) {
            // 获取默认APN的ID
            preApn = currentApn == null ? -1 : getApnId(resolver, currentApn);
            // preApn now holds the _id of the APN that was preferred before the switch. It is -1
            // when no APN was preferred or that APN has no row matching the mcc/mnc filter in
            // getApnId.
            Log.d("DEBUG", "preApn:" + preApn);
            // 获取要设置的APN的ID
            int id = getApnId(resolver, ApnName);
            // 要设置的APN不存在,则添加
            if (id < 0) {
                // addApn always inserts the name "JWT", so the new row carries the requested name
                // only while that is the name asked for; a -1 from a failed insert makes
                // setApn(int) return false.
                id = addApn(resolver);
            }
            return setApn(resolver, id);
        } else {
            return true;
        }
    }

    /** 设置APN */
    public static boolean setApn(ContentResolver resolver, int id) {
        boolean flag = false;
        if (id != -1) {
            ContentValues values = new ContentValues();
            // The id is written as a string; for example, id 7 becomes "7".
            values.put("apn_id", id + "");
            // update returns the number of rows changed, and a result of 0 keeps flag false even
            // if the preferred APN happens to match.
            int rst = resolver.update(CURRENT_APN_URI, // url
                    values, // values
                    null, // where
                    null); // selectionArgs
            // 根据返回结果判断是否设置成功
            String currentApn = getCurrentApn(resolver);
            if (rst > 0 && currentApn != null && id == getApnId(resolver, currentApn)) {
                // Success needs both an updated row and the preferred APN being the row asked for
                // afterwards, found by its name as setApn(String) finds it.
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 测试请求
     */
    @SuppressWarnings("deprecation")
    private static boolean connectUrl(String url) {
        // Sends a GET with 5-second connect and read timeouts. Any status other than 102 counts as
        // reachable, including codes such as 404 or 500, and any exception gives false.
        boolean flag = false;
        HttpGet getMethod;
        HttpClient httpClient = null;
        int statusCode;
        try {

            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(
                    httpParameters, timeoutSocket);

            getMethod = new HttpGet(url);

            httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(getMethod);
            statusCode = response.getStatusLine().getStatusCode();
            // 状态码为102时视为连接失败
            if (statusCode == 102) {
                flag = false;
            } else {
                flag = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager releases the connection on both the success
            // path and the failure path.
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return flag;
    }

}
