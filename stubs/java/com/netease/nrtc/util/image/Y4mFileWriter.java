package com.netease.nrtc.util.image;

import com.netease.nrtc.sdk.video.VideoFrame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): writes I420 frames as a YUV4MPEG2 file. */
public class Y4mFileWriter {

    private final FileOutputStream out;

    /** @param extraTags more stream header tags, or null */
    public Y4mFileWriter(String path, int width, int height, int fps, String extraTags) throws IOException {
        out = new FileOutputStream(path);
        String header = "YUV4MPEG2 W" + width + " H" + height + " F" + fps + ":1 Ip A1:1 C420" + (extraTags == null ? "" : " " + extraTags) + "\n";
        out.write(header.getBytes(StandardCharsets.US_ASCII));
    }

    public synchronized void write(VideoFrame frame) {
        try {
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            out.write(frame.getBuffer().getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
