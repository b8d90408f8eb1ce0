/*
 * Holds one user record of six fields and moves it through two formats. For Android Parcels,
 * writeToParcel writes the fields in a fixed order, and TBUserCreator reads them back in that
 * order into the main constructor. For kotlinx.serialization, $serializer declares six elements at
 * indexes 0 to 5. serialize hands the fields to writeSelf, which skips any field equal to its
 * default. deserialize records in a bit set which elements arrived and passes it to the serializer
 * constructor, which fills the rest with defaults. The Companion exposes that serializer and a
 * list of the element names.
 */
package ch.capslock.tbkit.data;

import android.os.Parcel;
import android.os.Parcelable;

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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

/**
 * A geocaching user as the API returns it: owner or holder of a trackable, author of a log, or the
 * signed-in user. Every element is optional; an absent one keeps its default ("" or 0).
 */
public final class TBUser implements Parcelable {
  public static final Companion Companion = new Companion(null);
  /**
   * The Parcelable contract needs this static CREATOR field to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<TBUser> CREATOR = new TBUserCreator();
  private final String referenceCode;
  private final String username;
  private final int findCount;
  private final int hiddenCount;
  private final String avatarUrl;
  private final int membershipLevelId;

  /**
   * These checks throw for a null String, so the other constructors must substitute "" before
   * reaching here.
   */
  public TBUser(String referenceCode, String username, int findCount, int hiddenCount, String avatarUrl, int membershipLevelId) {
    Intrinsics.checkNotNullParameter(referenceCode, "referenceCode");
    Intrinsics.checkNotNullParameter(username, "username");
    Intrinsics.checkNotNullParameter(avatarUrl, "avatarUrl");
    this.referenceCode = referenceCode;
    this.username = username;
    this.findCount = findCount;
    this.hiddenCount = hiddenCount;
    this.avatarUrl = avatarUrl;
    this.membershipLevelId = membershipLevelId;
  }

  // Bit 1 << i of defaultsMask gives parameter i its default.
  public TBUser(String referenceCode, String username, int findCount, int hiddenCount, String avatarUrl, int membershipLevelId, int defaultsMask, DefaultConstructorMarker marker) {
    // For example, a mask of 6 (2 + 4) sets username to "" and findCount to 0, and keeps the other
    // four arguments as passed.
    this((defaultsMask & 1) != 0 ? "" : referenceCode, (defaultsMask & 2) != 0 ? "" : username, (defaultsMask & 4) != 0 ? 0 : findCount, (defaultsMask & 8) != 0 ? 0 : hiddenCount, (defaultsMask & 16) != 0 ? "" : avatarUrl, (defaultsMask & 32) != 0 ? 0 : membershipLevelId);
  }

  // Used by the serializer: an element whose bit is clear in seen gets its default.
  public TBUser(int seen, String referenceCode, String username, int findCount, int hiddenCount, String avatarUrl, int membershipLevelId, SerializationConstructorMarker marker) {
    // ~seen & 63 flips the six low bits. For example, seen = 3 (referenceCode and username read)
    // gives a mask of 60, so both counts, avatarUrl and membershipLevelId take their defaults. The
    // null placeholders from deserialize are thus replaced before the null checks run.
    this(referenceCode, username, findCount, hiddenCount, avatarUrl, membershipLevelId, ~seen & 63, null);
  }

  public static final void writeSelf(TBUser self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
    // An element is written only when it differs from its default or the format asks for defaults.
    // A user with findCount 0 therefore has no findCount entry, which still reads back as 0
    // through the seen mask.
    if (output.shouldEncodeElementDefault(serialDescriptor, 0) || !self.referenceCode.equals("")) {
      output.encodeStringElement(serialDescriptor, 0, self.referenceCode);
    }
    if (output.shouldEncodeElementDefault(serialDescriptor, 1) || !self.username.equals("")) {
      output.encodeStringElement(serialDescriptor, 1, self.username);
    }
    if (output.shouldEncodeElementDefault(serialDescriptor, 2) || self.findCount != 0) {
      output.encodeIntElement(serialDescriptor, 2, self.findCount);
    }
    if (output.shouldEncodeElementDefault(serialDescriptor, 3) || self.hiddenCount != 0) {
      output.encodeIntElement(serialDescriptor, 3, self.hiddenCount);
    }
    if (output.shouldEncodeElementDefault(serialDescriptor, 4) || !self.avatarUrl.equals("")) {
      output.encodeStringElement(serialDescriptor, 4, self.avatarUrl);
    }
    if (output.shouldEncodeElementDefault(serialDescriptor, 5) || self.membershipLevelId != 0) {
      output.encodeIntElement(serialDescriptor, 5, self.membershipLevelId);
    }
  }

  public final String getReferenceCode() {
    return this.referenceCode;
  }

  public final String getUsername() {
    return this.username;
  }

  public final int getFindCount() {
    return this.findCount;
  }

  public final int getHiddenCount() {
    return this.hiddenCount;
  }

  public final String getAvatarUrl() {
    return this.avatarUrl;
  }

  public final int getMembershipLevelId() {
    return this.membershipLevelId;
  }

  @Override
  public int describeContents() {
    // 0 declares that the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof TBUser)) {
      return false;
    }
    TBUser that = (TBUser) other;
    // All six fields take part, the same ones that hashCode combines, so equal users always hash
    // alike.
    return this.referenceCode.equals(that.referenceCode) && this.username.equals(that.username) && this.findCount == that.findCount && this.hiddenCount == that.hiddenCount && this.avatarUrl.equals(that.avatarUrl) && this.membershipLevelId == that.membershipLevelId;
  }

  @Override
  public int hashCode() {
    // Standard 31-based combination; int overflow simply wraps.
    int result = this.referenceCode.hashCode();
    result = (result * 31) + this.username.hashCode();
    result = (result * 31) + this.findCount;
    result = (result * 31) + this.hiddenCount;
    result = (result * 31) + this.avatarUrl.hashCode();
    return (result * 31) + this.membershipLevelId;
  }

  @Override
  public String toString() {
    return "TBUser(referenceCode=" + this.referenceCode + ", username=" + this.username + ", findCount=" + this.findCount + ", hiddenCount=" + this.hiddenCount + ", avatarUrl=" + this.avatarUrl + ", membershipLevelId=" + this.membershipLevelId + ")";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    Intrinsics.checkNotNullParameter(out, "out");
    // TBUserCreator reads back in this order.
    out.writeString(this.referenceCode);
    out.writeString(this.username);
    out.writeInt(this.findCount);
    out.writeInt(this.hiddenCount);
    out.writeString(this.avatarUrl);
    out.writeInt(this.membershipLevelId);
  }

  public static final class Companion {
    // Comma-separated lowercase element names, for example "referencecode,username,...".
    public String describeFieldNames() {
      // The limit of -1 means no limit, so the "..." truncation text is never used.
      String joinedToString = CollectionsKt.joinToString(SerialDescriptorKt.getElementNames(serializer().getDescriptor()), ",", "", "", -1, "...", null);
      String fieldNames = joinedToString.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(fieldNames, "toLowerCase(...)");
      return fieldNames;
    }

    public final KSerializer serializer() {
      return TBUser.$serializer.INSTANCE;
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
    /**
     * Built once in the static block below and shared by every call to getDescriptor.
     */
    private static final PluginGeneratedSerialDescriptor descriptor;

    static {
      // The order fixes the indexes 0 to 5 used by writeSelf and deserialize.
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("ch.capslock.tbkit.data.TBUser", INSTANCE, 6);
      // The true flag marks each element optional, so input that lacks any of them still decodes.
      generatedDescriptor.addElement("referenceCode", true);
      generatedDescriptor.addElement("username", true);
      generatedDescriptor.addElement("findCount", true);
      generatedDescriptor.addElement("hiddenCount", true);
      generatedDescriptor.addElement("avatarUrl", true);
      generatedDescriptor.addElement("membershipLevelId", true);
      descriptor = generatedDescriptor;
    }

    private $serializer() {
      super();
    }

    @Override
    public KSerializer[] childSerializers() {
      StringSerializer stringSerializer = StringSerializer.INSTANCE;
      IntSerializer intSerializer = IntSerializer.INSTANCE;
      // Array positions must match the element indexes: strings at 0, 1 and 4, ints at 2, 3 and 5.
      return new KSerializer[]{stringSerializer, stringSerializer, intSerializer, intSerializer, stringSerializer, intSerializer};
    }

    @Override
    public TBUser deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor descriptor = this.getDescriptor();
      // beginStructure and the matching endStructure below bracket the element reads for the
      // decoder.
      CompositeDecoder input = decoder.beginStructure(descriptor);
      // These start as null or 0 and are used only where the seen bit is set; the constructor
      // replaces the rest.
      String referenceCode = null;
      String username = null;
      int findCount = 0;
      int hiddenCount = 0;
      String avatarUrl = null;
      int membershipLevelId = 0;
      int seen = 0;
      boolean reading = true;
      while (reading) {
        // Elements may arrive in any order, and a repeated element overwrites the earlier value.
        // DECODE_DONE ends the loop.
        int index = input.decodeElementIndex(descriptor);
        switch (index) {
          case CompositeDecoder.DECODE_DONE:
            reading = false;
            break;
          case 0:
            referenceCode = input.decodeStringElement(descriptor, 0);
            seen |= 1;
            break;
          case 1:
            username = input.decodeStringElement(descriptor, 1);
            seen |= 2;
            break;
          case 2:
            findCount = input.decodeIntElement(descriptor, 2);
            seen |= 4;
            break;
          case 3:
            hiddenCount = input.decodeIntElement(descriptor, 3);
            seen |= 8;
            break;
          case 4:
            avatarUrl = input.decodeStringElement(descriptor, 4);
            seen |= 16;
            break;
          case 5:
            membershipLevelId = input.decodeIntElement(descriptor, 5);
            seen |= 32;
            break;
          default:
            // Any index outside 0 to 5 stops decoding with this exception.
            throw new UnknownFieldException(index);
        }
      }
      input.endStructure(descriptor);
      // Passing seen lets the constructor give a default to every element that did not arrive.
      return new TBUser(seen, referenceCode, username, findCount, hiddenCount, avatarUrl, membershipLevelId, null);
    }

    @Override
    public SerialDescriptor getDescriptor() {
      return descriptor;
    }

    public void serialize(Encoder encoder, TBUser value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(descriptor);
      TBUser.writeSelf(value, output, descriptor);
      output.endStructure(descriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    /**
     * Untyped overload for callers holding an Object; a value that is not a TBUser fails the cast
     * with a ClassCastException.
     */
    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (TBUser) value);
    }
  }

  public static final class TBUserCreator implements Parcelable.Creator<TBUser> {
    @Override
    public final TBUser createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      // Reads must follow writeToParcel's order: String, String, int, int, String, int. A null
      // String read here would fail the constructor's checks.
      return new TBUser(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readInt());
    }

    @Override
    public final TBUser[] newArray(int size) {
      // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
      return new TBUser[size];
    }
  }
}
