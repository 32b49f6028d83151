package com.home.projection.view.ZView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so it can sit inside scrolling parents.
 */
public class MoveGridView extends GridView {

    public MoveGridView(Context context) {
        super(context);
    }

    public MoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
