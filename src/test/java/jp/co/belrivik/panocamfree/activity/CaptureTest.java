/*
 * Drives the camera screen through whole capture sessions under Robolectric, from the menu to the
 * viewer. setUp registers a camera and an orientation sensor. startFromMenu writes the step
 * settings, reaches the camera screen through the menu and builds a solid-red preview frame. The
 * helpers feed taps, headings and timer ticks, and they push that frame only while
 * CameraSave.isRun is set. Each test checks the files saved in CameraActivity.fpath, the ticks in
 * CameraIndicator.xList, and that ending a session opens the viewer.
 */
package jp.co.belrivik.panocamfree.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
	private SensorManager sensorManager;
	private Sensor orientation;
	private CameraActivity camera;
	private CameraView cameraView;
	private byte[] frame;

	@Before
	public void setUp() {
		// Camera id 0 is registered so that the camera screen has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Context app = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The camera screen's sensor listeners get heading events only from a sensor that the
		// shadow manager knows.
		shadowOf(sensorManager).addSensor(orientation);
	}

	/** Menu, Create, the mode's button, then the camera screen with its surface ready. */
	private void startFromMenu(int button, String step, String timerStep) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The camera activity is built after these writes, so it starts with these step values.
		MenuActivity.pref.edit().putString("list_autocamera_step_key", step)
				.putString("list_autocamera_timer_step_key", timerStep).commit();
		camera = Robolectric.buildActivity(CameraActivity.class, StartMenuTest.chooseMode(menu, button)).setup().get();
		// Relies on the layout order: the content's first child is a frame layout, and its first
		// child is the CameraView.
		ViewGroup frameLayout = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		cameraView = (CameraView) frameLayout.getChildAt(0);
		// The surface change must open the camera, because CameraView.camera is read for the
		// preview size on the next line.
		shadowOf(cameraView).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		Camera.Size size = CameraView.camera.getParameters().getPreviewSize();
		// A red NV21 frame: Y 81 and, for every 2x2 block, V 240 then U 90.
		frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 81);
		for (int i = size.width * size.height; i < frame.length; i += 2) {
			frame[i] = (byte) 240;
			frame[i + 1] = (byte) 90;
		}
	}

	private void tap() {
		// A down and an up at the same point make one tap on the view.
		cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private void deliverPendingFrame() {
		// A frame is pushed only while a save is waiting for preview data, so each save gets
		// exactly the frame the test built.
		if (CameraSave.isRun)
			shadowOf(CameraView.camera).invokePreviewCallback(frame);
	}

	private void heading(float degrees) {
		// For TYPE_ORIENTATION, values[0] is the azimuth; pitch and roll stay 0.
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {degrees, 0, 0}).build());
		// A save started by this heading finishes before the next heading arrives.
		deliverPendingFrame();
	}

	private String[] savedFiles() {
		String[] names = new File(CameraActivity.fpath).list();
		// Sorted, so the comparison does not depend on the order the file system lists the files
		// in.
		Arrays.sort(names);
		return names;
	}

	/** The viewer opens on the session's folder and the camera screen ends, as when it loses focus. */
	private void assertViewerOpensOnFolder() {
		Intent viewer = shadowOf(camera).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(CameraActivity.fpath, viewer.getStringExtra("fpath"));
		assertTrue(camera.isFinishing());
		camera.onWindowFocusChanged(false);
	}

	@Test
	public void sensorModeSavesAFrameForEachStepOfTheTurnAndANewSessionDoesTheSame() {
		// Both turns pass north; the second session turns as the first did and must save the same files.
		for (int session = 1; session <= 2; session++) {
			// The negative button starts sensor mode with a 30-degree step.
			startFromMenu(AlertDialog.BUTTON_NEGATIVE, "30", "500");
			MessageView message = CameraActivity.messageView;
			assertEquals(R.drawable.start, shadowOf(message.getDrawable()).getCreatedFromResId());

			// Heading 330 at the tap is where the turn starts.
			heading(330);
			tap();
			assertEquals(R.drawable.leftright, shadowOf(message.getDrawable()).getCreatedFromResId());
			// The headings run 330, 345, 0, 15, 30, because the modulo wraps 360, 375 and 390. The
			// names that get saved are degrees turned since the tap: 30 at heading 0 and 60 at
			// heading 30, with no frame at the start.
			for (int h = 330; h <= 390; h += 15)
				heading(h % 360);
			assertArrayEquals("session " + session, new String[] {"030.jpg", "060.jpg"}, savedFiles());
			for (int deg = 0; deg < 360; deg++)
				assertEquals("tick at " + deg, deg == 30 || deg == 60, CameraIndicator.xList[deg] != 0);

			Bitmap saved = BitmapFactory.decodeFile(CameraActivity.fpath + "030.jpg");
			int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
			// The thresholds allow for JPEG error on pure red.
			assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);

			// A second tap ends the session.
			tap();
			assertViewerOpensOnFolder();
		}
	}

	private void runTimerSession(String step) throws InterruptedException {
		// The positive button starts timer mode with a 50 ms timer step.
		startFromMenu(AlertDialog.BUTTON_POSITIVE, step, "50");
		tap();
		// Up to 40 ticks of 60 ms each, stopping as soon as the session finishes the screen.
		for (int i = 0; i < 40 && !camera.isFinishing(); i++) {
			StartMenuTest.tick(60);
			deliverPendingFrame();
		}
	}

	@Test
	public void timerModeSavesEachStepUntil360AndTakesTheNextSessionsStepSetting() throws Exception {
		runTimerSession("90");
		// With a 90-degree step, saving stops before 360, so there are four frames.
		assertArrayEquals(new String[] {"000.jpg", "090.jpg", "180.jpg", "270.jpg"}, savedFiles());
		for (int deg = 0; deg < 360; deg++)
			assertEquals("tick at " + deg, deg % 90 == 0, CameraIndicator.xList[deg] != 0);
		assertViewerOpensOnFolder();

		// This session must use the new setting of 120 and not keep 90.
		runTimerSession("120");
		assertArrayEquals(new String[] {"000.jpg", "120.jpg", "240.jpg"}, savedFiles());
		assertViewerOpensOnFolder();
	}

	@Test
	public void aSecondSurfaceChangeKeepsTheOpenCameraAndAFailedSaveLeavesNoReleasedCameraShared() throws Exception {
		startFromMenu(AlertDialog.BUTTON_POSITIVE, "90", "50");
		Camera open = CameraView.camera;
		// A second surface change with swapped sizes must not reopen or replace the camera that is
		// already open.
		shadowOf(cameraView).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
		assertSame(open, CameraView.camera);

		// The session's folder is gone, so the first save fails.
		U.delFolder(new File(CameraActivity.fpath));
		tap();
		// Three ticks are enough for the first save to be attempted and to fail.
		for (int i = 0; i < 3; i++) {
			StartMenuTest.tick(60);
			deliverPendingFrame();
		}
		// After the failure the camera is released, and the static field no longer points at it.
		assertTrue(shadowOf(open).isReleased());
		assertNull(CameraView.camera);
		// Even after the failure, a tap still ends the session and opens the viewer.
		tap();
		assertViewerOpensOnFolder();
	}
}
