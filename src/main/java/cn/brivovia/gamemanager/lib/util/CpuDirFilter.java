package cn.brivovia.gamemanager.lib.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class CpuDirFilter implements FilenameFilter {
	/**
	 * Check if a filename matches the CPU cores name format. 
	 *
	 * @see java.io.FilenameFilter#accept(File, String)
	 */
	@Override
	public boolean accept(File pathname, String name) {
		// The whole name must match, so cpu0, cpu10 and higher pass and cpufreq does not.
		return Pattern.matches("cpu[0-9]+", name);
	}
}
