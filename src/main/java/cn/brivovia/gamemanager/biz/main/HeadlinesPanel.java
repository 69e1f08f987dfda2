/*
 * Shows the home-page headlines list, with picture entries followed by text headline entries.
 * handleMessage stores the reply bundle from MessageCenter and bindData parses its two JSON
 * strings, places the words after the pictures, binds the stat data to the list and refreshes
 * HeadlinesAdapter. pickColor gives each statCode a lasting background drawable by cycling through
 * three colors. Row clicks open the item URL and report click statistics.
 */
package cn.brivovia.gamemanager.biz.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener;
import cn.brivovia.gamemanager.biz.main.common.AdContainerLayout;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtil;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.AdStatItem;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * 首页--游戏头条
 */
public class HeadlinesPanel  extends AdContainerLayout implements AdapterView.OnItemClickListener, MessageListener{

    /**
     * pickColor cycles through these three backgrounds in order.
     */
    private static final int[] backgroundResIds = {
            R.drawable.radius_blue,
            R.drawable.radius_orange,
            R.drawable.radius_yellow
    };

    /**
     * These fields are package-private, so they are visible to other classes in this package.
     */
    ListView listView;

    /**
     * Set on every bind from headlinesWordsData and may be null; while it is null or empty,
     * pickColor returns -1.
     */
    List wordList;
    /**
     * Pixel sizes read from dimension resources in the constructor.
     */
    int picWidth;
    int picHeight;
    int roundRadius;

    private TextView titleView;

    /**
     * The first parsed picture entry.
     */
    AdStatItem topPic;
    private HeadlinesAdapter adapter;


    public HeadlinesPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater.inflate(R.layout.home_page_top_news_list_layout, this);
        View title = findViewById(R.id.headerLayout);
        titleView = (TextView) title.findViewById(R.id.tvTitle);
        titleView.setText(R.string.head_lines);
        listView = (ListView) findViewById(R.id.list);
        // The adapter is given this panel when it is created.
        adapter = new HeadlinesAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        picWidth = context.getResources().getDimensionPixelSize(R.dimen.ad_pic_width);
        picHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_pic_height);
        roundRadius = context.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect_2);
    }

    @Override
    public void onItemSelected(int index) {

    }


    @Override
    public void onItemChanged(int index) {
        Message message = MessageCenter.getInstance().obtainMessage(this, MessageType.MESSAGE_HEAD_LINES);
        MessageCenter.getInstance().dispatchMessage(message);
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onAdsLaidOut() {
        MessageCenter.getInstance().removeListener(MessageType.MESSAGE_HEAD_LINES, this);
    }

    /**
     * Bundle passed from handleMessage to bindData and cleared once bound.
     */
    private Bundle pendingData;

    @Override
    public boolean handleMessage(Message msg) {
        pendingData = msg.getData();
        bindData();
        return true;
    }
    
    public void bindData() {
            if (this.pendingData != null) {
            final Bundle messageData = this.pendingData;
            // 更新数据
            final String listJsonStr = messageData.getString("headlinesWordsData");
            Logger.debug("listJsonStr:" + listJsonStr);
            

            {
                // Replaced on every bind, even when the new string is empty.
                wordList = AdStatItem.parseList(JsonUtil.parse(listJsonStr));
            }
            String picJsonStr = messageData.getString("headlinesPicsData");
            Logger.debug("picJsonStr:" + picJsonStr);
            List pics = AdStatItem.parseList(JsonUtil.parse(picJsonStr));

            // The merged list holds pictures first, then words: one picture and four words give
            // five entries, with topPic at index 0. With no pictures, the words are not added to
            // the list that is bound.
            if (pics != null && pics.size() > 0) {
                {
                    topPic = (AdStatItem) pics.get(0);
                    if (wordList != null) {
                        pics.addAll(wordList);
                    }
                    
                }
            }

            // The empty state is shown only when both strings are empty; if either has content,
            // stat data is bound and the adapter is refreshed.
            if (TextUtils.isEmpty(listJsonStr) && TextUtils.isEmpty(picJsonStr)) {
                setDataLoadState(5, true);
            } else {
                setDataLoadState(2, true);
                List adStatDataList = AdStatItem.buildStatDataList("headLines", pics, "sy");
                this.bindAdList(listView, adStatDataList);
                adapter.notifyDataSetChanged();
            }
            pendingData = null;
        }

    }

    /**
     * Maps statCode to a drawable id, so a repeated statCode keeps its first color; colorIndex
     * points to the next drawable to hand out.
     */
    private HashMap positionColors = new HashMap();
    private int colorIndex = 0;

    /**
     * Codes "a", "b", "c", "d" get blue, orange, yellow and then blue again as the index wraps to
     * 0. A later "a" still gets blue. Returns -1 for an empty statCode or when there are no words.
     */
    int pickColor(int pos, String statCode) {
        int color = -1;
        if (!TextUtils.isEmpty(statCode) && wordList != null && wordList.size() != 0) {
            Integer colorResId = (Integer) positionColors.get(statCode);
            if (colorResId == null) {
                colorResId = backgroundResIds[colorIndex];
                positionColors.put(statCode, colorResId);
                colorIndex++;
                if (colorIndex >= backgroundResIds.length) {
                    colorIndex = 0;
                }
            }
            color = colorResId;
        }

        return color;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AdStatItem item = (AdStatItem)adapter.getItem(position);
        if (item!=null && item.url != null) {
            BusinessUtil.switchToPage(null, null, StatBuilder.buildStatUrl(item.url, "sy", "tt", item.statData));
            AdStatData.reportStat(item.statData,"ad_click");
            // A statCode of 0 is reported as null, and the position is reported 1-based.
            StatBuilder.reportWithPosition(null, "index", "tt", item.statCode==0 ? null:""+item.statCode, null, String.valueOf(position+1));
        }
    }

   
    @Override
    public void onDataRefresh() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }
}
