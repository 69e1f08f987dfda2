package cn.brivovia.gamemanager.module.download;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the list a download adapter shows from the items kept by key.
 */
public final class DownloadListHelper {

    private DownloadListHelper() {
    }

    public static List buildDownloadList(Map items) {
        return new ArrayList(items.values());
    }
}
