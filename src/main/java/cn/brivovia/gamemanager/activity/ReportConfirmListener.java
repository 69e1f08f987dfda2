/*
 * Confirm and cancel actions for a report dialog, holding the app flag, name and report type.
 * Cancel only counts a stat. Confirm shows a loading message, counts a stat and calls sendReport.
 */
package cn.brivovia.gamemanager.activity;

import android.os.Build;

import cn.brivovia.gamemanager.biz.base.ui.ConfirmDialogListener;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.util.JsonUtils;

/**
 * 举报弹出框的确认与取消事件。
 */
class ReportConfirmListener implements ConfirmDialogListener {

	final MainActivity activity;
	final String appFlag;
	final String appName;
	final String reportType;

	ReportConfirmListener(MainActivity paramMainActivity, String paramString1,
			String paramString2, String paramString3) {
		this.activity = paramMainActivity;
		this.appFlag = paramString1;
		this.appName = paramString2;
		this.reportType = paramString3;
	}

	/**
	 * 点击取消时调用
	 */
	@Override
	public void onCancel() {
        StatReporter.getInstance().countStat(
                "btn_cancel`xqy_xq_jb`" + this.appFlag + "`");
    }

	/**
	 * 点击确定时调用。
	 */
	@Override
	public void onConfirm() {
		// 提示正在提交。
		this.activity.showLoading("正在提交举报中...");
        StatReporter.getInstance().countStat(
                "btn_confirm`xqy_xq_jb`" + this.appFlag + "`");
		// reportContent is read from the activity at click time, not at construction, so it
		// carries the latest text; the device model is encoded before sending.
		this.activity.sendReport(this.appFlag, this.appName, this.reportType,
				this.activity.reportContent, JsonUtils.encode(Build.MODEL)/* 手机的型号 */,
				"1", "", "", "");

	}
}
