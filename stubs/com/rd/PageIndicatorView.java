// Stand-in for the PageIndicatorView library (com.rd), written for this project from the way its code
// calls it.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rd.draw.controller.DrawController;
import com.rd.draw.data.PositionSavedState;

/**
 * A row of count dots with one selected, e.g. to show the page of a ViewPager. Tapping a dot
 * reports its position to the click listener; the owner then moves its pager, and calls
 * setSelection as the page changes.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float padding;
    private final int touchSlop;
    private int count = 3;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x33FFFFFF;
    private int selectedPosition;
    private int selectingPosition;
    private int lastSelectedPosition;
    private DrawController.ClickListener clickListener;
    private float downX;
    private float downY;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // This stub hands attrs only to View, so the piv_ XML attributes (count, colours, radius,
        // padding and the like) have no effect here, unlike the library, which reads them from
        // attrs in its constructor; here they can be set only through the setters, or keep the
        // defaults below.
        super(context, attrs);
        radius = dp(6);
        padding = dp(8);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.FILL);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCount(int count) {
        if (count < 0 || this.count == count) {
            return;
        }
        this.count = count;
        if (selectedPosition >= count) {
            setSelection(Math.max(0, count - 1));
        }
        requestLayout();
        invalidate();
    }

    /** Selects the dot at position, kept within 0..count-1. */
    public void setSelection(int position) {
        position = Math.max(0, Math.min(position, count - 1));
        if (position == selectedPosition) {
            return;
        }
        lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        selectingPosition = position;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setClickListener(DrawController.ClickListener listener) {
        clickListener = listener;
    }

    private float contentWidth() {
        return count <= 0 ? 0 : count * 2 * radius + (count - 1) * padding;
    }

    private float dotCenterX(int position) {
        float start = (getWidth() - contentWidth()) / 2f;
        return start + radius + position * (2 * radius + padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedPosition ? selectedColor : unselectedColor);
            canvas.drawCircle(dotCenterX(i), cy, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null || count <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    return true;
                }
                // The dot nearest to the tap, as long as the tap is within half a gap of it.
                for (int i = 0; i < count; i++) {
                    if (Math.abs(event.getX() - dotCenterX(i)) <= radius + padding / 2f) {
                        clickListener.onIndicatorClicked(i);
                        break;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        PositionSavedState state = new PositionSavedState(super.onSaveInstanceState());
        state.setSelectedPosition(selectedPosition);
        state.setSelectingPosition(selectingPosition);
        state.setLastSelectedPosition(lastSelectedPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof PositionSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        PositionSavedState positionState = (PositionSavedState) state;
        super.onRestoreInstanceState(positionState.getSuperState());
        selectedPosition = positionState.getSelectedPosition();
        selectingPosition = positionState.getSelectingPosition();
        lastSelectedPosition = positionState.getLastSelectedPosition();
        invalidate();
    }
}
