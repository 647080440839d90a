/*
 * Shows the start menu, built in code as a vertical black layout holding a title and buttons, and
 * dispatches clicks by button id. Create opens a dialog that chooses the camera mode and passes it
 * to CameraActivity as the "camera_mode" extra, 1 for timer and 0 for magnetic. View, Sample and
 * Setup each start their own activity, Buy opens a URL, and Exit finishes this activity. The Buy
 * button is added only when TitleActivity.isTrial is set.
 */
package jp.co.belrivik.panocamfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 開始時の最初の選択画面 どの操作を選択するかのメニュー画面
 * Create/Selectionはカメラ画面へ/それ以外は新たに処理する
 */

public class MenuActivity extends Activity implements View.OnClickListener {

	// ボタンのウィジットID
	private static final int ID_CREATE = 100;
	private static final int ID_VIEW = 200;
	private static final int ID_SAMPLE = 300;
	private static final int ID_SETUP = 400;
	private static final int ID_BUY = 500;
	private static final int ID_EXIT = 600;

	/**
	 * Shorthand used for both the width and the height of the shared layout parameters.
	 */
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	// 自動/手動操作フラグ true:手動操作
	public static boolean isManualcamera = true;
	public static String SAMPLE = "sample";
	/**
	 * Static and reassigned on every onCreate, so other classes can read the default preferences
	 * without an instance of this activity.
	 */
	public static SharedPreferences pref = null;

	/** ボタンのレイアウトを設定するオブジェクト **/
	private LinearLayout.LayoutParams layoutParams = null;

	/** ボタンの横幅 **/
	private final int buttonWidth = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		U.l("Input name");

		// One LayoutParams object is shared by every button, so changing it affects all of them.
		layoutParams = new LinearLayout.LayoutParams(WC, WC);
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		final Resources res = getResources();

		// タイトル表示用テキストビュー
		TextView tv = new TextView(this);
		tv.setText(res.getString(R.string.menu_title));
		tv.setTextSize(20.0f);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);

		// Create ボタン
		Button btnCreate = new Button(this);
		btnCreate.setText(res.getString(R.string.menu_create));
		// setWidth takes pixels, so buttons are 300 px wide on every screen density; Exit is given
		// no width and wraps its text.
		btnCreate.setWidth(buttonWidth);
		btnCreate.setId(ID_CREATE);
		btnCreate.setOnClickListener(this);
		btnCreate.setLayoutParams(layoutParams);

		// View ボタン
		Button btnView = new Button(this);
		btnView.setText(res.getString(R.string.menu_view));
		btnView.setWidth(buttonWidth);
		btnView.setId(ID_VIEW);
		btnView.setLayoutParams(layoutParams);
		btnView.setOnClickListener(this);

		// Sample ボタン
		Button btnSample = new Button(this);
		btnSample.setText(res.getString(R.string.menu_sample));
		btnSample.setWidth(buttonWidth);
		btnSample.setId(ID_SAMPLE);
		btnSample.setLayoutParams(layoutParams);
		btnSample.setOnClickListener(this);

		// Setup ボタン
		Button btnSetup = new Button(this);
		btnSetup.setText(res.getString(R.string.menu_config));
		btnSetup.setWidth(buttonWidth);
		btnSetup.setId(ID_SETUP);
		btnSetup.setLayoutParams(layoutParams);
		btnSetup.setOnClickListener(this);

		//buy
		Button btnBuy = new Button(this);
		btnBuy.setText(res.getString(R.string.menu_buy));
		btnBuy.setWidth(buttonWidth);
		btnBuy.setId(ID_BUY);
		btnBuy.setLayoutParams(layoutParams);
		btnBuy.setOnClickListener(this);
		
		// Exit
		Button btnExit = new Button(this);
		btnExit.setText(res.getString(R.string.menu_exit));
		btnExit.setId(ID_EXIT);
		btnExit.setOnClickListener(this);
		btnExit.setLayoutParams(layoutParams);

		/*
		 * LayoutにButton貼り付け
		 */

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.BLACK);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.addView(tv);
		mainLayout.addView(btnCreate);
		mainLayout.addView(btnView);
		mainLayout.addView(btnSample);
		mainLayout.addView(btnSetup);
		
		// Non-trial builds get an empty TextView in Buy's place, so Exit still follows Setup.
		if(TitleActivity.isTrial){
			mainLayout.addView(btnBuy);
		}else{
			TextView tv2 = new TextView(this);
			mainLayout.addView(tv2);
		}
		mainLayout.addView(btnExit);

		setContentView(mainLayout);

	}// onCreate

	/**
	 * Kept as a field because the dialog listeners read it later, when a dialog button is clicked;
	 * each Create click replaces it.
	 */
	private Intent intent = null;

	/**
	 * onClick
	 * CreateボタンとviewerボタンとSetupボタンで動作を変える
	 */
	@Override
	public void onClick(View v) {

		// Ids not listed below fall through the switch and are ignored.
		switch (v.getId()) {
		case ID_CREATE:
			U.l("onClick ID_CREATE");

			//create activityへの生成オブジェクト
			intent = new Intent( MenuActivity.this, CameraActivity.class);

			// モードの選択ダイアログを表示する
			AlertDialog.Builder ad = new AlertDialog.Builder(MenuActivity.this);
			ad.setIcon(android.R.drawable.ic_dialog_alert);
			ad.setTitle(R.string.menu_camera_mode);
			// No custom view: a focused view, such as this button, already has a parent.
			ad.setView(null);
			// The positive button chooses timer mode; only this branch also resets
			// CameraIndicator.or before the camera starts.
			ad.setPositiveButton(R.string.menu_camera_timer,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							U.l("startActivity");

							// 1:タイマーモード
							intent.putExtra("camera_mode", 1);
							/* 角度表示Viewの回転値を初期化になる */
							CameraIndicator.or = 0.0f;

							startActivity(intent);
						}

					});
			// The negative button chooses magnetic mode and leaves CameraIndicator.or as it is.
			ad.setNegativeButton(R.string.menu_camera_magnetic,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							U.l("startActivity");

							// 0:磁気センサーモード
							intent.putExtra("camera_mode", 0);

							startActivity(intent);
						}

					});

			ad.show();
			break;
		case ID_VIEW:
			U.l("onClick ID_VIEW");
			startActivity(new Intent(this, ViewerMenuActivity.class));
			break;
		case ID_SAMPLE:
			U.l("startActivity");
			startActivity(new Intent(this, SampleViewerActivity.class));
			break;
		case ID_SETUP:
			U.l("onClick ID_SETUP");
			startActivity(new Intent(this, SetupActivity.class));
			break;
		case ID_BUY:
			// ACTION_VIEW passes the buy_url string to whichever app handles that URI.
			String url = getResources().getString(R.string.buy_url);
			Intent buy = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(buy);
			break;
		case ID_EXIT:
			finish();
			break;
		}// switch
	}
}
