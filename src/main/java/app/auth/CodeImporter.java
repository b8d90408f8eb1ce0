/*
 * Turns a list of CodeEntry values into a link whose codes query parameter holds Base64Url text of
 * a MessagePack array, with one binary element per entry as written by CodeSerializer, and parses
 * such a link back. decodeCodes reports any failure as null instead of throwing. encodeCodes
 * rethrows packing errors unchecked.
 */
package app.auth;

import android.net.Uri;

import encoding.Base64Url;

import java.io.IOException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import model.CodeEntry;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

/**
 * Packs a list of codes into a tbscan://import link and unpacks such links again.
 */
public final class CodeImporter {
    public static final CodeImporter INSTANCE = new CodeImporter();

    private CodeImporter() {
    }

    public final List decodeCodes(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        try {
            // Only the codes parameter is read; the scheme, the authority and the v parameter are
            // not checked here.
            String queryParameter = Uri.parse(url).getQueryParameter("codes");
            if (queryParameter == null) {
                return null;
            }
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(Base64Url.decode(queryParameter));
            List codes = CollectionsKt.createListBuilder();
            int count = unpacker.unpackArrayHeader();
            for (int i = 0; i < count; i++) {
                int length = unpacker.unpackBinaryHeader();
                // Decoded bytes are fewer than the characters of their Base64 text, so a length
                // above the text's length cannot fit, and decoding ends with null before reading.
                if (length < 0 || length > queryParameter.length()) {
                    return null;
                }
                byte[] payload = unpacker.readPayload(length);
                Intrinsics.checkNotNull(payload);
                CodeEntry code = CodeSerializer.deserialize(payload);
                // Entries that CodeSerializer cannot read are skipped, so the list can be shorter
                // than the array count.
                if (code != null) {
                    codes.add(code);
                }
            }
            return CollectionsKt.build(codes);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public final String encodeCodes(List codes) {
        Intrinsics.checkNotNullParameter(codes, "codes");
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        try {
            packer.packArrayHeader(codes.size());
            for (CodeEntry code : (List<CodeEntry>) codes) {
                byte[] serialized = CodeSerializer.serialize(code);
                packer.packBinaryHeader(serialized.length);
                packer.writePayload(serialized);
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
        byte[] bytes = packer.toByteArray();
        Intrinsics.checkNotNull(bytes);
        // Trailing '=' padding is stripped, so the parameter carries no '=' characters.
        String encoded = StringsKt.replace(StringsKt.decodeToString(Base64Url.encode(bytes)), "=", "", false);
        String uri = new Uri.Builder().scheme("tbscan").authority("import").appendQueryParameter("v", "1")
                .appendQueryParameter("codes", encoded).build().toString();
        Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
        return uri;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
