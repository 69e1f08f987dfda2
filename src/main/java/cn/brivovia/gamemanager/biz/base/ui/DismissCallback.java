package cn.brivovia.gamemanager.biz.base.ui;

public interface DismissCallback {

	/**
	 * Return false to keep the dialog open after its button is pressed.
	 */
	boolean shouldDismiss(SingleButtonDialog dialog);
}
