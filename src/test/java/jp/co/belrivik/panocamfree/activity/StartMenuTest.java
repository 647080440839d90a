/*
 * Tests the title screen's timed hand-over to the menu, each menu button's target screen and the
 * settings screen's defaults. tick and chooseMode are package-level helpers that the capture tests
 * also use. tick lets real time pass and then runs the main looper. chooseMode clicks Create,
 * presses one button of the mode dialog and returns the intent that the menu started.
 */
package jp.co.belrivik.panocamfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

	/**
	 * The sleep lets real time pass, and idle then runs whatever has been queued on the main
	 * looper. Together they let timed work that posts back to the UI thread take effect.
	 */
	static void tick(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void titleShowsTrialImageOpensMenuAfterOneSecondThenCloses() throws Exception {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) title.findViewById(android.R.id.content)).getChildAt(0);
		// The frame layout's second child is the title image.
		ImageView titleView = (ImageView) frame.getChildAt(1);
		assertEquals(R.drawable.titlefree, shadowOf(titleView.getDrawable()).getCreatedFromResId());
		assertTrue(TitleActivity.isTrial);

		// 1300 ms covers the one-second delay with some margin. The screen is checked for
		// finishing only after another second.
		tick(1300);
		Intent menu = shadowOf(title).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		tick(1000);
		assertTrue(title.isFinishing());

		// Left before the first tick: the title closes and no menu opens after it.
		ActivityController<TitleActivity> left = Robolectric.buildActivity(TitleActivity.class).setup();
		// Losing focus and being destroyed before the first tick must cancel the pending switch to
		// the menu.
		left.get().onWindowFocusChanged(false);
		left.pause().stop().destroy();
		tick(1300);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	private static Intent click(MenuActivity menu, int id) {
		// Returns the intent that this click started.
		menu.findViewById(id).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Create, then the mode dialog's button; gives the intent that the menu started. */
	static Intent chooseMode(MenuActivity menu, int button) {
		// Id 100 is the Create button.
		menu.findViewById(100).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Runs the work that the dialog click queued before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Create as reached with the keyboard: its button has the focus.
		shadowOf(menu).setCurrentFocus(menu.findViewById(100));
		Intent timer = chooseMode(menu, AlertDialog.BUTTON_POSITIVE);
		assertEquals(CameraActivity.class.getName(), timer.getComponent().getClassName());
		// The positive button gives mode 1 (timer) and the negative button gives mode 0 (sensor).
		assertEquals(1, timer.getIntExtra("camera_mode", -1));
		assertEquals(0, chooseMode(menu, AlertDialog.BUTTON_NEGATIVE).getIntExtra("camera_mode", -1));

		// Ids 200, 300 and 400 open the list, the sample and the settings.
		assertEquals(ViewerMenuActivity.class.getName(), click(menu, 200).getComponent().getClassName());
		assertEquals(SampleViewerActivity.class.getName(), click(menu, 300).getComponent().getClassName());
		assertEquals(SetupActivity.class.getName(), click(menu, 400).getComponent().getClassName());
		// Id 500 views the buy URL, and id 600 closes the menu.
		Intent buy = click(menu, 500);
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(menu.getString(R.string.buy_url), buy.getDataString());
		menu.findViewById(600).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void settingsScreenHoldsEveryKeyWithTheCodesDefault() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		assertEquals(4, setup.getPreferenceScreen().getPreferenceCount());
		// Setting up the screen has written each default into the shared preferences.
		Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(setup).getAll();
		assertEquals("500", all.get("list_autocamera_timer_step_key"));
		assertEquals("10", all.get("list_autocamera_step_key"));
		assertEquals("70", all.get("list_quality_key"));
		assertEquals("4", all.get("list_viewer_speed_key"));
		assertEquals(true, all.get("checkbox_suihei"));
		assertEquals(true, all.get("checkbox_vibration"));
		assertEquals(false, all.get("checkbox_loop"));
		// Exactly seven keys, so there are no extra stored settings.
		assertEquals(7, all.size());
	}
}
