/*
 * Contract for switching multi-item selection on or off in a list, and for querying or setting
 * which positions are checked.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import java.util.List;

public interface ListSelection
{
  public abstract int getCheckedCount();

  public abstract List getCheckedPositions();

  public abstract boolean isAllChecked();

  public abstract boolean isSelectable();

  public abstract boolean selectAll(boolean paramBoolean);

  public abstract void setSelectable(boolean paramBoolean);
}
