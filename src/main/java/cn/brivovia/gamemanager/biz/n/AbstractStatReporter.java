/*
 * Counts named statistics events in memory, archives them as encrypted JSON records in the local
 * stat database, and uploads them later. countStat raises a per-key counter under countLock.
 * flushPendingCounts drains those counters, splits them into priority 2 and priority 3 records
 * with StatEventFilter, and stores each record through sendPayload. sendStatsByPriority loads up
 * to maxCount stored records for getPriority() and sums the counts per key across them. It then
 * gzips and encrypts a key=value text body, posts it to getUrl(), and deletes the records only
 * after a response code from 200 to 207.
 */
package cn.brivovia.gamemanager.biz.n;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.StatDao;
import cn.brivovia.gamemanager.model.pojo.BinaryPacketInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractStatReporter {
    final protected Context appContext;

    // 用于存储各个事件的数目
    private final ConcurrentHashMap pendingCounts = new ConcurrentHashMap(16, 0.9f, 1);

    private final Object countLock = new Object();

    AbstractStatReporter(Context context) {
        appContext = context;
    }

    protected void sendPayload(int priority, byte[] data) {
        // 写数据库
        StatDao statDao = (StatDao) ServiceLocator.getService(StatDao.class);
        // Passes both the event priority and this reporter's getPriority(); loadStats later
        // selects records by the latter.
        BinaryPacketInfo binaryPacketInfo = new BinaryPacketInfo(0, data, priority, System.currentTimeMillis(),
                getPriority(), "");
        statDao.insertStat(binaryPacketInfo);
    }

    /**
     * 取当前统计优先级下最多maxCount个统计数据
     */
    protected List loadStats(int maxCount) {
        StatDao statDao = (StatDao) ServiceLocator.getService(StatDao.class);
        return statDao.queryStatsByExtend(getPriority(), maxCount);
    }

    /**
     * 删除发送成功的统计数据
     */
    protected void removeSentStats(List list) {
        StatDao statDao = (StatDao) ServiceLocator.getService(StatDao.class);
        int deletedCount = statDao.deleteStats(list);
        // A short count means some records may still be in the table. One retry follows, and the
        // mismatch is counted as its own event, e.g. "stat_removeerror`10`8`10" for 10 records
        // with 8 and then 10 deleted.
        if (deletedCount != list.size()) {
            // 如果没有删除到正确的个数，延迟5毫秒重新删除一次，并记录删除结果
            SystemClock.sleep(5);
            int delCount2 = statDao.deleteStats(list);
            countStat("stat_removeerror`" + list.size() + "`" + deletedCount + "`" + delCount2);
        }
    }

    public void countStat(String key) {
        // A null key is ignored. Example: calling this twice with the same key leaves a count of
        // 2, which is logged on each call.
        if (key != null) {
            synchronized (countLock) {
                Integer count = (Integer) pendingCounts.get(key);
                if (count == null) {
                    pendingCounts.put(key, 1);
                    Logger.info(">>>> " + "stat" + " key: " + key + " count: " + 1);
                } else {
                    pendingCounts.put(key, count + 1);
                    Logger.info(">>>> " + "stat" + " key: " + key + " count: " + (count + 1));
                }
            }
        }
    }

    /**
     * 统计并按需立即归档
     */
    public void countStatAndFlush(String key, boolean forceFlush) {
        // A forced flush only writes the counts to the database; it does not upload them.
        countStat(key);
        if(forceFlush)
            flushPendingCounts();
    }

    /**
     * 统计一个统计事件的各个字段的值
     */
    public void countStatFields(String field1, String field2, String field3, String field4) {
        StringBuilder sb = JsonUtils.obtainStringBuilder();
        // Fields are joined with backquotes because flushPendingCounts takes the text before the
        // first backquote as the event method. Example: "a", "b", "c", "d" become "a`b`c`d".
        sb.append(field1).append('`').append(field2).append('`').append(field3).append('`').append(field4);
        countStat(sb.toString());
        // The builder comes from JsonUtils and is emptied after use.
        sb.delete(0, sb.length());
    }

    void sendStatsByPriority(int maxCount) {
        try {
            // Any exception is caught below, so a failed batch stays in the database for a later
            // call.
            List list = loadStats(maxCount);
            Logger.debug(">>>> " + "stat" + " sendStat" + " priority: " + maxCount);
            if (list != null && list.size() > 0) {
                // 合并发送
                HashMap map = mergeStatData(list);
                if (map.size() > 0) {
                    // 上行数据
                    byte[] temp = buildPayload(map);
                    // 上传成功后删除已经上传的数据
                    if (postPayload(temp))
                        removeSentStats(list);
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Each stored payload holds a JSON object of key to int. Counts for the same key are summed
     * across records: {"x":2} and {"x":3} give x=5. A value that is not an int makes getInt throw,
     * which ends the whole batch.
     */
    private HashMap mergeStatData(List list) throws JSONException {
        int [] location;
        JSONObject object;
        HashMap map = new HashMap();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (Iterator it = list.iterator(); it.hasNext();) {
            BinaryPacketInfo info = (BinaryPacketInfo) it.next();
            location = BusinessUtil.decodeOffsets(info.payload);
            // write(buf, off, len) copies the slice that starts at location[0] and is location[1]
            // bytes long.
            output.write(info.payload, location[0], location[1]);
            String jsonDataString = output.toString();
            // The buffer is reset so the next record does not include this one's text.
            output.reset();
            object = new JSONObject(jsonDataString);
            Logger.debug(">>>> " + "stat" + " send data: " + object);
            for (Iterator keyIt = object.keys(); keyIt.hasNext();) {
                String key = keyIt.next().toString();
                int tmpVal = object.getInt(key);
                Integer val = (Integer) map.get(key);
                if (val == null)
                    map.put(key, tmpVal);
                else
                    map.put(key, val.intValue() + tmpVal);
            }
        }
        return map;
    }

    /**
     * 创建上行数据发送包
     *
     * @param dataMap 合并后的统计数据
     *
     * @return 压缩并加密后的数据
     * @throws IOException
     */
    private byte[] buildPayload(HashMap dataMap) throws IOException {
        StringBuilder tmp = new StringBuilder();
        for(Iterator it=dataMap.entrySet().iterator();it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            // One line per key, e.g. "btn_down`1`2`3=4\n".
            tmp.append((String) entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        Logger.debug(">>>> " + "stat" + " send tempMap: " + tmp.toString());

        ByteArrayOutputStream zipOutStream = new ByteArrayOutputStream();
        GZIPOutputStream zipStream = new GZIPOutputStream(zipOutStream);
        zipStream.write(tmp.toString().getBytes("utf-8"));
        // The gzip stream must be closed before toByteArray, or the compressed data would lack its
        // final block and trailer.
        zipStream.close();
        return BusinessUtil.encrypt(zipOutStream.toByteArray());
    }

    private boolean postPayload(byte[] temp) {
        HttpURLConnection connection = null;
        OutputStream os = null;
        try {
            URL url = getUrl();
            if (url == null || temp == null || temp.length == 0) {
                Logger.error(">>>> " + "stat" + " send url is null or no data ");
                return false;
            }

            connection = (HttpURLConnection) url.openConnection();
            if (Build.VERSION.SDK_INT > 13)
                connection.setRequestProperty("Connection", "close");

            // Enabling output makes HttpURLConnection send a POST with the payload as the body.
            connection.setDoOutput(true);
            os = new BufferedOutputStream(connection.getOutputStream());
            os.write(temp);
            os.flush();

            int statusCode = connection.getResponseCode();
            Logger.debug(">>>> " + "stat" + " send" + " statusCode " + statusCode);
            // Only codes 200 through 207 count as delivered; any other code keeps the records.
            if (statusCode < 200 || statusCode > 207) {
                return false;
            }

            Logger.debug(">>>> " + "stat" + " send" + ": " + temp.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(">>>> " + "stat" + " send" + " Exception " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The connection is released and the stream closed on every path, including early
            // returns and exceptions.
            JsonUtils.closeQuietly(os);
        }
        return false;
    }

    /**
     * 将目前的统计数据归档
     */
    protected void flushPendingCounts() {
        // Nothing is written when no events were counted since the last flush.
        if (pendingCounts.size() == 0) {
            return;
        }

        try {
            final JSONObject highPriorityData = new JSONObject();
            final JSONObject lowPriorityData = new JSONObject();

            // The lock keeps countStat from adding a count between reading a key and removing it.
            synchronized (countLock) {
                // construct json query object
                for (Iterator keyIt = pendingCounts.keySet().iterator(); keyIt.hasNext();) {
                    String key = (String) keyIt.next();
                    int count = (Integer) pendingCounts.remove(key);
                    // Every key needs a backquote. Without one, substring throws, the exception is
                    // caught below and neither record is stored. Example: "btn_down`x`1`" has the
                    // method "btn_down", which goes to the priority 2 record.
                    String method = key.substring(0, key.indexOf('`'));
                    if (StatEventFilter.isHighPriority(method)) {
                        highPriorityData.put(key, count);
                    } else {
                        lowPriorityData.put(key, count);
                    }
                }
            }

            if (highPriorityData.length() > 0) {
                Logger.debug(">>>> " + "stat" + " flush" + " hightPriorityData: " + highPriorityData.toString());
                sendPayload(2, BusinessUtil.encrypt(highPriorityData.toString().getBytes()));
            }

            if (lowPriorityData.length() > 0) {
                Logger.debug(">>>> " + "stat" + " flush" + " lowPriorityData: " + lowPriorityData.toString());
                sendPayload(3, BusinessUtil.encrypt(lowPriorityData.toString().getBytes()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected abstract int getPriority();

    protected abstract URL getUrl();
}
