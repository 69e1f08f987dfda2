/*
 * Orders strings by length: it returns -1 when the left string is shorter and 0 otherwise, e.g.
 * "ab" vs "abc" gives -1 and "abc" vs "ab" gives 0.
 */
package cn.brivovia.gamemanager.biz.search;

import java.util.Comparator;

class LengthComparator implements Comparator {
	final HistoryAdapter page;

	LengthComparator(HistoryAdapter page) {
		this.page = page;
	}

	@Override
	public int compare(Object left, Object right) {
		return compareLength((String) left, (String) right);
	}

	public int compareLength(String left, String right) {
		return left.length() < right.length() ? -1 : 0;
	}
}
