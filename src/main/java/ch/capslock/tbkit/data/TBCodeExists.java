/*
 * Holds two flags, whether a code exists and whether it is activated, and carries them between
 * Android components as a Parcelable. Values read from serialized input first land in the nested
 * Surrogate, whose generated serializer decodes two nullable strings. toTBCodeExists then turns
 * each string into a flag by testing it against null. The parcel form and the serialized form are
 * independent: writeToParcel and TBCodeExistsCreator agree on two ints in a fixed order, while the
 * Surrogate descriptor, deserialize and writeSelf agree on element indices 0 and 1.
 */
package ch.capslock.tbkit.data;

import android.os.Parcel;
import android.os.Parcelable;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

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

public final class TBCodeExists implements Parcelable {
  private final boolean activated;
  private final boolean exists;

  /**
   * Android looks this field up by name when rebuilding instances from a parcel, so it must stay
   * public, static and named CREATOR.
   */
  public static final Parcelable.Creator<TBCodeExists> CREATOR = new TBCodeExistsCreator();

  public TBCodeExists(boolean exists, boolean activated) {
    super();
    this.exists = exists;
    this.activated = activated;
  }

  public final boolean getActivated() {
    return activated;
  }

  public final boolean getExists() {
    return exists;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof TBCodeExists)) {
      return false;
    }

    TBCodeExists that = (TBCodeExists)other;
    if (this.exists != that.exists) {
      return false;
    }
    if (this.activated != that.activated) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier combination, so equal pairs hash equal; for example exists=true
    // and activated=false gives 1231 * 31 + 1237 = 39398, since Boolean.hashCode returns 1231 for
    // true and 1237 for false.
    return (Boolean.hashCode(exists) * 31) + Boolean.hashCode(activated);
  }

  @Override
  public String toString() {
    return "TBCodeExists(exists=" + exists + ", activated=" + activated + ")";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    Intrinsics.checkNotNullParameter(out, "out");
    // Booleans are stored as the ints 1 or 0. exists must be written before activated because
    // createFromParcel reads them back in that order.
    out.writeInt(this.exists ? 1 : 0);
    out.writeInt(this.activated ? 1 : 0);
  }

  /**
   * Shape of the serialized input: two nullable strings that become a TBCodeExists only through
   * toTBCodeExists.
   */
  public static final class Surrogate {
    public static final Companion Companion = new Companion(null);
    private final String ownerCode;
    private final String referenceCode;

    public static final class Companion {
      /**
       * Joins the descriptor's element names with commas, with no prefix, postfix or item limit,
       * then lower-cases the result. For the two elements declared below it returns
       * "referencecode,ownercode".
       */
      public String getFieldNames() {
        String joinedToString = CollectionsKt.joinToString(SerialDescriptorKt.getElementNames(serializer().getDescriptor()), ",", "", "", -1, "...", null);
        String fieldNames = joinedToString.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(fieldNames, "toLowerCase(...)");
        return fieldNames;
      }

      public final KSerializer serializer() {
        return TBCodeExists.Surrogate.$serializer.INSTANCE;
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
        // Element order fixes the indices, referenceCode at 0 and ownerCode at 1, matching
        // childSerializers, deserialize and writeSelf; reordering one of them alone would swap the
        // values. Both elements are added as required (false means not optional), so each must
        // appear in the input even when its value is null.
        PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("ch.capslock.tbkit.data.TBCodeExists.Surrogate", INSTANCE, 2);
        generatedDescriptor.addElement("referenceCode", false);
        generatedDescriptor.addElement("ownerCode", false);
        descriptor = generatedDescriptor;
      }

      private $serializer() {
        super();
      }

      @Override
      public KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        KSerializer[] childSerializers = new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
        return childSerializers;
      }

      @Override
      public Surrogate deserialize(Decoder decoder) {
        int seen;
        String ownerCode;
        String referenceCode;
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        SerialDescriptor descriptor = this.getDescriptor();
        CompositeDecoder input = decoder.beginStructure(descriptor);
        // In sequential mode the format delivers elements in descriptor order, so both are read
        // directly and reported as seen with mask 3 (bits 1 and 2).
        if(input.decodeSequentially()) {
          referenceCode = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, null);
          ownerCode = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, null);
          seen = 3;
        }
        else {
          referenceCode = null;
          ownerCode = null;
          int mask = 0;
          boolean reading = true;
          while(true) {
            if(!reading) {
              break;
            }
            // Otherwise elements may arrive in any order. Each index sets its own bit, and a
            // repeated index passes the previously decoded value back in; any index above 1 raises
            // UnknownFieldException.
            int index = input.decodeElementIndex(descriptor);
            switch(index) {
              case CompositeDecoder.DECODE_DONE: {
                reading = false;
                break;
              }
              case 0: {
                referenceCode = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, referenceCode);
                mask |= 1;
                break;
              }
              case 1: {
                ownerCode = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, ownerCode);
                mask |= 2;
                break;
              }
              default: {
                throw new UnknownFieldException(index);
              }
            }
          }
          seen = mask;
        }

        input.endStructure(descriptor);
        // The null marker selects the serialization constructor, which checks the mask before
        // assigning fields.
        return new Surrogate(seen, referenceCode, ownerCode, null);
      }

      @Override
      public SerialDescriptor getDescriptor() {
        return descriptor;
      }

      public void serialize(Encoder encoder, Surrogate surrogate) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(surrogate, "value");
        SerialDescriptor descriptor = this.getDescriptor();
        CompositeEncoder output = encoder.beginStructure(descriptor);
        Surrogate.writeSelf(surrogate, output, descriptor);
        output.endStructure(descriptor);
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      public void serialize(Encoder encoder, Object value) {
        serialize(encoder, (Surrogate) value);
      }
    }

    public Surrogate(int seen, String referenceCode, String ownerCode, SerializationConstructorMarker serializationConstructorMarker) {
      // Both bits must be set. For example, if only referenceCode was present the mask is 1, and 1
      // & 3 = 1, so a missing-field exception is raised from the descriptor.
      if((seen & 3) != 3) {
        PluginExceptionsKt.throwMissingFieldException(seen, 3, $serializer.INSTANCE.getDescriptor());
      }
      this.referenceCode = referenceCode;
      this.ownerCode = ownerCode;
    }

    public static final void writeSelf(Surrogate surrogate, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
      StringSerializer stringSerializer = StringSerializer.INSTANCE;
      compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 0, stringSerializer, surrogate.referenceCode);
      compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, surrogate.ownerCode);
    }

    public final TBCodeExists toTBCodeExists() {
      // A non-null referenceCode becomes exists and a non-null ownerCode becomes activated. An
      // empty string still counts as present, so only null yields false.
      return new TBCodeExists(this.referenceCode != null, this.ownerCode != null);
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) {
        return true;
      }
      if(!(other instanceof Surrogate)) {
        return false;
      }

      Surrogate that = (Surrogate)other;
      if(!Intrinsics.areEqual(this.referenceCode, that.referenceCode)) {
        return false;
      }
      if(!Intrinsics.areEqual(this.ownerCode, that.ownerCode)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      String referenceCode = this.referenceCode;
      int ownerHash = 0;
      int referenceHash = referenceCode == null ? 0 : referenceCode.hashCode();
      String ownerCode = this.ownerCode;
      if(ownerCode != null) {
        ownerHash = ownerCode.hashCode();
      }
      // 0x1F is 31, and a null string contributes 0, so two nulls hash to 0.
      return referenceHash * 0x1F + ownerHash;
    }

    @Override
    public String toString() {
      return "Surrogate(referenceCode=" + this.referenceCode + ", ownerCode=" + this.ownerCode + ")";
    }
  }

  public static final class TBCodeExistsCreator implements Parcelable.Creator {
    @Override
    public final TBCodeExists createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      // Java evaluates arguments left to right, so the first int read becomes exists and the
      // second becomes activated, mirroring writeToParcel. Any nonzero value reads as true.
      return new TBCodeExists(parcel.readInt() != 0, parcel.readInt() != 0);
    }

    @Override
    public final TBCodeExists[] newArray(int size) {
      return new TBCodeExists[size];
    }
  }

}
