/*
 * Turns an Android Bitmap into the text of the barcode it holds, using ZXing. The static block
 * fills seven hint maps once, at class load. Each map lists candidate formats under
 * POSSIBLE_FORMATS and also sets TRY_HARDER and a UTF-8 character set. decode copies the pixels
 * into a luminance source and reads it with ALL_HINTS, first through a HybridBinarizer and, if
 * that throws, again through a GlobalHistogramBinarizer. decodePath feeds decode a bitmap loaded
 * from a file path.
 */
package app.barcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.bitmap.BitmapLoader;

public class BarcodeDecoder {

    /**
     * Seventeen formats, each one added in the static block, so a reader given this map tries all
     * of them; decode uses this map for both of its passes.
     */
    public static final Map<DecodeHintType, Object> ALL_HINTS = new EnumMap<DecodeHintType, Object>(
            DecodeHintType.class);

    /**
     * The thirteen formats added in the static block, from CODABAR through UPC_EAN_EXTENSION, with
     * the same TRY_HARDER and UTF-8 settings as ALL_HINTS.
     */
    public static final Map<DecodeHintType, Object> LINEAR_HINTS;

    /**
     * The four two-dimensional formats: AZTEC, DATA_MATRIX, MAXICODE and QR_CODE.
     */
    public static final Map<DecodeHintType, Object> MATRIX_HINTS;

    /**
     * Restricts the reader to QR codes alone; CODE128_HINTS and EAN13_HINTS below follow the same
     * single-format pattern.
     */
    public static final Map<DecodeHintType, Object> QR_HINTS;

    public static final Map<DecodeHintType, Object> CODE128_HINTS;

    public static final Map<DecodeHintType, Object> EAN13_HINTS;

    /**
     * Four everyday formats: QR_CODE, UPC_A, EAN_13 and CODE_128.
     */
    public static final Map<DecodeHintType, Object> COMMON_HINTS;

    static {
        // Each map gets its own format list and its own TRY_HARDER and CHARACTER_SET entries, so
        // editing one list leaves the other maps unchanged.
        List<BarcodeFormat> allFormats = new ArrayList<BarcodeFormat>();
        allFormats.add(BarcodeFormat.AZTEC);
        allFormats.add(BarcodeFormat.CODABAR);
        allFormats.add(BarcodeFormat.CODE_39);
        allFormats.add(BarcodeFormat.CODE_93);
        allFormats.add(BarcodeFormat.CODE_128);
        allFormats.add(BarcodeFormat.DATA_MATRIX);
        allFormats.add(BarcodeFormat.EAN_8);
        allFormats.add(BarcodeFormat.EAN_13);
        allFormats.add(BarcodeFormat.ITF);
        allFormats.add(BarcodeFormat.MAXICODE);
        allFormats.add(BarcodeFormat.PDF_417);
        allFormats.add(BarcodeFormat.QR_CODE);
        allFormats.add(BarcodeFormat.RSS_14);
        allFormats.add(BarcodeFormat.RSS_EXPANDED);
        allFormats.add(BarcodeFormat.UPC_A);
        allFormats.add(BarcodeFormat.UPC_E);
        allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        ALL_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        ALL_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        ALL_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        LINEAR_HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> linearFormats = new ArrayList<BarcodeFormat>();
        linearFormats.add(BarcodeFormat.CODABAR);
        linearFormats.add(BarcodeFormat.CODE_39);
        linearFormats.add(BarcodeFormat.CODE_93);
        linearFormats.add(BarcodeFormat.CODE_128);
        linearFormats.add(BarcodeFormat.EAN_8);
        linearFormats.add(BarcodeFormat.EAN_13);
        linearFormats.add(BarcodeFormat.ITF);
        linearFormats.add(BarcodeFormat.PDF_417);
        linearFormats.add(BarcodeFormat.RSS_14);
        linearFormats.add(BarcodeFormat.RSS_EXPANDED);
        linearFormats.add(BarcodeFormat.UPC_A);
        linearFormats.add(BarcodeFormat.UPC_E);
        linearFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        LINEAR_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, linearFormats);
        LINEAR_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        LINEAR_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        MATRIX_HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> matrixFormats = new ArrayList<BarcodeFormat>();
        matrixFormats.add(BarcodeFormat.AZTEC);
        matrixFormats.add(BarcodeFormat.DATA_MATRIX);
        matrixFormats.add(BarcodeFormat.MAXICODE);
        matrixFormats.add(BarcodeFormat.QR_CODE);
        MATRIX_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, matrixFormats);
        MATRIX_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MATRIX_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        QR_HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // singletonList gives an immutable one-element list, so this format set cannot be extended
        // in place.
        QR_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        QR_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QR_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        CODE128_HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        CODE128_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_128));
        CODE128_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        CODE128_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        EAN13_HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        EAN13_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
        EAN13_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        EAN13_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        COMMON_HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> mostFormats = new ArrayList<BarcodeFormat>();
        mostFormats.add(BarcodeFormat.QR_CODE);
        mostFormats.add(BarcodeFormat.UPC_A);
        mostFormats.add(BarcodeFormat.EAN_13);
        mostFormats.add(BarcodeFormat.CODE_128);
        COMMON_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, mostFormats);
        COMMON_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        COMMON_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    /**
     * Returns the decoded text, or null when neither binarizer finds a barcode or anything else
     * fails; a null bitmap also ends in null, because getWidth throws inside the try while source
     * is still null.
     */
    public static String decode(Bitmap bitmap) {
        RGBLuminanceSource source = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, so a 1000x1000 bitmap needs a 1,000,000-element array, about
            // 4 MB, for the duration of the call.
            int[] pix = new int[width * height];
            // Stride equals width, so row y starts at index y * width with no padding between
            // rows.
            bitmap.getPixels(pix, 0, width, 0, 0, width, height);

            source = new RGBLuminanceSource(width, height, pix);
            // HybridBinarizer picks thresholds locally, block by block, and is tried first.
            HybridBinarizer hb = new HybridBinarizer(source);
            return new MultiFormatReader().decode(new BinaryBitmap(hb), ALL_HINTS).getText();
        } catch(Exception e) {
            // Any failure lands here, including ZXing's not-found exception when no code is
            // detected.
            e.printStackTrace();
            // retry with the global histogram binarizer
            if (source != null) {
                try {
                    // GlobalHistogramBinarizer uses one threshold for the whole image; catching
                    // Throwable means even errors in this pass end in a null return.
                    return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                            ALL_HINTS).getText();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Result and failure rules are those of decode, including null when the loader yields no
     * bitmap.
     */
    public static String decodePath(String path) {
        return decode(BitmapLoader.loadBitmap(path));
    }

}
