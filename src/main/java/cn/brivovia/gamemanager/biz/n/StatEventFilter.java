/*
 * Decides which statistics events go into the high-priority record when counts are flushed. Only
 * the five method names listed here qualify.
 */
package cn.brivovia.gamemanager.biz.n;

import java.util.HashMap;
import java.util.Map;

class StatEventFilter {

    private static final int HIGH_PRIORITY = 2;
    
    // 高优先级的统计事件
    private static final Map highPriorityEvents = new HashMap();
    
    static {
        highPriorityEvents.put("startup", HIGH_PRIORITY);
        highPriorityEvents.put("activate", HIGH_PRIORITY);
        highPriorityEvents.put("btn_down", HIGH_PRIORITY);
        highPriorityEvents.put("btn_delete", HIGH_PRIORITY);
        highPriorityEvents.put("downsuccess", HIGH_PRIORITY);
    }

    public static boolean isHighPriority(String statMethod) {
    	// Only the presence of a key matters, not its value, and the match is exact and
    	// case-sensitive.
    	return highPriorityEvents.get(statMethod) != null;
    }
}
