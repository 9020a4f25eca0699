// Stand-in for the org.wysaid CGE filter engine (not served by any registry): a plain Canvas/ColorMatrix filter, not the native GL renderer.
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Applies a filter config: steps that each start with "@", run in order. Understood steps:
 * <ul>
 * <li>"@adjust brightness V": adds V * 255 to each channel (V in -1..1, 0 keeps the image);</li>
 * <li>"@adjust contrast V": scales each channel's distance from mid-grey by V (1 keeps it);</li>
 * <li>"@adjust saturation V": 0 is grey, 1 keeps the image, above 1 is more saturated;</li>
 * <li>"@blend MODE TEXTURE PERCENT": draws the texture (loaded through the LoadImageCallback,
 * stretched to the image) over it with MODE (mix, multiply, screen, overlay, darken, lighten,
 * add) at PERCENT (0..100) opacity.</li>
 * </ul>
 * Other steps, and a blend whose texture does not load, are skipped.
 */
public class CGENativeLibrary {

    public interface LoadImageCallback {
        /** Returns the named texture, or null; the engine recycles it after use. */
        Bitmap loadImage(String name, Object arg);
    }

    private static LoadImageCallback sLoadImageCallback;
    private static Object sLoadImageArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        sLoadImageCallback = callback;
        sLoadImageArg = arg;
    }

    /**
     * Returns a new bitmap: the filtered image mixed over the original at intensity (0 keeps the
     * original, 1 is the full filter).
     */
    public static Bitmap filterImage_MultipleEffects(Bitmap bitmap, String config, float intensity) {
        Bitmap current = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (String step : config == null ? new String[0] : config.split("@")) {
            String[] args = step.trim().split("\\s+");
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Bitmap layer = null;
            if (args.length == 3 && args[0].equals("adjust")) {
                paint.setColorFilter(adjust(args[1], Float.parseFloat(args[2])));
            } else if (args.length == 4 && args[0].equals("blend") && sLoadImageCallback != null) {
                PorterDuff.Mode mode = blendMode(args[1]);
                layer = sLoadImageCallback.loadImage(args[2], sLoadImageArg);
                if (mode != null) {
                    paint.setXfermode(new PorterDuffXfermode(mode));
                    paint.setAlpha(Math.round(Math.max(0, Math.min(100, Float.parseFloat(args[3]))) * 2.55f));
                }
            }
            if (paint.getColorFilter() != null) {
                Bitmap next = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(next).drawBitmap(current, 0, 0, paint);
                current.recycle();
                current = next;
            } else if (layer != null) {
                if (paint.getXfermode() != null) {
                    new Canvas(current).drawBitmap(layer, null,
                            new Rect(0, 0, current.getWidth(), current.getHeight()), paint);
                }
                layer.recycle();
            }
        }
        float amount = Math.max(0, Math.min(1, intensity));
        if (amount == 1) {
            return current;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setAlpha(Math.round(amount * 255));
        new Canvas(result).drawBitmap(current, 0, 0, paint);
        current.recycle();
        return result;
    }

    private static ColorMatrixColorFilter adjust(String what, float value) {
        ColorMatrix matrix = new ColorMatrix();
        switch (what) {
            case "brightness":
                float add = value * 255;
                matrix.set(new float[]{1, 0, 0, 0, add, 0, 1, 0, 0, add, 0, 0, 1, 0, add, 0, 0, 0, 1, 0});
                break;
            case "contrast":
                float shift = 128 * (1 - value);
                matrix.set(new float[]{value, 0, 0, 0, shift, 0, value, 0, 0, shift, 0, 0, value, 0, shift, 0, 0, 0, 1, 0});
                break;
            case "saturation":
                matrix.setSaturation(value);
                break;
            default:
                return null;
        }
        return new ColorMatrixColorFilter(matrix);
    }

    private static PorterDuff.Mode blendMode(String name) {
        switch (name) {
            case "mix":
                return PorterDuff.Mode.SRC_OVER;
            case "multiply":
                return PorterDuff.Mode.MULTIPLY;
            case "screen":
                return PorterDuff.Mode.SCREEN;
            case "overlay":
                return PorterDuff.Mode.OVERLAY;
            case "darken":
                return PorterDuff.Mode.DARKEN;
            case "lighten":
                return PorterDuff.Mode.LIGHTEN;
            case "add":
                return PorterDuff.Mode.ADD;
            default:
                return null;
        }
    }
}
