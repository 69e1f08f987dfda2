package cn.brivovia.gamemanager.biz.base.ui;

/**
 * Confirm/cancel callback of the report dialog under the name its listener uses; the same type as
 * ReportActionListener.
 */
public interface ConfirmDialogListener extends ReportActionListener {
}
