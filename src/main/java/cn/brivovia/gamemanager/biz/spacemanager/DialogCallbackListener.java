/*
 * Handles the page's delete message box: the first button does nothing, and the second runs
 * deleteApkFiles only when the box's title tag marks it as the delete prompt.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;

class DialogCallbackListener implements MessageBoxCallback {
	final SpaceManagerPkgsPage controller;
    DialogCallbackListener(SpaceManagerPkgsPage displayer){
    	controller = displayer;
    }
	@Override
	public void onSecondButtonClick(boolean checked) {
		if ("ask_delete_pkgs_msg_box_flag".equals(controller.deleteMsgBox.getTitleTag())) {
			// A non-empty message tag must parse as an integer, or parseInt throws; a null or
			// empty tag passes null to deleteApkFiles instead.
			if(controller.deleteMsgBox.getMessageTag()!=null && ! "".equals(controller.deleteMsgBox.getMessageTag().toString())){
				controller.deleteApkFiles(Integer.parseInt(controller.deleteMsgBox.getMessageTag()
						.toString()));
			} else {
				controller.deleteApkFiles(null);
			}
		}
	}
	@Override
	public void onFirstButtonClick(boolean checked) {

	}
}
