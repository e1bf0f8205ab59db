/*
 * A flow layout in which onMeasure and onLayout walk the visible children with the same wrapping
 * rule, so the laid-out positions match the measured size. A row ends when the next child would
 * overrun the content width, except for a row's first child, which is placed even when it is too
 * wide. Layout params are reused as gaps, so the param hooks reject or clamp negative values such
 * as MATCH_PARENT and WRAP_CONTENT.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, wrapping to a new row when one doesn't fit. Each child keeps its
 * own size; its layout params' width and height are the horizontal and vertical gaps after it.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // Children may be at most the content width. When the parent width is unspecified,
        // children are measured freely and never wrap.
        int childSpec = MeasureSpec.makeMeasureSpec(unbounded ? 0 : width, unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int maxX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // An unspecified height lets each child take its natural height.
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            LayoutParams lp = child.getLayoutParams();
            // For example, with width 300 and x at 250, a child 80 wide gives 330 > 300, so it
            // starts a new row. The x > 0 check keeps an oversized first child on its row.
            if (!unbounded && x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // maxX leaves out the trailing horizontal gap, so the widest row's last gap does not
            // add to the width.
            maxX = Math.max(maxX, x + child.getMeasuredWidth());
            x += child.getMeasuredWidth() + lp.width;
            // Row height includes the vertical gap, so the last row's gap does count in the total
            // height.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.height);
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize fits the wanted size to the parent's spec, for example capping it under
        // AT_MOST.
        setMeasuredDimension(resolveSize(maxX + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge of the content in this view's own coordinates. x starts at the left
        // padding, so the wrap test compares absolute positions.
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            // The same rule as in onMeasure, with the left padding as the start of a row instead
            // of 0.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.width;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.height);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Negative sizes such as MATCH_PARENT and WRAP_CONTENT fail this check, so ViewGroup
        // passes them through generateLayoutParams.
        return p.width >= 0 && p.height >= 0;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Any negative value becomes a gap of 0.
        return new LayoutParams(Math.max(p.width, 0), Math.max(p.height, 0));
    }
}
