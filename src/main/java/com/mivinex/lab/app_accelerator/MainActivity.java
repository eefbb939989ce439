/*
 * Main screen that initializes the ad, offers and statistics SDKs, decides whether to check for an
 * update, and attaches listeners to the set and speed buttons. ActivityHelper.init runs here as
 * well as in the base class.
 */
package com.mivinex.lab.app_accelerator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.sdk.AdManager;
import com.mivinex.sdk.os.OffersManager;

import unnamed.ActivityHelper;
import unnamed.SetClickListener;
import unnamed.SpeedClickListener;
import unnamed.UpdateRunnable;

public class MainActivity extends MyActivity {

	private Button setButton;
	private Button speedButton;

	private void initButtons() {
		setButton = (Button) findViewById(R.id.btn_set);
		setButton.setOnClickListener(new SetClickListener(this));
		speedButton = (Button) findViewById(R.id.btn_speed);
		speedButton.setOnClickListener(new SpeedClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
        OffersManager.getInstance(this).onAppLaunch();
		MivinexAgent.onCreate(this);

		// "index" defaults to 0, so the first launch only stores 1 and skips the update check.
		// Every later launch finds 1 and posts an UpdateRunnable.
		SharedPreferences prefs = getSharedPreferences("update", Context.MODE_PRIVATE);
		int index = prefs.getInt("index", 0);
		if (index != 1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("index", 1);
			editor.commit();
		} else { // 否则检查更新
			// Posting runs the update check on the main thread after onCreate returns, not inside
			// it.
			Handler h = new Handler();
			h.post(new UpdateRunnable(this));
		}
		ActivityHelper.init(this);
		initButtons();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pairs with the onAppLaunch call made in onCreate.
        OffersManager.getInstance(this).onAppExit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
