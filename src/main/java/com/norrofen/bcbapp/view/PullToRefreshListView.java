/*
 * A ListView with an optional pull-down refresh header, an optional banner header and a load-more
 * footer. The has* flags must be set before initView, which builds only the parts they enable.
 * Touch moves change the header's top padding. onScroll compares the header's position with its
 * measured height to switch between the pull and release states. On release in the release state,
 * the list enters REFRESHING and calls the refresh listener. onRefreshComplete resets the header.
 * The footer's click fires the foot listener once, until setFootViewAddMore re-arms it.
 */
package com.norrofen.bcbapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;

/**
 * 自定义下拉刷新ListView
 * 
 * 
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 刷新类型，普通文字，下拉刷新，释放刷新，加载中
	private static final int TAP_TO_REFRESH = 1;
	/**
	 * Header states. Each touch and scroll branch checks REFRESHING first, so nothing changes the
	 * header until onRefreshComplete or resetHeader runs.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	// 当前状态
	private int mRefreshState;

	/**
	 * Starts as touch scroll, so header checks in onScroll run before any scroll-state callback
	 * arrives.
	 */
	private int mCurrentScrollState = SCROLL_STATE_TOUCH_SCROLL;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private PullHeadView headView;
	private LinearLayout bannerView;

	// 监听
	private OnRefreshListener mOnRefreshListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnClickFootViewListener mFootViewListener;

	/**
	 * When true, the next move re-anchors mLastMotionY to the finger position, so the first step
	 * after a reset is 0 instead of a jump.
	 */
	private boolean lastMotionReset = true;
	private int mLastMotionY;

	/**
	 * Current header top padding. It ranges from MinPaddingHeight, which hides the header, up to
	 * MaxPaddingHeight, which allows a pull 30 px beyond it.
	 */
	private int mCurrentPaddingTop = 0;
	private int MaxPaddingHeight = 0;
	private int MinPaddingHeight = 0;
	private int HeadHeight = 0;
	private LoadAndRetryBar mFootView = null;

	/**
	 * Recorded by setFootViewAddMore and exposed through its getter; nothing else in this class
	 * reads it.
	 */
	private boolean hasMoreData = true;
	private boolean hasBanner = false;
	private boolean hasHeader;
	private boolean hasFooter;
	private Context context;

	/**
	 * Lets the footer click fire the foot listener only once. It is cleared on click and set again
	 * by setFootViewAddMore.
	 */
	private boolean isCanLoadMore = true;

	public LinearLayout getOutBannerView() {
		return bannerView;
	}

	public PullToRefreshListView(Context context) {
		super(context);
		this.context = context;
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public LoadAndRetryBar getmFootView() {
		return mFootView;
	}

	public void setmFootView(LoadAndRetryBar mFootView) {
		this.mFootView = mFootView;
	}

	public boolean isHasBanner() {
		return hasBanner;
	}

	public void setHasBanner(boolean hasBanner) {
		this.hasBanner = hasBanner;
	}

	public boolean isHasMoreData() {
		return hasMoreData;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public boolean isHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public boolean isHasFooter() {
		return hasFooter;
	}

	public void setHasFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
	}

	/**
	 * 创建头部
	 * 
	 */
	public void initView() {
		// The flags are read only here, so setHasHeader, setHasBanner and setHasFooter must be
		// called before this method.
		if(hasHeader) {
			mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mFlipAnimation.setInterpolator(new LinearInterpolator());
			mFlipAnimation.setDuration(250);
			mFlipAnimation.setFillAfter(true);

			mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
			mReverseFlipAnimation.setDuration(250);
			mReverseFlipAnimation.setFillAfter(true);

			headView = new PullHeadView(context);
			
			addHeaderView(headView);
			
			mRefreshState = TAP_TO_REFRESH;

			// The header is measured before any layout pass to get its height. With HeadHeight 80,
			// the padding runs from -80 (fully hidden) to 30.
			measureView(headView);
			HeadHeight = headView.getMeasuredHeight();

			MaxPaddingHeight = 30;
			MinPaddingHeight = -HeadHeight;

			resetHeaderPadding();
		}

		setDividerHeight(0);

		if(hasBanner) {
			bannerView = new LinearLayout(context);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			bannerView.setLayoutParams(params);

			addHeaderView(bannerView);
		}

		// The footer is always created, even when hasFooter is false, because setFootViewAddMore
		// and setFootViewAdding use it. setErrorMsg("") starts it in the enabled error state.
		mFootView = new LoadAndRetryBar(this.context);
		FrameLayout whole = (FrameLayout) mFootView.findViewById(R.id.loading_and_retry_bar);
		mFootView.setErrorMsg("");
		// mFootViewListener must be set before the first footer click, or the call throws
		// NullPointerException.
		whole.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isCanLoadMore) {
					mFootViewListener.onClickFootView();
					isCanLoadMore = false;
				}
			}
		});
		if(hasFooter) {
			addFooterView(mFootView);
		}

		// Registers through super because the override below only stores an outside listener. The
		// list receives scroll callbacks itself and forwards them.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnClickFootViewListener(OnClickFootViewListener listener) {
		mFootViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(hasHeader){
			final int y = (int) event.getY();
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionY = y;
					mCurrentScrollState = SCROLL_STATE_TOUCH_SCROLL;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A release with the list at the top either starts a refresh, if the release
					// state was reached, or collapses the header back to hidden padding.
					if(getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {
						if((headView.getBottom() >= HeadHeight || headView.getTop() >= 0)
								&& mRefreshState == RELEASE_TO_REFRESH) {
							mRefreshState = REFRESHING;
							prepareForRefresh();
							onRefresh();
						}
						else if(headView.getBottom() < HeadHeight || headView.getTop() <= 0) {
							resetHeader();
						}
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if(mRefreshState != REFRESHING) {
						if(getFirstVisiblePosition() == 0) {
							applyHeaderPadding(event);
						}
						else {
							// Once the header is scrolled away, the scrollbar disabled during
							// pulling comes back, the header is hidden, and the next pull
							// re-anchors.
							if(!isVerticalScrollBarEnabled()) {
								setVerticalScrollBarEnabled(true);
							}
							if(mCurrentPaddingTop != MinPaddingHeight) {
								resetHeaderPadding();
							}
							lastMotionReset = true;
						}
					}
					break;
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 调整头部
	 * 
	 * @param ev
	 */
	private void applyHeaderPadding(MotionEvent ev) {
		// Example: padding -80, last Y 100, now 160 gives step 60 and padding -20. From 20, a
		// further step of 50 gives 70, which is clamped to 30.
		int nowPos = (int) ev.getY();
		if(isVerticalScrollBarEnabled()) {
			setVerticalScrollBarEnabled(false);
		}

		if(lastMotionReset) {
			mLastMotionY = nowPos;
			lastMotionReset = false;
		}

		int step = nowPos - mLastMotionY;
		mCurrentPaddingTop += step;

		if((mCurrentPaddingTop > 0) && (mCurrentPaddingTop > MaxPaddingHeight)) {
			mCurrentPaddingTop = MaxPaddingHeight;
		}
		if((mCurrentPaddingTop < 0) && (mCurrentPaddingTop < MinPaddingHeight)) {
			mCurrentPaddingTop = MinPaddingHeight;
		}
		headView.setPadding(headView.getPaddingLeft(), mCurrentPaddingTop, headView.getPaddingRight(),
				headView.getPaddingBottom());

		// The anchor moves to each new position, so the padding follows incremental finger
		// movement, not the total distance from ACTION_DOWN.
		mLastMotionY = nowPos;

	}

	/**
	 * 重置头部Padding
	 * 
	 */
	private void resetHeaderPadding() {
		mCurrentPaddingTop = MinPaddingHeight;
		headView.setPadding(headView.getPaddingLeft(), mCurrentPaddingTop, headView.getPaddingRight(),
				headView.getPaddingBottom());
	}

	/**
	 * 重置头部
	 * 
	 */
	private void resetHeader() {
		// Returns to the initial state and restores the arrow image, which prepareForRefresh
		// cleared.
		mRefreshState = TAP_TO_REFRESH;
		headView.getIvArrow().setImageResource(R.drawable.drawable_arrow);
		headView.getIvArrow().clearAnimation();
		resetHeaderPadding();
	}

	/**
	 * 计算View的高度
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// A width spec built from a zero parent spec leaves the width unconstrained. A positive
		// fixed height is used exactly; otherwise the height is unspecified, so the view reports
		// its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if(p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if(lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}
		else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(hasHeader){
			if(mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL
					|| (MobileUtil.getDeviceType().equalsIgnoreCase("Motorola-XT500") && mCurrentScrollState == SCROLL_STATE_FLING)) {
				if(mRefreshState != REFRESHING) {
					if(firstVisibleItem == 0) {

						// The two thresholds leave a gap that prevents flicker. With HeadHeight
						// 80, release starts at bottom 110 and switches back to pull only below
						// 90.
						if(headView.getBottom() >= HeadHeight + 30 && headView.getTop() >= 0
								&& mRefreshState != RELEASE_TO_REFRESH) {
							headView.showReleaseState();

							headView.getIvArrow().clearAnimation();
							headView.getIvArrow().startAnimation(mFlipAnimation);

							mRefreshState = RELEASE_TO_REFRESH;
						}
						else if(headView.getBottom() < HeadHeight + 10 && mRefreshState != PULL_TO_REFRESH) {
							headView.showPullState();
							// The arrow is flipped back only when leaving the release state. On
							// the first pull from the initial state it stays as drawn.
							if(mRefreshState != TAP_TO_REFRESH) {
								headView.getIvArrow().clearAnimation();
								headView.getIvArrow().startAnimation(mReverseFlipAnimation);
							}

							mRefreshState = PULL_TO_REFRESH;
						}
					}
				}
			}
		}

		// The outside listener gets every callback, whether or not the header logic ran.
		if(mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;

		if(mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * 准备刷新
	 * 
	 */
	private void prepareForRefresh() {
		// Padding 0 shows the header at its natural height while refreshing. The arrow image is
		// removed and the spinner takes its place.
		mCurrentPaddingTop = 0;
		headView.getIvArrow().setImageDrawable(null);
		headView.getIvArrow().clearAnimation();
		headView.setPadding(headView.getPaddingLeft(), mCurrentPaddingTop, headView.getPaddingRight(),
				headView.getPaddingBottom());
		headView.showRefreshingState();

		mRefreshState = REFRESHING;
	}

	/**
	 * 设置刷新状态
	 */
	public void setStateRefreshing() {
		// Enters the refreshing state from code and jumps to the top, without calling the refresh
		// listener.
		if(hasHeader){
			mRefreshState = REFRESHING;
			prepareForRefresh();
			SLog.i("BackToFirstItem", "setStateRefreshing() setSelection(0)");
			setSelection(0);
		}
	}

	/**
	 * 刷新
	 * 
	 */
	public void onRefresh() {
		// Does nothing when no listener is set or the header is disabled.
		if(mOnRefreshListener != null) {
			if(hasHeader){
				mOnRefreshListener.onRefresh();
			}
		}
	}

	/**
	 * 刷新完成，回到第一项
	 * 
	 */
	public void onRefreshComplete(boolean refreshSuccess) {
		// The update time is saved only on success. A failed refresh still resets the header,
		// which ends REFRESHING so pulls work again.
		if(hasHeader){
			if(refreshSuccess) {
				headView.updateTimeLable();
			}
			resetHeader();
			invalidateViews();
			SLog.i("BackToFirstItem", "onRefreshComplete() setSelection(0)");
			setSelection(0);
		}
	}

	/**
	 * Re-arms the footer click and adds the footer, not selectable, if no footer exists. It then
	 * shows the error state, and switches to the disabled no-data message when hasMoreData is
	 * false. getFooterViewsCount counts any footer, not only this one.
	 */
	public void setFootViewAddMore(boolean hasMoreData, boolean isNeedRetry, String error) {
		isCanLoadMore = true;
		this.hasMoreData = hasMoreData;
		if(0 >= getFooterViewsCount()) {
			// Exceptions from adding the footer are printed and ignored, so the method goes on to
			// set the footer text.
			try {
				addFooterView(mFootView, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mFootView.setErrorMsg(error);
		if(!hasMoreData) {
			try {
				if(0 < getFooterViewsCount()) {
					mFootView.setNoDateMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		else if(0 >= getFooterViewsCount()) {
			addFooterView(mFootView, null, false);
		}
	}

	/**
	 * Switches the footer to the full row with the spinner while a page loads.
	 */
	public void setFootViewAdding() {
		mFootView.showLoadingBar();
	}

	public void setSelection(int position) {
		SLog.i("BackToFirstItem", "@Override setSelection() position = " + position);
		// With or without a header, 0 and negative positions map to 0.
		if(position > 0) {
			SLog.i("BackToFirstItem", "@Override setSelection() super.setSelection(position)");
			super.setSelection(position);
		}
		else {
			SLog.i("BackToFirstItem", "@Override setSelection() super.setSelection(0)");
			super.setSelection(0);
		}
	}

	/**
	 * Every trackball event is reported as handled without calling super, so the trackball never
	 * moves the selection.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}
	
	/**
	 * An IllegalStateException from a layout pass is printed and the layout is skipped, instead of
	 * ending the app.
	 */
	protected void layoutChildren()
	  {
	    try {
	      super.layoutChildren();
	    } catch (IllegalStateException e) {
	      e.printStackTrace();
	    }
	  }

	/**
	 * Index errors and stack overflows while drawing the children are swallowed silently, leaving
	 * that frame partly drawn.
	 */
	protected void dispatchDraw(Canvas canvas)
	  {
	    try
	    {
	      super.dispatchDraw(canvas);
	    }
	    catch (IndexOutOfBoundsException e) {
	    }
	    catch (StackOverflowError e) {
	    	
	    }
	    
	  }
	
	/**
	 * 刷新回调接口
	 * 
	 * 
	 */
	public interface OnRefreshListener {

		/**
		 * Called from onRefresh after a release in the release state, and only when the header is
		 * enabled.
		 */
		public void onRefresh();
	}

	/**
	 * 底部按钮回调
	 * 
	 * 
	 */
	public interface OnClickFootViewListener {

		/**
		 * Called on a footer click while isCanLoadMore is true, so at most once between calls to
		 * setFootViewAddMore.
		 */
		public void onClickFootView();
	}
}
