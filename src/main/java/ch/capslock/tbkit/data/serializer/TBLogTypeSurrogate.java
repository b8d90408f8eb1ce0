/*
 * Carries a single required int id and serializes it as a one-element structure. $serializer
 * always writes the id. When reading, it tracks with a seen bit whether the id arrived: it throws
 * the library's missing-field exception when the id is absent and an UnknownFieldException for any
 * other element index. The Companion exposes that serializer and the lowercase element names.
 */
package ch.capslock.tbkit.data.serializer;

import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/**
 * The API's form of a trackable log type: an object holding its numeric id, {"id": 48}.
 */
public final class TBLogTypeSurrogate {
  public static final Companion Companion = new Companion(null);
  /**
   * The numeric code is kept exactly as read or given; no range check is made.
   */
  private final int id;

  public TBLogTypeSurrogate(int id) {
    this.id = id;
  }

  public final int getId() {
    return this.id;
  }

  public static final class Companion {
    // Yields "id".
    public String getFieldNames() {
      // The limit of -1 disables truncation, and lowercasing under Locale.ROOT keeps the result
      // independent of the device locale.
      String joinedToString = CollectionsKt.joinToString(SerialDescriptorKt.getElementNames(serializer().getDescriptor()), ",", "", "", -1, "...", null);
      String fieldNames = joinedToString.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(fieldNames, "toLowerCase(...)");
      return fieldNames;
    }

    public final KSerializer serializer() {
      return TBLogTypeSurrogate.$serializer.INSTANCE;
    }

    private Companion() {
      super();
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  public static final class $serializer implements GeneratedSerializer {
    public static final $serializer INSTANCE = new $serializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    static {
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("ch.capslock.tbkit.data.serializer.TBLogTypeSurrogate", INSTANCE, 1);
      // false marks the id as required; deserialize enforces this through the seen check.
      generatedDescriptor.addElement("id", false);
      descriptor = generatedDescriptor;
    }

    private $serializer() {
      super();
    }

    @Override
    public KSerializer[] childSerializers() {
      // One entry, for the element at index 0.
      return new KSerializer[]{IntSerializer.INSTANCE};
    }

    @Override
    public TBLogTypeSurrogate deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(descriptor);
      // 0 is only a placeholder; without the seen bit, the method throws before using it.
      int id = 0;
      int seen = 0;
      int index;
      // Loops until DECODE_DONE. Any index other than 0 throws, and a repeated id keeps the last
      // value read.
      while ((index = input.decodeElementIndex(descriptor)) != CompositeDecoder.DECODE_DONE) {
        if (index != 0) {
          throw new UnknownFieldException(index);
        }
        id = input.decodeIntElement(descriptor, 0);
        seen |= 1;
      }
      input.endStructure(descriptor);
      // The id has no default, so an absent key throws the missing-field exception.
      if (seen != 1) {
        PluginExceptionsKt.throwMissingFieldException(seen, 1, descriptor);
      }
      return new TBLogTypeSurrogate(id);
    }

    @Override
    public SerialDescriptor getDescriptor() {
      return descriptor;
    }

    public void serialize(Encoder encoder, TBLogTypeSurrogate value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(descriptor);
      // The id is always written, including 0, because the element has no default to skip.
      output.encodeIntElement(descriptor, 0, value.id);
      output.endStructure(descriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    /**
     * Untyped overload for callers holding an Object; a value of another type fails the cast with
     * a ClassCastException.
     */
    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (TBLogTypeSurrogate) value);
    }
  }
}
