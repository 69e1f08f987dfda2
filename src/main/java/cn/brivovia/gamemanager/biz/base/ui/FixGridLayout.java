/*
 * Measures every child to exactly one cell and places child i at column i % columns and row i /
 * columns, so children fill each row left to right; each setter asks for a new layout.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a grid of fixed cells: mCellWidth by mCellHeight, a given number of
 * columns, and padding after each cell in both directions.
 */
public class FixGridLayout extends ViewGroup {

	private int mCellWidth;
	private int mCellHeight;
	private int padding;
	private int columns = 1;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int cellWidth) {
		this.mCellWidth = cellWidth;
		requestLayout();
	}

	public void setmCellHeight(int cellHeight) {
		this.mCellHeight = cellHeight;
		requestLayout();
	}

	public void setPadding(int padding) {
		this.padding = padding;
		requestLayout();
	}

	public void setColumns(int columns) {
		// Zero or negative counts become 1, which keeps the divisions in onMeasure and onLayout
		// from dividing by zero.
		this.columns = columns > 0 ? columns : 1;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		// Rounds up: 5 children in 2 columns give (5 + 1) / 2 = 3 rows.
		int rows = (count + columns - 1) / columns;
		int width = resolveSize(columns * (mCellWidth + padding), widthMeasureSpec);
		int height = resolveSize(rows * (mCellHeight + padding), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Half the padding goes before each cell, so with cell width 100 and padding 10, child
			// 3 of a 2-column grid sits at left 1 * 110 + 5 = 115.
			int left = (i % columns) * (mCellWidth + padding) + padding / 2;
			int top = (i / columns) * (mCellHeight + padding) + padding / 2;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}
}
