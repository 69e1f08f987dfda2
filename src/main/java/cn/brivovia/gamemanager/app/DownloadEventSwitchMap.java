package cn.brivovia.gamemanager.app;

import cn.brivovia.gamemanager.module.event.EventType;

class DownloadEventSwitchMap {
    static final int[] $SwitchMap$cn$brivovia$gamemanager$module$event$EventType =
        new int[EventType.values().length];

    static {
        try {
            $SwitchMap$cn$brivovia$gamemanager$module$event$EventType[EventType.DOWNLOADED_SERVICE_KILLED
                .ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
