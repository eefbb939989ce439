/*
 * Reloads the portal page in the box activity's WebView when the retry panel is tapped, but only
 * while a mobile or Wi-Fi connection is active. Otherwise the tap does nothing and the panel stays
 * visible.
 */
package unnamed;

import android.view.View;

import com.mivinex.lab.app_accelerator.box.BoxActivity;

public class RetryClickListener implements View.OnClickListener {
    final BoxActivity activity;

    public RetryClickListener(BoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetUtil.getNetworkType(activity).equals("")) {
            activity.showLoading();
            BoxActivity.getWebView(activity).loadUrl("https://portal.example/doc/wap/index.htm");
            BoxActivity.getRetryLayout(activity).setVisibility(View.GONE);
        }
    }
}
