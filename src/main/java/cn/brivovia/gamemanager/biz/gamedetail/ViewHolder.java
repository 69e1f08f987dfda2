/*
 * Holds one grid cell's views. GameListAdapter.getView stores it as the cell's tag so that
 * onItemClick can reach the cell's checkbox.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;

public class ViewHolder {
  public RecyclingImageView icon;
  public TextView nameText;
  public TextView descText;
  public CheckBox checkBox;
  public View bottomLine;

  final RecommendDialog recommendDialog;

  public ViewHolder(RecommendDialog recommendDialog) {
    this.recommendDialog = recommendDialog;
  }

}
