package com.netease.nrtc.video.packet;

import com.netease.nrtc.video.DecodedFrame;

import java.nio.ByteBuffer;

/**
 * Stand-in for the NetEase RTC SDK (nrtc, not served): the video packet. A 24-byte big-endian header (protocol version,
 * frame type, packet type, key frame index, width, height, rotation and reserved as shorts, timestamp as a long, payload
 * length as an int) is followed by the payload.
 */
public class FramePacket {

    public static final int HEADER_LENGTH = 24;

    /** Writes frames into packets. */
    public static class Packer {

        /** Writes the packet into out, which must hold it, and returns its length. */
        public int pack(DecodedFrame frame, byte[] out, int protocolVersion) {
            ByteBuffer packet = ByteBuffer.wrap(out);
            packet.put((byte) protocolVersion).put(frame.frameType).put(frame.packetType).put(frame.keyFrameIndex);
            packet.putShort((short) frame.width).putShort((short) frame.height).putShort((short) frame.rotation).putShort(frame.reserved);
            packet.putLong(frame.timestamp).putInt(frame.dataLen);
            packet.put(frame.data, 0, frame.dataLen);
            return packet.position();
        }
    }
}
