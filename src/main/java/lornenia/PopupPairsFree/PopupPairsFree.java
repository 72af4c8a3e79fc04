/*
 * Loads the native game library once per process, then lets the base activity run native setup
 * before building a full-screen surface whose holder callbacks feed the surface to native code.
 */
package lornenia.PopupPairsFree;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cs.CSBaseActivity;

public class PopupPairsFree extends CSBaseActivity {
	static 
	{
        // Runs before any instance exists, so the native methods are bound before onCreate calls
        // NativeInit.
        System.loadLibrary("PopupPairsFree"); 
        packagePath = "lornenia.PopupPairsFree";
	}
	  @Override 
	  public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);

		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		frameLayout.setBackgroundColor(0x323230);
	  
		SurfaceView surface = new SurfaceView(this);
		surface.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		// Surface size changes and destruction reach the base class, which sets or clears the
		// surface state bit.
		surface.getHolder().addCallback(this);
		surface.setBackgroundColor(0x323230);

		frameLayout.addView(surface);
		
		frameLayout.setKeepScreenOn(true);

		setContentView(frameLayout);
	  }
}
