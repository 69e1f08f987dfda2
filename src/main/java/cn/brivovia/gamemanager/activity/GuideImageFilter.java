/*
 * File name filter that accepts only names starting with user_guide_, so a directory listing
 * returns just the guide page files; the directory argument is not checked.
 */
package cn.brivovia.gamemanager.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 过滤无关文件
 */
class GuideImageFilter implements FilenameFilter {

	final UserGuideActivity activity;

	GuideImageFilter(UserGuideActivity userGuideActivity) {
		activity = userGuideActivity;
	}

	@Override
	public boolean accept(File file, String filename) {
		return filename.startsWith("user_guide_");
	}
}
