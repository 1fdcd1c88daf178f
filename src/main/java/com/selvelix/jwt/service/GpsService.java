/*
 * Collects device positions and uploads them in batches through GpsBean. onCreate reads the user
 * info from the application context and prepares the cache and start time; each onStartCommand
 * runs initLocation, which chooses a provider and registers the listener. Each fix is stored as
 * currentLocation, which bound clients can read through LocalBinder. The fix is then handed to
 * sendLocation on a new thread, which queues one record and flushes the queue once
 * ReportedInterval seconds have passed since the last flush.
 */
package com.selvelix.jwt.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.bean.GpsBean;
import com.selvelix.jwt.util.DailogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GPS定位服务
 *
 */
@SuppressLint("SimpleDateFormat")
public class GpsService extends Service {

    /**
     * Returned from onBind, so a client in the same process can call getCurrentLocation on this
     * service directly.
     */
    public class LocalBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }

    /***** 监听对象 ********/
    private final IBinder binder = new LocalBinder();

    /**
     * Seconds between flushes; initLocation also uses it as the requested update interval.
     */
    private int ReportedInterval = 30;// 上传时间间隔
    private int DistanceInterval = 100;// 上传距离间隔
    protected boolean needGps = true;
    private boolean sendToServer = true;

    private Context context;
    private LocationManager locationManager;
    Location currentLocation;
    private Date CurrentTime;
    private Date LastTime;
    private int TimeDifference;
    private List<Map> LocationCache;
    private Map<String, String> LocationData;
    private GpsBean bean;
    private HashMap<String, String> userInfo;
    private SimpleDateFormat df;
    private UUID uuid;
    private String providerName;

    /**
     * removeUpdates must run before listener is set to null, since the same registered object has
     * to be passed to unregister it.
     */
    @Override
    public void onDestroy() {
        // 释放内存
        locationManager.removeUpdates(listener);
        // 以下代码全部为系统服务退出时候所需内存销毁
        listener = null;
        LocationCache = null;
        LocationData = null;
        LastTime = null;
        CurrentTime = null;
        locationManager = null;
        bean = null;
        userInfo = null;
        uuid = null;
        df = null;
        // 开始垃圾回收
        System.gc();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * 开启服务配置
     */
    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        initLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 构建对象
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Application application = getApplication();
        // The application must be an ApplicationEx, or this cast throws.
        context = ((ApplicationEx) application).getContext();
        /***** 获得数据处理bean ***/
        try {
            // If GpsBean creation fails, bean stays null and the failure is only printed.
            bean = new GpsBean(context, getApplicationContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // 获得登陆者信息
        userInfo = context.getUserInfo();
        if (sendToServer) {
            // 获得gps上报间隔时间
            ReportedInterval = 30;
            // 如果时间间隔等于0 释放服务器资源（即：不上传任何数据）
            if (ReportedInterval == 0) {
                stopSelf();
            }
            // 为实时上传位置信息准备空间
            LocationCache = new ArrayList<Map>();
            // LastTime starts at creation, so the first flush comes with the first fix at least
            // ReportedInterval seconds later.
            LastTime = new Date();
        }
    }

    /**
     * 1.你可以通过调用 public abstract void onLocationChanged (Location location)方法得到新的位置。
     * 2.你可以通过getAccuracy()| getBearing()| getProvider()| getSpeed()方法来得到方向、准确率、提供者、速度等信息。
     * 3.你可以通过public abstract void onProviderDisabled (String provider)方法来进行状态改变。
     */

    private LocationListener listener = new LocationListener() {

        /**
         * 当内置GPS状态发生改变时，就得到相关状态。
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * 当内置GPS被用户选为过打开状态时调用。
         */
        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * 当内置GPS被禁用时则调用。
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        /**
         * 内置GPS可以用并且精度在本地有了提高时调用。
         */
        @Override
        public void onLocationChanged(final Location location) {

            // gps有信号时一直记录数据
            currentLocation = location;
            // Every fix starts its own thread, and these threads share LocationCache, LastTime,
            // CurrentTime and the other fields of this service.
            if (sendToServer) {
                Runnable run = new Runnable() {

                    @Override
                    public void run() {
                        sendLocation(location);
                    }
                };
                Thread t = new Thread(run);
                t.start();
            }
        }

        // Queues one record per fix, with speed and angle fixed at "-1", then checks the clock.
        // With LastTime 10:00:00 and a fix at 10:00:31, the difference is 31 seconds, which is at
        // least the 30-second interval, so the whole cache goes to bean.saveGps.
        private void sendLocation(Location location) {
            CurrentTime = new Date(); // 为定时上报数据基线准备时间
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LocationData = new HashMap<String, String>();
            /*********** 增加事物处理 *************/
            LocationData.put("C_NODEID", userInfo.get("JH"));// 移动终端编号
            LocationData.put("N_NODETYPE", "1"); // 节点分类
            LocationData.put("D_UPLOADDATETIME", XmlUtil
                    .ConverTime(new Date())); // 上报时间
            LocationData.put("F_LONGITUDE", String.valueOf(location
                    .getLongitude())); // 经度
            LocationData.put("F_LATITUDE", String.valueOf(location
                    .getLatitude()));// 纬度
            LocationData.put("F_SPEED", "-1");// 速度
            LocationData.put("F_ANGLE", "-1");// 方向角
            LocationData.put("B_DW", "true");// 是否定位 默认true
            LocationData.put("C_FLAG", "");// 备注
            LocationCache.add(LocationData);
            LocationData = null;
            // 当时间间隔大于设置的间隔比较时
            // 将缓存的数据发送到服务器保存,并初始化存数据库对象,重置时间,方便下次再次存储到数据库中。
            TimeDifference = (int) ((CurrentTime.getTime() - LastTime
                    .getTime()) / 1000);
            if (TimeDifference >= ReportedInterval) {
                try {
                    uuid = UUID.fromString(bean
                            .saveGps(LocationCache));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cache is replaced and the clock reset whether or not saveGps succeeded, so a
                // failed batch is not retried.
                LocationCache = new ArrayList<Map>();
                LastTime = CurrentTime;
            }
        }
    };

    /**
     * 获得gps信息
     */
    private void initLocation() {

        // A provider is chosen only when none is known yet or no fix has arrived. getBestProvider
        // with enabledOnly true returns an enabled provider, with fine accuracy requested, or
        // null.
        if (providerName == null || currentLocation == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            List<String> lp = locationManager.getAllProviders();
            for (String provider : lp) {
            }
            Criteria criteria = new Criteria();
            criteria.setCostAllowed(true);
            criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            providerName = locationManager.getBestProvider(criteria, true);

        }
        // Updates are requested every ReportedInterval seconds (30 gives 30000 ms, and 0 falls
        // back to 10 s) with a minimum move of 1 metre. A later onStartCommand registers the same
        // listener again, which replaces the earlier request.
        if (providerName != null) {

            // 信息提供者，选择已经开启的
            locationManager.requestLocationUpdates(providerName,
                    (ReportedInterval == 0 ? 10 : ReportedInterval) * 1000,
                    1F, listener);
            /************** 当gps未开启时弹出提示框，提示用户开启 ********/
            if (needGps && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                String message = "gps未启用，定位误差较大，是否启用精度更高的gps？";
                DailogUtil.alert(this, message, "启用gps", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        providerName = null;
                        needGps = true;
                        Intent gpsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(gpsIntent);
                    }
                });
            }
            // needGps is cleared here, so later starts skip the GPS prompt unless its button sets
            // it back to true; that button also clears providerName, so the next start picks a
            // provider again.
            needGps = false;

        } else {
            // With no enabled provider, no updates are requested; the dialog only opens the
            // location settings, and a later onStartCommand tries again.
            String message = "位置服务尚未开启，请设置!";

            DailogUtil.alert(this, message, "设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent gpsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(gpsIntent);
                }
            });
        }

    }
}
