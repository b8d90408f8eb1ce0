/*
 * Holds one trackable's data. The nested $serializer decodes it with kotlinx.serialization, it
 * travels between Android components as a Parcelable, and Context-based getters turn it into
 * display text. Decoding builds each element's bit into a mask, and the mask constructor puts
 * defaults in for absent elements; writeSelf does the reverse and leaves out values that still
 * equal their defaults. Every constructor passes the raw goal and description through
 * TextUtils.strip, TextUtils.unescape and GeocacheApi.formatLogText and caches the results. When
 * no icon is supplied, a 32x32 placeholder bitmap is used until loadIcon replaces it;
 * writeToParcel and ParcelCreator must keep the same field order.
 */
package ch.capslock.tbkit.data;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.encoding.CompositeEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ch.capslock.tbkit.R;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptorKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.auth.ImageLoader;

import dates.DateSerializer;

import text.TextUtils;

import trackable.api.GeocacheApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.android.volley.Request;

/**
 * trackingNumber and icon are the fields with setters. equals and hashCode include both, so
 * calling a setter changes the object's identity in hashed collections.
 */
public final class TBInfo implements Parcelable {

    public static final Companion Companion = new Companion(null);

    // Only trackableLogs needs a serializer built at runtime.
    private static final KSerializer[] serializers = {null, null, null, null, null, null, null, null, null, null, null, null, new ArrayListSerializer(TBLog.$serializer.INSTANCE)};

    /**
     * Android uses this creator to rebuild instances that writeToParcel wrote.
     */
    public static final Parcelable.Creator<TBInfo> CREATOR = new ParcelCreator();
    /**
     * Serial element 0, default "". It is not final because setTrackingNumber replaces it.
     */
    private String trackingNumber;

    /**
     * The one element the descriptor marks as required, but its value may still be null.
     */
    private final String referenceCode;

    private final String name;

    private final String goal;

    private final String description;

    /**
     * Never null. When absent it is TBUser's own default-argument construction with mask 63, the
     * same value writeSelf compares against.
     */
    private final TBUser owner;

    /**
     * Nullable. In the parcel it is preceded by a 0/1 presence flag.
     */
    private final TBUser holder;

    private final String currentGeocacheCode;

    private final String currentGeocacheName;

    private final boolean inHolderCollection;

    /**
     * Encoded with DateSerializer and parcelled through writeSerializable.
     */
    private final Date lastDiscoveredDate;

    /**
     * Default "". loadIcon passes this URL to ImageLoader.
     */
    private String iconUrl;

    /**
     * Stays null when the element is absent, not an empty list.
     */
    private final List<TBLog> trackableLogs;
    /**
     * Not part of the serial form. It is carried only through the parcel, and the serializer
     * constructor gives it a placeholder.
     */
    private Bitmap icon;
    /**
     * Derived from goal at construction. It is never serialized or parcelled, only recomputed from
     * goal, so it cannot drift from it.
     */
    private final String goalText;
    private final String descriptionText;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any mismatch shifts every later
     * read.
     */
    public static final class ParcelCreator implements Parcelable.Creator<TBInfo> {
        @Override
        public final TBInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String code = parcel.readString();
            String referenceCode = parcel.readString();
            String name = parcel.readString();
            String goal = parcel.readString();
            String description = parcel.readString();
            // owner is read without a flag because writeToParcel always writes it in full.
            TBUser owner = TBUser.CREATOR.createFromParcel(parcel);
            // The 0/1 flag tells whether a holder follows. With 0, no holder bytes are present.
            TBUser holder = 0 == parcel.readInt() ? null : TBUser.CREATOR.createFromParcel(parcel);
            String currentGeocacheCode = parcel.readString();
            String currentGeocacheName = parcel.readString();
            boolean inCollection = parcel.readInt() != 0;
            // Pairs with writeSerializable, so a null date written there reads back as null here.
            Date lastDiscovered = (Date) parcel.readSerializable();
            String iconUrl = parcel.readString();
            ArrayList<TBLog> logs = null;
            // Flag 0 means the list was null. Flag 1 is followed by the element count and then
            // each TBLog in order; an empty list gives flag 1 and count 0.
            if (parcel.readInt() != 0) {
                int count = parcel.readInt();
                ArrayList<TBLog> readLogs = new ArrayList<>(count);
                for (int index = 0; index != count; index++) {
                    readLogs.add(TBLog.CREATOR.createFromParcel(parcel));
                }
                logs = readLogs;
            }
            // The Bitmap is read with TBInfo's class loader, matching writeParcelable at the end
            // of writeToParcel.
            Bitmap icon = (Bitmap) parcel.readParcelable(TBInfo.class.getClassLoader());
            // Going through the main constructor recomputes goalText and descriptionText from the
            // raw strings.
            return new TBInfo(code, referenceCode, name, goal, description, owner, holder, currentGeocacheCode, currentGeocacheName, inCollection, lastDiscovered, iconUrl, logs, icon);
        }

        @Override 
        public final TBInfo[] newArray(int size) {
            return new TBInfo[size];
        }
    }

    // Used by the generated serializer; referenceCode (bit 2) must be present.
    public TBInfo(int seenMask, String trackingNumber, String referenceCode, String name, String goal, String description, TBUser owner, TBUser holder, String currentGeocacheCode, String currentGeocacheName, boolean inHolderCollection, Date lastDiscoveredDate, String iconUrl, List trackableLogs, SerializationConstructorMarker marker) {
        // Element i owns bit 1 << i. For example, mask 6 (bits 2 and 4) means referenceCode and
        // name were seen, and every other field takes its default below.
        if (2 != (seenMask & 2)) {
            // This call throws, so construction stops when referenceCode was not decoded.
            PluginExceptionsKt.throwMissingFieldException(seenMask, 2, $serializer.INSTANCE.getDescriptor());
        }
        if ((seenMask & 1) == 0) {
            this.trackingNumber = "";
        } else {
            this.trackingNumber = trackingNumber;
        }
        this.referenceCode = referenceCode;
        if ((seenMask & 4) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        if ((seenMask & 8) == 0) {
            this.goal = null;
        } else {
            this.goal = goal;
        }
        if ((seenMask & 16) == 0) {
            this.description = null;
        } else {
            this.description = description;
        }
        if ((seenMask & 32) == 0) {
            // Same default owner as the default-argument constructor and writeSelf, so a missing
            // owner and a default owner cannot be told apart after a round trip.
            this.owner = new TBUser(null, null, 0, 0, null, 0, 63, null);
        } else {
            this.owner = owner;
        }
        if ((seenMask & 64) == 0) {
            this.holder = null;
        } else {
            this.holder = holder;
        }
        if ((seenMask & 128) == 0) {
            this.currentGeocacheCode = null;
        } else {
            this.currentGeocacheCode = currentGeocacheCode;
        }
        if ((seenMask & 256) == 0) {
            this.currentGeocacheName = null;
        } else {
            this.currentGeocacheName = currentGeocacheName;
        }
        if ((seenMask & 512) == 0) {
            this.inHolderCollection = false;
        } else {
            this.inHolderCollection = inHolderCollection;
        }
        if ((seenMask & 1024) == 0) {
            this.lastDiscoveredDate = null;
        } else {
            this.lastDiscoveredDate = lastDiscoveredDate;
        }
        if ((seenMask & 2048) == 0) {
            this.iconUrl = "";
        } else {
            this.iconUrl = iconUrl;
        }
        if ((seenMask & 4096) == 0) {
            this.trackableLogs = null;
        } else {
            this.trackableLogs = trackableLogs;
        }
        // The icon is not serialized, so a decoded instance starts with this blank 32x32 ARGB_8888
        // bitmap until loadIcon succeeds.
        Bitmap placeholder = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(placeholder, "createBitmap(...)");
        this.icon = placeholder;
        // If goal is null, or any step in the chain returns null, goalText stays null and
        // getGoalText falls back to a resource string.
        String formattedGoal = null;
        if (this.goal != null) {
            String prepared = TextUtils.strip(this.goal);
            if (prepared != null) {
                String cleaned = TextUtils.unescape(prepared);
                if (cleaned != null) {
                    formattedGoal = GeocacheApi.INSTANCE.formatLogText(cleaned);
                }
            }
        }
        this.goalText = formattedGoal;
        String formattedDescription = null;
        // Same three-step chain as for goal, applied to description.
        if (this.description != null) {
            String prepared = TextUtils.strip(this.description);
            if (prepared != null) {
                String cleaned = TextUtils.unescape(prepared);
                if (cleaned != null) {
                    formattedDescription = GeocacheApi.INSTANCE.formatLogText(cleaned);
                }
            }
        }
        this.descriptionText = formattedDescription;
    }

    /**
     * Exposes the shared array indexed by element number. Slot 12 holds the list serializer for
     * the logs.
     */
    public static final KSerializer[] getSerializers() {
        return serializers;
    }

    // Fields still holding their default value are skipped unless the format encodes defaults.
    public static final void writeSelf(TBInfo self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] fieldSerializers = serializers;
        // An element is written when the format asks for defaults or the value differs from its
        // default; here "" is the default.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.trackingNumber, "")) {
            output.encodeStringElement(serialDesc, 0, self.trackingNumber);
        }
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // referenceCode has no default, so it is always written, even when null.
        output.encodeNullableSerializableElement(serialDesc, 1, stringSerializer, self.referenceCode);
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.name, "")) {
            output.encodeStringElement(serialDesc, 2, self.name);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.goal != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, stringSerializer, self.goal);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.description != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, stringSerializer, self.description);
        }
        // A fresh default TBUser is built on every call, and the check relies on TBUser's equality
        // to spot an unchanged owner.
        if (output.shouldEncodeElementDefault(serialDesc, 5) || !Intrinsics.areEqual(self.owner, new TBUser(null, null, 0, 0, null, 0, 63, null))) {
            output.encodeSerializableElement(serialDesc, 5, TBUser.$serializer.INSTANCE, self.owner);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || self.holder != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, TBUser.$serializer.INSTANCE, self.holder);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || self.currentGeocacheCode != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, stringSerializer, self.currentGeocacheCode);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || self.currentGeocacheName != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, stringSerializer, self.currentGeocacheName);
        }
        // false is the default, so without encodeDefaults the flag is written only when true.
        if (output.shouldEncodeElementDefault(serialDesc, 9) || self.inHolderCollection) {
            output.encodeBooleanElement(serialDesc, 9, self.inHolderCollection);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 10) || self.lastDiscoveredDate != null) {
            output.encodeNullableSerializableElement(serialDesc, 10, DateSerializer.INSTANCE, self.lastDiscoveredDate);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 11) || !Intrinsics.areEqual(self.iconUrl, "")) {
            output.encodeStringElement(serialDesc, 11, self.iconUrl);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 12) || self.trackableLogs != null) {
            // Slot 12 of the array serializes List of TBLog. A null list counts as the default and
            // is skipped.
            output.encodeNullableSerializableElement(serialDesc, 12, fieldSerializers[12], self.trackableLogs);
        }
    }

    public final String getTrackingNumber() {
        return this.trackingNumber;
    }

    public final String getCurrentGeocacheCode() {
        return this.currentGeocacheCode;
    }

    /**
     * Returns the cached formatted goal. When it is null or "", it returns the
     * missing_trackable_goal resource string instead, so callers never get null.
     */
    public final String getGoalText(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String text = this.goalText;
        if (text != null && !Intrinsics.areEqual(text, "")) {
            String current = this.goalText;
            return current == null ? "" : current;
        }
        String string = context.getString(R.string.missing_trackable_goal);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * Precedence is geocache name, then geocache code, then holder username, then the
     * unknown-holder text. For example, name null and code set gives text_label_at_geocache
     * formatted with the code.
     */
    public final String getHolderLabel(Context context) {
        String string;
        Intrinsics.checkNotNullParameter(context, "context");
        if (this.currentGeocacheName != null || this.currentGeocacheCode != null) {
            String geocache = this.currentGeocacheName;
            if (geocache == null) {
                geocache = this.currentGeocacheCode;
            }
            string = context.getString(R.string.text_label_at_geocache, geocache);
        } else if (this.holder != null) {
            string = context.getString(R.string.text_label_at_user, this.holder.getUsername());
        } else {
            string = context.getString(R.string.text_label_unknown_holder);
        }
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * Same fallback rule as getGoalText, using descriptionText and the
     * missing_trackable_description resource.
     */
    public final String getDescriptionText(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String text = this.descriptionText;
        if (text != null && !Intrinsics.areEqual(text, "")) {
            String current = this.descriptionText;
            return current == null ? "" : current;
        }
        String string = context.getString(R.string.missing_trackable_description);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    public final TBUser getHolder() {
        return this.holder;
    }

    /**
     * This is the placeholder or the passed-in bitmap until an icon load replaces it through
     * setIcon.
     */
    public final Bitmap getIcon() {
        return this.icon;
    }

    public final boolean isInCollection() {
        return this.inHolderCollection;
    }

    public final Date getLastDiscoveredDate() {
        return this.lastDiscoveredDate;
    }

    /**
     * May be null when the logs element was absent or parcelled as null.
     */
    public final List<TBLog> getTrackableLogs() {
        return this.trackableLogs;
    }

    public final String getName() {
        return this.name;
    }

    public final TBUser getOwner() {
        return this.owner;
    }

    public final String getReferenceCode() {
        return this.referenceCode;
    }

    /**
     * Requests iconUrl at HIGH priority with 0 for both size arguments. On success,
     * IconLoadedCallback stores the bitmap and then calls callback; on failure,
     * ImageLoadErrorHandler calls callback. callback may be null.
     */
    public final void loadIcon(Function0 callback) {
        // When no request was started, the callback runs at once.
        if (ImageLoader.instance.loadImage(this.iconUrl, 0, 0, new IconLoadedCallback(callback), new ImageLoadErrorHandler(callback), Request.Priority.HIGH) != null || callback == null) {
            return;
        }
        callback.invoke();
    }

    /**
     * The null check rejects null. The new value takes part in equals, hashCode and the serial
     * form, where "" counts as the default.
     */
    public final void setTrackingNumber(String trackingNumber) {
        Intrinsics.checkNotNullParameter(trackingNumber, "<set-?>");
        this.trackingNumber = trackingNumber;
    }

    /**
     * Called by IconLoadedCallback. It changes equals and hashCode, which both include the icon.
     */
    public final void setIcon(Bitmap icon) {
        Intrinsics.checkNotNullParameter(icon, "<set-?>");
        this.icon = icon;
    }

    /**
     * Singleton serializer. Its descriptor lists 13 elements in the index order that writeSelf,
     * deserialize and the seen-mask bits all share, so reordering here breaks all three.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("ch.capslock.tbkit.data.TBInfo", $serializer, 13);
            // The second argument marks the element optional. Only referenceCode is registered as
            // required, which matches the check in the mask constructor.
            pluginGeneratedSerialDescriptor.addElement("trackingNumber", true);
            pluginGeneratedSerialDescriptor.addElement("referenceCode", false);
            pluginGeneratedSerialDescriptor.addElement("name", true);
            pluginGeneratedSerialDescriptor.addElement("goal", true);
            pluginGeneratedSerialDescriptor.addElement("description", true);
            pluginGeneratedSerialDescriptor.addElement("owner", true);
            pluginGeneratedSerialDescriptor.addElement("holder", true);
            pluginGeneratedSerialDescriptor.addElement("currentGeocacheCode", true);
            pluginGeneratedSerialDescriptor.addElement("currentGeocacheName", true);
            pluginGeneratedSerialDescriptor.addElement("inHolderCollection", true);
            pluginGeneratedSerialDescriptor.addElement("lastDiscoveredDate", true);
            pluginGeneratedSerialDescriptor.addElement("iconUrl", true);
            pluginGeneratedSerialDescriptor.addElement("trackableLogs", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer[] fieldSerializers = TBInfo.getSerializers();
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            KSerializer nullableReferenceCode = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer nullableGoal = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer nullableDescription = BuiltinSerializersKt.getNullable(stringSerializer);
            TBUser.$serializer userSerializer = TBUser.$serializer.INSTANCE;
            return new KSerializer[]{stringSerializer, nullableReferenceCode, stringSerializer, nullableGoal, nullableDescription, userSerializer, BuiltinSerializersKt.getNullable(userSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(DateSerializer.INSTANCE), stringSerializer, BuiltinSerializersKt.getNullable(fieldSerializers[12])};
        }

        @Override
        public TBInfo deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            KSerializer[] fieldSerializers = TBInfo.getSerializers();
            List trackableLogs;
            String trackingNumber;
            TBUser holder;
            boolean inHolderCollection;
            String currentGeocacheCode;
            String currentGeocacheName;
            TBUser owner;
            String goal;
            Date lastDiscoveredDate;
            String description;
            String name;
            String referenceCode;
            String iconUrl;
            int seenMask;
            // Some formats guarantee that every element arrives in order. In that case all 13 are
            // read directly and the mask becomes 8191, which is 2^13 - 1, with every bit set.
            if (input.decodeSequentially()) {
                trackingNumber = input.decodeStringElement(serialDesc, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                referenceCode = input.decodeNullableSerializableElement(serialDesc, 1, stringSerializer, null);
                name = input.decodeStringElement(serialDesc, 2);
                goal = input.decodeNullableSerializableElement(serialDesc, 3, stringSerializer, null);
                description = input.decodeNullableSerializableElement(serialDesc, 4, stringSerializer, null);
                TBUser.$serializer userSerializer = TBUser.$serializer.INSTANCE;
                owner = (TBUser) input.decodeSerializableElement(serialDesc, 5, userSerializer, null);
                holder = (TBUser) input.decodeNullableSerializableElement(serialDesc, 6, userSerializer, null);
                currentGeocacheCode = input.decodeNullableSerializableElement(serialDesc, 7, stringSerializer, null);
                currentGeocacheName = input.decodeNullableSerializableElement(serialDesc, 8, stringSerializer, null);
                inHolderCollection = input.decodeBooleanElement(serialDesc, 9);
                lastDiscoveredDate = input.decodeNullableSerializableElement(serialDesc, 10, DateSerializer.INSTANCE, null);
                iconUrl = input.decodeStringElement(serialDesc, 11);
                trackableLogs = (List) input.decodeNullableSerializableElement(serialDesc, 12, fieldSerializers[12], null);
                seenMask = 8191;
            } else {
                // Start values only. Absent elements keep null or false here, and the constructor
                // swaps in real defaults by checking the mask.
                referenceCode = null;
                trackingNumber = null;
                lastDiscoveredDate = null;
                currentGeocacheName = null;
                currentGeocacheCode = null;
                owner = null;
                trackableLogs = null;
                holder = null;
                description = null;
                goal = null;
                name = null;
                iconUrl = null;
                seenMask = 0;
                inHolderCollection = false;
                boolean reading = true;
                while (reading) {
                    // Returns the next element's index or DECODE_DONE. When an index repeats, the
                    // later value wins, and the previous value is passed in as the old value.
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case CompositeDecoder.DECODE_DONE:
                            reading = false;
                            break;
                        case 0:
                            trackingNumber = input.decodeStringElement(serialDesc, 0);
                            seenMask |= 1;
                            break;
                        case 1:
                            referenceCode = input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, referenceCode);
                            seenMask |= 2;
                            break;
                        case 2:
                            name = input.decodeStringElement(serialDesc, 2);
                            seenMask |= 4;
                            break;
                        case 3:
                            goal = input.decodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, goal);
                            seenMask |= 8;
                            break;
                        case 4:
                            description = input.decodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, description);
                            seenMask |= 16;
                            break;
                        case 5:
                            owner = input.decodeSerializableElement(serialDesc, 5, TBUser.$serializer.INSTANCE, owner);
                            seenMask |= 32;
                            break;
                        case 6:
                            holder = input.decodeNullableSerializableElement(serialDesc, 6, TBUser.$serializer.INSTANCE, holder);
                            seenMask |= 64;
                            break;
                        case 7:
                            currentGeocacheCode = input.decodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, currentGeocacheCode);
                            seenMask |= 128;
                            break;
                        case 8:
                            currentGeocacheName = input.decodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, currentGeocacheName);
                            seenMask |= 256;
                            break;
                        case 9:
                            inHolderCollection = input.decodeBooleanElement(serialDesc, 9);
                            seenMask |= 512;
                            break;
                        case 10:
                            lastDiscoveredDate = input.decodeNullableSerializableElement(serialDesc, 10, DateSerializer.INSTANCE, lastDiscoveredDate);
                            seenMask |= 1024;
                            break;
                        case 11:
                            iconUrl = input.decodeStringElement(serialDesc, 11);
                            seenMask |= 2048;
                            break;
                        case 12:
                            trackableLogs = input.decodeNullableSerializableElement(serialDesc, 12, fieldSerializers[12], trackableLogs);
                            seenMask |= 4096;
                            break;
                        default:
                            // An index outside the descriptor stops decoding with
                            // UnknownFieldException.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before construction, so a missing-field exception comes
            // after the decoder has finished reading.
            input.endStructure(serialDesc);
            // The mask constructor applies defaults and enforces referenceCode. The marker
            // argument exists only to tell this constructor apart from the others.
            return new TBInfo(seenMask, trackingNumber, referenceCode, name, goal, description, owner, holder, currentGeocacheCode, currentGeocacheName, inHolderCollection, lastDiscoveredDate, iconUrl, trackableLogs, null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        /**
         * Opens the structure, lets writeSelf decide which elements to emit, then closes it.
         */
        public void serialize(Encoder encoder, TBInfo value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            TBInfo.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        /**
         * The untyped overload casts and delegates. Passing a non-TBInfo value throws
         * ClassCastException.
         */
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (TBInfo) value);
        }
    }

    /**
     * code, name, owner, iconUrl and icon must be non-null, and the other fields may be null.
     * goalText and descriptionText are derived the same way as in the serializer constructor.
     */
    public TBInfo(String code, String referenceCode, String name, String goal, String description, TBUser owner, TBUser holder, String currentGeocacheCode, String currentGeocacheName, boolean inHolderCollection, Date lastDiscoveredDate, String iconUrl, List<TBLog> trackableLogs, Bitmap icon) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(iconUrl, "iconURL");
        Intrinsics.checkNotNullParameter(icon, "icon");
        this.trackingNumber = code;
        this.referenceCode = referenceCode;
        this.name = name;
        this.goal = goal;
        this.description = description;
        this.owner = owner;
        this.holder = holder;
        this.currentGeocacheCode = currentGeocacheCode;
        this.currentGeocacheName = currentGeocacheName;
        this.inHolderCollection = inHolderCollection;
        this.lastDiscoveredDate = lastDiscoveredDate;
        this.iconUrl = iconUrl;
        this.trackableLogs = trackableLogs;
        this.icon = icon;
        String formattedGoal = null;
        if (goal != null) {
            String prepared = TextUtils.strip(goal);
            if (prepared != null) {
                String cleaned = TextUtils.unescape(prepared);
                if (cleaned != null) {
                    formattedGoal = GeocacheApi.INSTANCE.formatLogText(cleaned);
                }
            }
        }
        this.goalText = formattedGoal;
        String formattedDescription = null;
        if (description != null) {
            String prepared = TextUtils.strip(description);
            if (prepared != null) {
                String cleaned = TextUtils.unescape(prepared);
                if (cleaned != null) {
                    formattedDescription = GeocacheApi.INSTANCE.formatLogText(cleaned);
                }
            }
        }
        this.descriptionText = formattedDescription;
    }

    /**
     * Bit i of defaultsMask replaces argument i with its default, and bit 8192 swaps the icon for
     * a new 32x32 placeholder. For example, mask 8193 defaults the code to "" and the icon to a
     * placeholder. referenceCode has no default bit.
     */
    public TBInfo(String code, String referenceCode, String name, String goal, String description, TBUser owner, TBUser holder, String currentGeocacheCode, String currentGeocacheName, boolean inHolderCollection, Date lastDiscoveredDate, String iconUrl, List trackableLogs, Bitmap icon, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? "" : code, referenceCode, (defaultsMask & 4) != 0 ? "" : name, (defaultsMask & 8) != 0 ? null : goal, (defaultsMask & 16) != 0 ? null : description, (defaultsMask & 32) != 0 ? new TBUser(null, null, 0, 0, null, 0, 63, null) : owner, (defaultsMask & 64) != 0 ? null : holder, (defaultsMask & 128) != 0 ? null : currentGeocacheCode, (defaultsMask & 256) != 0 ? null : currentGeocacheName, (defaultsMask & 512) != 0 ? false : inHolderCollection, (defaultsMask & 1024) != 0 ? null : lastDiscoveredDate, (defaultsMask & 2048) != 0 ? "" : iconUrl, (defaultsMask & 4096) != 0 ? null : trackableLogs, (defaultsMask & 8192) != 0 ? Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888) : icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TBInfo)) {
            return false;
        }
        TBInfo other = (TBInfo) obj;
        if (!Intrinsics.areEqual(this.trackingNumber, other.trackingNumber) || !Intrinsics.areEqual(this.referenceCode, other.referenceCode) || !Intrinsics.areEqual(this.name, other.name) || !Intrinsics.areEqual(this.goal, other.goal) || !Intrinsics.areEqual(this.description, other.description) || !Intrinsics.areEqual(this.owner, other.owner) || !Intrinsics.areEqual(this.holder, other.holder) || !Intrinsics.areEqual(this.currentGeocacheCode, other.currentGeocacheCode) || !Intrinsics.areEqual(this.currentGeocacheName, other.currentGeocacheName) || this.inHolderCollection != other.inHolderCollection || !Intrinsics.areEqual(this.lastDiscoveredDate, other.lastDiscoveredDate) || !Intrinsics.areEqual(this.iconUrl, other.iconUrl) || !Intrinsics.areEqual(this.trackableLogs, other.trackableLogs) || !Intrinsics.areEqual(this.icon, other.icon)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiply-by-31 chain over the same fields that equals compares, with null counting as 0,
        // so equal objects hash alike.
        int result = this.trackingNumber.hashCode() * 31;
        String referenceCode = this.referenceCode;
        result = (((result + (referenceCode == null ? 0 : referenceCode.hashCode())) * 31) + this.name.hashCode()) * 31;
        String goal = this.goal;
        result = (result + (goal == null ? 0 : goal.hashCode())) * 31;
        String description = this.description;
        result = (((result + (description == null ? 0 : description.hashCode())) * 31) + this.owner.hashCode()) * 31;
        TBUser holder = this.holder;
        result = (result + (holder == null ? 0 : holder.hashCode())) * 31;
        String currentGeocacheCode = this.currentGeocacheCode;
        result = (result + (currentGeocacheCode == null ? 0 : currentGeocacheCode.hashCode())) * 31;
        String currentGeocacheName = this.currentGeocacheName;
        result = (((result + (currentGeocacheName == null ? 0 : currentGeocacheName.hashCode())) * 31) + Boolean.hashCode(this.inHolderCollection)) * 31;
        Date lastDiscoveredDate = this.lastDiscoveredDate;
        result = (((result + (lastDiscoveredDate == null ? 0 : lastDiscoveredDate.hashCode())) * 31) + this.iconUrl.hashCode()) * 31;
        List<TBLog> trackableLogs = this.trackableLogs;
        return ((result + (trackableLogs != null ? trackableLogs.hashCode() : 0)) * 31) + this.icon.hashCode();
    }

    @Override
    public String toString() {
        // The labels differ from the field names, such as code, _goal and currentGCCode, so logs
        // show these names rather than the serial ones.
        return "TBInfo(code=" + this.trackingNumber + ", referenceCode=" + this.referenceCode + ", name=" + this.name + ", _goal=" + this.goal + ", _description=" + this.description + ", owner=" + this.owner + ", holder=" + this.holder + ", currentGCCode=" + this.currentGeocacheCode + ", currentGCName=" + this.currentGeocacheName + ", inCollection=" + this.inHolderCollection + ", lastDiscovered=" + this.lastDiscoveredDate + ", iconURL=" + this.iconUrl + ", logs=" + this.trackableLogs + ", icon=" + this.icon + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.trackingNumber);
        parcel.writeString(this.referenceCode);
        parcel.writeString(this.name);
        parcel.writeString(this.goal);
        parcel.writeString(this.description);
        this.owner.writeToParcel(parcel, flags);
        // holder is nullable, so a 0/1 flag comes first; owner is non-null and needs none.
        TBUser holder = this.holder;
        if (holder == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            holder.writeToParcel(parcel, flags);
        }
        parcel.writeString(this.currentGeocacheCode);
        parcel.writeString(this.currentGeocacheName);
        parcel.writeInt(this.inHolderCollection ? 1 : 0);
        parcel.writeSerializable(this.lastDiscoveredDate);
        parcel.writeString(this.iconUrl);
        List<TBLog> logs = this.trackableLogs;
        // A null list is written as a single 0. A non-null list is written as 1, then the size,
        // then each log, so an empty list stays distinct from null.
        if (logs == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(logs.size());
            Iterator<TBLog> iterator = logs.iterator();
            while (iterator.hasNext()) {
                iterator.next().writeToParcel(parcel, flags);
            }
        }
        // The bitmap goes last, matching the readParcelable that ends createFromParcel.
        parcel.writeParcelable(this.icon, flags);
    }

    /**
     * Inner class rather than static, because it writes the loaded bitmap into the enclosing
     * TBInfo.
     */
    final class IconLoadedCallback extends Lambda implements Function1 {
        final Function0 $callback;

        IconLoadedCallback(Function0 callback) {
            super(1);
            this.$callback = callback;
        }

        public final void onLoaded(Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(bitmap, "it");
            // The icon is stored before the callback runs, so a callback that calls getIcon sees
            // the new bitmap.
            TBInfo.this.setIcon(bitmap);
            Function0 callback = this.$callback;
            if (callback != null) {
                callback.invoke();
            }
        }

        @Override
        public Object invoke(Object obj) {
            onLoaded((Bitmap) obj);
            return Unit.INSTANCE;
        }
    }

    /**
     * Gives access to the serializer and to field-name strings built from its descriptor.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        private Companion() {
        }

        // Comma-separated lowercase field names, nested fields listed in brackets.
        public String describeFieldNames() {
            // Joins the element names with ",", no prefix or suffix, no limit (-1), and
            // FieldNameDecorator to append nested lists. Lowercasing happens after decoration,
            // because the decorator matches camelCase names such as trackableLogs. Locale.ROOT
            // keeps the output the same on every device locale.
            String names = CollectionsKt.joinToString(SerialDescriptorKt.getElementNames(serializer().getDescriptor()), ",", "", "", -1, "...", FieldNameDecorator.INSTANCE).toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(names, "toLowerCase(...)");
            return names;
        }

        public String getTrackableLogsKey() {
            // Locale.ROOT lowercasing gives "trackablelogs:30" whatever the device locale.
            String key = "trackableLogs:30".toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
            return key;
        }
    }
}
