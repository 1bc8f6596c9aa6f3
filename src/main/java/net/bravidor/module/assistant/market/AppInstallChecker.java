/*
 * Answers two yes/no questions against the PackageManager: whether any activity can handle an
 * intent, and whether a package is installed. Both methods catch every exception and report false,
 * so callers only ever get a boolean.
 */
package net.bravidor.module.assistant.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 用来检查指定包名的程序是否安装
 */
public class AppInstallChecker {

    /**
     * 是否能解析Intent
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 0 applies no extra match filter; an empty list is the case where no activity
            // can handle the intent.
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
            return !infoList.isEmpty();

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 指定包名的程序是否安装，true:已安装，false：未安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws when the package is absent, and the catch turns that into false,
        // so the null check is only a second guard.
        try {
            //获取安装的包信息
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager
                    .GET_ACTIVITIES);
            if (null == packageInfo) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
