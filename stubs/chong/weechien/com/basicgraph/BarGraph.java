// Stand-in for BarGraph of basicgraph (chong.weechien.com.basicgraph), a graph module of the
// original project that was never published: a view drawing the bars it is given side by side,
// each as high as its share of the largest value, its value above it and its name below.
package chong.weechien.com.basicgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {
    private ArrayList<Bar> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context) {
        super(context);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.value);
        }
        float textHeight = textPaint.getTextSize() * 1.5f;
        float slot = (float) getWidth() / bars.size();
        float bottom = getHeight() - textHeight;
        float room = bottom - textHeight;
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float top = bottom - (max > 0 ? room * bar.value / max : 0);
            float centre = slot * i + slot / 2;
            barPaint.setColor(bar.color);
            canvas.drawRect(slot * i + slot / 4, top, slot * (i + 1) - slot / 4, bottom, barPaint);
            canvas.drawText(value(bar.value), centre, top - textHeight / 4, textPaint);
            canvas.drawText(bar.name, centre, getHeight() - textHeight / 4, textPaint);
        }
    }

    private static String value(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
