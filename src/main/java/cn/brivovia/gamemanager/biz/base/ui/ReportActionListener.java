/*
 * Callback pair, with one method for confirming and one for cancelling.
 */
package cn.brivovia.gamemanager.biz.base.ui;

public interface ReportActionListener {
	void onConfirm();
	void onCancel();
}
