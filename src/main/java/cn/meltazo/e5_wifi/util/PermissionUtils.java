package cn.meltazo.e5_wifi.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

/**
 * Static helpers for runtime permission checks; versions that predate a permission count it as
 * granted.
 */
public final class PermissionUtils{

    //权限申请
    public static void onRequestPermissions(Activity activity){
        // 运行时权限申请  不在清单文件中注册基本是无法申请的
        ArrayList<String> permissionStringList = noHasSelfPermissions(activity,
                Manifest.permission.USE_FINGERPRINT,
                Manifest.permission.ACCESS_NETWORK_STATE,//网络
                Manifest.permission.VIBRATE,//震动
                Manifest.permission.WRITE_EXTERNAL_STORAGE,//写sd卡
                Manifest.permission.READ_EXTERNAL_STORAGE,//读sd卡
                Manifest.permission.ACCESS_COARSE_LOCATION,//获取当前的粗略位置
                Manifest.permission.ACCESS_FINE_LOCATION, //获取当前的详细位置
                Manifest.permission.ACCESS_WIFI_STATE, //获取当前的网络状态
                Manifest.permission.CHANGE_NETWORK_STATE,//更改网络状态
                Manifest.permission.INTERNET, //连接网络
                Manifest.permission.ACCESS_WIFI_STATE, //获取当前wifi接入的状态以及wifi热点的信息
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,//允许wifi多播。
                Manifest.permission.CHANGE_WIFI_STATE,//允许改变wifi连接
                Manifest.permission.CAMERA, //允许访问摄像头
                Manifest.permission.DISABLE_KEYGUARD,
                //允许程序禁用键盘锁.
                Manifest.permission.RESTART_PACKAGES, //重启
                Manifest.permission.RECEIVE_BOOT_COMPLETED,  //启动完成时接受广播。
                Manifest.permission.WAKE_LOCK, //保持手机唤醒状态
                Manifest.permission.GET_TASKS //获取当前程序运行的任务设置或信息

        );

        // An empty list is not passed on, so no request dialog is raised when everything is
        // already granted.
        if (permissionStringList.size()>0){
            requestPermissions(activity, permissionStringList.toArray(new String[permissionStringList.size()]), MY_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int... grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static final int MY_PERMISSIONS_REQUEST_CODE = 10;//动态权限请求码
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 11;//悬浮窗请求码

    /**
     * Lowest SDK level at which each listed permission exists; permissions not listed are assumed
     * to exist on every level.
     */
    private static final SimpleArrayMap<String, Integer> MIN_SDK_PERMISSIONS;

    static
    {
        MIN_SDK_PERMISSIONS = new SimpleArrayMap<>(8);
        MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        MIN_SDK_PERMISSIONS.put("android.permission.BODY_SENSORS", 20);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_CALL_LOG", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_EXTERNAL_STORAGE", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.USE_SIP", 9);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_CALL_LOG", 16);

        //悬浮窗
        MIN_SDK_PERMISSIONS.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_SETTINGS", 23);

    }

    /**
     * A method to check if a certain permission is applicable to the running version of the
     * Android OS.
     *
     * @param permission - The permission that is being checked
     *
     * @return - true if this permission is applicable to the current running version of the OS
     *           otherwise false if not
     */
    private static boolean permissionExists(String permission)
    {
        // Example: READ_EXTERNAL_STORAGE maps to 16, so on SDK 15 it is treated as absent and
        // skipped in the checks below.
        Integer minVersion = MIN_SDK_PERMISSIONS.get(permission);

        return minVersion == null || Build.VERSION.SDK_INT >= minVersion;
    }

    /**
     * A method to check if the user has been granted a particular permission.
     *
     * @param context - The application context
     * @param permissions - one or more permissions which will be checked
     *
     * @return true if all applicable permissions have been granted, otherwise false if not
     */
    public static boolean hasSelfPermissions(Context context, String... permissions)
    {
        // Returns true for an empty argument list, and skips permissions that do not exist on the
        // running SDK.
        for (String permission : permissions)
        {
            if (permissionExists(permission) && !hasSelfPermission(context, permission))
            {
                return false;
            }
        }

        return true;
    }

    //检测需要授权的权限回调
    public static ArrayList<String> noHasSelfPermissions(Context context, String... permissions){

        // Collects the permissions still missing, in argument order, so the caller can request
        // just those.
        ArrayList<String> hasPerList=new ArrayList<String>();
        hasPerList.clear();
        for (String permission : permissions)
        {
            if (permissionExists(permission) && !hasSelfPermission(context, permission))
            {
                hasPerList.add(permission);
            }
        }
        return hasPerList;
    }

    private static boolean hasSelfPermission(Context context, String permission)
    {
        // On this manufacturer from SDK 23 up, the app-op mode is checked as well as the
        // permission grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
        {
            // Workaround for Xiaomi Android 6.
            return hasSelfPermissionForXiaomi(context, permission);
        }
        // A RuntimeException from the check is reported as not granted rather than thrown.
        try
        {
            return PermissionChecker.checkSelfPermission(context, permission) ==
                    PermissionChecker.PERMISSION_GRANTED;
        }
        catch (RuntimeException t)
        {
            return false;
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean hasSelfPermissionForXiaomi(Context context, String permission)
    {
        String op = AppOpsManagerCompat.permissionToOp(permission);

        // A permission with no matching app-op is reported as granted without further checks.
        if (op == null)
            return true;

        int result = AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName());

        // Both the app-op mode and the permission grant must pass.
        return result == AppOpsManagerCompat.MODE_ALLOWED && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }


    //检测是否需要显示权限说明
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions)
    {
        // True if the platform advises a rationale for any one of the permissions; false for an
        // empty list.
        for (String permission : permissions)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                return true;
            }
        }

        return false;
    }


    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions)
    {
        for (String permission : permissions)
        {
            if (fragment.shouldShowRequestPermissionRationale(permission))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * A simplified method to handle requesting run time permissions for a collection of permissions
     *
     * @param activity - The calling activity
     * @param permissions - A an array permissions which need to be granted
     */
    @Deprecated
    public static void requestPermissions(Activity activity, String[] permissions,
                                          int requestCode)
    {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
