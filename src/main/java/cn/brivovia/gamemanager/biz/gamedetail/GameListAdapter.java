/*
 * Backs the recommend dialog's grid. It holds the game list with a parallel list of Boolean
 * checked flags, builds each cell from a game's base and key JSON sections, and flips a cell's
 * flag on click. Every item starts checked, including blank items the dialog appends to fill the
 * last row, so getCheckedCount subtracts the dialog's paddingCount. After each toggle the dialog's
 * summary text and download button are refreshed from the count and the summed file size.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.gift.GameInfoBuilder;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.List;

class GameListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

  /**
   * Replaced by the constructor's list and must stay the same length as checkedStates.
   */
  private List items = new ArrayList();
  final RecommendDialog recommendDialog;
  /**
   * One Boolean per item at the same index as items; addItem appends to both lists so they stay in
   * step.
   */
  private List checkedStates;

  GameListAdapter(RecommendDialog recommendDialog, List recommendList) {
    this.recommendDialog = recommendDialog;
    items = recommendList;
    // Every item passed in starts checked.
    checkedStates = new ArrayList(items.size());
    for (int i = 0; i < items.size(); i++) {
      checkedStates.add(Boolean.valueOf(true));
    }
  }

  public void addItem(GameInfoBuilder item) {
    items.add(item);
    checkedStates.add(true);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Returns the live list, so DownloadSelectedTask sees the current selections.
   */
  final List getCheckedStates() {
    return checkedStates;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new cell is inflated on every call, so the margin additions below start from the layout's
    // own values each time and do not pile up.
    convertView = LayoutInflater.from(recommendDialog.context2).inflate(
        R.layout.recommend_games_item, null);
    ViewHolder holder = new ViewHolder(recommendDialog);
    holder.icon = (RecyclingImageView) convertView.findViewById(R.id.ivGameIcon);
    holder.nameText = (TextView) convertView.findViewById(R.id.tvGameName);
    holder.descText = (TextView) convertView.findViewById(R.id.tvDesc);
    holder.bottomLine = convertView.findViewById(R.id.bottom_line);
    holder.checkBox = (CheckBox) convertView.findViewById(R.id.mCheckbox);
    convertView.setTag(holder);
    holder.checkBox.setChecked(((Boolean) checkedStates.get(position)).booleanValue());


    // Only positions 0 to 5, the first two rows of three, show a bottom line. The first and third
    // column lines get lineMargin added on their outer side: position 3 gets a larger left margin,
    // position 5 a larger right margin, and position 4 keeps the layout's margins.
    if (position > 5) {
      holder.bottomLine.setVisibility(View.GONE);
    } else {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bottomLine.getLayoutParams();
      if (position % 3 == 0) {
        Logger.debug("postion2>>>" + position);
        params.setMargins(params.leftMargin + recommendDialog.lineMargin,
            params.topMargin, params.rightMargin, params.bottomMargin);
        holder.bottomLine.setLayoutParams(params);
      } else if (position % 3 == 2) {
        Logger.debug("postion3>>>" + position);
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin
            + recommendDialog.lineMargin, params.bottomMargin);
        holder.bottomLine.setLayoutParams(params);
      }
    }


    /* 填写游戏的详细信息 */
    GameInfoBuilder recommendItem = (GameInfoBuilder) getItem(position);
    String gameName = recommendItem.getBaseSection().getString("gameName");
    // A null gameName marks a blank cell. Its icon, texts and checkbox are hidden, which also
    // makes onItemClick ignore taps on it.
    if (gameName != null) {
      try {
        holder.nameText.setText(gameName);
        holder.descText.setText(this.buildSubtitle(recommendItem));
        String iconUrl = recommendItem.getBaseSection().getString("gameIcon");
        ImageLoader.setImage(holder.icon, iconUrl, R.drawable.default_icon_9u);
      } catch (Exception e) {
        e.printStackTrace();
      }
      Logger.debug("postion1>>>" + position);
    } else {
      holder.icon.setVisibility(View.INVISIBLE);
      holder.nameText.setVisibility(View.INVISIBLE);
      holder.descText.setVisibility(View.INVISIBLE);
      holder.checkBox.setVisibility(View.INVISIBLE);

    }
    return convertView;
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // The tag set in getView holds the cell's views. An invisible checkbox means a blank cell,
    // which cannot be toggled.
    ViewHolder holder = (ViewHolder) view.getTag();
    if (holder.checkBox.getVisibility() != View.VISIBLE) {
      return;
    }
    holder.checkBox.toggle();
    // The flag is read back from the checkbox after toggling, so the view and the list agree.
    checkedStates.set(position, Boolean.valueOf(holder.checkBox.isChecked()));
    int checkedCount = getCheckedCount();

    // 统计选中游戏的其他信息:游戏数和大小
    recommendDialog.updateMarkText(getCheckedCount(), getTotalSize());
    // The download button is enabled only while at least one real game is checked.
    if (checkedCount == 0) {
      recommendDialog.downloadButton.setEnabled(false);
    } else {
      recommendDialog.downloadButton.setEnabled(true);
    }
  }

  /**
   * Counts true flags, then subtracts the padding. For example, one loaded game plus two padding
   * items, all checked, gives 3 - 2 = 1.
   */
  public int getCheckedCount() {
    int count = 0;
    for (Boolean state : (List<Boolean>) checkedStates) {
      if (state.booleanValue()) {
        count++;
      }
    }
    // 补位的空白项默认选中，不计入
    return count - recommendDialog.paddingCount;
  }

  /**
   * Sums totalFileSize over checked items, using 0 when the key is absent. The running sum is
   * mirrored into the dialog's selectedSize, which the download statistic reads. selectedSize is
   * reset to 0 first, so an empty selection reports 0. If reading an item throws, the sum so far
   * is returned and selectedSize holds that same value.
   */
  final long getTotalSize() {
    long fileSize = 0L;
    recommendDialog.selectedSize = fileSize;
    try {
      for (int i = 0; i < items.size(); i++) {
        GameInfoBuilder info = (GameInfoBuilder) items.get(i);
        if ((Boolean) checkedStates.get(i)) {
          fileSize += info.getKeySection().getLong("totalFileSize", 0L);
          recommendDialog.selectedSize = fileSize;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return fileSize;
    }
    return fileSize;
  }

  /**
   * Builds "<label> | <size>". The label is a fixed one when isSimple is false, otherwise the
   * game's category, and the size is the formatted totalFileSize. On an exception, whatever text
   * was built so far is returned, possibly empty.
   */
  private String buildSubtitle(GameInfoBuilder info) {
    String subTitle = "";
    try {
      if (!info.getBaseSection().getBoolean("isSimple")) {
        subTitle += "公测" + " | ";
      } else {
        subTitle += info.getBaseSection().getString("category") + " | ";
      }
      subTitle = subTitle + JsonUtils.formatFileSize(info.getKeySection().getLong("totalFileSize", 0L));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return subTitle;
  }

}
