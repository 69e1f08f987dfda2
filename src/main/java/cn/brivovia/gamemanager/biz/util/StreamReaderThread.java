/*
 * Reads an input stream on its own thread until end of stream or an end marker line, and stores
 * the text for getOutput. The whole read runs while holding InstallEnvironment.lock. The lock is
 * notified when the read finishes, so a thread waiting on that lock wakes once output has been
 * set.
 */
package cn.brivovia.gamemanager.biz.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamReaderThread extends Thread {
    public StreamReaderThread(InputStream is) {
        setName(this.getClass().getSimpleName());
        reader = new BufferedReader(new InputStreamReader(is));
    }
    
    /**
     * Returns null before run has finished or if reading failed.
     */
    public String getOutput() {
        return output;
    }
    
    @Override
    public void run() {
        synchronized (InstallEnvironment.lock) {
            try {
                StringBuilder sb = new StringBuilder();
                String l = null;
                while ((l = reader.readLine()) != null) {
                    // Reading stops at end of stream or at the BRIVOVIA_CMD_END line, which is not
                    // kept. Each kept line ends with '\n'.
                    if ("BRIVOVIA_CMD_END".equals(l)) {
                        break;
                    }
                    sb.append(l).append('\n');
                }
                output = sb.toString();
            } catch (Exception e) {
                output = null;
            } finally {
                // Notifying in finally wakes a waiter even when reading threw and output is null.
                InstallEnvironment.lock.notify();
            }
        }
    }
    
    private String output;
    private BufferedReader reader;
}
