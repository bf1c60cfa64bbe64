package cn.com.fenroto.xdelta;

import android.util.Log;

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Applies an incremental upgrade patch: a VCDIFF delta (RFC 3284), as xdelta3 writes it with
 * "-S none -A -n" (no secondary compression, no application header, no checksum). It stands in
 * for the native xdelta3 library, with the served vcdiff decoder doing the work.
 */
public class NativeXdelta3 {

    /**
     * Writes the patched file to out; 0 on success, -1 on any failure.
     */
    public int applyPatch(String oldFile, String patch, String out) {
        // out is created or truncated before the inputs are read, so a failure can leave an empty
        // or partial file there.
        try (OutputStream target = new FileOutputStream(out)) {
            // Both the old file and the patch are read whole into memory.
            VCDiffDecoderBuilder.builder().buildSimple().decode(Files.readAllBytes(Paths.get(oldFile)),
                    Files.readAllBytes(Paths.get(patch)), target);
            return 0;
        } catch (Exception e) {
            Log.e("NativeXdelta3", "applyPatch: " + e);
            return -1;
        }
    }
}
