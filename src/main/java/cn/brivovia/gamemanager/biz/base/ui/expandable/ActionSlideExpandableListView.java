package cn.brivovia.gamemanager.biz.base.ui.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.animation.ExpandAnimation;

/**
 * ListView whose rows open an action area (R.id.expandable) when clicked. One row is open at a
 * time; a row scrolled out of view is shut.
 */
public class ActionSlideExpandableListView extends ListView implements AbsListView.RecyclerListener {

	private static final int ANIMATION_DURATION = 200;

	private View openTarget;

	public ActionSlideExpandableListView(Context context) {
		super(context);
		setRecyclerListener(this);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRecyclerListener(this);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setRecyclerListener(this);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		View target = view == null ? null : view.findViewById(R.id.expandable);
		if (target != null) {
			if (openTarget != null && openTarget != target) {
				a();
			}
			boolean opening = target.getVisibility() != View.VISIBLE;
			if (opening) {
				shut(target);
			}
			target.startAnimation(new ExpandAnimation(target, ANIMATION_DURATION));
			openTarget = opening ? target : null;
		}
		return super.performItemClick(view, position, id);
	}

	/**
	 * Shuts the open row, if any.
	 *
	 * @return true if a row was open
	 */
	public boolean a() {
		if (openTarget == null) {
			return false;
		}
		View target = openTarget;
		openTarget = null;
		if (target.getVisibility() == View.VISIBLE) {
			target.startAnimation(new ExpandAnimation(target, ANIMATION_DURATION));
		}
		return true;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		View target = view.findViewById(R.id.expandable);
		if (target != null) {
			if (target == openTarget) {
				openTarget = null;
			}
			target.clearAnimation();
			shut(target);
		}
	}

	/** Hides the area at once, with its bottom margin set so that the next slide opens it. */
	private void shut(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
			target.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			((ViewGroup.MarginLayoutParams) lp).bottomMargin = -target.getMeasuredHeight();
		}
		target.setVisibility(View.GONE);
	}
}
