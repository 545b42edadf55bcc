// Stand-in for the PatternLockView library (com.andrognito.patternlockview), written for this project
// from the way its code calls it.
package com.andrognito.patternlockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. Touching and dragging across dots draws a pattern, reported to the listeners
 * as a list of Dots (onStarted, onProgress per new dot, onComplete on lift). The pattern stays
 * shown, coloured by the view mode, until clearPattern() or the next touch.
 *
 * Colours and sizes can be set with the layout attributes normalStateColor, correctStateColor,
 * wrongStateColor, pathWidth and dotNormalSize when the app declares them.
 */
public class PatternLockView extends View {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    /**
     * The grid is always 3 by 3 in this stub, unlike the library, which takes the dot count from
     * its dotCount attribute. getDotCount and every Dot id follow this fixed size.
     */
    private static final int DOT_COUNT = 3;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private int normalStateColor;
    private int correctStateColor;
    private int wrongStateColor;
    private float dotRadius;
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inputEnabled = true;
    private boolean tactileFeedbackEnabled = true;
    private boolean drawing;
    private float fingerX = -1;
    private float fingerY = -1;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalStateColor = readColor(attrs, "normalStateColor", 0xFF9E9E9E);
        correctStateColor = readColor(attrs, "correctStateColor", 0xFF43A047);
        wrongStateColor = readColor(attrs, "wrongStateColor", 0xFFE53935);
        dotRadius = readDimension(attrs, "dotNormalSize", dp(10)) / 2f;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(readDimension(attrs, "pathWidth", dp(3)));
        dotPaint.setStyle(Paint.Style.FILL);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Reads an attribute the app may declare under this name; def when it does not. */
    private int readColor(AttributeSet attrs, String name, int def) {
        int attr = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (attrs == null || attr == 0) {
            return def;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getColor(0, def);
        } finally {
            a.recycle();
        }
    }

    private float readDimension(AttributeSet attrs, String name, float def) {
        int attr = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (attrs == null || attr == 0) {
            return def;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getDimension(0, def);
        } finally {
            a.recycle();
        }
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    /** One of PatternViewMode: CORRECT, AUTO_DRAW or WRONG; it colours the shown pattern. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /** Removes the shown pattern and tells the listeners. */
    public void clearPattern() {
        resetPattern();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        viewMode = PatternViewMode.CORRECT;
        drawing = false;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square, as large as the smaller side allows.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = getMeasuredWidth();
        }
        setMeasuredDimension(size, size);
    }

    /** The dot whose touch area (a circle of 0.35 of the cell) holds the point, or null. */
    private Dot hitDot(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Dot.of(row, column);
                }
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        if (!pattern.isEmpty()) {
            // A dot passed over on a straight line between two chosen dots is chosen as well.
            Dot last = pattern.get(pattern.size() - 1);
            int rowSum = last.row + dot.row;
            int columnSum = last.column + dot.column;
            if (rowSum % 2 == 0 && columnSum % 2 == 0) {
                int middleRow = rowSum / 2;
                int middleColumn = columnSum / 2;
                if (!selected[middleRow][middleColumn] && !(middleRow == dot.row && middleColumn == dot.column)) {
                    addSingleDot(Dot.of(middleRow, middleColumn));
                }
            }
        }
        addSingleDot(dot);
    }

    private void addSingleDot(Dot dot) {
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                resetPattern();
                drawing = true;
                for (PatternLockViewListener listener : listeners) {
                    listener.onStarted();
                }
                Dot dot = hitDot(x, y);
                if (dot != null) {
                    addDot(dot);
                }
                fingerX = x;
                fingerY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                Dot dot = hitDot(x, y);
                if (dot != null && !selected[dot.row][dot.column]) {
                    addDot(dot);
                }
                fingerX = x;
                fingerY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                drawing = false;
                invalidate();
                if (pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) {
                        listener.onCleared();
                    }
                } else {
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(complete);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                for (PatternLockViewListener listener : listeners) {
                    listener.onCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private int stateColor() {
        if (drawing) {
            return normalStateColor;
        }
        return viewMode == PatternViewMode.WRONG ? wrongStateColor : correctStateColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = stateColor();
        if (!pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Dot dot = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(dot.column), centerY(dot.row));
                } else {
                    path.lineTo(centerX(dot.column), centerY(dot.row));
                }
            }
            if (drawing) {
                path.lineTo(fingerX, fingerY);
            }
            pathPaint.setColor(color);
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean chosen = selected[row][column];
                dotPaint.setColor(chosen ? color : normalStateColor);
                canvas.drawCircle(centerX(column), centerY(row), chosen ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
    }

    /** One dot of the grid, by row and column; its id is row * 3 + column. */
    public static class Dot {
        private static final Dot[][] DOTS = new Dot[DOT_COUNT][DOT_COUNT];

        static {
            for (int row = 0; row < DOT_COUNT; row++) {
                for (int column = 0; column < DOT_COUNT; column++) {
                    DOTS[row][column] = new Dot(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Dot of(int row, int column) {
            if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT) {
                throw new IllegalArgumentException("row and column must be in 0.." + (DOT_COUNT - 1));
            }
            return DOTS[row][column];
        }

        public int getId() {
            return row * DOT_COUNT + column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }
}
