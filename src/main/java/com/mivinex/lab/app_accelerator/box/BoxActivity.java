/*
 * Hosts a WebView that shows a fixed home page, plus a spinning loading overlay and a retry panel.
 * initViews turns on JavaScript, installs a BoxWebViewClient and exposes a ClientInterface to page
 * scripts as "clientInterface". onCreate shows the overlay before loading the home URL. Other
 * classes change the load state, the retry views and the overlay through the public methods and
 * static accessors. The back key moves through WebView history, and on the home page it closes the
 * activity instead.
 */
package com.mivinex.lab.app_accelerator.box;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.R;

import unnamed.BoxWebViewClient;
import unnamed.RetryClickListener;

public class BoxActivity extends Activity {
	/**
	 * These two fields are static, so ClientInterface can use them to skip repeated requests, and
	 * they keep their values across instances of this activity.
	 */
	public static String lastDownloadUrl = "";
	public static long lastDownloadTime = 0;
	// loading
	public static boolean initialized = false;
	private RelativeLayout loadingLayout;
	private View loadingView;
	// 刷新
	private LinearLayout retryLayout;
	private TextView retryText;
	private Button retryButton;
	private boolean goingBack;
	/**
	 * Read and written only through the static accessors, so its values are defined by their
	 * callers.
	 */
	private int loadState;
	private WebView webView;

	private void initViews() {
		// Loading
		loadingLayout = (RelativeLayout) findViewById(R.id.rlyt_loading);
		loadingView = findViewById(R.id.v_loading);
		// 刷新
		retryLayout = (LinearLayout) findViewById(R.id.llyt_retry);
		retryText = (TextView) findViewById(R.id.tv_retry);
		retryButton = (Button) findViewById(R.id.btn_retry);
		retryButton.setText("刷新");
		retryButton.setOnClickListener(new RetryClickListener(this));
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BoxWebViewClient(this, null));
		webView.addJavascriptInterface(new ClientInterface(this, this), "clientInterface");
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Pivots of 0.5 relative to the view itself make it spin around its own centre.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 匀速旋转，故使用LinearInterpolator
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1000);
		// The rotation never ends on its own, so hideLoading must call clearAnimation to stop it.
		rotateAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
		loadingView.startAnimation(rotateAnimation);
	}

	public void hideLoading() {
		loadingView.clearAnimation();
		// INVISIBLE hides the overlay but keeps its space in the layout.
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box);
        initViews();
        showLoading();
        webView.loadUrl("https://games.example/doc/wap/index.htm");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here. A null URL counts as "not home", so it goes back
		// in history if it can and otherwise finishes.
		boolean handled = false;
		// 处理返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			// For example, a detail page reached from home goes back to home, while the home page
			// itself or a page with no history closes the activity.
			if (webView.getUrl() == null || !webView.getUrl().equals("https://games.example/doc/wap/index.htm")) {
				if (webView.canGoBack()) {
					// Set just before going back in history.
					goingBack = true;
					webView.goBack();
				} else {
					finish();
				}
				// 返回主界面直接退出
			} else
				finish();

		}
		// Only keys other than back reach the default handling.
		if (!handled) {
			handled |= super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static int getLoadState(BoxActivity boxActivity) {
		return boxActivity.loadState;
	}

	public static void setLoadState(BoxActivity boxActivity, int loadState) {
		boxActivity.loadState = loadState;
	}

	public static TextView getRetryText(BoxActivity boxActivity) {
		return boxActivity.retryText;
	}

	public static LinearLayout getRetryLayout(BoxActivity boxActivity) {
		return boxActivity.retryLayout;
	}

	public static WebView getWebView(BoxActivity boxActivity) {
		return boxActivity.webView;
	}
}
