/*
 * Holds a single required reference-code string that is filled by a generated kotlinx serializer.
 * Instances are created only through deserialize, which tracks the field in a one-bit mask and
 * hands it to the mask-checking constructor. writeSelf and deserialize both treat element 0 as a
 * non-nullable string, so a decoded instance holds a non-null code. Companion reports the field
 * names as "referencecode".
 */
package ch.capslock.tbkit.data;

import kotlin.collections.CollectionsKt;

import kotlinx.serialization.descriptors.SerialDescriptorKt;

import kotlinx.serialization.encoding.CompositeEncoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import kotlinx.serialization.UnknownFieldException;

public final class TBPostLog {
  public static final Companion Companion = new Companion(null);
  private final String referenceCode;

  /**
   * The mask must have bit 1 set, meaning referenceCode was decoded; otherwise a missing-field
   * exception is raised from the descriptor before the field is set.
   */
  public TBPostLog(int seen, String referenceCode, SerializationConstructorMarker serializationConstructorMarker) {
    super();
    if ((seen & 1) != 1) {
      PluginExceptionsKt.throwMissingFieldException(seen, 1, TBPostLog.$serializer.INSTANCE.getDescriptor());
    }
    this.referenceCode = referenceCode;
  }

  public static final void writeSelf(TBPostLog self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
    // The code is written as a plain, non-nullable string at index 0.
    output.encodeStringElement(serialDescriptor, 0, self.referenceCode);
  }

  public final String getReferenceCode() {
    return this.referenceCode;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof TBPostLog)) {
      return false;
    }

    TBPostLog that = (TBPostLog)other;
    if(!Intrinsics.areEqual(this.referenceCode, that.referenceCode)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Dereferences referenceCode directly; the decoding path supplies a non-null string.
    return this.referenceCode.hashCode();
  }

  @Override
  public String toString() {
    return "TBPostLog(referenceCode=" + this.referenceCode + ")";
  }

  public static final class Companion {
    public String getFieldNames() {
      // With the one element declared below, the joined and lower-cased result is "referencecode".
      // A limit of -1 means no truncation.
      String joinedToString = CollectionsKt.joinToString(SerialDescriptorKt.getElementNames(serializer().getDescriptor()), ",", "", "", -1, "...", null);
      String fieldNames = joinedToString.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(fieldNames, "toLowerCase(...)");
      return fieldNames;
    }

    public final KSerializer serializer() {
      return TBPostLog.$serializer.INSTANCE;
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
      // Declares one required element at index 0. Its name and position must match what writeSelf,
      // deserialize and childSerializers assume.
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("ch.capslock.tbkit.data.TBPostLog", INSTANCE, 1);
      generatedDescriptor.addElement("referenceCode", false);
      descriptor = generatedDescriptor;
    }

    private $serializer() {
      super();
    }

    @Override
    public KSerializer[] childSerializers() {
      KSerializer[] childSerializers = new KSerializer[]{StringSerializer.INSTANCE};
      return childSerializers;
    }

    @Override
    public TBPostLog deserialize(Decoder decoder) {
      int seen;
      String referenceCode;
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(descriptor);
      // In sequential mode the single element is read directly and marked as seen.
      if(input.decodeSequentially()) {
        referenceCode = input.decodeStringElement(descriptor, 0);
        seen = 1;
      }
      else {
        referenceCode = null;
        boolean reading = true;
        seen = 0;
        while(reading) {
          // Otherwise the loop stops on DECODE_DONE, rejects any index other than 0 with
          // UnknownFieldException, and sets bit 1 each time index 0 appears, keeping the last
          // value if it repeats. Input with no elements leaves seen at 0, which the constructor
          // rejects.
          int index = input.decodeElementIndex(descriptor);
          if(index == CompositeDecoder.DECODE_DONE) {
            reading = false;
          }
          else if(index != 0) {
            throw new UnknownFieldException(index);
          }
          else {
            referenceCode = input.decodeStringElement(descriptor, 0);
            seen |= 1;
          }
        }
      }

      input.endStructure(descriptor);
      // The null marker selects the serialization constructor, which checks the mask.
      return new TBPostLog(seen, referenceCode, null);
    }

    @Override
    public SerialDescriptor getDescriptor() {
      return descriptor;
    }

    public void serialize(Encoder encoder, TBPostLog value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(descriptor);
      TBPostLog.writeSelf(value, output, descriptor);
      output.endStructure(descriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (TBPostLog) value);
    }
  }

}
