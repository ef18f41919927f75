/*
 * Sends one request per execute call over a fresh TCP connection and decodes the single frame that
 * comes back. execute first picks the reply object for the request's type with replyFor, then
 * frames the encoded request and exchanges frames under the config's timeout. It checks the reply
 * type before decoding. A failure returns null and leaves a code in errorCode, while the listener
 * hears only of a refused session or a decoded reply.
 */
package flow;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.errors.DecodeException;
import travel.protocol.AuthResult;
import travel.protocol.BookingDetails;
import travel.protocol.BookingList;
import travel.protocol.BookingUpdate;
import travel.protocol.CatalogItemList;
import travel.protocol.CatalogList;
import travel.protocol.FareCategories;
import travel.protocol.LabeledEntries;
import travel.protocol.Packet;
import travel.protocol.PacketBuffer;
import travel.protocol.RouteDetail;
import travel.protocol.SetOrderStateResult;
import travel.protocol.SimulateReplay;
import travel.protocol.SingleItemResult;
import travel.protocol.TicketInfo;
import travel.protocol.TimestampedStatus;

/** @class OrderFlow
 @brief
 One request to the order server. execute opens a TCP connection, sends one frame and reads one
 frame back. A frame is a 2-byte message type, a 4-byte body length and the body, big-endian.
 The server refuses the session by answering with an AuthResult frame in place of the reply.
 */
public class OrderFlow {

    /**
     * Called on the thread that runs execute.
     */
    public interface OrderFlowListener {
        /** The server refused the session. */
        void onRequestFailed();
        /** A reply arrived and was decoded. */
        void onRequestCompleted();
    }

    public static final int ERROR_NONE = 0;
    public static final int ERROR_SESSION_REFUSED = 1;
    /** The server could not be reached or the exchange broke off; callers retry on this code. */
    public static final int ERROR_CONNECTION = 2;
    /** The reply was of the wrong type or could not be decoded. */
    public static final int ERROR_BAD_REPLY = 3;

    private final OrderFlowConfig config;
    private final OrderFlowListener listener;
    /**
     * Set only when a call fails and never reset, so read it right after execute returns null.
     */
    private int errorCode = ERROR_NONE;

    public OrderFlow(OrderFlowConfig config, OrderFlowListener listener)
    {
        this.config = config;
        this.listener = listener;
    }

    /**
     * Blocks until the reply arrives. Returns the decoded reply of the request's paired class, or
     * null on failure, with getErrorCode telling why.
     */
    public Packet execute(Packet request) {

        // Chosen before any I/O, so an unmapped request type is still sent and its reply then
        // fails the type check below.
        Packet reply = replyFor(request.getMessageType());

        PacketBuffer frame = request.encode();
        PacketBuffer header = new PacketBuffer();
        header.appendBuffer(Packet.writeShort(request.getMessageType()));
        // The size is taken before the header is prepended, so the length counts the body only. A
        // 10-byte body gives a 16-byte frame, with 2 bytes of type and 4 bytes of length first.
        header.appendBuffer(Packet.writeInt(frame.size()));
        frame.prependBuffer(header);

        int type;
        byte[] body;
        // try-with-resources closes the socket on every path, before decoding starts.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(config.host, config.port), config.timeout);
            // The same timeout bounds the connect and each blocking read.
            socket.setSoTimeout(config.timeout);
            socket.getOutputStream().write(frame.toByteArray());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // readUnsignedShort and readInt read big-endian. A stream that ends early throws
            // EOFException, an IOException, so it counts as a connection error.
            type = in.readUnsignedShort();
            body = new byte[in.readInt()];
            in.readFully(body);
        } catch (IOException e) {
            errorCode = ERROR_CONNECTION;
            return null;
        }

        // Also taken when replyFor had no class, and then any type other than AuthResult's is a
        // bad reply.
        if (reply == null || reply.getMessageType() != type) {
            // An AuthResult frame in place of the expected reply means refusal. A request that
            // itself expects AuthResult passes the check above and is decoded normally.
            if (type != new AuthResult().getMessageType()) {
                errorCode = ERROR_BAD_REPLY;
                return null;
            }
            errorCode = ERROR_SESSION_REFUSED;
            // The listener is called only here and on success. Connection and decode failures
            // reach the caller only through the null return and errorCode.
            listener.onRequestFailed();
            return null;
        }
        try {
            reply.decode(new PacketBuffer(body));
        } catch (DecodeException e) {
            errorCode = ERROR_BAD_REPLY;
            return null;
        }
        listener.onRequestCompleted();
        return reply;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Maps a request's message type to a fresh, empty object of the reply class it expects, e.g.
     * request type 27 gets a RouteDetail. Unmapped types give null.
     */
    private static Packet replyFor(int requestType) {
        switch (requestType) {
            case 3: return new SetOrderStateResult();
            case 5: return new SingleItemResult();
            case 11: return new FareCategories();
            case 14: return new TimestampedStatus();
            case 20: return new CatalogList();
            case 22: return new LabeledEntries();
            case 25: return new CatalogItemList();
            case 27: return new RouteDetail();
            case 35: return new TicketInfo();
            case 44: return new BookingDetails();
            case 50: return new BookingList();
            case 52: return new SimulateReplay();
            case 54: return new AuthResult();
            case 254: return new BookingUpdate();
            default: return null;
        }
    }
}
