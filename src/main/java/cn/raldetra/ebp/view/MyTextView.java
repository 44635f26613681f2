package cn.raldetra.ebp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.raldetra.ebp.R;

/**
 * A TextView drawn rotated about its centre by the RotateTextView "degree" attribute (0 when
 * absent), used for the slanted purchase-limit corner label.
 */
public class MyTextView extends TextView {

    private int degree;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        degree = a.getInt(R.styleable.RotateTextView_degree, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
