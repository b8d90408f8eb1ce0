/*
 * Represents one log entry: its raw text, date, log type and owning user, plus a search text that
 * the constructor derives from the raw text. Instances come from the primary constructor, from
 * deserialize through the mask-checking constructor, or from TBLogCreator through the primary
 * constructor. Both constructors run the same derivation, and searchText is not written by
 * writeSelf or writeToParcel. The descriptor, writeSelf and deserialize share element indices 0 to
 * 3, while writeToParcel and TBLogCreator share a field order in which the owner is written by
 * TBUser's own parcel code. Companion also describes the field names, with nested types expanded.
 */
package ch.capslock.tbkit.data;

import android.os.Parcel;
import android.os.Parcelable;

import trackable.api.GeocacheApi;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import ch.capslock.tbkit.data.serializer.TBLogTypeSerializer;

import kotlin.collections.CollectionsKt;

import dates.DateSerializer;

import kotlinx.serialization.descriptors.SerialDescriptorKt;

import kotlinx.serialization.encoding.CompositeEncoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import java.util.Date;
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

import text.TextUtils;

public final class TBLog implements Parcelable {
  public static final Companion Companion = new Companion(null);
  public static final Parcelable.Creator<TBLog> CREATOR = new TBLogCreator();
  /**
   * The raw text as received. This field, not searchText, takes part in equals, hashCode,
   * serialization and parcelling.
   */
  private final String text;
  /**
   * Derived once in the constructor and never reassigned.
   */
  private final String searchText;
  private Date loggedDate;
  private TBLogType trackableLogType;
  private TBUser owner;

  /**
   * Date, type and owner are checked to be non-null and fail immediately otherwise; text may be
   * null.
   */
  public TBLog(String text, Date loggedDate, TBLogType trackableLogType, TBUser owner) {
    super();
    Intrinsics.checkNotNullParameter(loggedDate, "logDate");
    Intrinsics.checkNotNullParameter(trackableLogType, "logType");
    Intrinsics.checkNotNullParameter(owner, "owner");
    this.text = text;
    this.loggedDate = loggedDate;
    this.trackableLogType = trackableLogType;
    this.owner = owner;
    String stripped;
    String unescaped;
    String formattedText;
    // The text is stripped, then unescaped, then formatted by GeocacheApi. A null text, or a null
    // at any step, leaves searchText null. getSearchText returns this derived text, not the raw text.
    if(text != null && (stripped = TextUtils.strip(text)) != null && (unescaped = TextUtils.unescape(stripped)) != null) {
      formattedText = GeocacheApi.INSTANCE.formatLogText(unescaped);
    }
    else {
      formattedText = null;
    }

    // An empty formatted text is kept as null.
    this.searchText = !Intrinsics.areEqual(formattedText, "") ? formattedText : null;
  }

  /**
   * Used by deserialize. 15 is the four bits 1, 2, 4 and 8, one per element, so any missing
   * element raises a missing-field exception before any field is assigned.
   */
  public TBLog(int seen, String text, Date groupDate, TBLogType logType, TBUser logAuthor, SerializationConstructorMarker serializationConstructorMarker) {
    super();
    if ((seen & 15) != 15) {
      PluginExceptionsKt.throwMissingFieldException(seen, 15, TBLog.$serializer.INSTANCE.getDescriptor());
    }
    this.text = text;
    this.loggedDate = groupDate;
    this.trackableLogType = logType;
    this.owner = logAuthor;
    String stripped;
    String unescaped;
    String formattedText;
    // Repeats the primary constructor's derivation so that deserialized logs get the same
    // searchText as logs built directly; a change to one copy has to be made in the other as well.
    if(text != null && (stripped = TextUtils.strip(text)) != null && (unescaped = TextUtils.unescape(stripped)) != null) {
      formattedText = GeocacheApi.INSTANCE.formatLogText(unescaped);
    }
    else {
      formattedText = null;
    }

    // An empty formatted text is kept as null.
    this.searchText = !Intrinsics.areEqual(formattedText, "") ? formattedText : null;
  }

  /**
   * Writes the elements in descriptor order: text as a nullable string, then the date, log type
   * and owner through their own serializers.
   */
  public static final void writeSelf(TBLog self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
    output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, self.text);
    output.encodeSerializableElement(serialDescriptor, 1, DateSerializer.INSTANCE, self.loggedDate);
    output.encodeSerializableElement(serialDescriptor, 2, TBLogTypeSerializer.INSTANCE, self.trackableLogType);
    output.encodeSerializableElement(serialDescriptor, 3, TBUser.$serializer.INSTANCE, self.owner);
  }

  public final Date getLogDate() {
    return this.loggedDate;
  }

  public final String getSearchText() {
    return this.searchText;
  }

  public final TBLogType getLogType() {
    return this.trackableLogType;
  }

  public final TBUser getOwner() {
    return this.owner;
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
    if (!(other instanceof TBLog)) {
      return false;
    }

    TBLog that = (TBLog)other;
    if (!Intrinsics.areEqual(this.text, that.text)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.loggedDate, that.loggedDate)) {
      return false;
    }
    // Enum constants are singletons, so comparing references is enough.
    if (this.trackableLogType != that.trackableLogType) {
      return false;
    }
    if (!Intrinsics.areEqual(this.owner, that.owner)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the fields with multiplier 31 in the same order that equals compares them. Only
    // text is allowed to be null, and a null text contributes 0.
    int result = this.text == null ? 0 : this.text.hashCode();
    result = (result * 31) + this.loggedDate.hashCode();
    result = (result * 31) + this.trackableLogType.hashCode();
    result = (result * 31) + this.owner.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "TBLog(_logText=" + this.text + ", logDate=" + this.loggedDate + ", logType=" + this.trackableLogType + ", owner=" + this.owner + ")";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    Intrinsics.checkNotNullParameter(out, "out");
    out.writeString(this.text);
    // The date is written as a Java-serialized object and the log type as its constant name.
    // createFromParcel must read them in this same order.
    out.writeSerializable(this.loggedDate);
    out.writeString(this.trackableLogType.name());
    // The owner appends its own fields to the same parcel, so it is written last, where
    // TBUser.CREATOR reads from the current position.
    this.owner.writeToParcel(out, flags);
  }

  public static final class Companion {
    public String describeFieldNames() {
      // Nested types list their own field names in brackets.
      String joinedToString = CollectionsKt.joinToString(SerialDescriptorKt.getElementNames(serializer().getDescriptor()), ",", "", "", -1, "...", it -> describeField(it));
      String fieldNames = joinedToString.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(fieldNames, "toLowerCase(...)");
      return fieldNames;
    }

    public final KSerializer serializer() {
      return TBLog.$serializer.INSTANCE;
    }

    /**
     * Only "owner" and "trackableLogType" are expanded; any other name passes through unchanged.
     */
    private static final CharSequence describeField(String it) {
      Intrinsics.checkNotNullParameter(it, "it");
      if (Intrinsics.areEqual(it, "owner")) {
        return it + '[' + TBUser.Companion.describeFieldNames() + ']';
      }
      return Intrinsics.areEqual(it, "trackableLogType") ? it + '[' + TBLogType.Companion.getFieldNames() + ']' : it;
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
      // Indices follow this order: text 0, loggedDate 1, trackableLogType 2 and owner 3.
      // childSerializers, writeSelf and deserialize use the same order. All four elements are
      // required, so text must be present even when its value is null.
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("ch.capslock.tbkit.data.TBLog", INSTANCE, 4);
      generatedDescriptor.addElement("text", false);
      generatedDescriptor.addElement("loggedDate", false);
      generatedDescriptor.addElement("trackableLogType", false);
      generatedDescriptor.addElement("owner", false);
      descriptor = generatedDescriptor;
    }

    private $serializer() {
      super();
    }

    @Override
    public KSerializer[] childSerializers() {
      KSerializer[] childSerializers = new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), DateSerializer.INSTANCE, TBLogTypeSerializer.INSTANCE, TBUser.$serializer.INSTANCE};
      return childSerializers;
    }

    @Override
    public TBLog deserialize(Decoder decoder) {
      int seen;
      TBUser owner;
      TBLogType logType;
      Date date;
      String text;
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(descriptor);
      // Sequential decoding reads all four elements in descriptor order and reports every bit as
      // seen (15).
      boolean sequential = input.decodeSequentially();
      if(sequential) {
        text = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, null);
        date = input.decodeSerializableElement(descriptor, 1, DateSerializer.INSTANCE, null);
        logType = input.decodeSerializableElement(descriptor, 2, TBLogTypeSerializer.INSTANCE, null);
        owner = (TBUser)input.decodeSerializableElement(descriptor, 3, TBUser.$serializer.INSTANCE, null);
        seen = 15;
      }
      else {
        Date decodedDate = null;
        TBLogType decodedType = null;
        TBUser decodedOwner = null;
        String decodedText = null;
        int mask = 0;
        boolean reading = true;
        while(reading) {
          // In the general case elements may come in any order; each one sets its bit, and an
          // index of 4 or more raises UnknownFieldException. For example, input with text, date
          // and type but no owner ends with mask 1 | 2 | 4 = 7, which the constructor rejects.
          int index = input.decodeElementIndex(descriptor);
          switch(index) {
            case CompositeDecoder.DECODE_DONE: {
              reading = false;
              break;
            }
            case 0: {
              decodedText = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, decodedText);
              mask |= 1;
              break;
            }
            case 1: {
              decodedDate = input.decodeSerializableElement(descriptor, 1, DateSerializer.INSTANCE, decodedDate);
              mask |= 2;
              break;
            }
            case 2: {
              decodedType = input.decodeSerializableElement(descriptor, 2, TBLogTypeSerializer.INSTANCE, decodedType);
              mask |= 4;
              break;
            }
            case 3: {
              decodedOwner = input.decodeSerializableElement(descriptor, 3, TBUser.$serializer.INSTANCE, decodedOwner);
              mask |= 8;
              break;
            }
            default: {
              throw new UnknownFieldException(index);
            }
          }
        }

        text = decodedText;
        date = decodedDate;
        logType = decodedType;
        owner = decodedOwner;
        seen = mask;
      }

      input.endStructure(descriptor);
      // The null marker selects the serialization constructor, which validates the mask and
      // derives searchText.
      return new TBLog(seen, text, date, logType, owner, null);
    }

    @Override
    public SerialDescriptor getDescriptor() {
      return descriptor;
    }

    public void serialize(Encoder encoder, TBLog value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(descriptor);
      TBLog.writeSelf(value, output, descriptor);
      output.endStructure(descriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (TBLog) value);
    }
  }

  public static final class TBLogCreator implements Parcelable.Creator {
    @Override
    public final TBLog createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      // Arguments are evaluated left to right, matching writeToParcel: text, date, type name, then
      // the owner's fields. TBLogType.valueOf throws IllegalArgumentException when the stored name
      // matches no constant, so renaming a constant makes parcels that hold the old name
      // unreadable.
      return new TBLog(parcel.readString(), (Date) parcel.readSerializable(),
          TBLogType.valueOf(parcel.readString()), TBUser.CREATOR.createFromParcel(parcel));
    }

    @Override
    public final TBLog[] newArray(int size) {
      return new TBLog[size];
    }
  }

}
