/*
 * Shows a draggable floating button over an activity's window, with a menu panel that opens the
 * user center, a gift center page or account switching. showFloatView always tears down the
 * previous view through doDestroy before building a new one, and hideFloatView only tears it down.
 * One shared instance keeps the views, layout params and the drag and panel flags between calls. A
 * touch restores the full button and moves the window while dragging. On release, a tap toggles
 * the panel, and a drag schedules a check that tucks the button half off the left edge.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;

/**
 * Single instance from getInstance; the private constructor leaves every view null until
 * createFloatView runs.
 */
public class FloatWindowService{

	private static FloatWindowService instance;
	
	/**
	 * Alpha on the 0–255 image scale: 100 is about 39% opaque, 255 is fully opaque.
	 */
	private static final int ALPHA_NORMAL = 100;
	private static final int ALPHA_LIGHT = 255;
	/**
	 * Used by the click handler and showHalfView; doDestroy does not clear it, so it keeps the
	 * last activity passed in.
	 */
	private Activity context;
	
	private WindowManager wm;
	private LayoutParams layoutParams;
	
	private RelativeLayout parentView;
	private RelativeLayout floatView;
	
	private ImageButton btnFloatView;
	private RelativeLayout bigView;
	
	private TextView menuUsercenter;
	private TextView menuGift;
	private TextView menuSwitchAccount;
	
	/**
	 * Set once the drag threshold is passed and read on ACTION_UP to tell a drag from a tap.
	 */
	private boolean isMoving = false;
	/**
	 * While true the button cannot be dragged and the delayed half-hide check does nothing.
	 */
	private boolean isOpenBigView = false;
	
	private FloatWindowService(){
		
	}
	
	/**
	 * Each view lookup is guarded by a null check, so views are rebuilt only after doDestroy
	 * clears them. The layoutParams check also decides whether wm.addView runs, so the view is
	 * added once per destroy cycle. initBigUI runs on every call and re-fetches the menu views.
	 */
	private void createFloatView(final Activity context) {
		Log.d("XSDK", "createFloatView called");
		this.context = context;
		if (floatView == null) {
			// Resource ids are resolved by name at runtime through ResourceUtils, not through a
			// generated R class.
			int layoutID = ResourceUtils.getResourceID(context.getApplicationContext(), "R.layout.x_float_view");
			floatView = (RelativeLayout) View.inflate(context.getApplicationContext(), layoutID, null);
		}
		
		if(parentView == null) {
			parentView = (RelativeLayout) ResourceUtils.getViewByParent(floatView, "R.id.x_float_parent");
		}
		
		if (btnFloatView == null) {
			btnFloatView = (ImageButton) ResourceUtils.getViewByParent(floatView, "R.id.x_btn");
			int resId = ResourceUtils.getResourceID(context.getApplicationContext(), "R.drawable.x_contacticon");
			btnFloatView.setImageResource(resId);
			// JELLY_BEAN and later go through ApkHelper.setImageAlpha; earlier releases use
			// ImageView.setAlpha(int).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
			} else {
				btnFloatView.setAlpha(ALPHA_NORMAL);
			}

			btnFloatView.setOnTouchListener(new OnTouchListener() {
				// The last point gives the per-event movement, and the down point feeds the drag
				// threshold.
				int lastRawX;
				int lastRawY;
				int downRawX;
				int downRawY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMoving = false;
						// Undoes the negative margin set by showHalfView so the whole button shows
						// before any drag or tap.
						showWholeView();
						lastRawX = downRawX = (int) event.getRawX();
						lastRawY = downRawY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Returning false leaves the window where it is while the menu panel is
						// open.
						if(isOpenBigView) {
							return false;
						}
						
						ApkHelper.setImageAlpha(btnFloatView, ALPHA_LIGHT);
						int curRawX = (int) event.getRawX();
						int curRawY = (int) event.getRawY();

						// The window moves by the change since the previous event. For example, if
						// x is 0 and the raw x goes from 100 to 112, layoutParams.x becomes 12.
						int dx = curRawX - lastRawX;
						int dy = curRawY - lastRawY;
						layoutParams.x += dx;
						layoutParams.y += dy;
						lastRawX = curRawX;
						lastRawY = curRawY;
						wm.updateViewLayout(floatView, layoutParams);
						// Drag threshold on the squared distance from the touch-down point: the touch counts
						// as a drag once it has gone past about 4.5 px. For example, 3 px across and 4 px
						// down gives 9+16=25 and is a drag, while 4 and 2 gives exactly 20 and is not.
						int movedX = curRawX - downRawX;
						int movedY = curRawY - downRawY;
						if (Math.abs(movedX * movedX) + Math.abs(movedY * movedY) > 20) {
							isMoving = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (isMoving) {
							isMoving = false;
							ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
							halfFloatView();
							// a drag ends here, so the touch is not consumed as a click
							return false;
						}
						// A tap without a drag toggles the menu panel.
						if (isOpenBigView) {
							switchSmallView();
						} else {
							switchBigView();
						}
						break;
					}

					return true;
				}
			});

		}

		if (layoutParams == null) {
			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			layoutParams = new LayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// An attached-dialog window using the activity's decor view token is tied to that
			// activity's window.
			layoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			layoutParams.token = context.getWindow().getDecorView().getWindowToken();
			layoutParams.format = PixelFormat.RGBA_8888;
			// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the button still
			// reach the activity.
			layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE 
					| LayoutParams.FLAG_NOT_TOUCH_MODAL;
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = 0;
			// The button starts at the left edge just below mid-screen. On a 1920 px tall display,
			// y is 961.
			layoutParams.y = dm.heightPixels / 2 + 1;
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			floatView.setVisibility(View.VISIBLE);
			wm.addView(floatView, layoutParams);
		}
		
		initBigUI();
	}

	/**
	 * After 1.5 s the button is tucked only if the panel is still closed and the window sits
	 * within 20 px of the left edge.
	 */
	private void halfFloatView() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(!isOpenBigView) {
						// The null check covers a doDestroy that runs during the delay.
						if(layoutParams != null && layoutParams.x <= 20) {
							showHalfView();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1500);
	}
	
	/**
	 * menuGift is treated as optional in the layout; the other two menu views are used without a
	 * null check.
	 */
	private void initBigUI() {
		bigView = (RelativeLayout) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_msg");
		menuUsercenter = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title1");
		menuGift = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title2");
		menuSwitchAccount = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title3");
		
		menuUsercenter.setOnClickListener(mClick);
		if(menuGift != null) {
			menuGift.setOnClickListener(mClick);
		}
		menuSwitchAccount.setOnClickListener(mClick);
	}
	
	private View.OnClickListener mClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(context == null) {
				Log.e("XSDK", "context is null.");
				return;
			}
			// Menu items are matched by object identity against the views found in initBigUI.
			if(v == menuUsercenter) {
				SdkManager.getInstance().showUserCenterView();
			} else if(v == menuGift){
				SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
				if(user == null) {
					ResourceUtils.showTip(context, "R.string.x_need_login");
					return;
				}
				// The page URL carries the game's app id and key from the SDK config plus the
				// logged-in user's id and token as query parameters.
				String baseUrl = Constants.getStaticURL("/m_gift_bro.html");
				String gameId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
				String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
				String uid = user.getId();
				String token = user.getToken();
				String url = baseUrl + "?gameId=" + gameId + "&uid=" + uid + "&token=" + token + "&appKey=" + appKey;
				Log.d("XSDK", "gift center url:" + baseUrl);
				String title = ResourceUtils.getString(context, "R.string.x_giftcenter");
				Intent intent = new Intent(context, GiftCenterActivity.class);
				// CLEAR_TOP brings an existing GiftCenterActivity forward and removes activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}else if(v == menuSwitchAccount) {
				SdkManager.getInstance().switchAccount();
			}
		}
	};
	
	/**
	 * removeViewImmediate detaches the view at once. Exceptions are swallowed so the field reset
	 * below still runs, which makes the next createFloatView inflate and add a fresh view.
	 */
	private void doDestroy() {
		if (wm != null && floatView != null) {
			try {
				wm.removeViewImmediate(floatView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		floatView = null;
		parentView = null;
		btnFloatView = null;
		layoutParams = null;
		bigView = null;
		isOpenBigView = false;
	}

	public static FloatWindowService getInstance() {
		if (instance == null) {
			instance = new FloatWindowService();
		}
		return instance;
	}
	
	/**
	 * Snaps the window to x 0 and shifts the inner layout 25 dp left. At density 2 that is a -50
	 * px margin, so part of the button sits off screen.
	 */
	private void showHalfView() {
		if(context == null) {
			return;
		}
		layoutParams.x = 0;
		wm.updateViewLayout(floatView, layoutParams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(-DimenUtils.dp2px(context.getResources(), 25), 0, 0, 0);
		parentView.setLayoutParams(params);
	}
	
	private void showWholeView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		parentView.setLayoutParams(params);
	}
	
	private void switchBigView() {
		isOpenBigView = true;
		if(bigView != null) {
			bigView.setVisibility(View.VISIBLE);
		}
		if(btnFloatView != null) {
			ApkHelper.setImageAlpha(btnFloatView, ALPHA_LIGHT);
		}
	}
	
	private void switchSmallView() {
		isOpenBigView = false;
		if(bigView != null) {
			bigView.setVisibility(View.GONE);
		}
		if(btnFloatView != null) {
			ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
		}
	}
	
	public void hideFloatView() {
		Log.d("XSDK", "hide float view...");
		doDestroy();
	}
	
	/**
	 * Destroying first removes a view attached to an earlier activity's window before attaching to
	 * the new one; any failure is printed and not rethrown.
	 */
	public void showFloatView(Activity activity) {
		try {
			doDestroy();
			createFloatView(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
