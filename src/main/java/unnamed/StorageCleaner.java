/*
 * Asks the package manager to free storage by calling its freeStorageAndNotify method through
 * reflection. The request is one byte less than the total size of the data partition, and any
 * exception, such as the method not existing, is caught and printed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.lang.reflect.Method;

public class StorageCleaner {

    /*
     * 清理内存的方式：通过反射调用freeStorageAndNotify方法.
     */
    @SuppressWarnings("unchecked")
    private static long getTotalStorage(){
        //取得data目录路径
        String path = Environment.getDataDirectory().getPath();
        //获取Stat对象
        StatFs stat = new StatFs(path);
        //获取block的SIZE
        long blockSize = stat.getBlockSize();
        //获取BLOCK数量
        long totalBlocks = stat.getBlockCount();
        return (totalBlocks * blockSize);
    }

    @SuppressWarnings("unchecked")
    public static void freeStorage(Context context){
            try {
                PackageManager pm = context.getPackageManager();
                Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);

                // Total size is block count times block size. For example, 1,000,000 blocks of
                // 4096 bytes give 4,096,000,000, so 4,095,999,999 is requested.
                Long totalStorage = Long.valueOf(getTotalStorage()-1) ;

                freeStorageAndNotify.invoke(pm,totalStorage,new PackageCacheObserver());

            }catch(Exception ex){
               ex.printStackTrace();
            }
    }

}
