/*
 * Frames a sequence of byte arrays or protobuf messages as one buffer and splits such a buffer
 * back. Each payload is written as a raw varint32 length followed by its bytes, and a varint of -1
 * closes the stream. extractMessages reads lengths until it meets that terminator, so its input
 * must come from writeMessages or writeMessagesProto, or use the same framing.
 */
package com.appspot.swisscodemonkeys.client;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Support for concatenating protocol buffers into streams.
 */
public class ProtoIO {
  /**
   * A buffer that ends without the -1 terminator makes the varint read run past the end and throw
   * an IOException, so no partial list is returned. A zero length yields an empty array entry.
   */
  public static List<byte[]> extractMessages(byte[] array) throws IOException {
    List<byte[]> ret = new ArrayList<byte[]>();
    CodedInputStream b = CodedInputStream.newInstance(array);
    while (true) {
      int len = b.readRawVarint32();
      if (len == -1) {
        break;
      }
      byte[] next = b.readRawBytes(len);
      ret.add(next);
    }
    return ret;
  }

  /** Each message is prefixed by its length; a length of -1 (0xFFFFFFFF) marks the end of the stream. */
  public static byte[] writeMessages(List<byte[]> list) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    CodedOutputStream os = CodedOutputStream.newInstance(baos);
    for (byte[] b : list) {
      os.writeRawVarint32(b.length);
      os.writeRawBytes(b);
    }
    os.writeRawVarint32(-1);
    os.flush();
    return baos.toByteArray();
  }

  /**
   * Uses the same framing as writeMessages, serializing each message with toByteArray first.
   */
  public static byte[] writeMessagesProto(List<? extends MessageLite> list) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    CodedOutputStream os = CodedOutputStream.newInstance(baos);
    for (MessageLite msg : list) {
      byte[] b = msg.toByteArray();      
      os.writeRawVarint32(b.length);
      os.writeRawBytes(b);
    }
    os.writeRawVarint32(-1);
    os.flush();
    return baos.toByteArray();
  }
}
