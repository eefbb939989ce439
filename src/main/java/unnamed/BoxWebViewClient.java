/*
 * Handles navigation and load results for the box activity's WebView. Links to two known hosts
 * load inside the view and all others go to an external app. Finished or failed loads toggle the
 * activity's loading indicator and retry panel through BoxActivity's static accessors.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivinex.lab.app_accelerator.box.BoxActivity;
import com.mivinex.plugin.statistics.MivinexAgent;

public class BoxWebViewClient extends WebViewClient {
    final BoxActivity activity;

    private BoxWebViewClient(BoxActivity activity) {
        this.activity = activity;
    }

    /**
     * Only public constructor; it ignores the second argument.
     */
    public BoxWebViewClient(BoxActivity activity, BoxWebViewClient mark){
        this(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // clientInterface stays with the box's own pages; other addresses open in the browser
        if (url.startsWith("https://games.example/") || url.startsWith("https://portal.example/")) {
            view.loadUrl(url);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Returning true tells the WebView that this code handled the URL, in both branches.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Each finished page increments the activity's load-state counter. Once it reaches 1 or
        // more, the spinner is hidden and a visit is counted.
        BoxActivity.setLoadState(activity, BoxActivity.getLoadState(activity) + 1);
        if (BoxActivity.getLoadState(activity) >= 1) {
            activity.hideLoading();
            MivinexAgent.onFlowAdd(activity, "visit", "BoxActivity", "");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (NetUtil.getNetworkType(activity).equals("")) {
            BoxActivity.getRetryText(activity).setText("请先打开网络后，再刷新重试");
        } else {
            BoxActivity.getRetryText(activity).setText("网络不稳定，请点击刷新重试");
        }
        BoxActivity.getRetryLayout(activity).setVisibility(View.VISIBLE);
        // Resetting the counter to 0 means the next finished page brings it back to 1.
        BoxActivity.setLoadState(activity, 0);
        activity.hideLoading();
    }
}
