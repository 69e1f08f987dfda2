/*
 * A ViewPager whose touch handling swallows any exception thrown by the stock implementation,
 * printing it and returning false instead.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false; 
		// A failure inside the stock intercept logic yields false, so the event is left to the
		// child views.
		try {  
			result = super.onInterceptTouchEvent(event);  
	    }  
	    catch (Exception ex) { 
	        ex.printStackTrace();
	    }  
	    return result;
	}

	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        boolean result = false;  
        // A failure yields false, which reports the event as not consumed.
        try {  
            result = super.onTouchEvent(event); 
        }  
        catch(Exception ex)  
        {  
            ex.printStackTrace();  
        }  
        return result;  
    }  
}
