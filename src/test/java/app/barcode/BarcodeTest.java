/*
 * Round-trips barcodes through BarcodeEncoder and BarcodeDecoder with real pixels: a QR code saved
 * as a PNG file and read back by its path, a QR code with a red logo drawn over its middle, a Code
 * 128 bar drawn with a caption, and a plain white bitmap that must decode to null because it holds
 * no code.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives Bitmap drawing, compress and getPixel real pixel data, which the
 * decoder has to scan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

    @Test
    public void aDrawnQrCodeReadsBackFromAFile() throws Exception {
        Bitmap qr = BarcodeEncoder.encodeQr("https://edu.example/class/42", 400);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the file holds exactly the drawn
            // pixels.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("https://edu.example/class/42", BarcodeDecoder.decodePath(file.getPath()));
    }

    @Test
    public void aQrCodeWithItsLogoStillDecodes() {
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap qr = BarcodeEncoder.encodeQrWithLogo("学号 2024001", 400, 0xff000000, logo);
        assertEquals("学号 2024001", BarcodeDecoder.decode(qr));
    }

    @Test
    public void aCode128BarWithItsCaptionReadsBack() {
        Bitmap bar = BarcodeEncoder.encodeCode128("SZ-000123", 600, 160, 30);
        assertEquals("SZ-000123", BarcodeDecoder.decode(bar));
    }

    @Test
    public void aBlankBitmapReadsAsNull() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(BarcodeDecoder.decode(blank));
    }
}
