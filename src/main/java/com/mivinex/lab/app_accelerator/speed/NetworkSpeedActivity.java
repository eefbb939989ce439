/*
 * Runs a download speed test and shows it live on a dial needle, two speed labels and a line
 * graph, then gives a tiered verdict. A tap on the test button checks the link type; on mobile
 * data a confirmation dialog opens first. startConnection resets the shared SpeedSample and starts
 * a download thread and a monitor thread. Results come back through the SpeedHandler on the UI
 * thread, which calls the static dispatch methods and accessors at the bottom of the class. The
 * prompt panel changes state by sliding out, storing levelIndex, then posting message 6 after a
 * delay.
 */
package com.mivinex.lab.app_accelerator.speed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.MyActivity;
import com.mivinex.lab.app_accelerator.R;

import unnamed.DialogCancelListener;
import unnamed.DialogConfirmListener;
import unnamed.NetUtil;
import unnamed.OpenBoxListener;
import unnamed.SpeedDownloadThread;
import unnamed.SpeedHandler;
import unnamed.SpeedMonitorThread;
import unnamed.SpeedSample;
import unnamed.SpeedTester;

public class NetworkSpeedActivity extends MyActivity implements View.OnClickListener
{
	// log标志
	private static final String logTag = NetworkSpeedActivity.class.getName();

	// 布局显示
	private TextView linkModeView;
	private TextView currentSpeedView;
	private TextView averageSpeedView;
	private ImageView needleView;
	private RelativeLayout cellLayout;
	private RelativeLayout promptLayout;
	private ImageView promptIcon;
	private TextView promptTypeView;
	private TextView promptContentView;
	private Button testButton;
	private Button backButton;

	// 对话框
	private ProgressDialog progressDialog;

	// 动画
	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	// 句柄
	private Handler handler;

	// 参数
	private final long pollIntervalMs = 1000;
	private final int levelIndex1 = 1;
	private final int levelIndex2 = 2;
	private final int levelIndex3 = 3;
	private final int levelIndex4 = 4;
	private final int levelIndex5 = 5;
	private final int levelIndex6 = 6;
	private final long shortDelayMs = 500;
	private final long animDurationMs = 400;
	private final int maxValue = 30;
	private final long animDelayMs = 500;
	private long refreshInterval = 20;
	private double cellWidth;
	private double cellHeight;
	private double xStep;
	private double yStep;
	private final String mobileLabel = "3G/2G";
	private final String wifiLabel = "Wifi";
	private final String disconnectedLabel = "未连接";
	private long startTime;
	private int levelIconRes;
	private String speedText;
	private String levelName;
	private String levelMessage;
	private String resultText;
	private int levelIndex;
	/**
	 * End point of the last graph segment, so the next segment starts where the previous one
	 * stopped.
	 */
	private float prevX;
	private float prevY;
	/**
	 * Target angle of the last needle animation, so the next rotation in startTest starts from
	 * where the needle rests.
	 */
	private float needleAngle;
	private float curX;
	private float curY;
	private String statusText;
	private final String[] levelNames = { "拖拉机速", "自行车速", "汽车速", "火车速", "飞机速", "火箭速", "飞碟速" };
	private final int[] levelIcons = { R.drawable.ic_speed_level_0, R.drawable.ic_speed_level_1,
			R.drawable.ic_speed_level_2, R.drawable.ic_speed_level_3, R.drawable.ic_speed_level_4,
			R.drawable.ic_speed_level_5, R.drawable.ic_speed_level_6 };
	private SpeedSample tester;
	private final int[] statusIcons = { R.drawable.ic_hand, R.drawable.ic_clock, R.drawable.ic_failed };
	private final String[] statusTitles = { "一键测速", "正在测试...", "测试失败" };
	private final String[] statusMessages = { "测试当前网络环境是否流畅", "请勿关闭网络或切换联网方式", "大侠请重新来过！" };
	private final String websiteUrl = "http://app.example/xiazai.html";
	private final String downloadUrl = "http://app.example/xiazai.html";

	// 将速度（字节/秒）分段映射为表盘指针角度，范围0~180
	private float speedToAngle(long speed)
	{
		float angle = 0;
		if (speed < (512 << 10))
		{
			angle = (speed >> 10) * 60 / 512;
		}
		else if (speed < (1024 << 10))
		{
			angle = (((speed >> 10) - 512) * 30 / 512 + 60);
		}
		else if (speed < (5120 << 10))
		{
			angle = (90 + ((speed >> 10) - 1024) * 60 / 4096);
		}
		else
		{
			angle = (150 + ((speed >> 10) - 5120) * 30 / 5120);
		}
		if (angle < 0)
		{
			angle = 0;
		}
		if (angle > 180)
		{
			angle = 180;
		}
		return angle;
	}

	public static String getTag()
	{
		return logTag;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_test:
			handler.sendEmptyMessage(5);
			// getLinkMode returns the same literal as mobileLabel, so equals matches. A
			// disconnected link fails this test and falls into checkNetworkAvailable, which shows
			// a toast and returns false.
			if (getLinkMode().equals(mobileLabel))
			{
				showDataWarning();
			}
			else
			{
				if (checkNetworkAvailable())
				{
					// The button stays disabled until showTestResult or onConnectFailed enables it
					// again, which blocks a second concurrent test.
					testButton.setEnabled(false);
					startConnection();
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_main);
		((Button) findViewById(R.id.btn_game)).setOnClickListener(new OpenBoxListener(this));
		linkModeView = (TextView) findViewById(R.id.tv_link_mode);
		currentSpeedView = (TextView) findViewById(R.id.tv_current_speed);
		averageSpeedView = (TextView) findViewById(R.id.tv_average_speed);
		needleView = (ImageView) findViewById(R.id.iv_needle);
		cellLayout = (RelativeLayout) findViewById(R.id.rlyt_cell);
		promptLayout = (RelativeLayout) findViewById(R.id.rlyt_prompt);
		promptIcon = (ImageView) findViewById(R.id.iv_prompt_type);
		promptTypeView = (TextView) findViewById(R.id.tv_prompt_type);
		promptContentView = (TextView) findViewById(R.id.tv_prompt_content);
		testButton = (Button) findViewById(R.id.btn_test);
		testButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// The handler must exist before resetTest, because resetTest sends it a message.
		handler = new SpeedHandler(this);
		resetTest();
		// The prompt slides in from one width to the right.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		slideInAnimation.setDuration(500L);
		slideInAnimation.setFillAfter(true);
		// Slide-out moves the prompt one width to the left. fillAfter keeps both animations at
		// their end position, so the panel stays hidden or shown once the animation ends.
		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		slideOutAnimation.setDuration(500L);
		slideOutAnimation.setFillAfter(true);
	}

	@Override
	protected void onDestroy()
	{
		if (tester != null)
		{
			// Marks the shared sample finished when the activity is torn down.
			tester.finished = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(logTag, "onResume");
		handler.sendEmptyMessage(5);
	}

	/**
	 * Index 0 refreshes the idle prompt at once from the status arrays. Any other value (1
	 * testing, 2 failed, 100 result) starts the 500 ms slide-out and stores the index. Message 6
	 * is posted after the same 500 ms, so it arrives once the panel is off screen, and the stored
	 * index can be read through getLevelIndex.
	 */
	private void setPromptState(int levelIndex)
	{
		if (levelIndex == 0)
		{
			this.levelIndex = levelIndex;
			promptTypeView.setText(statusTitles[this.levelIndex]);
			promptContentView.setText(statusMessages[this.levelIndex]);
			promptIcon.setImageResource(statusIcons[this.levelIndex]);
		}
		else
		{
			promptLayout.startAnimation(slideOutAnimation);
			this.levelIndex = levelIndex;
			handler.sendEmptyMessageDelayed(6, animDelayMs);
		}
	}

	private void showProgressDialog(String title)
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);
		progressDialog.setMessage("请稍后…");
		progressDialog.show();
	}

	private void resetTest()
	{
		handler.sendEmptyMessage(5);
		currentSpeedView.setText("0.00kb/s");
		averageSpeedView.setText("0.00kb/s");
		testButton.setEnabled(true);
		cellLayout.removeAllViews();
		// A zero-length, zero-to-zero rotation replaces any filled-after rotation, so the needle
		// snaps back to rest at once. The pivot is the view's right edge at half its height.
		Animation animation = new RotateAnimation(0.0F, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(0L);
		needleView.startAnimation(animation);
		needleAngle = 0.0F;
		setPromptState(0);
	}

	private void startTest()
	{
		// Resets the global test state before the worker threads start. The sample object is
		// reused across tests and reset, and its maxRetries is set to 30 samples.
		SpeedTester.testState = 0;
		if (tester == null)
		{
			tester = new SpeedSample();
		}
		tester.reset();
		tester.maxRetries = maxValue;
		currentSpeedView.setText("0.00kb/s");
		averageSpeedView.setText("0.00kb/s");
		// Animates from the current needle angle back to zero over 400 ms, not a snap.
		Animation animation = new RotateAnimation(needleAngle, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(animDurationMs);
		animation.setFillAfter(true);
		needleView.startAnimation(animation);
		needleAngle = 0.0F;
		// resetCell reads the graph's current size, so the layout must already be measured. A zero
		// size gives zero steps and puts every point at the origin.
		resetCell();
		setPromptState(1);
	}

	private void animateNeedle()
	{
		// The rotation runs from the previous sample's angle to the current one. needleAngle
		// records the target for startTest's later reset.
		float startAngle = speedToAngle(tester.lastSpeed);
		float endAngle = speedToAngle(tester.speed);
		needleAngle = endAngle;
		Animation animation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(animDurationMs);
		animation.setFillAfter(true);
		needleView.startAnimation(animation);
	}

	/**
	 * Classifies the link from the network type string: null or empty means disconnected, a type
	 * ending in "WIFI" is Wi-Fi, and any other type counts as mobile.
	 */
	private String getLinkMode()
	{
		String networkType = NetUtil.getNetworkType(this);
		if ((networkType == null) || (networkType.equals("")))
		{
			return "未连接";
		}
		if (networkType.endsWith("WIFI"))
		{
			return "Wifi";
		}
		return "3G/2G";
	}

	private boolean checkNetworkAvailable()
	{
		if (getLinkMode().equals("未连接"))
		{
			NetUtil.showToast(this, "测试前，请先打开网络！");
			return false;
		}
		return true;
	}

	/**
	 * Uses 1024-based units, switching to mb/s at 1 MiB/s. Example: 1572864 B/s shows "1.50mb/s"
	 * and 524288 B/s shows "512.00kb/s". Then it moves the needle and appends a graph segment.
	 */
	private void updateSpeedTexts()
	{
		double mbSpeed = tester.speed / 1024.0 / 1024.0;
		double average = tester.averageSpeed / 1024.0 / 1024.0;
		if (mbSpeed >= 1.0D)
		{
			String speedString = String.format("%.2f", mbSpeed);
			currentSpeedView.setText(speedString + "mb/s");
		}
		else
		{
			double kbSpeed = tester.speed / 1024.0;
			String speedString = String.format("%.2f", kbSpeed);
			currentSpeedView.setText(speedString + "kb/s");
		}
		if (average >= 1.0D)
		{
			String averageString = String.format("%.2f", average);
			averageSpeedView.setText(averageString + "mb/s");
		}
		else
		{
			double kbAverage = tester.averageSpeed / 1024.0;
			String averageString = String.format("%.2f", kbAverage);
			averageSpeedView.setText(averageString + "kb/s");
		}
		animateNeedle();
		drawSpeedSegment();
	}

	private void resetCell()
	{
		cellWidth = cellLayout.getWidth();
		cellHeight = cellLayout.getHeight();
		// The width is split into 31 steps, so samples 1..30 (maxRetries) land inside the area.
		// The height is split into 12 steps.
		xStep = cellWidth / 31.0;
		yStep = cellHeight / 12.0;
		curX = (prevX = 0.0F);
		curY = (prevY = 0.0F);
		cellLayout.removeAllViews();
	}

	private void drawSpeedSegment()
	{
		SpeedView view;
		// x grows by one step per sample. Speeds above 1 MiB/s are clamped to one step below the
		// top. Otherwise y runs from one step above the bottom (0 B/s) up to that same top line (1
		// MiB/s). Example: height 120, yStep 10, 512 KiB/s gives 120-(10+50) = 60.
		curX = (float) (xStep * tester.retryCount);
		if (tester.speed > 1048576L)
		{
			curY = (float) yStep;
		}
		else
		{
			curY = (float) (cellHeight - (float) (yStep + yStep * 10.0D * tester.speed / 1048576.0D));
		}
		// The first sample has no previous point, so it draws a zero-length line, which shows only
		// the end dot.
		if (tester.retryCount == 1)
		{
			view = new SpeedView(this, curX, curY, curX, curY);
		}
		else
		{
			view = new SpeedView(this, prevX, prevY, curX, curY);
		}
		// Each sample adds its own child view; resetCell removes them all.
		cellLayout.addView(view);
		prevX = curX;
		prevY = curY;
	}

	private void startConnection()
	{
		showProgressDialog("正在连接服务器");
		// startTest runs before the threads start, so they see a freshly reset sample and state.
		// startTime is exposed through getStartTime.
		startTime = System.currentTimeMillis();
		startTest();
		new SpeedDownloadThread(this).start();
		new SpeedMonitorThread(this).start();
	}

	/**
	 * Grades the average in KB/s into seven tiers. Each tier maps linearly onto a percentile band.
	 * Example: 96 KB/s is tier 2, (96-64)*10/64 = 5, so 70%. Tier 0 is floored at 1%. Index 100 in
	 * setPromptState marks the result state.
	 */
	private void showTestResult()
	{
		testButton.setEnabled(true);
		double average = tester.averageSpeed / 1024.0;
		int lvIndex = 0;
		String message;
		if (average < 32.0D)
		{
			lvIndex = 0;
			int i = (int) (50.0D * average / 32.0D);
			if (i < 1)
			{
				i = 1;
			}
			message = "再接再厉~您已领先全国" + i + "%的用户";
		}
		else if (average < 64.0D)
		{
			lvIndex = 1;
			int i = (int) ((average - 32.0D) * 15.0D / 32.0D);
			message = "网速一般~您已领先全国" + (50 + i) + "%的用户";
		}
		else if (average < 128.0D)
		{
			lvIndex = 2;
			int i = (int) ((average - 64.0D) * 10.0D / 64.0D);
			message = "网速不错~您已领先全国" + (65 + i) + "%的用户";
		}
		else if (average < 256.0D)
		{
			lvIndex = 3;
			int i = (int) ((average - 128.0D) * 10.0D / 128.0D);
			message = "非常好~您已领先全国" + (75 + i) + "%的用户";
		}
		else if (average < 512.0D)
		{
			lvIndex = 4;
			int i = (int) ((average - 256.0D) * 10.0D / 256.0D);
			message = "领先全国" + (85 + i) + "%的用户，手机中的战斗机";
		}
		else if (average < 1024.0D)
		{
			lvIndex = 5;
			int i = (int) ((average - 512.0D) * 5.0D / 512.0D);
			message = "卧槽！太快了吧！领先全国" + (95 + i) + "%的用户";
		}
		else
		{
			lvIndex = 6;
			message = "领先全国" + 99 + "%的用户,传说中的iphone50!";
		}
		levelIconRes = levelIcons[lvIndex];
		levelMessage = message;
		if (average < 1024.0D)
		{
			// Under 1024 KB/s the text stays in kb/s; otherwise it is divided down to mb/s.
			speedText = String.format("%.2f", average) + "kb/s";
		}
		else
		{
			speedText = String.format("%.2f", average / 1024.0D) + "mb/s";
		}
		levelName = levelNames[lvIndex];
		resultText = speedText + "（" + levelName + "）";
		setPromptState(100);
		handler.sendEmptyMessage(5);
		SpeedTester.stop();
	}

	private void onConnectFailed()
	{
		NetUtil.showToast(this, "连接服务器失败，请稍后重试！");
		testButton.setEnabled(true);
		// Index 2 selects the failure title, message and icon in the status arrays.
		setPromptState(2);
		handler.sendEmptyMessage(5);
		SpeedTester.stop();
	}

	private void showDataWarning()
	{
		// The dialog listeners receive this activity; the confirm path is what carries a
		// mobile-data test forward.
		new android.app.AlertDialog.Builder(this).setTitle("温馨提示").setMessage("3G/2G测速消耗约小于0.3M的流量")
				.setNegativeButton("取消", new DialogCancelListener(this)).setPositiveButton("继续", new DialogConfirmListener(this))
				.show();
	}

	/**
	 * These static accessors take the activity as an argument and expose its private fields and
	 * methods to code outside the class, such as the handler, threads and listeners.
	 */
	public static int getLevelIndex(NetworkSpeedActivity activity)
	{
		return activity.levelIndex;
	}

	public static ImageView getPromptIcon(NetworkSpeedActivity activity)
	{
		return activity.promptIcon;
	}

	public static int getLevelIcon(NetworkSpeedActivity activity)
	{
		return activity.levelIconRes;
	}

	public static TextView getPromptTypeView(NetworkSpeedActivity activity)
	{
		return activity.promptTypeView;
	}

	public static TextView getPromptContentView(NetworkSpeedActivity activity)
	{
		return activity.promptContentView;
	}

	public static String getResultText(NetworkSpeedActivity activity)
	{
		return activity.resultText;
	}

	public static String getLevelMessage(NetworkSpeedActivity activity)
	{
		return activity.levelMessage;
	}

	public static String[] getStatusTitles(NetworkSpeedActivity activity)
	{
		return activity.statusTitles;
	}

	public static String[] getStatusMessages(NetworkSpeedActivity activity)
	{
		return activity.statusMessages;
	}

	public static int[] getStatusIcons(NetworkSpeedActivity activity)
	{
		return activity.statusIcons;
	}

	public static RelativeLayout getPromptLayout(NetworkSpeedActivity activity)
	{
		return activity.promptLayout;
	}

	public static Animation getSlideInAnimation(NetworkSpeedActivity activity)
	{
		return activity.slideInAnimation;
	}

	public static void updateSpeed(NetworkSpeedActivity activity)
	{
		activity.updateSpeedTexts();
	}

	public static void dispatchTestResult(NetworkSpeedActivity activity)
	{
		activity.showTestResult();
	}

	public static void dispatchConnectFailed(NetworkSpeedActivity activity)
	{
		activity.onConnectFailed();
	}

	public static ProgressDialog getProgressDialog(NetworkSpeedActivity activity)
	{
		return activity.progressDialog;
	}

	public static void setProgressDialog(NetworkSpeedActivity activity, ProgressDialog progressDialog)
	{
		activity.progressDialog = progressDialog;
	}

	public static void setStatusText(NetworkSpeedActivity activity, String statusText)
	{
		activity.statusText = statusText;
	}

	public static String getStatusText(NetworkSpeedActivity activity)
	{
		return activity.statusText;
	}

	public static String getLinkModeOf(NetworkSpeedActivity activity)
	{
		return activity.getLinkMode();
	}

	public static TextView getLinkModeView(NetworkSpeedActivity activity)
	{
		return activity.linkModeView;
	}

	public static SpeedSample getSpeedTester(NetworkSpeedActivity activity)
	{
		return activity.tester;
	}

	public static long getStartTime(NetworkSpeedActivity activity)
	{
		return activity.startTime;
	}

	public static Handler getHandler(NetworkSpeedActivity activity)
	{
		return activity.handler;
	}

	public static long getRefreshInterval(NetworkSpeedActivity activity)
	{
		return activity.refreshInterval;
	}

	public static boolean isNetworkAvailable(NetworkSpeedActivity activity)
	{
		return activity.checkNetworkAvailable();
	}

	public static Button getTestButton(NetworkSpeedActivity activity)
	{
		return activity.testButton;
	}

	public static void dispatchStartConnection(NetworkSpeedActivity activity)
	{
		activity.startConnection();
	}
}
