/*
 * Converts one CodeEntry to and from a two-element MessagePack array holding the code text and its
 * date as whole seconds since the epoch. The public methods only delegate to the private ones.
 */
package app.auth;

import java.io.IOException;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import model.CodeEntry;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

/*
    A code is stored as a MessagePack array of its text and its date in whole seconds.
 */
public abstract class CodeSerializer {

    private static final byte[] serializeEntry(CodeEntry code) {
        // Milliseconds are truncated to seconds, e.g. 90500 ms is stored as 90 and read back as
        // 90000 ms, so sub-second parts do not survive a round trip.
        int seconds = (int) (code.getDate().getTime() / 1000);
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        try {
            packer.packArrayHeader(2).packString(code.getCode()).packInt(seconds);
        } catch (IOException e) {
            throw rethrow(e);
        }
        byte[] byteArray = packer.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    private static final CodeEntry deserializeEntry(byte[] bytes) {
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);
            // Any element count other than two means the bytes are not an entry, so null is
            // returned.
            if (unpacker.unpackArrayHeader() != 2) {
                return null;
            }
            String text = unpacker.unpackString();
            int seconds = unpacker.unpackInt();
            Intrinsics.checkNotNull(text);
            Date date = new Date((long) seconds * 1000);
            return new CodeEntry(text, date);
        } catch (IOException e) {
            return null;
        }
    }

    public static final byte[] serialize(CodeEntry code) {
        return serializeEntry(code);
    }

    public static final CodeEntry deserialize(byte[] bytes) {
        return deserializeEntry(bytes);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
