package com.cs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CSBaseActivity extends Activity implements SurfaceHolder.Callback
{
	public static final int DIALOG_GENERAL = 1 << 12;	//4096
	public static CSBaseActivity instance=null;
	
	//package path
	public static String packagePath=null;
	
	
	//Set this to true to enable java log messages
	public static boolean CS_EnableJavaLog=false;

	//Static java log function
	public static void LogInfo(String log)
	{
		if(CS_EnableJavaLog)
		{
			Log.i("CS-Activity", log);
		}
	}
	
	//-- Native functions --
	public native void NativeInit(String obbFileName, String filesDir, int screenWidth, int screenHeight,
	        float screenXDPI, float screenYDPI);

	public static native void NativeResume();

	public static native void NativePause();

	public static native void NativeSetSurface(Surface newSurface, int width, int height);

	protected static native void nativeTouchDown(int touchId, float x, float y);

	protected static native void nativeTouchUp(int touchId, float x, float y);

	protected static native void nativeTouchMove(int touchId, float x, float y);

	protected static native void nativeTouchCancel(int touchId);

	protected static native void nativeTouchCancelAll();
 	
	//Native lifecycle
	private final static int STATE_STARTED		= 1<<0;
	private final static int STATE_RESUMED		= 1<<1;
	private final static int STATE_FOCUSED		= 1<<2;
	private final static int STATE_HASSURFACE	= 1<<3;
	/**
	 * Native code runs only while all four bits are set; clearing any one of them pauses it.
	 */
	private final static int STATE_READY		= STATE_STARTED | STATE_RESUMED | STATE_FOCUSED | STATE_HASSURFACE;
	
	private int state=0;
	//This will be set to true if full screen settings have been made.
	//It is cleared when focus or the surface is lost so hideAndroidUI applies them again.
	private boolean uiFlagsSet=false;
	
	private void StateSet(int set, int mask)
	{		
		// mask picks the bits to keep and set adds bits: STATE_READY keeps everything, ~bit clears
		// one bit, 0 clears all. Example: state 1011b, set 0, mask ~STATE_RESUMED gives 1001b.
		state=(state&mask)|set;
		// Bits are still recorded before init; CS_Init replays them through
		// StateSet(0,STATE_READY).
		if(!cs_Initialised)
		{
			//Class not yet initialised, we'll have to wait until we have CS_Init()
			//before we can handle any state
			LogInfo("JavaState: state("+state+") set("+set+") mask("+mask+") - WAITING FOR INIT");
		}
		else
		{
			LogInfo("JavaState: state("+state+") appPaused("+appPaused+") set("+set+") mask("+mask+")");
			// appPaused makes resume and pause fire only on a change, so repeated calls never
			// resume or pause twice.
			if(state==STATE_READY)
			{
				//We're able to resume, are we suspended?
				if(appPaused)
				{
					LogInfo("Calling RESUME...");
					//Yes, resume!
					NativeResume();
					CSSound.Pause(false);
					appPaused=false;
				}
			}
			else 
			{
				//Not ready, are we suspended?
				if(appPaused == false)
				{
					LogInfo("Calling Pause...");
					//No, pause!
					NativePause();
					CSSound.Pause(true);
					appPaused=true;
				}
			}
		}
	}
	
	//Surface received before CS_Init()
	private Surface storedSurface;
	private int stored_surfaceW;
	private int stored_surfaceH;
	//------------------------
	
	private boolean cs_Initialised=false;
	
	//Derived classes override this to return true when they call CS_Init() themselves.
	public boolean delayCSInit()
	{
		LogInfo("Base Init...");
		//Default for base class, initialise!
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
	  	super.onCreate(savedInstanceState);
	  	
	  	//We are paused by default, this will be resumed in StateSet()
	  	appPaused = true;
	  	
	  	//Store instance so we can access functions from native code
	  	instance=this;

		if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
		{
			//Prior to Jelly Bean use the standard method
			getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN,
					             	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else //for api16+
		{
			hideAndroidUI(); 
		}

		// Clear any state left on the static instance before the lifecycle callbacks start setting
		// bits.
		state=0;
		uiFlagsSet=false;
		// When delayCSInit() returns true, the subclass must call CS_Init() itself, or native code
		// is never started.
		if(!delayCSInit())
		{
			//If we don't need to delay the initialisation of CS then initialise it here.
			//The extras onCreate needs to set delayCSInit() to true and call CS_Init from its onCreate().
			CS_Init();
		}	
	}
	
	public void CS_Init()
	{
		LogInfo("OnCreate");
		
		// Runs only once; later calls do nothing.
		if(cs_Initialised==false)
		{
			DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        NativeInit( getPackageResourcePath(),
	        			getFilesDir().getAbsolutePath(),
	        			metrics.widthPixels,
	        			metrics.heightPixels,
	        			metrics.xdpi,
	        			metrics.ydpi);
			
			CSSound.Init();
	          
	        //Handle static surface
			if(storedSurface != null)
			{
			    //We have an out of sequence surface, so pass it in...
				NativeSetSurface(storedSurface, stored_surfaceW, stored_surfaceH);
				storedSurface=null;
			}
			
			// Set before StateSet so that it acts on the collected bits; mask STATE_READY with set
			// 0 leaves the bits as they are.
			cs_Initialised = true;
			StateSet(0,STATE_READY);
		}
	}
	  
	  @Override
	  protected void onStart() 
	  {
		  super.onStart();
		  LogInfo("onStart()");
		  
		  StateSet(STATE_STARTED,STATE_READY);
	  }

	  @Override
	  protected void onResume() 
	  {
		  super.onResume();
		  hideAndroidUI();
		  LogInfo("onResume()");
		  StateSet(STATE_RESUMED,STATE_READY);
	  }
	  
	  @Override
	  protected void onPause() 
	  {
		  super.onPause();
		  LogInfo("onPause()");

		  StateSet(0,~STATE_RESUMED);
		  // Makes the next hideAndroidUI() apply the full screen flags again.
		  uiFlagsSet=false;
	  }

	  @Override
	  public void onWindowFocusChanged(boolean hasFocus) 
	  {
		  LogInfo("ON WINDOW FOCUS CHANGED");
		  super.onWindowFocusChanged(hasFocus);

		  if(hasFocus)
		  {
			  hideAndroidUI();
			 LogInfo("onWindowFocusChanged(TRUE)");
			 StateSet(STATE_FOCUSED,STATE_READY);
		  }
		  else
		  {
			  uiFlagsSet=false;
			  LogInfo("onWindowFocusChanged(FALSE)");
			  
			  StateSet(0,~STATE_FOCUSED);
		  }
	  }

	  @Override
	  protected void onStop() 
	  {
		  super.onStop();
		  LogInfo("onStop()");
		  StateSet(0,~STATE_STARTED);
	  }
	  
	  //boolean for controlling app call pause stat
	  private boolean appPaused=true;
	  
	  @Override
	  protected void onDestroy() 
	  {
		  super.onDestroy();
		  LogInfo("onDestroy()");
		  // Mask 0 clears every bit, so native code and sound are paused if init has run.
		  StateSet(0,0);
		  
		  //Remove reference
		  instance=null;
	  }
	  
	// From SurfaceHolder.Callback
		
	  @Override
	  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	  {
		  LogInfo("surfaceChanged("+width+","+height+")");
		  // A zero width or height counts as losing the surface.
		  if(width>0 && height>0)
		  {			  
			  StateSet(STATE_HASSURFACE ,STATE_READY);
			  
			  if(cs_Initialised)
			  {
		          NativeSetSurface(holder.getSurface(), width, height);	 
		          storedSurface=null;
			  }
	          else
	          {
	        	//Static creation, store surface until we can pass it through
	        	storedSurface=holder.getSurface();
	 			//Store width and height
	        	stored_surfaceW=width;
	        	stored_surfaceH=height;
	          }	  
		  }
		  //If we now have a zero size and previously had a surface
		  else if((state & STATE_HASSURFACE)!=0)
		  {
				StateSet(0,~STATE_HASSURFACE);	 
				// A null surface with size 0 tells native code it has nothing to draw to.
				if(cs_Initialised)
					NativeSetSurface(null, 0, 0);
				LogInfo("WARNING: ZERO sized window detected!");
				storedSurface=null;
		  }
	  }

	  @Override
	  public void surfaceCreated(SurfaceHolder holder) 
	  {
		  LogInfo("surfaceCreated()");
	  }

	  @Override
	  public void surfaceDestroyed(SurfaceHolder holder) 
	  {
		  LogInfo("surfaceDestroyed()");
		  
 		  // Only acts if a surface was recorded, so a second destroy does not call native code
 		  // again.
 		  if((state & STATE_HASSURFACE)!=0)
		  {
			  StateSet(0,~STATE_HASSURFACE);	 
			  if(cs_Initialised)
				  NativeSetSurface(null, 0, 0);
			  storedSurface=null;
			  uiFlagsSet=false;
		  }
	  }
	  
  	//Hide the os-managed UI features
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideAndroidUI()
	{
		// The flags are applied once until focus, pause or surface loss clears uiFlagsSet.
		if(uiFlagsSet==false)
		{
			uiFlagsSet=true;
			if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
			{
				//Prior to Jelly Bean use the standard method
				getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN,
						             	WindowManager.LayoutParams.FLAG_FULLSCREEN);	
			}
			else //for api16+
			{
				View view = null;
				Window window = getWindow();
				if(window!=null)
					view = window.getDecorView();
				
				if(view!=null)
				{
					int uiOptions = view.getSystemUiVisibility();
					// From this level the options replace the current flags; below it they are
					// ORed into the flags already set.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						LogInfo("Immersive mode");
						uiOptions= (	View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
								View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
								View.SYSTEM_UI_FLAG_FULLSCREEN);
					}
					else
					{
						LogInfo("Dynamic fullscreen");
						uiOptions|= (	View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
								View.SYSTEM_UI_FLAG_FULLSCREEN);
					}
					
					
					view.setSystemUiVisibility(uiOptions);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// Only the first back press goes to native code; a repeat of the back key is passed to
		// nativeKeyDown.
		if(keyCode==KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount()==0)
		{
			// A false result consumes the key; true falls through to the default handling.
			if(!nativeBackPressed())
				return(true);
		}
		else
		{
			nativeKeyDown(keyCode);
		}
		
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	private static native boolean nativeBackPressed();
	private static native void nativeKeyDown(int keyCode);
	
	//==============================================
	//Java touch processing (converted to native calls)
	//==============================================
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		int action = ev.getActionMasked();		
		int pointerId = 0;		
		int index = 0;
		float x, y;
		
		//Pointer that caused this event
		index = ev.getActionIndex();
	
		pointerId = ev.getPointerId(index);	
		x = ev.getX(index);
		y = ev.getY(index);

		//Process pointer index
		switch (action) 
		{
	        case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				nativeTouchDown(pointerId, x, y);
				break;
			}
	
	        case MotionEvent.ACTION_MOVE:
	        {
	        	final int pointerCount = ev.getPointerCount();

				for( index = 0 ; index < pointerCount; ++index)
				{
					pointerId = ev.getPointerId(index);
					x = ev.getX(index);
					y = ev.getY(index);
					
					nativeTouchMove(pointerId, x, y);
				}
				break;
	        }
	
	        case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{			
				nativeTouchUp(pointerId, x, y);
				break;
			}
	
			case MotionEvent.ACTION_CANCEL:
	        {
				nativeTouchCancelAll();
				break;
			} 

			default: 
			      // Returning false leaves actions not listed here unhandled.
			      return false;
		}

		return true;
	}
	
	//open a url. This will be called from native.
	public static void jOpenURL(String url)
	{
		//Make sure instance is valid before using this method
		if(instance!=null)
			instance.internal_jOpenURL(url);
	}
	
	//Java open URL method
	public void internal_jOpenURL(String url)
	{
		try
		{
			LogInfo("Open url: "+url);

			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myIntent);
		}
		catch (Exception e)
		{
			//Thrown if no app can handle the url
			LogInfo("Failed to open url: "+e.getCause()+", "+e.getMessage());
		}
	}
	
	
	//
	//Is native ready?
	//
	protected boolean onNativeReady()
	{
		return(true);//inheriting classes must override to specify whether native is ready
	}
		
	public static boolean bNativeReady=false;
	
	public static boolean jNativeReady()
	{
		// With no instance, the last known value is returned.
		if(instance!=null)
			bNativeReady=instance.onNativeReady();
		return(bNativeReady);
	}
}
