/*
 * Wraps a private ImageLoader and asks it for circle-cropped images. The crop runs on the loader's
 * worker thread after sampling, and the result is cached under a key of its own. cropToCircle
 * takes the largest centred square and paints it as a disc. The memory cache and thread pool are
 * static, so they are shared with the other loaders.
 */
package com.quaverix.event.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * ImageLoader variant that shows images cropped to a centred circle.
 */
public class ImageLoaderRound {

    private final ImageLoader imageLoader;

    public ImageLoaderRound(Context context) {
        imageLoader = new ImageLoader(context);
    }

    public void DisplayImage(String url, ImageView imageView, int requiredSize) {
        imageLoader.display(url, imageView, requiredSize, 0, true, false);
    }

    static Bitmap cropToCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so that its centred square lands at the origin. For example, a 300x200
        // source gives size 200, a shift of -50 on x and 0 on y.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(output);
        float radius = size / 2f;
        // The shader fills only the drawn circle, so pixels outside the square's inscribed disc
        // are never painted.
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
