/*
 * Two-tab favorites screen that holds a games page and a bookmarks page in a ViewPager, with
 * radio-button tabs and an indicator that slides under the active tab. Child pages are created
 * lazily by createView, which is passed to the ViewPagerAdapter as its page factory. Edit mode is
 * driven by event-bus messages: an edit message locks paging and hides normalView, and a done or
 * remove message restores both. Every message also re-evaluates the header button. That button
 * toggles edit mode on the current child, and back press ends an active edit before letting the
 * screen close.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.ControlableViewPager;
import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.FavoriteDao;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

/**
 * 收藏夹
 */
public class FavoritePage extends BaseWebPage implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, MessageListener {
	private RadioButton gamesTab, bookmarksTab;
	private ControlableViewPager pager;
	private Button selectAllButton;
	private View indicatorView;
	/**
	 * Width of one tab slot, which is half the screen width.
	 */
	private int indicatorWidth;
	/**
	 * Left margin that centers the indicator within a slot.
	 */
	private int indicatorOffset;
	private View normalView;        // 编辑状态时进行隐藏的.
	private Resources resources;
	private FavoriteGamePage gamesPage;
	private FavoriteBookmarkPage bookmarksPage;
	/**
	 * Child that sent the last edit message; onBackPressed compares against it to choose which
	 * done message to send.
	 */
	private BaseWebPage currentPage;
	private boolean editing = false;

	/**
	 * Registers for the five edit and remove message types, then wires the indicator, pager, tabs
	 * and header.
	 */
	public FavoritePage(Context context) {
		super(context, R.layout.more_my_favorite_page);
		resources = context2.getResources();
		eventBus.addListener(MessageType.FAVORITE_GAME_EDIT, this);
		eventBus.addListener(MessageType.FAVORITE_BOOKMARK_EDIT, this);
		eventBus.addListener(MessageType.FAVORITE_GAME_EDIT_DONE, this);
		eventBus.addListener(MessageType.FAVORITE_BOOKMARK_EDIT_DONE, this);
		eventBus.addListener(MessageType.FAVORITE_REMOVE, this);
		initIndicator();
		initPager();
		initTabs();
		initHeader();
	}

	@Override
	public void onShow(Object arg) {
		// Only index 1 passes this check, so onShow can switch only to the bookmarks tab; 0 and
		// any out-of-range index leave the pager as it is.
		if (arg != null && (arg instanceof String)) {
			int page = BusinessUtil.getTabIndex((String) arg);
			if (page > 0 && page < 2) {
				selectTab(page);
			}
		}
	}

	/**
	 * Checks the radio button that matches the current pager item, doing nothing if it is already
	 * checked.
	 */
	private void initDependencies() {
		switch (pager.getCurrentItem()) {
			case 0:
				if (!gamesTab.isChecked()) {
					gamesTab.setChecked(true);
					return;
				}
				return;
			case 1:
				if (!bookmarksTab.isChecked()) {
					bookmarksTab.setChecked(true);
					return;
				}
				return;
			default:
				return;
		}
	}

	public void selectTab(int index) {
		pager.setCurrentItem(index);
		initDependencies();
		moveIndicator(index);
	}

	private void moveIndicator(int index) {
		((ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams()).leftMargin = (indicatorWidth * index) + indicatorOffset;
		indicatorView.requestLayout();
	}

	@Override
	public void onReshow(Object arg) {
		// Forwards to the visible child only if it has already been created.
		switch (pager.getCurrentItem()) {
			case 0:
				if (gamesPage != null) {
					gamesPage.onReshow(arg);
					return;
				}
				return;
			case 1:
				if (bookmarksPage != null) {
					bookmarksPage.onReshow(arg);
					return;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Hides and disables the header button when the current tab has nothing to edit. For games
	 * this queries the DAO on every call; for bookmarks it follows
	 * bookmarksPage.hasFavorites(). INVISIBLE keeps the header layout from shifting.
	 */
	private void updateSelectAllButton() {
		// The games case hides the button when the DAO reports no favorites, and the bookmarks
		// case follows hasFavorites; it also stays hidden until the child page exists.
		FavoriteDao favoriteDao;
		switch (pager.getCurrentItem()) {
			case 0:
				favoriteDao = (FavoriteDao) ServiceLocator.getService(FavoriteDao.class);
				if (gamesPage == null || favoriteDao.getAllFavorites().size() <= 0) {
					selectAllButton.setVisibility(View.INVISIBLE);
					selectAllButton.setClickable(false);
					return;
				}
				selectAllButton.setVisibility(View.VISIBLE);
				selectAllButton.setClickable(true);
				return;
			case 1:
				if (bookmarksPage == null || !bookmarksPage.hasFavorites()) {
					selectAllButton.setVisibility(View.INVISIBLE);
					selectAllButton.setClickable(false);
					return;
				}
				selectAllButton.setVisibility(View.VISIBLE);
				selectAllButton.setClickable(true);
				return;
			default:
				return;
		}
	}

	@Override
	public void resetScroll() {
		// Calls the child for the current index directly, so that child must already exist.
		int index = pager.getCurrentItem();
		if (index == 0) {
			gamesPage.resetScroll();
		} else if (index == 1) {
			bookmarksPage.resetScroll();
		}
	}

	private void initHeader() {
		normalView = findViewById2(R.id.favoriteNormalView);
		TextView titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		titleView.setOnClickListener(this);
		titleView.setText("收藏夹");
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		selectAllButton = (Button) findViewById2(R.id.btnSelectAll);
		selectAllButton.setOnClickListener(this);
		selectAllButton.setVisibility(View.VISIBLE);
		// The button starts visible with the edit label; updateSelectAllButton hides it later when
		// there is nothing to edit.
		selectAllButton.setText(resources.getText(R.string.edit));
	}

	private void initTabs() {
		gamesTab = (RadioButton) findViewById2(R.id.rbFavoriteGames);
		gamesTab.setOnClickListener(this);
		bookmarksTab = (RadioButton) findViewById2(R.id.rbFavoriteBookmarks);
		bookmarksTab.setOnClickListener(this);
	}

	private void initPager() {
		pager = (ControlableViewPager) findViewById2(R.id.viewPager);
		pager.setOnPageChangeListener(this);
		// Two pages, with this class supplying each view through createView.
		pager.setAdapter(new ViewPagerAdapter(2, this));
	}

	private void initIndicator() {
		this.indicatorView = findViewById2(R.id.topNavIndicator);
		this.indicatorWidth = context2.getResources().getDisplayMetrics().widthPixels / 2;
		int indicatorViewWidth = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_2_tab_item);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
		// Centers the indicator in the first slot; with a 540-pixel slot and a 200-pixel
		// indicator, the offset is 170.
		this.indicatorOffset = (this.indicatorWidth - indicatorViewWidth) / 2;
		layoutParams.leftMargin = this.indicatorOffset;
	}

	@Override
	public View createView(int index) {
		View view = null;
		switch (index) {
			case 0:
				// Each child is created once, and the header button is refreshed right after
				// because its visibility depends on whether that child exists.
				if (gamesPage == null) {
					gamesPage = new FavoriteGamePage(context2);
					updateSelectAllButton();
				}
				view = gamesPage.getRootView();
				break;
			case 1:
				if (bookmarksPage == null) {
					bookmarksPage = new FavoriteBookmarkPage(context2);
					updateSelectAllButton();
				}
				view = bookmarksPage.getRootView();
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnHeaderBarBack:
				eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
				return;
			case R.id.tvHeaderBarTitle:
				resetScroll();
				return;
			// The current pager item decides which child enters or leaves edit mode.
			case R.id.btnSelectAll:
				if (pager.getCurrentItem() == 0) {
					gamesPage.toggleEditMode();
					return;
				} else if (pager.getCurrentItem() == 1) {
					bookmarksPage.toggleEditMode();
					return;
				} else return;
			case R.id.rbFavoriteGames:
				// Only moves the pager; onPageScrolled and onPageScrollStateChanged then move the
				// indicator and sync the radio buttons.
				pager.setCurrentItem(0);
				return;
			case R.id.rbFavoriteBookmarks:
				pager.setCurrentItem(1);
				return;
			default:
		}
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
		//每次位移多个的宽度
		int widthPlus = (indicatorView.getWidth() + indicatorOffset * 2);
		int delatWidth = (int) (widthPlus * positionOffset);
		// Example: position 0 at offset 0.5 gives 540 * 0.5 = 270, so the margin is 0 + 170 + 270
		// = 440, halfway between the two slots.
		lp1.leftMargin = indicatorWidth * position + indicatorOffset + delatWidth;
		indicatorView.requestLayout();
	}

	@Override
	public void onPageSelected(int i) {
		// do nothing
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Work runs only once scrolling settles, so the DAO query in updateSelectAllButton is not
		// repeated on every scroll frame.
		if (state == ControlableViewPager.SCROLL_STATE_IDLE) {
			updateSelectAllButton();
			switch (pager.getCurrentItem()) {
				case 0:
					if (!this.gamesTab.isChecked()) {
						this.gamesTab.setChecked(true);
						return;
					}
					return;
				case 1:
					if (!bookmarksTab.isChecked()) {
						bookmarksTab.setChecked(true);
						return;
					}
					return;
				default:
					return;
			}
		}
	}

	@Override
	public void onMessage(PooledMessage pooledMessage) {
		switch (pooledMessage.type) {
			case FAVORITE_GAME_EDIT:
				pager.setEnablePagingForViewPager(false);
				hideGameEditView();
				currentPage = gamesPage;
				editing = true;
				break;
			case FAVORITE_BOOKMARK_EDIT:
				pager.setEnablePagingForViewPager(false);
				hideBookmarkEditView();
				currentPage = bookmarksPage;
				editing = true;
				break;
			case FAVORITE_REMOVE:
			// A remove message leaves edit mode in the same way as a finished game edit.
			case FAVORITE_GAME_EDIT_DONE:
				pager.setEnablePagingForViewPager(true);
				normalView.setVisibility(View.VISIBLE);
				editing = false;
				break;
			case FAVORITE_BOOKMARK_EDIT_DONE:
				pager.setEnablePagingForViewPager(true);
				normalView.setVisibility(View.VISIBLE);
				editing = false;
				break;
		}
		// Runs for every message type, so the button reflects any change in favorites.
		updateSelectAllButton();
	}

	@Override
	public boolean onBackPressed() {
		// During an edit, back sends the matching done message and consumes the press; otherwise
		// it rebounds the menu, hides the games page and returns false, which requires gamesPage
		// to exist.
		if (editing && currentPage == gamesPage) {
			eventBus.sendMessageArg1(MessageType.FAVORITE_GAME_EDIT_DONE, null, 3);
			return true;
		} else if (editing && currentPage == bookmarksPage) {
			eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_EDIT_DONE, null, 3);
			return true;
		} else {
			eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
			gamesPage.onHide();
			return false;
		}
	}

	/**
	 * Both edit types hide the same normalView; the done messages make it visible again.
	 */
	private void hideGameEditView() {
		this.normalView.setVisibility(View.GONE);
	}

	private void hideBookmarkEditView() {
		this.normalView.setVisibility(View.GONE);
	}
}
