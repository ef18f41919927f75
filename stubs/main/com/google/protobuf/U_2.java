// Stand-in for protobuf-lite's message under its obfuscated name; hands on to a real MessageLite.
package com.google.protobuf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class U_2 {

    private final MessageLite message;

    public U_2(MessageLite message) {
        this.message = message;
    }

    /** getSerializedSize() */
    public int d() {
        return message.getSerializedSize();
    }

    /** writeTo(OutputStream) */
    public void b(OutputStream out) throws IOException {
        message.writeTo(out);
    }

    /** toByteArray() */
    public byte[] h() {
        return message.toByteArray();
    }

    /** writeTo(CodedOutputStream); the caller declares no IOException */
    public void c(l_2 out) {
        try {
            message.writeTo(out.stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
