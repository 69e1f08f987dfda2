/*
 * Receives button clicks from MessageBox and ConfirmDialog, along with whether their visible check
 * box is ticked.
 */
package cn.brivovia.gamemanager.biz.base.ui;

public interface MessageBoxCallback
{
     void onSecondButtonClick(boolean isChecked);
	 void onFirstButtonClick(boolean isChecked);
}
