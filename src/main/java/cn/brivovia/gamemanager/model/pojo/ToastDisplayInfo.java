/*
 * Holds what a toast shows, such as label, icon drawable, title, subtitle, count, summary and
 * hint, along with time, visibility, tag and priority. Fields are public, and most also have
 * accessors that store and return values as given, with no checks.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.graphics.drawable.Drawable;

public class ToastDisplayInfo {
	public String label;
	public Drawable icon;
	public long time;
	public boolean visible;
	public String tag;
	public int priority;
	public String title;
	public String subTitle;
	public int count;
	/**
	 * subtext and hint start as empty strings, so reading them before they are set gives "" rather
	 * than null.
	 */
	public String subtext = "";
	public String hint = "";
	public String summary;

	public String getIcon() {
		return label;
	}

	public void setLabel(String icon) {
		this.label = icon;
	}

	public String getSubtext() {
		return subtext;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
