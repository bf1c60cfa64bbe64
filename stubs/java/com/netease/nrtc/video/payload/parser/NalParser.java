package com.netease.nrtc.video.payload.parser;

import com.netease.nrtc.video.DecodedFrame;
import com.netease.nrtc.video.packet.FramePacket;

import java.nio.ByteBuffer;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): reads a packet that FramePacket.Packer wrote back into a frame. */
public class NalParser {

    /** Fills frame from the first length bytes of data; returns the payload length, or -1 when the packet is cut short. */
    public int parse(byte[] data, int length, DecodedFrame frame, int protocolVersion) {
        if (length < FramePacket.HEADER_LENGTH) {
            return -1;
        }
        ByteBuffer packet = ByteBuffer.wrap(data, 0, length);
        packet.get();
        frame.frameType = packet.get();
        frame.packetType = packet.get();
        frame.keyFrameIndex = packet.get();
        frame.width = packet.getShort() & 0xFFFF;
        frame.height = packet.getShort() & 0xFFFF;
        frame.rotation = packet.getShort();
        frame.reserved = (byte) packet.getShort();
        frame.presentationTime = packet.getLong();
        int dataLen = packet.getInt();
        if (dataLen <= 0 || dataLen > packet.remaining()) {
            return -1;
        }
        if (frame.data == null || frame.data.length < dataLen) {
            frame.data = new byte[dataLen];
        }
        packet.get(frame.data, 0, dataLen);
        frame.dataLen = dataLen;
        return dataLen;
    }
}
