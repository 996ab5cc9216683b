package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity: the engine can't run here, so one HandlerThread
 * plays its GL thread.
 */
public class Cocos2dxActivity extends Activity
{
	private HandlerThread m_glThread;
	private Handler m_glHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_glThread = new HandlerThread("GLThread");
		m_glThread.start();
		m_glHandler = new Handler(m_glThread.getLooper());
	}

	@Override
	protected void onDestroy()
	{
		m_glThread.quit();
		super.onDestroy();
	}

	public void runOnGLThread(Runnable runnable)
	{
		m_glHandler.post(runnable);
	}
}
