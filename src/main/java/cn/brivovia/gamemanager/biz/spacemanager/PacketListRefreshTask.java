/*
 * Runs after PacketLoadTask has filled packetItems. It sorts them by size, then shows the list
 * with a new adapter or, when empty, the empty notice, and always updates the tips text.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.view.View;

import java.util.Collections;

class PacketListRefreshTask implements Runnable {
	final PacketLoadTask task;
	PacketListRefreshTask(PacketLoadTask plt){
		task = plt;
	}
	@Override
	public void run() {
		PacketSizeComparator comparator = new PacketSizeComparator(task.host);
		Collections.sort(task.host.packetItems, comparator);
		if (task.host.packetItems.size() > 0) {
			task.host.listView.setVisibility(View.VISIBLE);
			task.host.emptyNoticeView.setVisibility(View.GONE);
			task.host.networkNoticeView.setVisibility(View.GONE);
			// A new adapter is built on each run over the sorted list, so the view shows the order
			// just produced.
			task.host.adapter = new PacketListAdapter(task.host,task.host.packetItems);
			task.host.listView.setAdapter(task.host.adapter);
		} else {
			task.host.networkNoticeView.setVisibility(View.GONE);
			task.host.emptyNoticeView.setVisibility(View.VISIBLE);
			task.host.listView.setVisibility(View.GONE);
			task.host.loadingView.setVisibility(View.GONE);
		}
		task.host.updateTipsText();
	}
}
