/*
 * Tests the list of saved panoramas, its context-menu actions and the two drag viewers. setUp
 * builds two folders of solid-colour 8x8 JPEGs under the panorama folder of external storage: OLD
 * holds one red frame at 0, and NEW holds frames at 0, 90, 180 and 270. The tests reach the list
 * through the menu button, then long-press rows for rename, delete or send and confirm the dialog.
 * In the viewers they drag horizontally and read ViewerIndicator.or and the reduced colour of the
 * frame that is shown.
 */
package jp.co.belrivik.panocamfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
	/**
	 * As text, NEW compares greater than OLD, so a list that puts the newest first shows NEW
	 * first.
	 */
	private static final String OLD = "2026-01-01_10-00", NEW = "2026-03-05_09-30";
	private MenuActivity menu;
	private File pictures;

	@Before
	public void setUp() throws Exception {
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		pictures = new File(Environment.getExternalStorageDirectory(), "panorama");
		makeFrames(OLD, Color.RED, 0);
		makeFrames(NEW, Color.RED, 0, Color.GREEN, 90, Color.BLUE, 180, Color.YELLOW, 270);
	}

	/** A panorama folder with solid-colour frames: colour, angle, colour, angle ... */
	private File makeFrames(String name, int... colourAngle) throws Exception {
		File dir = new File(pictures, name);
		dir.mkdirs();
		for (int i = 0; i < colourAngle.length; i += 2) {
			Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			b.eraseColor(colourAngle[i]);
			// Each frame is named by its angle.
			try (FileOutputStream out = new FileOutputStream(new File(dir, U.fnames[colourAngle[i + 1]]))) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return dir;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		// Builds the next screen from the intent that the click started, as the system would.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private ViewerMenuActivity openList() {
		return open(menu, 200, ViewerMenuActivity.class);
	}

	private static String[] rows(ViewerMenuActivity list) {
		ListView lv = list.getListView();
		String[] rows = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = (String) lv.getAdapter().getItem(i);
		return rows;
	}

	/** A long press on a row, then the entry of the context menu with this title. */
	private static void contextMenu(ViewerMenuActivity list, int row, int title) {
		ListView lv = list.getListView();
		// A long press on the row's child view opens the context dialog, and idle lets it appear
		// before it is read.
		lv.getChildAt(row).performLongClick();
		idle();
		AlertDialog menuDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView entries = menuDialog.getListView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			// The entry is matched by its visible title, so a change in entry order does not break
			// the lookup.
			if (entries.getAdapter().getItem(i).toString().equals(list.getString(title))) {
				shadowOf(entries).performItemClick(i);
				idle();
				return;
			}
		}
		// Fails loudly when the context menu lacks the entry.
		throw new AssertionError("no context entry " + list.getString(title));
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void listShowsNewestFirstAndATapOpensTheViewerOnThatFolder() {
		ViewerMenuActivity list = openList();
		assertEquals(NEW + "," + OLD, String.join(",", rows(list)));
		// Row 1 is OLD. The viewer gets its folder path with a trailing slash.
		shadowOf(list.getListView()).performItemClick(1);
		Intent viewer = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(pictures.getPath() + "/" + OLD + "/", viewer.getStringExtra("fpath"));
	}

	@Test
	public void renameMovesTheFolderAndWarnsWhenTheNameExists() {
		ViewerMenuActivity list = openList();
		contextMenu(list, 1, R.string.context_rename);
		EditText name = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		// OLD is renamed. The new name compares greater than NEW, so it moves to the top of the
		// list.
		name.setText("2026-12-31_23-59");
		confirm();
		assertTrue(new File(pictures, "2026-12-31_23-59/000.jpg").exists());
		assertFalse(new File(pictures, OLD).exists());
		assertEquals("2026-12-31_23-59," + NEW, String.join(",", rows(list)));

		contextMenu(list, 0, R.string.context_rename);
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(NEW);
		confirm();
		boolean warned = false;
		// Every shown dialog is searched, because the warning need not be the latest one.
		for (Dialog d : ShadowDialog.getShownDialogs())
			warned |= d instanceof AlertDialog
					&& list.getString(R.string.context_input_different_name).equals(shadowOf((AlertDialog) d).getTitle().toString());
		assertTrue(warned);
		// NEW's frames stay where they were.
		assertTrue(new File(pictures, NEW + "/270.jpg").exists());
	}

	@Test
	public void deleteRemovesTheFolderWithItsFramesFromDiskAndList() {
		ViewerMenuActivity list = openList();
		// Row 0 is NEW.
		contextMenu(list, 0, R.string.context_delete);
		confirm();
		assertFalse(new File(pictures, NEW).exists());
		assertEquals(OLD, String.join(",", rows(list)));
	}

	@Test
	public void sendToPacksTheFramesIntoTheViewerPackageAndTheListStillShows() throws Exception {
		// The send writes under /sdcard/tmp. Any old package is deleted first so the zip that is
		// read comes from this run, and /sdcard is removed afterwards only if this test created
		// it.
		File sdcard = new File("/sdcard"), tmp = new File(sdcard, "tmp");
		boolean hadSdcard = sdcard.exists();
		new File(tmp, "PanoView.apk").delete();
		try {
			ViewerMenuActivity list = openList();
			contextMenu(list, 0, R.string.context_sendto);
			confirm();
			List<String> entries = new ArrayList<>();
			try (ZipFile apk = new ZipFile(new File(tmp, "PanoView.apk"))) {
				apk.stream().forEach(e -> entries.add(e.getName()));
			}
			Collections.sort(entries);
			// The sorted entries hold NEW's four frames under assets.
			assertEquals("[META-INF/MANIFEST.MF, STAND-IN.txt, assets/, assets/000.jpg, assets/090.jpg, assets/180.jpg, assets/270.jpg]",
					entries.toString());
			assertTrue(new File(tmp, "keystore.txt").length() > 0);
			assertEquals(NEW + "," + OLD, String.join(",", rows(list)));
			// The row view itself, not just the adapter, still shows NEW after the send.
			assertEquals(NEW, ((TextView) list.getListView().getChildAt(0)).getText().toString());
		} finally {
			if (!hadSdcard)
				U.delFolder(sdcard);
		}
	}

	private static void drag(Activity screen, int... xs) {
		// The drag sends a down at the first x and then moves at a fixed y, with no up, so each
		// drag starts fresh.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 100, 0));
		for (int i = 1; i < xs.length; i++)
			screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xs[i], 100, 0));
	}

	private static int shownColour(View frame) {
		Bitmap b = ((BitmapDrawable) ((ImageView) frame).getDrawable()).getBitmap();
		int c = b.getPixel(4, 4);
		// Each channel is snapped to 0 or 255 at 128, which absorbs JPEG error in the solid
		// colours.
		return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
	}

	/** The indicator stands at this angle and the frame shown has this colour. */
	private static void assertShown(View frame, int angle, int colour) {
		// A delta of 0 means the angle must match exactly.
		assertEquals(angle, ViewerIndicator.or, 0f);
		assertEquals(colour, shownColour(frame));
	}

	private ViewerActivity openViewer(boolean loop) {
		// Speed 2 means 2 pixels per degree.
		MenuActivity.pref.edit().putString("list_viewer_speed_key", "2").putBoolean("checkbox_loop", loop).commit();
		ViewerMenuActivity list = openList();
		shadowOf(list.getListView()).performItemClick(0);
		return Robolectric.buildActivity(ViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void viewerDragMovesSpeedPixelsPerDegreeAndStopsAtTheEndsWithoutLoop() {
		ViewerActivity viewer = openViewer(false);
		View jpg = ViewerActivity.frameLayout.getChildAt(0);
		assertEquals(Color.RED, shownColour(jpg));
		assertEquals(View.INVISIBLE, ViewerActivity.frameLayout.getChildAt(3).getVisibility());

		// 200 pixels left at 2 pixels a degree gives 100 degrees, which shows the green frame
		// stored at 90. The fourth child is then shown.
		drag(viewer, 400, 200);
		assertShown(jpg, 100, Color.GREEN);
		assertEquals(View.VISIBLE, ViewerActivity.frameLayout.getChildAt(3).getVisibility());
		// 400 more pixels would add 200 degrees to reach 300, but without loop the angle stops at
		// 270.
		drag(viewer, 400, 0);
		assertShown(jpg, 270, Color.YELLOW);
		// 800 pixels right would take away 400 degrees, but the angle stops at 0.
		drag(viewer, 0, 400, 800);
		assertShown(jpg, 0, Color.RED);
	}

	@Test
	public void viewerWithLoopWrapsAtTheEnds() {
		ViewerActivity viewer = openViewer(true);
		View jpg = ViewerActivity.frameLayout.getChildAt(0);
		// Moves shorter than the speed add up.
		drag(viewer, 400, 401, 402);
		assertShown(jpg, 270, Color.YELLOW);
		// Two pixels left step one degree forward past 270, wrapping to 0.
		drag(viewer, 400, 398);
		assertShown(jpg, 0, Color.RED);
	}

	private static String latestDialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private ViewerActivity viewerOn(String folder) {
		// The viewer is opened directly on a folder, without going through the list.
		Intent intent = new Intent(menu, ViewerActivity.class).putExtra("fpath", pictures.getPath() + "/" + folder + "/");
		return Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
	}

	@Test
	public void viewerAndListShowAnErrorWhenThereIsNothingToShow() {
		// Without an intent, the viewer shows an error and closes.
		assertTrue(Robolectric.buildActivity(ViewerActivity.class).setup().get().isFinishing());
		assertEquals("Intent error", latestDialogTitle());
		viewerOn("missing");
		assertEquals("先にパノラマを作ってください", latestDialogTitle());
		new File(pictures, "empty").mkdirs();
		assertTrue(viewerOn("empty").isFinishing());
		assertEquals("先にパノラマを作ってください", latestDialogTitle());

		// With the panorama folder emptied, the list has no rows, so it shows an error and closes.
		U.delFolder(pictures);
		pictures.mkdirs();
		assertTrue(openList().isFinishing());
		assertEquals("画像データがありません", latestDialogTitle());
	}

	@Test
	public void sampleDragWrapsAround() {
		// The sample viewer opens from menu button 300.
		SampleViewerActivity sample = open(menu, 300, SampleViewerActivity.class);
		View jpg = SampleViewerActivity.frameLayout.getChildAt(0);
		assertEquals(Color.RED, shownColour(jpg));
		// Moves shorter than 4 pixels add up.
		drag(sample, 100, 103, 106, 109, 112);
		assertShown(jpg, 357, Color.YELLOW);
		// 16 pixels left is 4 degrees forward from 357, that is 361, which wraps to 1.
		drag(sample, 100, 84);
		assertShown(jpg, 1, Color.RED);
	}
}
