/*
 * Reads the label, launcher icon and package name of an APK file that is not installed. It parses
 * the file through the platform's hidden package parser and asset manager via reflection. All the
 * work happens in the constructor. Any field that cannot be read stays null, and a reflective
 * failure is logged rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

class ApkInfo {
    /**
     * Each of these stays null when parsing fails or the value is absent.
     */
    String label;
    Bitmap icon;
    String packageName;

    public ApkInfo(Context ctx, File apkFile) {
        String apkString = apkFile.getAbsolutePath();
        // Only existing files whose path ends in .apk, in any letter case, are parsed.
        if (apkFile.exists() && apkString.toLowerCase().endsWith(".apk")) {
            try {
                // Relies on a single-String PackageParser constructor and a four-argument
                // parsePackage(File, String, DisplayMetrics, int). If a platform lacks these
                // signatures, the lookup throws and the catch below handles it.
                Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
                Constructor<?> pkgParserCt = pkgParserCls.getConstructor(apkString.getClass());
                Object pkgParser = pkgParserCt.newInstance(apkString);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics.setToDefaults();
                java.lang.reflect.Method method = pkgParserCls.getDeclaredMethod("parsePackage",
                        File.class, String.class, DisplayMetrics.class, int.class);
                Object pkg = method.invoke(pkgParser, new File(apkString),
                        apkString, displayMetrics, 0);
                if (pkg != null) {
                    Field appInfoFld = pkg.getClass().getDeclaredField("applicationInfo");
                    if (appInfoFld.get(pkg) != null) {
                        ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkg);
                        // A fresh AssetManager pointed at the APK lets a new Resources object
                        // resolve the APK's own resource ids, which the caller's Resources cannot
                        // do.
                        Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
                        Object assetMag = assetMagCls.newInstance();
                        java.lang.reflect.Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
                        assetMag_addAssetPathMtd.invoke(assetMag, apkString);
                        Resources res = ctx.getResources();
                        Constructor<Resources> resCt = Resources.class.getConstructor(new Class[]{
                                assetMag.getClass(), res.getDisplayMetrics().getClass(),
                                res.getConfiguration().getClass()});
                        res = resCt.newInstance(assetMag, res.getDisplayMetrics(),
                                res.getConfiguration());
                        PackageManager pm = ctx.getPackageManager();
                        if (info != null) {
                            if (info.icon != 0) {
                                // The cast expects a bitmap drawable. Any other drawable type
                                // throws ClassCastException into the catch below, which also skips
                                // the label and the package name.
                                BitmapDrawable bd = (BitmapDrawable) res.getDrawable(info.icon);
                                icon = bd.getBitmap();
                            }

                            // A label resource id is resolved against the APK's resources; a
                            // literal label goes through loadLabel with the installed package
                            // manager.
                            if (info.labelRes != 0) {
                                label = (String) res.getText(info.labelRes);
                            } else
                                label = info.loadLabel(pm).toString();

                            packageName = info.packageName;
                        }
                    }
                }
            } catch (Exception ex) {
                AppLog.error("ApkUtil", "getApkInfo：" + ex.toString());
            }
        }
    }
}
