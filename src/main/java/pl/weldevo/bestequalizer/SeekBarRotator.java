/*
 * Lays out its first child turned on its side. Measure specs are swapped when the child is
 * measured, and the child's measured sizes are swapped when reported back. A child must exist,
 * because getChildAt(0) is used without a check.
 */
package pl.weldevo.bestequalizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

// Shows its single child rotated by -90 degrees, so a horizontal SeekBar stands vertically.
public class SeekBarRotator extends ViewGroup {

    public SeekBarRotator(Context context) {
        super(context);
    }

    public SeekBarRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarRotator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View root = getChildAt(0);
        if (root.getVisibility() == GONE) {
            return;
        }
        root.setPivotX(0);
        root.setPivotY(0);
        root.setRotation(-90);
        // Example: a container 100 wide and 400 tall lays the child out at (0,400)-(400,500).
        // Turning it -90 degrees around its top-left corner then makes it fill (0,0)-(100,400).
        int measuredHeight = b - t;
        root.layout(0, measuredHeight, measuredHeight, measuredHeight + (r - l));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View root = getChildAt(0);
        if (root.getVisibility() == GONE) {
            setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 0),
                                 resolveSizeAndState(0, heightMeasureSpec, 0));
            return;
        }
        // The height spec limits the child's width and the width spec limits its height, to match
        // the turn made in onLayout.
        measureChild(root, heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(root.getMeasuredHeightAndState(), root.getMeasuredWidthAndState());
    }
}
