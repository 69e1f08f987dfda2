/*
 * Draws one dot per banner item, centred across the banner width, with the current item's dot in
 * opaque white and the others in translucent white; nothing is drawn when there is no data.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class IndicatorView extends View {
	final SlideBannerView banner;

	public IndicatorView(SlideBannerView banner, Context context) {
		super(context);
		this.banner = banner;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawIndicators(canvas);
	}

	private void drawIndicators(Canvas canvas) {
		int dataCount = banner.getDataCount();
		if (dataCount == 0)
			return;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Width of all dots plus gaps, so 4 items with radius 9 and gap 24 need 4 × 18 + 3 × 24 =
		// 144 pixels. If that exceeds the banner width, no dots are drawn.
		int totalWidth = dataCount * 2 * banner.dotRadius + (dataCount - 1)
				* banner.dotGap;

		if (totalWidth <= banner.viewWidth) {
			int basePosition = (banner.viewWidth - totalWidth) / 2;
			for (int i = 0; i < dataCount; i++) {
				if (banner.currentPosition == i) {
					paint.setColor(0xFFFFFFFF);
				} else {
					paint.setColor(0x99FFFFFF);
				}

				// The centre y equals the radius, so the dots touch the top of this view.
				canvas.drawCircle(basePosition + banner.dotRadius,
						banner.dotRadius, banner.dotRadius, paint);
				basePosition += 2 * banner.dotRadius + banner.dotGap;
			}
		}
	}
}
