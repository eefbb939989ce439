/*
 * Runs one APK download off the calling thread. The service serves as the Context for
 * notifications, storage and the final install intent. Each instance carries one download's URL,
 * file name, package name and icon address.
 */
package unnamed;

import com.mivinex.lab.app_accelerator.box.ApkDownloadService;

public class DownloadThread extends Thread {
    final ApkDownloadService service;
    private final String url;
    private final String name;
    private final String pkg;
    private final String icon;

    public DownloadThread(ApkDownloadService service, String url, String name, String pkg, String icon) {
        this.service = service;
        this.url = url;
        this.name = name;
        this.pkg = pkg;
        this.icon = icon;
    }

    @Override
    public void run() {
        ApkDownloader.downloadApk(service, url, name, pkg, icon);
    }
}
