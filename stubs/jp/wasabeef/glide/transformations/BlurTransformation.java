// Stand-in for glide-transformations (jp.wasabeef.glide.transformations): the served build needs
// the RenderScript support library, so this blurs in plain Java: a box blur of the given radius,
// across then down, as a Glide 3 Transformation<Bitmap>.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs at full size with one box pass along the rows and one down the columns, while the library
 * first scales the bitmap down by its sampling factor (1 by default) and then uses RenderScript or
 * a stack blur, so edges and weights differ.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, turned, width, height, radius);
        blurRows(turned, pixels, height, width, radius);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages each pixel over 2r+1 pixels of its row; writes the result turned (dst[x][y]). */
    private static void blurRows(int[] src, int[] dst, int width, int height, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[row + clamp(i, width)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                int out = src[row + clamp(x - r, width)];
                int in = src[row + clamp(x + r + 1, width)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }

    @Override
    public String getId() {
        // The library's id also names the sampling factor; this one names only the radius.
        return "BlurTransformation(radius=" + radius + ")";
    }
}
