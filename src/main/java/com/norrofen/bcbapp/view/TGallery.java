package com.norrofen.bcbapp.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery that moves one item per fling and can flip on a timer, bouncing between the first and
 * the last item.
 */
public class TGallery extends Gallery {
	private static final int DEFAULT_INTERVAL = 5000;

	private int mFlipInterval = DEFAULT_INTERVAL;
	private boolean mAutoStart = false;

	public TGallery(final Context context) {
		super(context);
	}

	public TGallery(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Move a single item per fling by simulating a D-pad key press
		int kEvent;
		// A finger moving right (end x greater than start x) shows the previous item. Returning
		// true keeps Gallery from scrolling by fling velocity.
		if (e1.getX() - e2.getX() < 0) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mVisible = false;
		unregisterReceiver();
	}

	/**
	 * How long to wait before flipping to the next view
	 *
	 * @param milliseconds
	 *            time in milliseconds
	 */
	public void setFlipInterval(int milliseconds) {
		mFlipInterval = milliseconds;
	}

	/**
	 * Start a timer to cycle through child views
	 */
	public void startFlipping() {
		mStarted = true;
		updateRunning();
	}

	/**
	 * No more flips
	 */
	public void stopFlipping() {
		mStarted = false;
		updateRunning();
	}

	/**
	 * @return true if the flipping is started
	 */
	public boolean isFlipping() {
		return mStarted;
	}

	/**
	 * @param autoStart
	 *            Whether or not to start the flipping when attached to a window.
	 */
	public void setAutoStart(boolean autoStart) {
		mAutoStart = autoStart;
	}

	/**
	 * @return true if the flipping should start when attached to a window.
	 */
	public boolean isAutoStart() {
		return mAutoStart;
	}

	private boolean mRunning = false;
	private boolean mStarted = false;
	private boolean mVisible = false;
	private boolean mTouching = false;
	private boolean mUserPresent = true;
	private boolean _bFilpRight = true;

	private void updateRunning() {
		updateRunning(true);
	}

	/**
	 * Each flip re-posts FLIP_MSG only while mRunning holds. There is one chain at a time, because
	 * updateRunning posts only on the change to running.
	 */
	final private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			final int what = msg.what;
			switch (what) {
				case FLIP_MSG:
					if(mRunning) {
						showNext();
						msg = obtainMessage(FLIP_MSG);
						sendMessageDelayed(msg, mFlipInterval);
					}
					break;
			}
		}
	};

	// Moves back and forth between the first and the last item
	private void showNext() {
		// With 3 items the positions go 0, 1, 2, 1, 0, 1, and so on.
		final int position = getSelectedItemPosition();
		if(position == getCount()-1) {
			_bFilpRight = false;
		} else if(position == 0) {
			_bFilpRight = true;
		}
		
		int kEvent;
		if(!_bFilpRight) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		
		onKeyDown(kEvent, null);
	}
	
	private void updateRunning(boolean flipNow) {
		// All four conditions are needed. Only a change in state posts or removes messages, so
		// repeated calls do not stack timers.
		final boolean running = mVisible && mStarted && !mTouching && mUserPresent;
		if (running != mRunning) {
			if (running) {
				Message msg = mHandler.obtainMessage(FLIP_MSG);
				mHandler.sendMessageDelayed(msg, mFlipInterval);
			} else {
				mHandler.removeMessages(FLIP_MSG);
			}
			mRunning = running;
		}
	}

	/**
	 * Screen off pauses flipping and user unlock resumes it. It is registered while the gallery is
	 * attached to a window.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mUserPresent = false;
				updateRunning();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mUserPresent = true;
				updateRunning(false);
			}
		}
	};

	public void unregisterReceiver() {
		// The platform throws IllegalArgumentException if the receiver is not registered, as it is
		// only while attached.
		getContext().unregisterReceiver(mReceiver);
		updateRunning();
	}

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Flipping starts only after the window becomes visible, even when startFlipping was
		// called earlier.
		mVisible = visibility == View.VISIBLE;
		updateRunning(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Listens while attached; onDetachedFromWindow unregisters it.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		getContext().registerReceiver(mReceiver, filter);

		if (mAutoStart) {
			// Automatically start when requested
			startFlipping();
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// A touch pauses flipping only if it was running. Any action other than a move, such as up
		// or cancel, resumes it, after a full interval.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mRunning) {
				mTouching = true;
				updateRunning();
			}
		} else if (ev.getAction() != MotionEvent.ACTION_MOVE && mTouching) {
			mTouching = false;
			updateRunning();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private final int FLIP_MSG = 1;
}
