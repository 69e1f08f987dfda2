package cn.brivovia.gamemanager.biz.slidingmenu;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gamemanager.module.message.MessagePair;

import java.util.List;

/**
 * Side-menu block showing free and total space of the phone storage and the SD card.
 */
public class SDcardInfo extends LinearLayout {

    private static final String[] LABELS = { "手机存储", "SD卡" };

    private final TextView[] lines = new TextView[LABELS.length];

    public SDcardInfo(Context context) {
        super(context);
        init(context);
    }

    public SDcardInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new TextView(context);
            lines[i].setVisibility(GONE);
            addView(lines[i]);
        }
    }

    /**
     * sizes holds a MessagePair of two byte counts (free and total, in either order) per storage:
     * index 0 the phone storage, index 1 the SD card; a null entry hides that line.
     */
    public void update(List sizes) {
        for (int i = 0; i < lines.length; i++) {
            Object item = sizes != null && i < sizes.size() ? sizes.get(i) : null;
            if (!(item instanceof MessagePair)) {
                lines[i].setVisibility(GONE);
                continue;
            }
            MessagePair pair = (MessagePair) item;
            long a = toLong(pair.first);
            long b = toLong(pair.second);
            lines[i].setText(LABELS[i] + ": 可用 " + Formatter.formatFileSize(getContext(), Math.min(a, b))
                    + " / 共 " + Formatter.formatFileSize(getContext(), Math.max(a, b)));
            lines[i].setVisibility(VISIBLE);
        }
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
