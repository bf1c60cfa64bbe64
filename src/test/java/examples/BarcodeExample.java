/*
 * Encodes one string as a QR bitmap and another as a Code 128 bitmap, then decodes each and prints
 * its pixel size next to the text read back. Native graphics mode gives the encoder and decoder
 * real pixel drawing.
 */
package examples;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.barcode.BarcodeDecoder;
import app.barcode.BarcodeEncoder;

/** README example: draws a QR code and a Code 128 bar, then reads both back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeExample {

    @Test
    public void run() {
        Bitmap qr = BarcodeEncoder.encodeQr("https://edu.example/class/42", 300);
        Bitmap bar = BarcodeEncoder.encodeCode128("SZ-000123", 500, 120, 24);
        // Nothing is asserted; the output lets a reader compare the decoded text with what was
        // encoded.
        System.out.println("QR " + qr.getWidth() + "x" + qr.getHeight() + " reads: " + BarcodeDecoder.decode(qr));
        System.out.println("Code 128 " + bar.getWidth() + "x" + bar.getHeight() + " reads: " + BarcodeDecoder.decode(bar));
    }
}
