package cn.brivovia.gamemanager.biz.base.ui;

/**
 * Attribute sets read by the custom views, in the index order they read them.
 */
public final class Styleables {

	/** TextProcessBar: index 0 is the label colour. */
	public static final int[] TextProcessBar = { android.R.attr.textColor };

	private Styleables() {
	}
}
