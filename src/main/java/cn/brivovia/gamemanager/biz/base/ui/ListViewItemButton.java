package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;

/**
 * Button inside a list row. It takes no focus, so the row still gets item clicks, and it does not
 * show as pressed when only the row around it is pressed.
 */
public class ListViewItemButton extends Button {

	public ListViewItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	@Override
	public void setPressed(boolean pressed) {
		ViewParent parent = getParent();
		if (pressed && parent instanceof View && ((View) parent).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
