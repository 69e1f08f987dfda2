/*
 * Per-row state for the upgrade list: an expansion flag, a type byte and the owning page.
 */
package cn.brivovia.gamemanager.biz.mygames;

class UpgradeEntryState {
	final UpgradePage owner;
    boolean checked; // 是否展开
    byte type;
    
    UpgradeEntryState(UpgradePage view, byte type){
    	this.owner = view;
    	checked = false;
    	this.type = type;
    }
}
