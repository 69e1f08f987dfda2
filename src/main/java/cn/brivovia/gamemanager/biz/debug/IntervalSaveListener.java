/*
 * Click handler on the test settings page that saves a typed interval to the
 * setting_notifications_time preference. It then broadcasts a reset-interval action to
 * NotificationsReceiver and shows a success toast.
 */
package cn.brivovia.gamemanager.biz.debug;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.brivovia.gamemanager.system.receiver.NotificationsReceiver;

/**
 * 消息拉取间隔保存监听器
 */
class IntervalSaveListener implements View.OnClickListener {
	final EditText input;
    final TestSettingsPage owner;
	IntervalSaveListener(TestSettingsPage page,EditText intervalInput) {
		owner = page;
		input = intervalInput;
	}

	@Override
	public void onClick(View v) {
		// Empty input is ignored, so nothing is saved, broadcast or shown.
		if (input.getText().toString() != null && !"".equals(input.getText().toString())) {
			// parseInt throws NumberFormatException on non-digit text or on values outside int
			// range; the int result is widened to long.
			long interval = Integer.parseInt(input.getText().toString());
			// commit writes the preference synchronously, so the new value is stored before the
			// broadcast below is sent.
			owner.prefs.edit().putLong("setting_notifications_time", interval).commit();
			Intent intent = new Intent(owner.context2, NotificationsReceiver.class);
			intent.setAction("cn.brivovia.gamemanager.notifications.reset.interval");
			owner.context2.sendBroadcast(intent);
			owner.app.showAnimationsToast("消息推送拉取发送时间间隔保存成功",null,0,0);
		}
	}
}
