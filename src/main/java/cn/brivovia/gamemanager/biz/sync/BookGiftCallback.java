/*
 * Callback contract for reporting deleted or inserted booked gifts as lists.
 */
package cn.brivovia.gamemanager.biz.sync;

import java.util.ArrayList;

public interface BookGiftCallback {
	void deleteBookGifts(ArrayList bookGifts);

	void insertBookGifts(ArrayList bookGifts);
}
