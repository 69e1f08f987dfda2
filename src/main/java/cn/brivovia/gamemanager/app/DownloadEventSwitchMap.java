/*
 * A lookup table indexed by MessageType ordinal, where only DOWNLOADED_SERVICE_KILLED maps to 1
 * and every other entry stays 0.
 */
package cn.brivovia.gamemanager.app;

import cn.brivovia.gamemanager.module.message.MessageType;

class DownloadEventSwitchMap {
    static final int[] $SwitchMap$cn$brivovia$gamemanager$module$event$EventType =
        new int[MessageType.values().length];

    static {
        try {
            // NoSuchFieldError is swallowed so the table still loads if that constant is missing
            // at run time.
            $SwitchMap$cn$brivovia$gamemanager$module$event$EventType[MessageType.DOWNLOADED_SERVICE_KILLED
                .ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
