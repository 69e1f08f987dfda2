/*
 * A progress bar that draws a centred label over itself, showing either a percentage or caller
 * text, with an optional badge bitmap left of the label. setProgressAndText chooses the label and
 * setBitmap loads the badge. onDraw lays both out and reloads the badge if its bitmap was
 * recycled. handleTouch darkens the progress drawable while pressed, when a caller forwards events
 * to it. release drops the cached badge bitmaps and the drawables.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.HashSet;
import java.util.Set;

public class TextProcessBar extends ProgressBar {

	private String displayText = "";
	private String text = "";
	/**
	 * Null until a progress is set; while null, setProgressAndText shows the caller's text instead
	 * of a percentage.
	 */
	private Double progress;
	private Paint paint;//画笔
	private Bitmap badgeBitmap;
	private int badgeResId;

	private Context context;
	/**
	 * Resource ids of every badge loaded, so that release can clear their cached bitmaps.
	 */
	private Set loadedBadgeIds = new HashSet();

	private Drawable normalDrawable;
	private Drawable pressedDrawable;

	public TextProcessBar(Context context) {
		super(context);
		this.context = context;
		initPaint(-1);
		normalDrawable = this.getProgressDrawable();
	}
	public TextProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.TextProcessBar);//自定义属性
		// Index 0 is the text colour; the default -1, read as an ARGB int, is opaque white.
		initPaint(typedArray.getColor(0, -1));
		typedArray.recycle();
		normalDrawable = this.getProgressDrawable();
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress((int)progress);
	};

	/**
	 * 设置进度
	 * @param progress
	 */
	public synchronized void setProgress(double progress) {
		this.progress = progress;
		Logger.debug("TextProcessBar>>"+progress);
		// The cast truncates toward zero, so 45.7 sets the bar to 45 while the field keeps 45.7.
		this.setProgress((int)progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();//进度条内文字百分比
		paint.getTextBounds(displayText, 0, displayText.length(), rect);
		// Reloads the badge when its bitmap is missing or has been recycled.
		if(this.badgeResId>0 && (this.badgeBitmap==null || this.badgeBitmap.isRecycled())){
			this.badgeBitmap = this.loadBadge(this.badgeResId);
		}
		if(this.badgeResId>0 && this.badgeBitmap!=null){
			// The text shifts right by half the badge width, and the badge sits 4 px left of the
			// text start. With width 200, text bounds centre 30 and badge width 20, the text
			// starts at 100-30+10 = 80 and the badge at 80-20-4 = 56.
			int x =  (getWidth() / 2 - rect.centerX())+(this.badgeBitmap.getWidth())/2;
			int y = (getHeight() / 2 - rect.centerY());
			canvas.drawText(this.displayText, x, y, paint);
			x = x-this.badgeBitmap.getWidth()-4;
			y = getHeight() / 2 - this.badgeBitmap.getHeight() / 2;
			canvas.drawBitmap(this.badgeBitmap, x, y, paint);
		}else{
			int x = getWidth() / 2 - rect.centerX();
			int y = (getHeight() / 2 - rect.centerY());
			canvas.drawText(this.displayText, x, y, paint);
		}
		
	} 
	
	private void initPaint(int textColor){
		paint = new Paint();//画笔
		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.game_detail_download_text_size));
	}
	
	public void setProgressAndText(Double progress, String text){
		if(progress!=null){
			this.progress=progress;
			this.setProgress(this.progress);
		}
		if(text !=null){
			this.text=text;
			// The caller's text shows when no progress is known or the bar is at 100; otherwise
			// the formatted percentage shows. With null text, the percentage always shows.
			if(this.progress == null){
				displayText=text;
			} else if(this.getProgress()==100){
				displayText=text;
			}else{
				displayText= JsonUtils.formatPercent(this.progress);
			}
		} else {
			displayText= JsonUtils.formatPercent(this.progress);
		}
		this.postInvalidate();
	}
	
	public void setBitmap(int resId){
		this.badgeResId = resId;
		this.badgeBitmap = this.loadBadge(this.badgeResId);
		this.postInvalidate();
	}
	
	public String getText(){
		return this.text;
	}
	
	
	public boolean handleTouch(MotionEvent e){
		Logger.debug(""+e.getAction());

		if(e.getAction()==MotionEvent.ACTION_DOWN){
			if(pressedDrawable==null && normalDrawable!=null){
				pressedDrawable = this.createTintedDrawable(normalDrawable);
			}
			if(pressedDrawable!=null){
				this.setProgressDrawable(pressedDrawable);
			}
		}else if(e.getAction()==MotionEvent.ACTION_UP){
			this.setProgressDrawable(normalDrawable);
		}
		
		// Returning false leaves the event unconsumed for other handlers.
		return false;
	}
	

	private Drawable createTintedDrawable(Drawable drawable){
		// Mutate a copy so that the filter does not affect the shared state
	    
	    Drawable newDrawable = drawable.getConstantState().newDrawable();
	    newDrawable.mutate();
	    
	    
        ColorMatrix matrix = new ColorMatrix();
        // Subtracts 20 from each of red, green and blue and keeps alpha, giving a darker copy for
        // the pressed state.
        float f[] = {1, 0, 0, 0, -20,
                     0, 1, 0, 0, -20,
                     0, 0, 1, 0, -20,
                     0, 0, 0, 1, 0};
        matrix.set(f);
        ColorFilter filter = new ColorMatrixColorFilter(matrix);
        newDrawable.setColorFilter(filter);
        
        return newDrawable;
	}
	
    private Bitmap loadBadge(int resId){
    	Bitmap bitmap = BusinessUtil.getResourceBitmap(this.context, resId);
    	if(bitmap!=null){
    		this.loadedBadgeIds.add(resId);
    	}
    	return bitmap;
    }
    
    public void release(){
		for(java.util.Iterator itr = this.loadedBadgeIds.iterator();itr.hasNext();){
			Integer resId = (Integer)itr.next();
			// Cache entries are keyed by the decimal string of the resource id.
			BusinessUtil.removeCachedBitmap(String.valueOf(resId));
		}
		
		normalDrawable = null;
		pressedDrawable = null;
		this.setProgressDrawable(null);
	}
}
