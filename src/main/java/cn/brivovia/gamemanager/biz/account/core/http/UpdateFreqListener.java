/*
 * A callback that receives the updateFreq value of each parsed server response, on a background
 * thread.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

public abstract interface UpdateFreqListener
{
    public abstract void onUpdateFreq(int i);
}
