/*
 * Hides the navigation bar only on devices detected as having a smart bar. Both the detection and
 * the flag call go through reflection, so platforms lacking those members fail into the catch
 * blocks instead of crashing.
 */
package cn.brivovia.gamemanager.biz.util;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemUiHelper {

	public static void hideNavigationBar(View contentView){
		if(isSmartBarDevice()){
			try {
				Method setVisibilityMethod = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
				Field hideNaviField = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				Object hideNaviValue = null;
				try {
					// If the field read fails, the value stays null, and passing null for the int
					// parameter makes invoke throw. The outer catch prints that.
					hideNaviValue  = hideNaviField.get(null);
				}catch(Exception e){
				}

				setVisibilityMethod.invoke(contentView, hideNaviValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isSmartBarDevice(){
		boolean result = false;
		try{
			// hasSmartBar is not part of standard Build, so it is looked up reflectively. When it
			// is absent, only the device codename "mx2" counts as having one.
			Method hasSmartBarMethod = Class.forName("android.os.Build").getMethod("hasSmartBar");
			result = (Boolean)hasSmartBarMethod.invoke(null);
		}catch(Exception e){
			if(Build.DEVICE.equals("mx2")){
				result = true;
			}else if(Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")){
				result = false;
			}
		}
		return result;
	}
}
