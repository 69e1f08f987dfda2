/*
 * Shows a menu panel that slides in from the right over a translucent full-screen view, fills it
 * from a server response, and opens article pages inside that panel. onCreate builds the views and
 * measures sizes, and loadData sends the request whose reply reaches onRequestFinished, then
 * loadCache. loadCache builds either a stack of icon-and-button grids or a list of sliding rows,
 * and each list and grid ends with the close button block. Clicked articles, open rows and the
 * last opened article id live in one SharedPreferences file, so they survive the activity, which
 * finishes itself in onPause.
 */
package cn.brivovia.gamemanager.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.assistant.DetailView;
import cn.brivovia.gamemanager.biz.assistant.MenuCallback;
import cn.brivovia.gamemanager.biz.base.ui.FixGridLayout;
import cn.brivovia.gamemanager.biz.base.ui.ListViewItemButton;
import cn.brivovia.gamemanager.biz.base.ui.LoadingView;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.biz.base.ui.SlidingPanel;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.BitmapLoader;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantActivity extends Activity implements MenuCallback,
		cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {
	/**
	 * Keys for the SharedPreferences file opened in onCreate; each value stored under them is a
	 * JSON string or a plain article id.
	 */
	private static String keyPrefix = "assistant_key_prefix=";
	private static String clickedObjKey = "assistant_clicked_obj";
	private static String openMenuObjKey = "assistant_open_menu_obj";
	private static String openDetailObjKey = "assistant_open_detail_obj";

	private LayoutInflater inflater;

	/** 动画效果 */
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Set once in onCreate from the window orientation; it picks the list row layout and the image
	 * width dimension.
	 */
	private boolean landscape = false;

	private LinearLayout noNetworkLayout;
	private LoadingView loadingView;
	/** 弹出框动画时长 */
	private int animDuration = 200;
	/**
	 * Root of the slide-in panel; it is added over the gesture view, and the detail view is added
	 * to it on demand.
	 */
	FrameLayout menuView;

	private View contentView;
	private int imgWidthPortrait;
	private int imgWidth;
	private int itemHeight;
	/**
	 * Buttons per grid row; every width and height formula below divides by it.
	 */
	private int columns = 2;

	private int llBtnWidth;
	private int buttonHeight;

	private int buttonPadding;

	private int gridWidth;

	private String blankText = "";
	private Resources resources;
	private int itemMarginLeft;

	private int bgColor1;
	private int bgColor2;
	private int bgColor3;

	private int buttonSelector1;
	private int buttonSelector2;
	private int buttonSelector3;

	private ColorStateList buttonTextColor1;
	private ColorStateList buttonTextColor2;
	private ColorStateList buttonTextColor3;

	/**
	 * Selector and text colours for buttons whose article id is already in clickedObj, used in
	 * place of the per-row colours.
	 */
	int clickedButtonSelector;
	ColorStateList clickedTextColor;
	private String cacheDir;
	private int topBarHeight;

	private SharedPreferences prefs;
	/**
	 * Maps article id to referer; only key presence is read, to mark buttons already clicked.
	 */
	JSONObject clickedObj;
	/**
	 * Maps a row's type text to referer; rows whose text is present are reopened when the list is
	 * rebuilt.
	 */
	private JSONObject openMenuObj;
	/**
	 * Id of the article shown in the detail view; an empty value means no article was left open.
	 */
	private String currentArticleId;
	private MessageBox confirmDialog;
	DetailView detailView;

	/**
	 * Passed to the request factory and written into article URLs and saved records; it is never
	 * assigned in this class.
	 */
	String referer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		bgColor1 = resources.getColor(R.color.assistant_bg_color_1);
		bgColor2 = resources.getColor(R.color.assistant_bg_color_2);
		bgColor3 = resources.getColor(R.color.assistant_bg_color_3);

		buttonSelector1 = R.drawable.assistant_button_selector_1;
		buttonSelector2 = R.drawable.assistant_button_selector_2;
		buttonSelector3 = R.drawable.assistant_button_selector_3;

		clickedButtonSelector = R.drawable.assistant_button_clicked_selector;

		buttonTextColor1 = resources.getColorStateList(R.color.assistant_button_text_color_selector_1);
		buttonTextColor2 = resources.getColorStateList(R.color.assistant_button_text_color_selector_2);
		buttonTextColor3 = resources.getColorStateList(R.color.assistant_button_text_color_selector_3);
		clickedTextColor = resources.getColorStateList(R.color.assistant_button_text_color_selector_clicked);
		topBarHeight = (int) resources.getDimensionPixelOffset(R.dimen.top_bar_assistant_height);

		// One private preference file holds all three saved records.
		prefs = getSharedPreferences("BrivoViaClient_assistant", MODE_PRIVATE);
		clickedObj = loadClickedObj();
		openMenuObj = loadOpenMenuObj();

		// 记录上次打开时是否显示文章详情
		currentArticleId = loadDetailId();
		// Both saved JSON records load before any view is built, because addButtons and
		// addListItems read them while building rows.
		Logger.debug(">>>aaaonCreate");
		inflater = LayoutInflater.from(this);
		// 设置动画及时间
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);

		// Both animations share one duration and are reused for the menu and the detail view.
		inAnimation.setDuration(animDuration);
		outAnimation.setDuration(animDuration);

		// 布局
		menuView = (FrameLayout) inflater.inflate(R.layout.assistant_layout_menu, null);
		noNetworkLayout = (LinearLayout) menuView.findViewById(R.id.llNetWorkUnavailableNotice);
		// The notice and its reload button get separate listeners, so tapping the notice and
		// tapping the button can act differently.
		noNetworkLayout.setOnClickListener(new AssistantClickListener(this));
		loadingView = (LoadingView) menuView.findViewById(R.id.loadingView);

		Button refreshBtn = (Button) noNetworkLayout.findViewById(R.id.btnReload);
		refreshBtn.setOnClickListener(new AssistantRefreshListener(this));

		itemMarginLeft = (int) resources.getDimensionPixelOffset(R.dimen.assistant_item_margin_left);
		llBtnWidth = (int) resources.getDimensionPixelOffset(R.dimen.assistant_llbtn_width);

		// 屏幕宽度
		Display display = getWindowManager().getDefaultDisplay();
		// The orientation is read once here; widths fixed now are not recomputed if the window
		// later changes.
		if (!JsonUtils.isLandscape(getWindowManager())) {
			imgWidthPortrait = (int) resources.getDimensionPixelOffset(R.dimen.assistant_img_width_protrait);
			landscape = false;
		} else {
			imgWidthPortrait = (int) resources.getDimensionPixelOffset(R.dimen.assistant_img_width_landspace);
			landscape = true;
		}
		// gridWidth is the image width plus the button column, which is the width that the group
		// layout splits among columns.
		imgWidth = imgWidthPortrait;
		gridWidth = imgWidthPortrait + llBtnWidth;
		buttonHeight = (int) resources.getDimensionPixelOffset(R.dimen.assistant_listview_item_btn_height);
		buttonPadding = (int) resources.getDimensionPixelOffset(R.dimen.assistant_listview_item_btn_padding);
		itemHeight = (int) resources.getDimensionPixelOffset(R.dimen.assistant_item_height);

		// Downloaded icons are cached under this folder by file name; it is created up front so
		// loadImage can test for files at once.
		cacheDir = BusinessUtil.getStorageDir(this).getAbsolutePath() + "/assistant/";
		File dirObj = new File(cacheDir);
		if (!dirObj.exists()) {
			dirObj.mkdirs();
		}

		// A full-screen view is set as the content so taps outside the panel reach
		// AssistantCloseListener; the translucent backdrop is applied only above SDK 10.
		View gestureView = new View(this);
		if (Build.VERSION.SDK_INT > 10) {
			gestureView.setBackgroundColor(resources.getColor(R.color.transparent_35));
		}
		gestureView.setOnClickListener(new AssistantCloseListener(this));
		setContentView(gestureView);

		// 头部标题栏
		RelativeLayout topbar = (RelativeLayout) menuView.findViewById(R.id.top_bar_linearlayout);
		View returnBtn = topbar.findViewById(R.id.btnHeaderBarBack);
		returnBtn.setVisibility(View.GONE);
		TextView title = (TextView) menuView.findViewById(R.id.tvHeaderBarTitle);
		title.setText(R.string.assistant_text);
		Button closeBtn = (Button) menuView.findViewById(R.id.hideBtn);
		closeBtn.setText(resources.getText(R.string.assistant_hide_btn_text));
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new AssistantDismissListener(this));
		Button goBtn = (Button) menuView.findViewById(R.id.goBtn);
		goBtn.setVisibility(View.VISIBLE);
		goBtn.setText(resources.getText(R.string.assistant_go_btn_text));
		goBtn.setOnClickListener(new AssistantOpenAppListener(this));

		// 内容区
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// Panel width is image plus button column plus a margin on each side, e.g. 200 + 60 + 2 ×
		// 10 = 280. On screens at most 340 px wide the panel narrows by one margin and shifts
		// right by it, giving width 270 and left margin 10.
		int realContentWidth = imgWidthPortrait + llBtnWidth + itemMarginLeft * 2;
		if (display.getWidth() <= 340) { // 低分屏
			float leftMargin = resources.getDimensionPixelOffset(R.dimen.assistant_item_margin_left);
			params.width = (int) (realContentWidth - leftMargin);
			params.leftMargin = (int) leftMargin;
		} else {
			params.width = (int) realContentWidth;
		}
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		addContentView(menuView, params);

		contentView = menuView.findViewById(R.id.contentScrollView);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		// Pushes the scroll area below the top bar, which sits in the same FrameLayout.
		p.topMargin = topBarHeight;

		// 设置动画监听器
		inAnimation.setAnimationListener(new AssistantAnimationListener(this));
		menuView.setAnimation(inAnimation);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes a visible article, clearing its saved id, and only a second back
			// hides the whole panel; other keys go to the default handling.
			if (detailView != null && detailView.getRootView().getVisibility() == View.VISIBLE) {
				setDetailVisible(false, true);
				clearDetailId();
			} else {
				hideMenu();
			}
		} else {
			consumed = super.onKeyUp(keyCode, msg);
		}
		return consumed;
	}

	/**
	 * outAnimation is shared with setDetailVisible, so each caller sets its own listener just
	 * before starting it; the listener set here handles the end of the closing slide.
	 */
	final void hideMenu() {
		Animation anim = outAnimation;
		anim.setAnimationListener(new AssistantAnimationFinishListener(this));
		menuView.startAnimation(anim);
	}

	/**
	 * With animation, the listener changes visibility when the animation ends. Without it, hiding
	 * also releases the detail view, removes it from the panel and nulls the field, so the next
	 * showDetail builds a fresh one.
	 */
	private void setDetailVisible(boolean visible, boolean isAnimation) {
		if (isAnimation) {
			Animation anim = visible ? inAnimation : outAnimation;
			anim.setAnimationListener(new AssistantVisibilityListener(this, visible));
			detailView.getRootView().startAnimation(anim);
		} else {
			if (visible) {
				detailView.getRootView().setVisibility(View.VISIBLE);
			} else {
				detailView.getRootView().setVisibility(View.GONE);
				detailView.release();
				menuView.removeView(detailView.getRootView());
				detailView = null;
			}
		}
	}

	/**
	 * Expects an object with groupType and strategy, where 1 builds list rows and 0 builds grouped
	 * grids. With groupType present, the loading and no-network views are hidden even when
	 * strategy is missing or the type is another value. Without groupType, or on a parse error
	 * (logged), the current state stays.
	 */
	private void loadCache(String jsonStr) {
		try {
			Logger.debug("assistant>mCache>>>" + jsonStr);
			JSONObject cacheObj = new JSONObject(jsonStr);
			if (cacheObj.has("groupType")) {
				if (cacheObj.has("strategy")) {
					if (cacheObj.getInt("groupType") == 1) {
						addListItems(cacheObj.getJSONArray("strategy"));
					} else if (cacheObj.getInt("groupType") == 0) {
						addGroupItems(cacheObj.getJSONArray("strategy"));
					}
				}
				loadingView.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		Logger.debug(">>>aaaonStop");
		super.onStop();
	}

	/**
	 * Leaving the screen always ends the activity; the saved preferences carry state to the next
	 * launch.
	 */
	@Override
	protected void onPause() {
		Logger.debug(">>>aaaonPause");
		super.onPause();
		// 关闭助手
		finish();
	}

	@Override
	protected void onDestroy() {
		Logger.debug(">>>aaaonDestroy");
		super.onDestroy();
	}

	/**
	 * Shows the loading view, or the no-network notice when the network state is UNAVAILABLE, then
	 * sends the assistant request either way with this activity as listener; the reply arrives in
	 * onRequestFinished or onRequestError.
	 */
	final void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);

		if (NetworkStateHelper.getNetworkState() == NetworkState.UNAVAILABLE) {
			loadingView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
		BrivoViaClientApplication.instance().getRequestManager().execute(RequestFactory.getAssistantRequest(referer), this);
	}

	/**
	 * The cached file name is everything from the last '/' on, slash included, e.g. ".../a/b.png"
	 * gives "/b.png". A cached file is shown at once, otherwise an ImageLoadTask is queued on
	 * TaskExecutor. A URL with no '/' makes lastIndexOf return -1 and substring throw.
	 */
	private void loadImage(final String imgUrl, final ImageView imageView, final View defView) {
		final String imgName = imgUrl.substring(imgUrl.lastIndexOf('/'));
		Logger.debug("loadImg>1>" + imgName);
		File imgObj = new File(cacheDir + "/" + imgName);
		if (imgObj.exists()) {
			String imgPath = imgObj.getAbsolutePath();
			imageView.setBackgroundDrawable(decodeDrawable(imgPath, imgName));
			imageView.setVisibility(View.VISIBLE);
			// defView is the placeholder of list rows; grouped images pass null and have none.
			if (defView != null) {
				defView.setVisibility(View.GONE);
			}
		} else {
			TaskExecutor.execute(new ImageLoadTask(this, imgUrl, imgObj, imgName, imageView, defView));
		}
	}

	/**
	 * Returns null when the path is null, the file is absent or decoding gives no bitmap.
	 * Otherwise it wraps a bitmap decoded with imgWidthPortrait and itemHeight as target size.
	 */
	BitmapDrawable decodeDrawable(String path, String fileName) {
		RecyclableBitmapDrawable drawable = null;
		if (path != null && NativeUtil.fileExists(path)) {
			Bitmap loadedBitmap = BitmapLoader.decodeFile(path, imgWidthPortrait, itemHeight);
			if (loadedBitmap != null) {
				drawable = new RecyclableBitmapDrawable(resources, loadedBitmap);
			}
		}
		return drawable;
	}

	/**
	 * 根据分组数据动态显示按钮组
	 */
	private void addGroupItems(JSONArray menuArr) {
		// Cell width splits gridWidth after padding on both sides and between cells, e.g. (300 − 3
		// × 10) / 2 = 135 for width 300, padding 10 and 2 columns.
		int grid_width = (gridWidth - (columns + 1) * buttonPadding) / columns;
		LinearLayout otherView = (LinearLayout) findViewById(R.id.otherView);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otherView.getLayoutParams();
		params.leftMargin = itemMarginLeft;
		params.rightMargin = itemMarginLeft;

		int realContentWidth = gridWidth;
		LinearLayout imgView = (LinearLayout) findViewById(R.id.imgLl);
		resources.getDimensionPixelOffset(R.dimen.assistant_item_height);

		// Each entry adds an image to imgLl and a button grid to otherView, so images and grids
		// sit in two separate containers. An entry that fails to parse is logged and skipped.
		for (int i = 0; i < menuArr.length(); i++) {
			try {
				JSONObject obj = menuArr.getJSONObject(i);

				// 图片部分
				FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				imgParams.bottomMargin = itemMarginLeft;
				RecyclingImageView imgItem = new RecyclingImageView(this);
				imgView.addView(imgItem, imgParams);
				if (obj.has("iconUrl")) {
					loadImage(obj.getString("iconUrl"), imgItem, null);
				}

				// 按钮部分
				FixGridLayout menuView = new FixGridLayout(this);
				menuView.setmCellHeight(buttonHeight);
				menuView.setmCellWidth(grid_width);
				menuView.setPadding(buttonPadding);
				menuView.setColumns(columns);

				FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(realContentWidth,
						LayoutParams.MATCH_PARENT);
				// Without a level array the grid keeps MATCH_PARENT height; with it, the height is
				// the sum of button rows returned by addButtons.
				if (obj.has("level")) {
					int menuHeight = addButtons(obj.getJSONArray("level"), menuView, grid_width, buttonSelector3,
							buttonTextColor3);
					menuParams.height = menuHeight;
				}
				otherView.addView(menuView, menuParams);
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}
		}

		addCloseButton(otherView);
	}

	/**
	 * 根据列表数据动态显示列表
	 */
	private void addListItems(JSONArray menuArr) {
		LinearLayout otherView = (LinearLayout) findViewById(R.id.otherView);
		LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) otherView.getLayoutParams();
		listParams.leftMargin = itemMarginLeft;
		listParams.rightMargin = itemMarginLeft;

		// Width given to each SlidingPanel: two image widths plus the button column.
		int panelWdith = imgWidthPortrait * 2 + llBtnWidth;
		for (int i = 0; i < menuArr.length(); i++) {
			try {
				JSONObject obj = menuArr.getJSONObject(i);

				LinearLayout listItem = null;
				if (landscape) {
					listItem = (LinearLayout) inflater.inflate(R.layout.assistant_listview_item_landspace, null);
				} else {
					listItem = (LinearLayout) inflater.inflate(R.layout.assistant_listview_item, null);
				}

				// 手柄部分
				RecyclingImageView imageView = (RecyclingImageView) listItem.findViewById(R.id.ivIcon);
				View defView = listItem.findViewById(R.id.defultImgView);
				if (obj.has("iconUrl")) {
					loadImage(obj.getString("iconUrl"), imageView, defView);
				}
				LinearLayout panel = (LinearLayout) listItem.findViewById(R.id.llBtn);
				TextView textView = (TextView) listItem.findViewById(R.id.tvText);
				String typeTxt = blankText;
				if (obj.has("type")) {
					typeTxt = obj.getString("type");
					textView.setText(typeTxt);
				}

				FixGridLayout menuGrid = (FixGridLayout) listItem.findViewById(R.id.menuView);
				JSONArray gridArr = new JSONArray();
				if (obj.has("level")) {
					gridArr = obj.getJSONArray("level");
				}

				// styleRow colours the row by its index and returns the grid height, which
				// SlidingPanel receives as clr.
				int clr = styleRow(panel, menuGrid, gridArr, i);

				CheckBox checkBox = (CheckBox) listItem.findViewById(R.id.checkbox_help);
				SlidingPanel listItemView = new SlidingPanel(this, panel, listItem.findViewById(R.id.ivIcon),
						listItem.findViewById(R.id.menuView), checkBox, panelWdith, itemHeight, imgWidth, clr, typeTxt);
				listItemView.setCallback(this);
				otherView.addView(listItemView);
				listItemView.addInnerView(listItem);

				// A row open at the last visit reopens without animation by sending it a click;
				// addListItems runs on every load, so this restores the layout each time.
				if (openMenuObj.has(typeTxt)) {
					listItemView.setNeedAnimation(false);
					listItemView.onClick(listItemView);
				}
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}
		}

		addCloseButton(otherView);
	}

	/**
	 * Rotates three colour sets by index: pos % 3 of 0, 1 and 2 selects sets 1, 2 and 3, e.g. row
	 * 4 uses set 2. The panel background and the button styles always come from the same set.
	 */
	private int styleRow(LinearLayout panel, FixGridLayout panelMenu, JSONArray gridArr, int pos) {

		int panelColor = bgColor3;
		int resId = buttonSelector3;
		ColorStateList colors = buttonTextColor3;
		if (pos % 3 == 0) {
			panelColor = bgColor1;
			resId = buttonSelector1;
			colors = buttonTextColor1;
		} else if (pos % 3 == 1) {
			panelColor = bgColor2;
			resId = buttonSelector2;
			colors = buttonTextColor2;
		}

		panel.setBackgroundColor(panelColor);
		return populateGrid(panelMenu, gridArr, resId, colors);
	}

	/**
	 * Adds the close button and the note below it at the end of the list. It then reopens the
	 * saved article without animation, so the detail view is added after all rows and is drawn
	 * above them.
	 */
	private void addCloseButton(LinearLayout parent) {
		int margin = (int) resources.getDimensionPixelOffset(R.dimen.assistant_btn_margin_top);

		Button closeButton = new Button(this);
		closeButton.setBackgroundDrawable(resources.getDrawable(R.drawable.main_btn_bg_white_selector));
		closeButton.setText(resources.getText(R.string.assistant_close_btn_text));
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		parent.addView(closeButton);
		closeButton.setOnClickListener(new AssistantActionListener(this));

		// Layout params exist only after addView, so they are read and changed after the button is
		// added.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
		params.topMargin = margin;
		params.width = imgWidth;
		params.gravity = Gravity.CENTER;
		closeButton.setLayoutParams(params);

		TextView closeResetText = new TextView(this);
		closeResetText.setText(resources.getText(R.string.assistant_close_tips_text));
		closeResetText.setGravity(Gravity.CENTER);
		closeResetText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		parent.addView(closeResetText);
		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) closeResetText.getLayoutParams();
		param1.bottomMargin = margin;
		closeResetText.setLayoutParams(param1);

		if (currentArticleId != null && !"".equals(currentArticleId)) {
			showDetail(currentArticleId, false);
		}
	}

	/**
	 * Fits the grid to imgWidth with cells of (imgWidth − columns × padding) / columns, e.g. (200
	 * − 20) / 2 = 90. It returns the button height, but never less than itemHeight, so an empty
	 * row still has the normal row height.
	 */
	private int populateGrid(FixGridLayout layoutView, JSONArray gridArr, int bgResourceId, ColorStateList colors) {
		int itemWidth = (imgWidth - columns * buttonPadding) / columns;
		ViewGroup.LayoutParams params = layoutView.getLayoutParams();
		params.width = imgWidth;
		layoutView.setLayoutParams(params);
		layoutView.setmCellHeight(buttonHeight);
		layoutView.setmCellWidth(itemWidth);
		layoutView.setPadding(buttonPadding);
		layoutView.setColumns(columns);
		int buttonsHeight = addButtons(gridArr, layoutView, itemWidth, bgResourceId, colors);
		return buttonsHeight < itemHeight ? itemHeight : buttonsHeight;
	}

	private int addButtons(JSONArray gridArr, FixGridLayout layoutView, int width, int bgResource,
			ColorStateList textColors) {
		// The array is sized by the JSON length, so an entry whose "article" cannot be read leaves
		// a null slot, which the listener loop skips.
		int buttonSize = gridArr.length();
		ListViewItemButton[] buttonArr = new ListViewItemButton[buttonSize];
		for (int j = 0; j < buttonSize; j++) {
			try {
				JSONObject objItem = gridArr.getJSONObject(j);
				String article = objItem.getString("article");
				buttonArr[j] = new ListViewItemButton(this, null);
				// Buttons for articles already recorded in clickedObj use the clicked style rather
				// than the row's colours.
				if (clickedObj.has(article)) {
					buttonArr[j].setBackgroundResource(clickedButtonSelector);
					buttonArr[j].setTextColor(clickedTextColor);
				} else {
					buttonArr[j].setBackgroundResource(bgResource);
					buttonArr[j].setTextColor(textColors);
				}

				buttonArr[j].setFocusable(false);
				buttonArr[j].setId(1008611 + j);
				buttonArr[j].setText(objItem.getString("name"));
				// The article id goes in the tag, so the click listener can tell which article the
				// button opens.
				buttonArr[j].setTag(article);
				buttonArr[j].setEllipsize(TextUtils.TruncateAt.END);
				buttonArr[j].setSingleLine();
				buttonArr[j].setHeight(buttonHeight);
				buttonArr[j].setWidth(width);
				layoutView.addView(buttonArr[j]);
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}
		}

		for (ListViewItemButton btn : buttonArr) {
			if (btn != null) {
				btn.setOnClickListener(new TagClickListener(this));
			}
		}

		// Rows are buttonSize / columns rounded up, each adding a button height and a padding,
		// e.g. 5 buttons in 2 columns gives 3 rows, 3 × height + 3 × padding. Zero buttons gives
		// 0. Failed entries still count.
		int buttonsHeight = 0;
		if (buttonSize % columns == 0) {
			int rows = buttonSize / columns;
			buttonsHeight = rows * buttonHeight + rows * buttonPadding;
		} else {
			int rows = buttonSize / columns + 1;
			buttonsHeight = rows * buttonHeight + rows * buttonPadding;
		}

		return buttonsHeight;
	}

	/**
	 * Saves the id first, so the article reopens at the next launch until clearDetailId runs. The
	 * detail view is created and added to the panel only once, and then reused.
	 */
	void showDetail(String articleKey, boolean isAnimation) {
		currentArticleId = articleKey;
		saveDetailId(currentArticleId);
		String articleUrl = articleKey + "&action=detail_news&a1=glzs&a2=" + articleKey + "&a3=" + referer + "&from=client";
		if (!articleUrl.startsWith("http://")) {
			StringBuilder sb = new StringBuilder("file://");
			sb.append(BrivoViaClientApplication.instance().getHtmlDir());
			sb.append("/article/detail.html?id=");
			sb.append(articleUrl);
			articleUrl = sb.toString();
		}
		Logger.debug("assistant_url>>" + articleUrl);
		if (detailView == null) {
			detailView = new DetailView(this);
			detailView.setCallback(this);
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			fp.gravity = Gravity.RIGHT;
			menuView.addView(detailView.getRootView(), fp);

			// Width and gravity are set on the params that the root view holds, and
			// setLayoutParams then reapplies them.
			FrameLayout.LayoutParams ifp = (FrameLayout.LayoutParams) detailView.getRootView().getLayoutParams();
			ifp.gravity = Gravity.TOP | Gravity.RIGHT;

			float detailWidth = imgWidthPortrait + llBtnWidth + itemMarginLeft * 2;
			fp.width = (int) detailWidth;

			detailView.getRootView().setLayoutParams(ifp);
		}

		detailView.onShow(articleUrl);
		setDetailVisible(true, isAnimation);
	}

	/**
	 * The dialog is created once and reused, but its texts and listener are set again on each
	 * call; the choice is handled by ShutdownDialogCallback.
	 */
	final void showCloseDialog() {
		if (confirmDialog == null) {
			confirmDialog = new MessageBox(this);
		}
		confirmDialog.setTitleText("\u5173\u95ed\u52a9\u624b");
		confirmDialog.setFirstButtonText("\u53d6\u6d88");
		confirmDialog.setSecondButtonText("\u786e\u5b9a");
		confirmDialog.setMessageText("\u786e\u5b9a\u5173\u95ed\uff1f\n\u53ef\u5728\u5ba2\u6237\u7aef\uff0d\u8bbe\u7f6e\u4e2d\u518d\u6b21\u5f00\u542f\u3002");
		confirmDialog.setListener(new ShutdownDialogCallback(this));
		confirmDialog.showDialog(true, false);
	}

	@Override
	public void onMenuClose() {
		hideMenu();
	}

	@Override
	public void onDetailDismissed() {
		if (detailView != null && detailView.getRootView().getVisibility() == View.VISIBLE) {
			setDetailVisible(false, true);
			clearDetailId();
		}
	}

	/*------------保存按钮点击记录以及打开的菜单记录----------------*/

	/**
	 * 加载用户点击过的记录
	 */
	private JSONObject loadClickedObj() {
		// A missing, empty or unparsable value yields an empty object, never null, so callers test
		// keys without a null check.
		String recordStr = prefs.getString(clickedObjKey, "");
		JSONObject record = null;
		if (recordStr != null && !"".equals(recordStr)) {
			try {
				record = new JSONObject(recordStr);
			} catch (JSONException jsoEx) {
				jsoEx.printStackTrace();
			}
		}
		if (record == null) {
			record = new JSONObject();
		}
		return record;
	}

	/**
	 * 保存点击项目记录
	 */
	final void recordClicked(String clickedItem) {
		// Adds the key and at once commits the whole object, so the record is written before the
		// method returns.
		try {
			clickedObj.put(clickedItem, referer);
			prefs.edit().putString(clickedObjKey, clickedObj.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载用户打开过的菜单
	 */
	private JSONObject loadOpenMenuObj() {
		String recordStr = prefs.getString(openMenuObjKey, "");
		JSONObject record = null;
		if (recordStr != null && !"".equals(recordStr)) {
			try {
				record = new JSONObject(recordStr);
			} catch (JSONException jsoEx) {
				jsoEx.printStackTrace();
			}
		}
		if (record == null) {
			record = new JSONObject();
		}
		return record;
	}

	/**
	 * 保存打开项目新加记录
	 */
	@Override
	public void addOpenMenuItem(String openItem) {
		try {
			openMenuObj.put(openItem, referer);
			prefs.edit().putString(openMenuObjKey, openMenuObj.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除打开项目记录
	 */
	@Override
	public void removeOpenMenuItem(String openItem) {
		// The write happens even when the key was absent, which rewrites the same content.
		if (openMenuObj.has(openItem)) {
			openMenuObj.remove(openItem);
		}
		prefs.edit().putString(openMenuObjKey, openMenuObj.toString()).commit();
	}

	/**
	 * 加载上一次打开过的文章Id
	 */
	private String loadDetailId() {
		// Gives the empty string when nothing was saved; addCloseButton treats null and empty
		// alike as no article.
		return prefs.getString(openDetailObjKey, "");
	}

	/**
	 * 保存打开过的文章Id
	 */
	public void saveDetailId(String id) {
		prefs.edit().putString(openDetailObjKey, id).commit();
	}

	/**
	 * 清除打开过的文章Id
	 */
	public void clearDetailId() {
		// Stores the empty string rather than removing the key; loadDetailId reads both the same
		// way.
		prefs.edit().putString(openDetailObjKey, "").commit();
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Only request type 2401 is handled; its "data" string goes to loadCache and any other
		// type is ignored.
		switch (request.getRequestType()) {
		case 2401: {
			String data = resultData.getString("data");
			loadCache(data);
			break;
		}
		default:
			break;
		}
	}
}
