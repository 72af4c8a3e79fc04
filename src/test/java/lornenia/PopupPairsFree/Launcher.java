package lornenia.PopupPairsFree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.cs.CSBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game as Android would, with the engine's stand-in: run it with
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		start(PopupPairsFree.class).pause().stop().destroy();
	}

	// Builds the activity through its lifecycle, then gives it the window focus and the surface,
	// which the system gives and Robolectric does not.
	public static <T extends CSBaseActivity> ActivityController<T> start(Class<T> activityClass)
	{
		CSBaseActivity.CS_EnableJavaLog = true;
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).create().start().resume().visible();
		controller.windowFocusChanged(true);
		DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
		giveSurface(surfaceView(controller.get()), metrics.widthPixels, metrics.heightPixels);
		return controller;
	}

	public static SurfaceView surfaceView(CSBaseActivity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (SurfaceView)((ViewGroup)content.getChildAt(0)).getChildAt(0);
	}

	// Calls the callbacks registered on the view's holder as the system does, with a real surface.
	public static void giveSurface(SurfaceView view, int width, int height)
	{
		Surface surface = new Surface(new SurfaceTexture(false));
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Surface getSurface()
			{
				return surface;
			}
		};
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}
}
