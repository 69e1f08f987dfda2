/*
 * Reads per-UID traffic counters in KB. The values come either from the TrafficStats receive and
 * send totals, or from the tcp_rcv and tcp_snd files under /proc/uid_stat.
 */
package cn.brivovia.gamemanager.biz.traffic;

import android.net.TrafficStats;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

class TrafficStatsReader {

    public long getRxKb(int uid) {
        // UNSUPPORTED counts as 0; otherwise bytes are divided by 1024 and truncated, so 2500
        // bytes gives 2 KB.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getUidRxBytes(uid) / 1024);
    }

    public long getTxKb(int uid) {
        return TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getUidTxBytes(uid) / 1024);
    }

    public long getMobileTrafficKb(int uid) {
        long trafficKb = 0;
        String path = "/proc/uid_stat/" + String.valueOf(uid);
        String uids[] = new File("/proc/uid_stat/").list();

        // 目录列表不可读时仍尝试直接读取该 uid 的统计文件
        if (uids == null || Arrays.asList(uids).contains(String.valueOf(uid))) {
            String rcv_path = new StringBuilder().append(path)
                    .append("/tcp_rcv").toString();
            String snd_path = new StringBuilder().append(path)
                    .append("/tcp_snd").toString();
            File rcv_File = new File(rcv_path);
            File snd_File = new File(snd_path);
            BufferedReader rcv_br = null;
            BufferedReader snd_br = null;
            String rcv_result = "0";
            String snd_result = "0";

            // Both files are opened before either is read, so if either open fails, both values
            // stay at their "0" defaults.
            try {
                rcv_br = new BufferedReader(new FileReader(rcv_File));
                snd_br = new BufferedReader(new FileReader(snd_File));
                String tmp = rcv_br.readLine();
                if(tmp != null){
                    rcv_result = tmp;
                }
                tmp = snd_br.readLine();
                if(tmp != null){
                    snd_result = tmp;
                }
                rcv_br.close();
                snd_br.close();
            } catch (IOException e) {
                JsonUtils.closeQuietly(rcv_br);
                JsonUtils.closeQuietly(snd_br);
            }
            // Example: tcp_rcv of 3000 and tcp_snd of 2000 bytes sum to 5000, and 5000 / 1024
            // gives 4 KB.
            trafficKb = (Long.valueOf(rcv_result) + Long.valueOf(snd_result)) / 1024;
        }
        return trafficKb;
    }
}
