/*
 * Turns a Date into the API's date text and back for kotlinx.serialization, using the pattern of
 * GeocacheApi's date format. Each call clones that shared format, so concurrent calls never share
 * one SimpleDateFormat. Parsing tries the shared pattern first and, if that fails, a second
 * pattern with whole seconds and no fraction. Text that matches neither pattern gives a
 * SerializationException.
 */
package dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import trackable.api.GeocacheApi;

/**
 * A Date as the API's text, in GeocacheApi.dateFormat's pattern (local time, no zone suffix).
 */
public final class DateSerializer implements KSerializer<Date> {
  public static final DateSerializer INSTANCE = new DateSerializer();
  /**
   * Declared as a primitive string, so formats see the date as one text value rather than a
   * structure.
   */
  private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("dates.DateSerializer", PrimitiveKind.STRING.INSTANCE);

  private DateSerializer() {
    super();
  }

  // A copy per call, as SimpleDateFormat is not thread safe.
  private static SimpleDateFormat newFormat() {
    return (SimpleDateFormat) GeocacheApi.INSTANCE.getDateFormat().clone();
  }

  @Override
  public SerialDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public void serialize(Encoder encoder, Date value) {
    Intrinsics.checkNotNullParameter(encoder, "encoder");
    Intrinsics.checkNotNullParameter(value, "value");
    encoder.encodeString(newFormat().format(value));
  }

  @Override
  public Date deserialize(Decoder decoder) {
    Intrinsics.checkNotNullParameter(decoder, "decoder");
    String text = decoder.decodeString();
    SimpleDateFormat format = newFormat();
    try {
      return format.parse(text);
    } catch (ParseException e) {
      // Also accepts a time without milliseconds.
      format.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
      try {
        return format.parse(text);
      } catch (ParseException e2) {
        // Both parse errors are dropped, and the message carries the raw text that failed.
        throw new SerializationException("Invalid date: " + text);
      }
    }
  }
}
