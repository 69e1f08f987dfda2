/*
 * Records gift entries in two stores and tells a matching sync callback when a change took effect.
 * Booked gifts go through GiftDao and notify a BookGiftSyncer with single-id lists. My-gift items
 * go through GiftDao2 and send a plain change notice to a MyGiftSyncer. Both callbacks are created
 * once in the private constructor, and callers reach them only through the shared instance from
 * getInstance.
 */
package cn.brivovia.gamemanager.biz.install;

import java.util.ArrayList;

import cn.brivovia.gamemanager.biz.sync.BookGiftCallback;
import cn.brivovia.gamemanager.biz.sync.BookGiftSyncer;
import cn.brivovia.gamemanager.biz.sync.MyGiftCallback;
import cn.brivovia.gamemanager.biz.sync.MyGiftSyncer;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.GiftDao;
import cn.brivovia.gamemanager.model.db.GiftDao2;
import cn.brivovia.gamemanager.model.pojo.BookGiftInfo;
import cn.brivovia.gamemanager.model.pojo.MyGiftInfo;

/**
 * 礼包记录管理
 * <ul>处理预约礼包与我的礼包记录的增删操作，并通知对应的同步回调</ul>
 */
public class DownloadRecordManager {
		
	/**
	 * Callback for my-gift changes; it gets no ids, only a signal that the GiftDao2 data changed.
	 */
	private MyGiftCallback changeListener = null;
        
    private static DownloadRecordManager instance = null;

    /**
     * Callback for booked gifts; it gets lists of the ids that were inserted or deleted.
     */
    private BookGiftCallback recordListener = null;

    /**
     * Get the singular instance of DownloadRecordManager
     * <p>在这里保持了DownloadRecordManager独有实例</p>
     * @return DownloadRecordManager
     */
    public static DownloadRecordManager getInstance() {
        if (instance == null) {
            synchronized (DownloadRecordManager.class) {
                instance = new DownloadRecordManager();
            }
        }
        return instance;
    }

    private DownloadRecordManager() {

        changeListener = new MyGiftSyncer();
        recordListener = new BookGiftSyncer();
    }

    /**
     * 添加预约礼包记录，成功后通知预约礼包回调
     * @param record
     * @return 插入结果，失败为 -1
     */
    public int addRecord(BookGiftInfo record) {
    	// Stays -1 for a null record, so callers see the same value as a failed insert. The long
    	// row result is narrowed to int, and a result of 0 still counts as success and is sent to
    	// the callback as the new id.
    	int result = -1;
        if (record != null) {
            GiftDao giftDao = ServiceLocator.get(GiftDao.class);
            result = (int) giftDao.insertGift(record);
            if (result >= 0) {
                notifyAdded(result);
            }
        }
        return result;
    }

    /**
     * 
     * @param id 预约礼包id
     * @return 删除的记录数
     */
    public int deleteRecord(long id) {
        return deleteRecord(id, true);
    }

    /**
     * 
     * @param id
     * @param notify 是否通知预约礼包回调
     * @return 删除的记录数
     */
    public int deleteRecord(long id, boolean notify) {
    	int result = 0;
    	GiftDao giftDao = ServiceLocator.get(GiftDao.class);
    	// The row is read before deleting so that its id can be sent to the callback afterwards;
    	// an unknown id returns 0 and deletes nothing.
    	BookGiftInfo record = giftDao.getGiftByGiftId(id);
        if (record != null) {
            result = giftDao.deleteGift(id);
            if (result > 0 && notify) {
                notifyRemoved(record.id);
            }
        }
    	
    	return result;
    }


    /**
     * 添加我的礼包记录，成功后通知我的礼包回调
     * @param item
     * @return int type
     */
	public int addItem(MyGiftInfo item) {
		GiftDao2 giftDao2 = ServiceLocator.get(GiftDao2.class);
		int result = (int) giftDao2.insertGift(item);
		// Unlike addRecord, a result of 0 does not send a notice here.
		if(result > 0) {
			notifyDataChanged();
		}
		
		return result;
	}
	
	
	/**
	 * 
	 * @param id 待删除的礼包id
	 * @return int 表示修改了多少条数据
	 */
	public int deleteItem(long id) {
		GiftDao2 giftDao2 = ServiceLocator.get(GiftDao2.class);
		int result = giftDao2.deleteGift(id);
		if(result > 0) {
			notifyDataChanged();
		}
		
		return result;
		
	}

    /**
     * 数据改变通知
     */
    private void notifyDataChanged() {
        if(changeListener != null){
        	changeListener.notifyMyGiftChanged();
        }
    }
    
    private void notifyAdded(int id) {
        if (recordListener != null) {
            // The callback takes a list, so the one id is wrapped in a list sized for a single
            // element.
            ArrayList<Integer> addIds = new ArrayList<Integer>(1);
            addIds.add(id);
            recordListener.insertBookGifts(addIds);
        }
    }
    
    private void notifyRemoved(int id) {
    	if(recordListener != null) {
    		ArrayList<Integer> removeIds = new ArrayList<Integer>(1);
        	removeIds.add(id);
        	recordListener.deleteBookGifts(removeIds);
    	}
    }
}
