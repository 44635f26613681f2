// Stand-in for the ImageCircleView of an outside utility library: an ImageView that draws its image
// clipped to the largest circle that fits the view.
package com.tarena.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCircleView extends ImageView {

    private final Path clip = new Path();

    public ImageCircleView(Context context) {
        super(context);
    }

    public ImageCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
