/*
 * Converts a TBLogType to and from the API's wire shape by going through TBLogTypeSurrogate.
 * serialize wraps the type's code in a surrogate. deserialize reads a surrogate and looks its id
 * up with TBLogType.Companion.fromKey.
 */
package ch.capslock.tbkit.data.serializer;

import ch.capslock.tbkit.data.TBLogType;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * Writes and reads a TBLogType in the API's form, a TBLogTypeSurrogate {"id": code}.
 */
public final class TBLogTypeSerializer implements KSerializer<TBLogType> {
  public static final TBLogTypeSerializer INSTANCE = new TBLogTypeSerializer();

  private TBLogTypeSerializer() {
    super();
  }

  @Override
  public SerialDescriptor getDescriptor() {
    // Reusing the surrogate's descriptor means formats see the same one-element structure that is
    // actually written.
    return TBLogTypeSurrogate.$serializer.INSTANCE.getDescriptor();
  }

  @Override
  public void serialize(Encoder encoder, TBLogType value) {
    Intrinsics.checkNotNullParameter(encoder, "encoder");
    Intrinsics.checkNotNullParameter(value, "value");
    encoder.encodeSerializableValue(TBLogTypeSurrogate.$serializer.INSTANCE, new TBLogTypeSurrogate(value.getCode()));
  }

  @Override
  public TBLogType deserialize(Decoder decoder) {
    Intrinsics.checkNotNullParameter(decoder, "decoder");
    TBLogTypeSurrogate surrogate = (TBLogTypeSurrogate) decoder.decodeSerializableValue(TBLogTypeSurrogate.$serializer.INSTANCE);
    TBLogType type = (TBLogType) TBLogType.Companion.fromKey(surrogate.getId());
    // An id with no matching type fails decoding here, and the message includes the id.
    if (type == null) {
      throw new SerializationException("Unknown trackable log type id " + surrogate.getId());
    }
    return type;
  }
}
