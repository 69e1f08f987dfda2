/*
 * Turns cancelling the page's progress dialog, by back key or outside touch, into a
 * STOP_SCANNING_PACKET message. On that message PacketManagerPage aborts its scan request if one
 * is set.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.content.DialogInterface;

import cn.brivovia.gamemanager.module.message.MessageType;

class ScanCancelListener implements DialogInterface.OnCancelListener {

    final PacketManagerPage page;

    ScanCancelListener(PacketManagerPage page) {
        this.page = page;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        page.eventBus.sendMessageArg1(MessageType.STOP_SCANNING_PACKET, Boolean.TRUE, 3);
    }

}
