/*
 * Draws barcodes into Android Bitmaps with ZXing. All QR output goes through encodeQrFull. The
 * three shorter overloads call it with a white background, and with either black or a given
 * foreground colour. It paints the module matrix pixel by pixel, then overlayLogo can centre a
 * scaled logo on the result. encodeCode128 follows the same matrix-to-pixels path in black and
 * white; when textHeight is positive it hands the bars to addText, which prints the text
 * underneath.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class BarcodeEncoder {

    /**
     * Shared by every QR call: UTF-8 text, error-correction level H (the strongest of the four QR
     * levels), and a margin of 0 so the writer adds no quiet zone around the modules.
     */
    public static final Map<EncodeHintType, Object> ENCODE_HINTS = new EnumMap<EncodeHintType, Object>(
            EncodeHintType.class);

    static {
        ENCODE_HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        ENCODE_HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        ENCODE_HINTS.put(EncodeHintType.MARGIN, 0);
    }

    public static Bitmap encodeQr(String text, int size) {
        // Black (0xff000000) modules on white (0xffffffff), with no logo.
        return encodeQrFull(text, size, 0xff000000, 0xffffffff, null);
    }

    public static Bitmap encodeQrSized(String text, int size, int foregroundColor) {
        return encodeQrFull(text, size, foregroundColor, 0xffffffff, null);
    }

    public static Bitmap encodeQrWithLogo(String text, int size, int foregroundColor, Bitmap logo) {
        return encodeQrFull(text, size, foregroundColor, 0xffffffff, logo);
    }

    /**
     * foregroundColor and backgroundColor are ARGB colours for set and unset modules. Returns null
     * if encoding fails, for example on empty text or a non-positive size.
     */
    public static Bitmap encodeQrFull(String text, int size, int foregroundColor, int backgroundColor, Bitmap logo) {
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(text,
                BarcodeFormat.QR_CODE, size, size, ENCODE_HINTS);
            // Row-major fill: with size 300, module (x=5, y=2) lands at index 2*300+5 = 605; only
            // the first size columns and rows of the matrix are read.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * size + x] = foregroundColor;
                    } else {
                        pixels[y * size + x] = backgroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            // With a null logo, overlayLogo returns this same bitmap unchanged.
            return overlayLogo(bitmap, logo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns barcode untouched when either argument is null; otherwise returns a new bitmap of
     * the barcode's size with the logo centred on top, or null if drawing throws.
     */
    public static Bitmap overlayLogo(Bitmap barcode, Bitmap logo) {
        if (barcode == null || logo == null) {
            return barcode;
        }

        int barcodeWidth = barcode.getWidth();
        int barcodeHeight = barcode.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // the logo is scaled to a fifth of the barcode width
        float scaleRate = (barcodeWidth * 1.0f / 5) / logoWidth;

        Bitmap newBitmap = Bitmap.createBitmap(barcodeWidth, barcodeHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newBitmap);
            // The barcode is drawn before the scale is applied, so it stays at full size; only the
            // logo drawn after it is scaled.
            canvas.drawBitmap(barcode, 0, 0, null);
            // Scaling about the centre keeps the logo centred: for a 500-pixel barcode and a
            // 200-pixel logo, scaleRate is 100/200 = 0.5, so the logo drawn at (150,150) shrinks
            // to 100x100 around (250,250). One rate serves both axes, so the logo keeps its aspect
            // ratio.
            canvas.scale(scaleRate, scaleRate, barcodeWidth / 2, barcodeHeight / 2);
            canvas.drawBitmap(logo, (barcodeWidth - logoWidth) / 2, (barcodeHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
            newBitmap = null;
        }
        return newBitmap;
    }

    /**
     * Empty or null text returns null before any encoding; writer failures also return null.
     */
    public static Bitmap encodeCode128(String text, int width, int height, int textHeight) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        
        // A fresh map is built on each call instead of reusing ENCODE_HINTS.
        Map<EncodeHintType, Object> encodeHints = new HashMap<EncodeHintType, Object>();
        encodeHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        encodeHints.put(EncodeHintType.MARGIN, 0);

        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(text,
                BarcodeFormat.CODE_128, width, height, encodeHints);
            // Same row-major mapping as the QR path, but with separate width and height, so index
            // = y * width + x.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // A textHeight of zero or less skips the caption and returns the bars alone.
            return textHeight > 0 ? addText(bitmap, text, textHeight) : bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new, taller bitmap with the text centred under the code, or null for empty text or
     * a null bitmap.
     */
    public static Bitmap addText(Bitmap codeBitmap, String text, int textHeight) {
        if (TextUtils.isEmpty(text) || codeBitmap == null) {
            return null;
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.CENTER);
        int width = (int) (paint.measureText(text));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = (int)(fm.bottom - fm.top);
        // Text wider than the code is squeezed horizontally: a 300-pixel code and 400-pixel text
        // give scale 0.75; narrower text keeps its normal width.
        float scale = codeBitmap.getWidth() * 1f / width;
        if (scale < 1f) {
            paint.setTextScaleX(scale);
        }

        // The baseline sits one line-height below the code, and the new bitmap adds two
        // line-heights: for h = 30, a 100-pixel code becomes 160 high with the baseline at 130.
        int y = codeBitmap.getHeight() + h;
        Bitmap newBitmap = Bitmap.createBitmap(codeBitmap.getWidth(), codeBitmap.getHeight() + h * 2, Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas();
        cv.setBitmap(newBitmap);
        // The new bitmap starts fully transparent, so it is filled white before the code and text
        // are drawn.
        cv.drawColor(Color.WHITE);
        cv.drawBitmap(codeBitmap, 0, 0, null);
        // With CENTER alignment the x coordinate marks the text's midpoint, so half the code width
        // centres it.
        cv.drawText(text, codeBitmap.getWidth() / 2, y, paint);
        cv.save();
        cv.restore();

        return newBitmap;
    }

}
