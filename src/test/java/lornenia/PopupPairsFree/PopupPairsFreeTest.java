/*
 * Drives the game activity under Robolectric and checks the "native: " lines it logs under the
 * CS-Activity tag for each call into native code. Each test starts the activity through
 * Launcher.start, then sends lifecycle, focus, surface, touch or key events. engine() drains those
 * lines after each step, so each assertion sees only the lines that step produced. Held defers
 * initialisation and answers not ready, which covers the deferred CS_Init path and jNativeReady.
 */
package lornenia.PopupPairsFree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.CSBaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PopupPairsFreeTest
{
	// Delays its init and tells native code it is not ready.
	public static class Held extends PopupPairsFree
	{
		@Override
		public boolean delayCSInit()
		{
			// Returning true stops Launcher.start from initialising the engine, so nothing is
			// logged until the test calls CS_Init itself.
			return true;
		}

		@Override
		protected boolean onNativeReady()
		{
			// While a Held is the running activity, jNativeReady gives this false answer, as the
			// last test checks.
			return false;
		}
	}

	// What reached the engine's stand-in since the last call.
	private static List<String> engine()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CS-Activity"))
		{
			// Only messages starting with "native: " are kept, so other lines under the same tag
			// are ignored.
			if (item.msg.startsWith("native: "))
				lines.add(item.msg);
		}
		// Clearing the log makes the next call return only newer lines, which is why several tests
		// call engine() once just to discard start-up output.
		ShadowLog.clear();
		return lines;
	}

	@Test
	public void startHandsTheScreenToTheEngineAndShowsTheSurfaceFullScreen()
	{
		PopupPairsFree activity = Launcher.start(PopupPairsFree.class).get();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Locale.ROOT gives the expected dpi values a dot as the decimal separator whatever the
		// default locale is.
		assertEquals(String.format(Locale.ROOT, "native: init %s %s %dx%d %.1f %.1f", activity.getPackageResourcePath(),
				activity.getFilesDir().getAbsolutePath(), metrics.widthPixels, metrics.heightPixels, metrics.xdpi, metrics.ydpi),
				engine().get(0));

		// The content view's first child is a frame holding the game's SurfaceView, and that frame
		// keeps the screen on.
		FrameLayout frame = (FrameLayout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(Launcher.surfaceView(activity), frame.getChildAt(0));
		assertTrue(frame.getKeepScreenOn());
		assertEquals("lornenia.PopupPairsFree", CSBaseActivity.packagePath);
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
				activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void engineRunsOnlyWhileStartedResumedFocusedAndWithASurface() throws Exception
	{
		ActivityController<PopupPairsFree> controller = Launcher.start(PopupPairsFree.class);
		List<String> lines = engine();
		// Start logs exactly one resume, and exactly one more line comes after it.
		assertEquals("native: resume", lines.get(lines.size() - 2));
		assertEquals(1, lines.stream().filter("native: resume"::equals).count());

		controller.pause();
		assertEquals(asList("native: pause"), engine());
		controller.resume();
		assertEquals(asList("native: resume"), engine());

		// Losing focus pauses the engine. While the activity is unfocused, pause and resume log
		// nothing, and only regaining focus resumes it.
		controller.windowFocusChanged(false);
		assertEquals(asList("native: pause"), engine());
		controller.pause();
		assertEquals(asList(), engine());
		controller.resume();
		assertEquals(asList(), engine());
		controller.windowFocusChanged(true);
		assertEquals(asList("native: resume"), engine());

		controller.stop();
		assertEquals(asList("native: pause"), engine());
		controller.start();
		assertEquals(asList("native: resume"), engine());

		controller.destroy();
		assertEquals(asList("native: pause"), engine());
		// After destroy, the activity's private state field is read by reflection and must be
		// zero.
		Field state = CSBaseActivity.class.getDeclaredField("state");
		state.setAccessible(true);
		assertEquals(0, state.getInt(controller.get()));
	}

	@Test
	public void surfaceSizeReachesTheEngineAndItsLossPausesIt()
	{
		PopupPairsFree activity = Launcher.start(PopupPairsFree.class).get();
		SurfaceView view = Launcher.surfaceView(activity);
		SurfaceHolder holder = view.getHolder();
		engine();
		// A new surface size is passed on as given, here 640x360.
		Launcher.giveSurface(view, 640, 360);
		assertEquals(asList("native: surface 640x360"), engine());

		// Losing the surface pauses and then reports 0x0. A second loss logs nothing, so a loss is
		// reported only once.
		activity.surfaceDestroyed(holder);
		assertEquals(asList("native: pause", "native: surface 0x0"), engine());
		activity.surfaceDestroyed(holder);
		assertEquals(asList(), engine());

		Launcher.giveSurface(view, 640, 360);
		assertEquals(asList("native: resume", "native: surface 640x360"), engine());
		// A zero width or height counts as a lost surface: 0x360 pauses and reports 0x0, and the
		// following 640x0 adds nothing.
		activity.surfaceChanged(holder, 0, 0, 360);
		assertEquals(asList("native: pause", "native: surface 0x0"), engine());
		activity.surfaceChanged(holder, 0, 640, 0);
		assertEquals(asList(), engine());
	}

	@Test
	public void delayedInitWaitsForCSInitAndHandsOnTheStoredSurface()
	{
		Held activity = Launcher.start(Held.class).get();
		assertEquals(asList(), engine());

		// CS_Init logs init, then the surface size stored during Launcher.start, then resume. A
		// second CS_Init logs nothing.
		activity.CS_Init();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		List<String> lines = engine();
		assertTrue(lines.get(0).startsWith("native: init "));
		assertEquals(asList("native: surface " + metrics.widthPixels + "x" + metrics.heightPixels, "native: resume"),
				lines.subList(1, lines.size()));
		activity.CS_Init();
		assertEquals(asList(), engine());

		// A surface lost before CS_Init reaches the engine neither then nor later.
		Held lost = Launcher.start(Held.class).get();
		SurfaceView view = Launcher.surfaceView(lost);
		// The surface is zeroed, given again and destroyed before CS_Init, so init is the only
		// line logged.
		lost.surfaceChanged(view.getHolder(), 0, 0, 360);
		Launcher.giveSurface(view, 640, 360);
		lost.surfaceDestroyed(view.getHolder());
		lost.CS_Init();
		lines = engine();
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).startsWith("native: init "));
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// Each x,y pair becomes one pointer. Ids start at 5, so the logged ids show whether ids or
		// indices were sent.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			// Pointer ids differ from their indices.
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i + 5;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The trailing arguments are zero meta and button state, x and y precision 1, and zero
		// device id, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineWithPointerIdsAndCoordinates()
	{
		PopupPairsFree activity = Launcher.start(PopupPairsFree.class).get();
		engine();
		// This packs pointer index 1 into the action. With ACTION_POINTER_INDEX_SHIFT at 8,
		// POINTER_DOWN (5) | 256 = 261 names the pointer at index 1, whose id is 6.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20)));
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40)));
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41)));
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41)));
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22)));
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 22, 32, 42)));
		// Down, pointer-down and the pointer-up at index 1 report one pointer each, and move
		// reports every pointer. Cancel is reported once for all pointers.
		assertEquals(asList("native: touch down 5 10.0 20.0", "native: touch down 6 30.0 40.0",
				"native: touch move 5 11.0 21.0", "native: touch move 6 31.0 41.0", "native: touch up 6 31.0 41.0",
				"native: touch up 5 12.0 22.0", "native: touch cancel all"), engine());

		// Hover events are not handled, so onTouchEvent returns false and nothing is logged.
		assertFalse(activity.onTouchEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 12, 22)));
		assertEquals(asList(), engine());
	}

	@Test
	public void keysReachTheEngineAndBackFinishes()
	{
		PopupPairsFree activity = Launcher.start(PopupPairsFree.class).get();
		engine();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		// Volume up (24) and a back press with repeat count 1 both reach the engine as keys, and
		// that repeated back does not finish the activity.
		assertEquals(asList("native: key 24", "native: key 4"), engine());
		assertFalse(activity.isFinishing());

		// A back down with no repeat, followed by its up, logs back and finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(asList("native: back"), engine());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openURLStartsAViewIntentWhileThereIsAnActivity()
	{
		ActivityController<PopupPairsFree> controller = Launcher.start(PopupPairsFree.class);
		// While an activity exists, jOpenURL starts an ACTION_VIEW intent for the URL from it.
		CSBaseActivity.jOpenURL("https://example.org/pairs");
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.org/pairs"), intent.getData());

		controller.pause().stop().destroy();
		// After destroy, the call starts nothing, not even from the application context.
		CSBaseActivity.jOpenURL("https://example.org/pairs");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void nativeReadyIsTheActivitysAnswerOrTheLastKnown()
	{
		ActivityController<PopupPairsFree> controller = Launcher.start(PopupPairsFree.class);
		// jNativeReady gives the current activity's answer and keeps the last answer after
		// destroy. Starting a Held makes it false.
		assertTrue(CSBaseActivity.jNativeReady());
		controller.pause().stop().destroy();
		assertTrue(CSBaseActivity.jNativeReady());

		Launcher.start(Held.class);
		assertFalse(CSBaseActivity.jNativeReady());
	}
}
