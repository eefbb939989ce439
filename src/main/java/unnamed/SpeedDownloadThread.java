/*
 * Runs a download for the speed test on a background thread. It fetches a page, takes the value of
 * its "url" tag as the target, and downloads that target through the shared speed tester, using
 * the Wi-Fi routine or the mobile routine depending on the current link mode. Both branches fetch
 * the same page; only the download routine differs.
 */
package unnamed;

import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

public class SpeedDownloadThread extends Thread
{
  final NetworkSpeedActivity activity;

  public SpeedDownloadThread(NetworkSpeedActivity activity)
  {
    this.activity = activity;
  }

  public void run() {
        String fileUrl;
        if (NetworkSpeedActivity.getLinkModeOf(this.activity).equals("Wifi")) {
             fileUrl = NetUtil.extractTagValue( NetUtil.fetchUrlContent("http://downloads.example/xiazai.html"),"url");

        } else {

        fileUrl = NetUtil.extractTagValue( NetUtil.fetchUrlContent("http://downloads.example/xiazai.html"),"url");
        }
 // The link mode is read again here, so it can differ from the first read if the connection
 // changed during the page fetch.
 if (NetworkSpeedActivity.getLinkModeOf(this.activity).equals("Wifi")) {
                SpeedTester.downloadOverWifi(fileUrl,NetworkSpeedActivity.getSpeedTester(this.activity));
        } else {
                SpeedTester.downloadOverMobile(fileUrl,NetworkSpeedActivity.getSpeedTester(this.activity));
          }



  }
}
