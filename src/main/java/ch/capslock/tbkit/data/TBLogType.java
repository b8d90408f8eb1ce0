/*
 * Lists the log types, each with a fixed numeric code, and gives each one a localized label from
 * the app's string resources. Companion is an AbstractMapSerializer built from a map from code to
 * type, so lookups go by code rather than by constant name. The type's serializer is fetched
 * lazily from TBLogTypeSerializer through serializerDelegate.
 */
package ch.capslock.tbkit.data;

import android.content.Context;

import ch.capslock.tbkit.R;

import ch.capslock.tbkit.data.serializer.TBLogTypeSerializer;
import ch.capslock.tbkit.data.serializer.TBLogTypeSurrogate;

import kotlin.collections.MapsKt;

import kotlin.enums.EnumEntries;
import app.enums.EnumEntriesKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import mapping.AbstractMapSerializer;

import kotlin.ranges.RangesKt;

public enum TBLogType {
  /**
   * The numbers in parentheses become keys in codeMap, so each must be distinct; with a duplicate,
   * the later constant would replace the earlier one in the map.
   */
  WRITE_NOTE(4),
  RETRIEVE(13),
  DROPPED_OFF(14),
  TRANSFER(15),
  MARK_MISSING(16),
  GRAB_FROM_SOMEWHERE_ELSE(19),
  DISCOVER(48),
  MOVE_TO_COLLECTION(69),
  MOVE_TO_INVENTORY(70),
  VISITED(75);

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
  public static final Companion Companion = new Companion(null);
  /**
   * PUBLICATION mode may run the initializer more than once under contention, but every caller
   * sees the first stored value; here that value is always the same singleton.
   */
  private static final Lazy serializerDelegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> TBLogTypeSerializer.INSTANCE);
  private final int code;

  public static final Lazy getSerializerDelegate() {
    return TBLogType.serializerDelegate;
  }

  private TBLogType(int code) {
    this.code = code;
  }

  public final int getCode() {
    return this.code;
  }

  public final String getLabel(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    String string;
    // Each constant selects its own string resource. TRANSFER has no case of its own and, like any
    // constant without one, falls to the default branch and gets the transfer label.
    switch(this) {
      case WRITE_NOTE:
        string = context.getResources().getString(R.string.log_type_write_note);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case RETRIEVE:
        string = context.getResources().getString(R.string.log_type_retrieve);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case DROPPED_OFF:
        string = context.getResources().getString(R.string.log_type_dropped_off);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case MARK_MISSING:
        string = context.getResources().getString(R.string.log_type_mark_missing);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case GRAB_FROM_SOMEWHERE_ELSE:
        string = context.getResources().getString(R.string.log_type_grab_from_somewhere_else);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case DISCOVER:
        string = context.getResources().getString(R.string.log_type_discover);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case MOVE_TO_COLLECTION:
        string = context.getResources().getString(R.string.log_type_move_to_collection);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case MOVE_TO_INVENTORY:
        string = context.getResources().getString(R.string.log_type_move_to_inventory);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      case VISITED:
        string = context.getResources().getString(R.string.log_type_visited);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
      default:
        string = context.getResources().getString(R.string.log_type_transfer);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        break;
    }
    return string;
  }

  public static final class Companion extends AbstractMapSerializer {
    private final KSerializer getLazySerializer() {
      return (KSerializer)TBLogType.getSerializerDelegate().getValue();
    }

    public String getFieldNames() {
      return TBLogTypeSurrogate.Companion.getFieldNames();
    }

    public final KSerializer serializer() {
      return this.getLazySerializer();
    }

    private Companion() {
      // Runs during the enum's static initialization, after all constants exist, so values()
      // inside codeMap already returns them.
      super(codeMap());
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    // Maps each log type's numeric code to the type.
    private static Map codeMap() {
      TBLogType[] types = TBLogType.values();
      // The capacity is never below 16. With these ten constants the map holds ten entries, and
      // LinkedHashMap keeps them in declaration order.
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
      Map map = new LinkedHashMap<>(capacity);
      for (TBLogType type : types) {
        // The int code is boxed to an Integer key.
        map.put(type.getCode(), type);
      }
      return map;
    }
  }

}
