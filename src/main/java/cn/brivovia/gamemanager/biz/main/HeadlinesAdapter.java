/*
 * Treats the optional top picture as position 0 and shifts the word list down by one when it
 * exists, using two view types so a recycled row is only reused for the same kind. Both row kinds
 * take their title from the item's statData.adWord.
 */
package cn.brivovia.gamemanager.biz.main;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.pojo.AdStatItem;
import cn.brivovia.gamemanager.module.cache.ImageLoader;

/**
 * Rows of the headlines panel: the top picture (when there is one) followed by the word items.
 * A word row shows its p1 tag on a background picked by the panel's pickColor.
 */
class HeadlinesAdapter extends BaseAdapter {

    final HeadlinesPanel panel;

    HeadlinesAdapter(HeadlinesPanel panel) {
        this.panel = panel;
    }

    private int picCount() {
        return panel.topPic != null ? 1 : 0;
    }

    @Override
    public int getCount() {
        // With a top picture and 4 words this returns 5; a null word list counts as 0 words.
        return picCount() + (panel.wordList != null ? panel.wordList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        if (position < picCount()) {
            return panel.topPic;
        }
        // With a top picture, position 3 maps to word 2.
        return panel.wordList.get(position - picCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the picture row and type 1 a word row, matching the 2 returned by
        // getViewTypeCount.
        return position < picCount() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdStatItem item = (AdStatItem) getItem(position);
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = panel.layoutInflater.inflate(R.layout.home_page_top_news_pic_item, null);
            }
            ImageView pic = (ImageView) convertView.findViewById(R.id.ivPic);
            ImageLoader.setImage(pic, item.imageUrl, panel.picWidth, panel.picHeight, panel.roundRadius, R.drawable.bg_lg_s);
        } else {
            if (convertView == null) {
                convertView = panel.layoutInflater.inflate(R.layout.home_page_top_news_word_item, null);
            }
            TextView tag = (TextView) convertView.findViewById(R.id.tvTag);
            int color = panel.pickColor(position, item.p1);
            // A -1 from pickColor hides the tag; any other value is used as the tag's background
            // drawable resource.
            if (color == -1) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setText(item.p1);
                tag.setBackgroundResource(color);
            }
        }
        TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
        // A null or empty ad word shows as blank text.
        title.setText(TextUtils.isEmpty(item.statData.adWord) ? "" : item.statData.adWord);
        return convertView;
    }
}
