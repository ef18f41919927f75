// Stand-in for protobuf-lite's Parser under its obfuscated name: the real Parser type.
package com.google.protobuf;

public interface e0_2 extends Parser {
}
