/*
 * Decodes fixed JSON strings into the trackable, log, user, code-check and posted-log types with
 * the default kotlinx Json, then checks the typed values and text helpers. Every decode in
 * roundTrip also re-encodes and requires the exact input string back, so member names, order and
 * which elements get written must all match. OWNER is nested in LOG and both are nested in larger
 * inputs, so editing one affects several tests.
 */
package ch.capslock.tbkit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;
import java.util.GregorianCalendar;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JSON round trips of the API data types with kotlinx Json, as GeocacheApi reads them. */
@RunWith(RobolectricTestRunner.class)
public class DataSerializationTest {
  /**
   * Json.Default does not encode elements that equal their defaults, which is why the minimal
   * inputs below come back unchanged.
   */
  private static final Json JSON = Json.Default;
  private static final String OWNER = "{\"referenceCode\":\"PR1\",\"username\":\"alice\",\"findCount\":12,\"hiddenCount\":3,\"avatarUrl\":\"https://img/avatar/a.jpg\",\"membershipLevelId\":3}";
  /**
   * The log date has milliseconds and no zone; type id 48 is the value read as DISCOVER further
   * down.
   */
  private static final String LOG = "{\"text\":\"Nice <b>trip</b> &amp; more [:)]<br/>bye\",\"loggedDate\":\"2024-05-06T07:08:09.123\",\"trackableLogType\":{\"id\":48},\"owner\":" + OWNER + "}";

  @SuppressWarnings("unchecked")
  private static <T> T roundTrip(KSerializer<?> serializer, String json) {
    // The cast lets one helper take any generated serializer; the caller's assignment fixes T, so
    // a wrong target type only fails there, with a ClassCastException.
    KSerializer<Object> s = (KSerializer<Object>) serializer;
    Object decoded = JSON.decodeFromString(s, json);
    // This compares strings, not objects: any renamed, reordered or extra encoded element breaks
    // every test that uses the helper.
    assertEquals(json, JSON.encodeToString(s, decoded));
    return (T) decoded;
  }

  @Test
  public void trackableInfo() {
    Context context = RuntimeEnvironment.getApplication();
    String json = "{\"trackingNumber\":\"TB1\",\"referenceCode\":\"TBABC\",\"name\":\"Bug\",\"goal\":\"<p>Travel &lt;far&gt;</p>\",\"owner\":" + OWNER
        + ",\"currentGeocacheCode\":\"GC42\",\"inHolderCollection\":true,\"lastDiscoveredDate\":\"2024-05-06T07:08:09.123\",\"iconUrl\":\"https://img/i.png\",\"trackableLogs\":[" + LOG + "]}";
    TBInfo info = roundTrip(TBInfo.Companion.serializer(), json);
    assertEquals("alice", info.getOwner().getUsername());
    assertNull(info.getHolder());
    assertEquals(TBLogType.DISCOVER, info.getTrackableLogs().get(0).getLogType());
    // The goal loses its markup and references; the missing description shows the placeholder.
    assertEquals("Travel <far>", info.getGoalText(context));
    // The input has no description, so the helper falls back to the app's placeholder string
    // resource.
    assertEquals(context.getString(ch.capslock.tbkit.R.string.missing_trackable_description), info.getDescriptionText(context));
    // No holder is given, so the label is built from the current geocache code.
    assertEquals(context.getString(ch.capslock.tbkit.R.string.text_label_at_geocache, "GC42"), info.getHolderLabel(context));
    // Only referenceCode is required; absent elements take their defaults.
    TBInfo minimal = roundTrip(TBInfo.Companion.serializer(), "{\"referenceCode\":\"TBX\"}");
    assertEquals("", minimal.getTrackingNumber());
    assertEquals(new TBUser(null, null, 0, 0, null, 0, 63, null), minimal.getOwner());
    assertThrows(SerializationException.class, () -> JSON.decodeFromString(TBInfo.Companion.serializer(), "{\"name\":\"x\"}"));
    // Names come back lower-cased and comma separated, with a nested type's names in square
    // brackets after its field; this checks the log list and the owner inside it.
    assertTrue(TBInfo.Companion.describeFieldNames().contains(",trackablelogs[text,loggeddate,trackablelogtype[id],owner[referencecode,username,"));
  }

  @Test
  public void trackableLog() {
    TBLog log = roundTrip(TBLog.$serializer.INSTANCE, LOG);
    // Tags are dropped, &amp; becomes &, the bracketed smiley becomes one emoji written as a
    // surrogate pair, and <br/> becomes a newline.
    assertEquals("Nice trip & more \uD83D\uDE42\nbye", log.getSearchText());
    // GregorianCalendar counts months from zero, so index 4 is the JSON's month, and it uses the
    // default time zone, matching a date string read as local time.
    Date local = new GregorianCalendar(2024, 4, 6, 7, 8, 9).getTime();
    assertEquals(local.getTime() + 123, log.getLogDate().getTime());
    // A time without milliseconds is read too; an unknown log type id is an error.
    assertEquals(local, ((TBLog) JSON.decodeFromString(TBLog.$serializer.INSTANCE, LOG.replace(".123", ""))).getLogDate());
    // Only the log type id changes, since no other number in LOG contains 48.
    assertThrows(SerializationException.class, () -> JSON.decodeFromString(TBLog.$serializer.INSTANCE, LOG.replace("48", "999")));
  }

  @Test
  public void user() {
    TBUser user = roundTrip(TBUser.Companion.serializer(), OWNER);
    assertEquals(new TBUser("PR1", "alice", 12, 3, "https://img/avatar/a.jpg", 3), user);
    TBUser partial = roundTrip(TBUser.Companion.serializer(), "{\"username\":\"bob\"}");
    // Absent string elements read as empty and absent counts as zero.
    assertEquals("", partial.getAvatarUrl());
    assertEquals(0, partial.getFindCount());
    // A flat type lists its six fields in declaration order.
    assertEquals("referencecode,username,findcount,hiddencount,avatarurl,membershiplevelid", TBUser.Companion.describeFieldNames());
  }

  @Test
  public void codeExistsAndPostLog() {
    TBCodeExists.Surrogate active = roundTrip(TBCodeExists.Surrogate.Companion.serializer(), "{\"referenceCode\":\"TBABC\",\"ownerCode\":\"PR1\"}");
    // A non-null ownerCode reads as activated.
    assertEquals(new TBCodeExists(true, true), active.toTBCodeExists());
    TBCodeExists.Surrogate inactive = roundTrip(TBCodeExists.Surrogate.Companion.serializer(), "{\"referenceCode\":\"TBABC\",\"ownerCode\":null}");
    assertFalse(inactive.toTBCodeExists().getActivated());
    // ownerCode may be null but not absent: leaving it out is a decoding error.
    assertThrows(SerializationException.class, () -> JSON.decodeFromString(TBCodeExists.Surrogate.Companion.serializer(), "{\"referenceCode\":\"TBABC\"}"));
    TBPostLog posted = roundTrip(TBPostLog.Companion.serializer(), "{\"referenceCode\":\"TL1\"}");
    assertEquals("TL1", posted.getReferenceCode());
  }
}
