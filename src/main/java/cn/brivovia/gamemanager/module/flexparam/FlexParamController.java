/*
 * Contract for loading stored flexible parameters first and then checking the server for updates.
 */
package cn.brivovia.gamemanager.module.flexparam;

public interface FlexParamController {

	void initFromLocal();

	void checkServerUpdate();

}
