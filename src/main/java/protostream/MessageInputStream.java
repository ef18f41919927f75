/*
 * Presents a protobuf message as an InputStream that serializes lazily. It holds either the whole
 * message or, once a partial read has begun, a byte stream of the rest, and at most one of the two
 * is non-null after any read. writeTo sends whatever remains to an output stream, and
 * requireMessage succeeds only before any read or write.
 */
package protostream;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import messaging.MessageStream;
import messaging.WritableMessage;

final class MessageInputStream extends InputStream implements WritableMessage, MessageStream {

	private MessageLite message;
	private final Parser schema;
	private ByteArrayInputStream partialStream;

	MessageInputStream(MessageLite message, Parser schema) {
		this.message = message;
		this.schema = schema;
	}

	@Override
	public int available() {
		if (message != null) {
			return message.getSerializedSize();
		} else if (partialStream != null) {
			// After a partial read this counts only the bytes still unread, not the full message
			// size.
			return partialStream.available();
		}

		return 0;
	}

	@Override
	public int writeTo(OutputStream out) throws IOException {
		if (message != null) {
			int count = message.getSerializedSize();
			message.writeTo(out);
			// Cleared so later reads and writes see the stream as consumed.
			message = null;
			return count;
		} else if (partialStream != null) {
			int count = (int) StreamUtils.copy(partialStream, out);
			partialStream = null;
			return count;
		}

		return 0;
	}

	MessageLite requireMessage() {
		if (message == null) {
			throw new IllegalStateException("message not available");
		}
		return message;
	}

	Parser getSchema() {
		return schema;
	}

	@Override
	public int read() {
		if (message != null) {
			// A single-byte read serializes the whole message into a buffer first.
			partialStream = new ByteArrayInputStream(message.toByteArray());
			message = null;
		}

		if (partialStream != null) {
			return partialStream.read();
		}
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (message != null) {
			int available = message.getSerializedSize();
			// An empty message falls through and reports end of stream at once.
			if (available == 0) {
				message = null;
				partialStream = null;
			} else if (len >= available) {
				// Can accept the entire remaining message content.
				CodedOutputStream stream = CodedOutputStream.newInstance(b, off, available);
				message.writeTo(stream);
				stream.flush();
				// Throws if fewer than available bytes were written, since exactly the declared
				// size is expected.
				stream.checkNoSpaceLeft();
				message = null;
				partialStream = null;
				return available;
			} else {
				// Partial read
				partialStream = new ByteArrayInputStream(message.toByteArray());
				message = null;
			}
		}

		if (partialStream != null) {
			return partialStream.read(b, off, len);
		}
		return -1;
	}
}
