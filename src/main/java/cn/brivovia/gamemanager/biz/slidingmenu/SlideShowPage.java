/*
 * Shows a list of image URLs as full-screen swipeable pages over a black background, with a dot
 * indicator at the bottom. Each onShow replaces the URL list, sizes the adapter and the indicator
 * to it and jumps to the requested page. The adapter calls createView for each page, which loads
 * that page's URL into a tappable image. Swipes move the indicator through onPageSelected, and a
 * tap on an image sends POP_PAGE.
 */
package cn.brivovia.gamemanager.biz.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen image pager opened by the page bridge's showSlideShow. onShow takes
 * {"images": [url, ...], "index": first page}; a tap on an image closes the page.
 */
public class SlideShowPage extends BaseWebPage implements PageViewFactory, View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private final ViewPager pager;
    private final ViewPagerAdapter adapter;
    private final SlideShowPageIndicator indicator;
    private String[] images = new String[0];

    public SlideShowPage(Context context) {
        super(context, new FrameLayout(context));
        FrameLayout root = (FrameLayout) getRootView();
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        // Starts with no pages; onShow sets the real count.
        adapter = new ViewPagerAdapter(0, this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        indicator = new SlideShowPageIndicator(context);
        // Layer 0, half-transparent white, draws the other pages; layer 1, opaque white, draws the
        // current one.
        indicator.setDotDrawable(new LayerDrawable(new Drawable[] { dot(0x80FFFFFF), dot(0xFFFFFFFF) }));
        root.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Drawable dot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // 8 dp in pixels, for example 16 px at density 2.0.
        int size = (int) (8 * context2.getResources().getDisplayMetrics().density);
        dot.setSize(size, size);
        return dot;
    }

    @Override
    public void onShow(Object data) {
        super.onShow(data);
        // Data that is not a JSONObject keeps the images of the previous show and starts at page
        // 0.
        int index = 0;
        if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            JSONArray array = json.optJSONArray("images");
            // A missing "images" array gives zero pages.
            images = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < images.length; i++) {
                images[i] = array.optString(i);
            }
            index = json.optInt("index", 0);
        }
        adapter.setPageCount(images.length);
        // Notified before setCurrentItem so the pager already has the new page count.
        adapter.notifyDataSetChanged();
        indicator.setItemCount(images.length);
        // An out-of-range index, such as 5 with three images, leaves the pager on the page it
        // already had.
        if (index >= 0 && index < images.length) {
            pager.setCurrentItem(index, false);
            indicator.setCurrentItem(index);
        }
    }

    @Override
    public View createView(int i) {
        RecyclingImageView view = new RecyclingImageView(context2);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(this);
        // The screen size is passed as the target size for the loaded image.
        int width = context2.getResources().getDisplayMetrics().widthPixels;
        int height = context2.getResources().getDisplayMetrics().heightPixels;
        ImageLoader.setImage(view, images[i], width, height, 0, 0);
        return view;
    }

    @Override
    public void onClick(View v) {
        eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with swipes.
        indicator.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
