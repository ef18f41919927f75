// Stand-in for protobuf-lite's CodedOutputStream under its obfuscated name; hands on to the real one.
package com.google.protobuf;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class l_2 {

    final CodedOutputStream stream;

    private l_2(CodedOutputStream stream) {
        this.stream = stream;
    }

    /** newInstance(byte[], int, int) */
    public static l_2 c0(byte[] buffer, int offset, int length) {
        return new l_2(CodedOutputStream.newInstance(buffer, offset, length));
    }

    /** flush(); the caller declares no IOException */
    public void X() {
        try {
            stream.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** checkNoSpaceLeft() */
    public void d() {
        stream.checkNoSpaceLeft();
    }
}
