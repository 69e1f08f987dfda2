/*
 * Base list adapter that loads eight localized button labels once in its constructor and holds
 * statistics context set through bindStatInfo. Its four BaseAdapter methods return empty values,
 * zero or null, so a subclass must override them to show anything. DownloadAdapter compares a
 * clicked button's text against these labels to pick an action and reads the statistics fields
 * when reporting a click.
 */
package cn.brivovia.gamemanager.biz.h.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.brivovia.gameb.R;

import java.util.List;

public class BaseGameAdapter extends BaseAdapter {
    /**
     * Each label must equal a button's current text exactly for DownloadAdapter.onClick to act on
     * that click.
     */
    protected String pauseText;
    protected String resumeText;
    protected String installText;
    protected String retryText;
    protected String downloadText;
    protected String openText;
    protected String followText;
    protected String willOpenText;
    /**
     * gameName holds the statPage argument of bindStatInfo; statPosition is an offset added to the
     * row position in click reports.
     */
    protected String gameName;
    protected String pageSource;
    protected int statPosition;

    public BaseGameAdapter(List<DownloadItem> items, LayoutInflater inflater, Context mContext) {
        pauseText = mContext.getResources().getString(R.string.pause);
        resumeText = mContext.getResources().getString(R.string.resume);
        installText = mContext.getResources().getString(R.string.install);
        retryText = mContext.getResources().getString(R.string.retry);
        downloadText = mContext.getResources().getString(R.string.download_text);
        openText = mContext.getResources().getString(R.string.open);
        followText = mContext.getResources().getString(R.string.follow);
        willOpenText = mContext.getResources().getString(R.string.will_open);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Stores the reporting context for every later click; until called, the strings stay null and
     * the offset stays 0.
     */
    public void bindStatInfo(String statPage, String source, int position) {
        gameName = statPage;
        pageSource = source;
        statPosition = position;
    }

}
