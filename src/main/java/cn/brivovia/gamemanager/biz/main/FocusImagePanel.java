/*
 * Runs the home-page carousel of focus images. The constructor adds a SlideBannerView that fills
 * the panel and listens for its image clicks. onItemChanged asks MessageCenter for focus-image
 * data; handleMessage parses that JSON into AdStatItems, binds their stat data and hands the image
 * URLs to the banner. onImageClick maps the banner's current position back into imageList.
 * onAdsLaidOut releases the banner images and stops listening for focus-image messages.
 */
package cn.brivovia.gamemanager.biz.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener;
import cn.brivovia.gamemanager.biz.main.common.AdContainerLayout;
import cn.brivovia.gamemanager.biz.main.common.OnImageClickListener;
import cn.brivovia.gamemanager.biz.main.common.SlideBannerView;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtil;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.AdStatItem;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.List;

/**
 * 首页焦点图信息
 * 
 */
public class FocusImagePanel extends AdContainerLayout implements MessageListener,OnImageClickListener {

	/** 焦点图列表 */
	private SlideBannerView carousel;
    /**
     * imageUrls[i] is the imageUrl of imageList item i.
     */
    private String[] imageUrls;
    /**
     * Kept after binding so onImageClick can find the clicked item by banner position.
     */
    private List imageList;



	public FocusImagePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		carousel = new SlideBannerView(context);
		this.addView(carousel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));		
		carousel.setmOnImageClickListner(this);
	}

	@Override
	public void onDataLoaded(){
	    
	}
	/**
	 * A scroll change restarts auto-scrolling, and onItemUnselected stops it.
	 */
	@Override
	public void onScrollChanged(int index) {
		carousel.startAutoScroll();
	}

	@Override
	public void onItemUnselected(int index) {
		carousel.stopAutoScroll();
	}

	@Override
	public void onItemChanged(int index) {
		Message message = MessageCenter.getInstance().obtainMessage(this, MessageType.MESSAGE_FOCUS_IMAGE);
		MessageCenter.getInstance().dispatchMessage(message);
	}

	@Override
	public void onItemSelected(int index) {
	}

    @Override
    public void onDataRefresh() {
    }

    @Override
	public void onAdsLaidOut() {
		carousel.releaseImages();
		// After removal, focus-image messages no longer reach this panel's handleMessage.
		MessageCenter.getInstance().removeListener(MessageType.MESSAGE_FOCUS_IMAGE, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
        System.currentTimeMillis();
    	final Bundle messageData = msg.getData();
            boolean hideState = true;

			String listJsonStr = messageData.getString("focusMapImagesData");
			
			if (!TextUtils.isEmpty(listJsonStr)) {
				// 更新数据
				setDataLoadState(2, hideState);

                imageList = AdStatItem.parseList(JsonUtil.parse(listJsonStr));
                if(imageList!=null){
                    this.bindAdList(carousel, AdStatItem.buildStatDataList("focus image", imageList, "sy"));
                }
                // With an empty or unparsable list, imageUrls is reset to null.
                int count = (imageList == null ? 0 : imageList.size());
				// With three parsed items, imageUrls gets three entries in list order.
				if (count > 0) {
					imageUrls = new String[count];
					for (int i = 0; i < count; i++) {
					    imageUrls[i] = ((AdStatItem) imageList.get(i)).imageUrl;
					}		

				} else {
					imageUrls = null;
				}

				// With no items, the banner receives null.
				carousel.setData(imageUrls);
			} else {
				// 没有数据，显示空布局
				setDataLoadState(5, hideState);
			}

		Logger.debug("finishing invalidate view");
		
		return true;
	}

    @Override
    public void onImageClick() {
        // The banner position is 0-based but is reported 1-based, so the first image is reported
        // as "1".
        int position = carousel.getCurrentPosition();
        if(imageList!=null){
            // A position outside imageList throws IndexOutOfBoundsException, which is caught, so
            // that click does nothing.
            try{
                AdStatItem item = (AdStatItem) imageList.get(position);
                String url = item.url;
                // An item with an empty url neither navigates nor reports.
                if (!TextUtils.isEmpty(url)) {
                    BusinessUtil.switchToPage(null, null, StatBuilder.buildStatUrl(url, "sy", "jdt", item.statData));
                    AdStatData.reportStat(item.statData, "ad_click");
                    //首页点击焦点图
                    position++;
                    StatBuilder.reportWithPosition(null, "index", "jdt", null, null, String.valueOf(position));
                }	
            }catch(IndexOutOfBoundsException e){
                
            }
        }
        
    }


}
