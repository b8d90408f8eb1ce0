/*
 * Derives a per-user license key from the stored user name and checks it against the set of
 * activated keys kept in AppSettings.UpdateState. The key is a truncated SHA-256 hex digest of the
 * lower-cased inputs, joined with '^' and followed by a salt string built once when the class
 * loads. activate adds a lower-cased key to the stored set. isActivated recomputes deviceKey on
 * every call and tests membership, so a change of user name changes the expected key. buildTag is
 * fixed at class load from the user name at that moment.
 */
package app.license;

import kotlin.text.Charsets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import kotlin.collections.CollectionsKt;

import app.storage.AppSettings;

public final class LicenseManager {
    public static final LicenseManager INSTANCE = new LicenseManager();
    /**
     * The salt is produced once during static initialization by the anonymous object's toString.
     * Each entry keeps only the low eight bits of an unsigned-shifted int, and the resulting bytes
     * are decoded as UTF-8. Because every key depends on every byte, changing any entry changes
     * all device keys, and keys already stored stop matching.
     */
    private static final String salt = new Object() {
        private int seed;

        @Override
        public String toString() {
            this.seed = 706968402;
            byte[] bytes = {(byte) (-2036831458 >>> 21), (byte) (514917569 >>> 22), (byte) (1217224937 >>> 21), (byte) (1488082489 >>> 17), (byte) (-1729450833 >>> 13), (byte) (-1876244354 >>> 1), (byte) (479826316 >>> 10), (byte) (-301641283 >>> 3), (byte) (-635196302 >>> 7), (byte) (418723550 >>> 7), (byte) (-1107707604 >>> 10), (byte) (290237620 >>> 1), (byte) (1791627167 >>> 13), (byte) (-288393839 >>> 14), (byte) (1316830546 >>> 8), (byte) (-739820206 >>> 13), (byte) (995120945 >>> 16), (byte) (861079612 >>> 11), (byte) (-1833623667 >>> 22), (byte) (-1536060285 >>> 11), (byte) (1588318183 >>> 6), (byte) (945900674 >>> 24), (byte) (-191853074 >>> 10), (byte) (1816247007 >>> 16), (byte) (-1599530547 >>> 3), (byte) (-2021960980 >>> 8), (byte) (-1543085176 >>> 20), (byte) (187599504 >>> 6), (byte) (1272125712 >>> 19), (byte) (-1598107418 >>> 23), (byte) (-1030418186 >>> 12), (byte) (2103998436 >>> 13), (byte) (-238462330 >>> 3), (byte) (1557506983 >>> 3), (byte) (465536213 >>> 22), (byte) (-2000361906 >>> 9), (byte) (1546316100 >>> 5), (byte) (1748194477 >>> 15), (byte) (-567530427 >>> 15), (byte) (518346339 >>> 8), (byte) (-1316991854 >>> 2), (byte) (2079254599 >>> 13), (byte) (-1727050900 >>> 22), (byte) (1238740127 >>> 18), (byte) (1703949674 >>> 7), (byte) (511657993 >>> 17), (byte) (125898611 >>> 6), (byte) (-528362924 >>> 1), (byte) (281312013 >>> 3), (byte) (-281206957 >>> 10), (byte) (2096769671 >>> 8), (byte) (1788428195 >>> 24), (byte) (-1640208916 >>> 4), (byte) (-17710742 >>> 10), (byte) (-499138471 >>> 19), (byte) (-793671916 >>> 22), (byte) (267623124 >>> 7), (byte) (1939501558 >>> 19), (byte) (294136223 >>> 22), (byte) (695505659 >>> 10), (byte) (589996660 >>> 7), (byte) (-1217170289 >>> 1), (byte) (-1415573779 >>> 1), (byte) (-459175801 >>> 21), (byte) (1936818678 >>> 19), (byte) (-229245440 >>> 12), (byte) (-1252951444 >>> 10), (byte) (1767252105 >>> 21), (byte) (1436775241 >>> 18), (byte) (1448376130 >>> 20), (byte) (-1733619214 >>> 11), (byte) (439771128 >>> 22), (byte) (-1784533471 >>> 15), (byte) (-55670910 >>> 13), (byte) (-1746135832 >>> 6), (byte) (1026344045 >>> 24), (byte) (1020696054 >>> 7), (byte) (1901238235 >>> 19), (byte) (-31055201 >>> 3), (byte) (-1363358169 >>> 6), (byte) (1591518849 >>> 7), (byte) (-1023132467 >>> 12), (byte) (2031641676 >>> 14), (byte) (-1429064439 >>> 19), (byte) (742892994 >>> 16), (byte) (-1180856643 >>> 18), (byte) (-769178839 >>> 4), (byte) (92215207 >>> 4), (byte) (-354981475 >>> 5), (byte) (794165874 >>> 16), (byte) (1394630673 >>> 19), (byte) (1167875277 >>> 2), (byte) (-1671722825 >>> 17), (byte) (2106970522 >>> 18), (byte) (-6703409 >>> 7), (byte) (991790600 >>> 23), (byte) (-1455549378 >>> 4), (byte) (1336156995 >>> 15), (byte) (821444338 >>> 1), (byte) (1112676650 >>> 14), (byte) (-679227105 >>> 20), (byte) (-1067867038 >>> 16), (byte) (1852186836 >>> 24), (byte) (1141189754 >>> 12), (byte) (-61439954 >>> 14), (byte) (-817635249 >>> 16), (byte) (20057569 >>> 18), (byte) (-871684942 >>> 11), (byte) (-378175615 >>> 12), (byte) (1639459143 >>> 19), (byte) (57299968 >>> 8), (byte) (940798559 >>> 4), (byte) (-1502014347 >>> 21), (byte) (2085228777 >>> 17), (byte) (1941455902 >>> 15), (byte) (-1795339019 >>> 10), (byte) (-786560800 >>> 2), (byte) (-978358098 >>> 2), (byte) (-63707283 >>> 4), (byte) (460463657 >>> 11), (byte) (2003125645 >>> 4), (byte) (618726049 >>> 24), (byte) (-937665248 >>> 21), (byte) (-1561749611 >>> 23), (byte) (977188251 >>> 9), (byte) (-518354581 >>> 18), (byte) (-2088731278 >>> 20), (byte) (1383497895 >>> 9), (byte) (1119596398 >>> 15), (byte) (862555464 >>> 5), (byte) (-643210032 >>> 4), (byte) (-1629811599 >>> 11), (byte) (173253541 >>> 21), (byte) (-724921844 >>> 3), (byte) (1193156394 >>> 20), (byte) (-1251233237 >>> 20), (byte) (-839215950 >>> 22), (byte) (-638382641 >>> 5), (byte) (1565716630 >>> 9), (byte) (-1716093523 >>> 19), (byte) (1589597389 >>> 6), (byte) (1268105558 >>> 2), (byte) (-1991049235 >>> 21), (byte) (-1503042570 >>> 10), (byte) (187328497 >>> 13), (byte) (-1756666905 >>> 8), (byte) (-1792043716 >>> 20), (byte) (1250711464 >>> 21), (byte) (-87104162 >>> 9), (byte) (799769505 >>> 23), (byte) (224577813 >>> 11), (byte) (1016789384 >>> 18), (byte) (-167131435 >>> 5), (byte) (1672089282 >>> 19), (byte) (1383698187 >>> 10), (byte) (1008631919 >>> 1), (byte) (1371367647 >>> 15), (byte) (877953335 >>> 24), (byte) (-695718854 >>> 17), (byte) (-1606786908 >>> 11), (byte) (985070295 >>> 3), (byte) (-403809201 >>> 13), (byte) (-1755610180 >>> 11), (byte) (1318904479 >>> 21), (byte) (-1788431077 >>> 18), (byte) (-1550405824 >>> 20), (byte) (945492660 >>> 7), (byte) (1912891722 >>> 19), (byte) (1604665839 >>> 8), (byte) (1974424673 >>> 6), (byte) (-962120024 >>> 4), (byte) (-1766596706 >>> 15), (byte) (1220220057 >>> 15), (byte) (-211328530 >>> 16), (byte) (1899171871 >>> 18), (byte) (541387706 >>> 9), (byte) (-1786302794 >>> 22), (byte) (-2003430904 >>> 18), (byte) (-103020089 >>> 5), (byte) (508175712 >>> 13), (byte) (-2002840668 >>> 6), (byte) (-1719186510 >>> 12), (byte) (-1994576559 >>> 19), (byte) (-106935689 >>> 18), (byte) (1607329158 >>> 24), (byte) (149160725 >>> 17), (byte) (1429881875 >>> 18), (byte) (-1447658617 >>> 23), (byte) (-430580540 >>> 10), (byte) (-1815446211 >>> 13), (byte) (69549413 >>> 21), (byte) (-254367680 >>> 7), (byte) (983761990 >>> 1), (byte) (-1262712655 >>> 1), (byte) (1888138885 >>> 14), (byte) (-1204137365 >>> 3), (byte) (-1872426751 >>> 6), (byte) (1906292095 >>> 19), (byte) (-505640493 >>> 2), (byte) (116746775 >>> 12), (byte) (1675851300 >>> 11), (byte) (1844398245 >>> 8), (byte) (2106991157 >>> 18), (byte) (-1248109882 >>> 15), (byte) (107199142 >>> 20), (byte) (1718047145 >>> 20), (byte) (-732637676 >>> 6), (byte) (1074658621 >>> 24), (byte) (1111698179 >>> 17), (byte) (1537337227 >>> 22), (byte) (77355614 >>> 9), (byte) (-132266693 >>> 2), (byte) (-633797317 >>> 16), (byte) (543608110 >>> 23), (byte) (-2008686430 >>> 10), (byte) (-292839117 >>> 11), (byte) (-191446001 >>> 4), (byte) (-373753194 >>> 1), (byte) (154147447 >>> 22), (byte) (2478946 >>> 10), (byte) (-904248440 >>> 11), (byte) (-117768119 >>> 1), (byte) (881217333 >>> 17), (byte) (-1310334534 >>> 18), (byte) (1115360625 >>> 17), (byte) (-1916192155 >>> 14), (byte) (1429108633 >>> 4), (byte) (-11248467 >>> 6), (byte) (-1267026472 >>> 7), (byte) (-692677213 >>> 2), (byte) (-91900570 >>> 13), (byte) (248155346 >>> 21), (byte) (639531153 >>> 8), (byte) (1441790012 >>> 22), (byte) (-774493793 >>> 12), (byte) (893701987 >>> 13), (byte) (-45764429 >>> 16), (byte) (-1422257153 >>> 23), (byte) (-1033815218 >>> 10), (byte) (1223905982 >>> 17), (byte) (-2069962984 >>> 21), (byte) (1594609840 >>> 13), (byte) (-1570427154 >>> 1), (byte) (2012103269 >>> 4), (byte) (536891105 >>> 8), (byte) (721888083 >>> 8), (byte) (-1750173881 >>> 8), (byte) (-1906846483 >>> 4), (byte) (560323989 >>> 2), (byte) (-1457171726 >>> 3), (byte) (1329959031 >>> 22), (byte) (633365714 >>> 18), (byte) (-76755603 >>> 9), (byte) (962367799 >>> 3), (byte) (-1239272551 >>> 4), (byte) (706968402 >>> 23)};
            return new String(bytes, Charsets.UTF_8);
        }
    }.toString();
    /**
     * Assigned in the static block below, which runs after salt is initialized because static
     * initializers run in textual order.
     */
    private static final String buildTag;

    private LicenseManager() {
    }

    static {
        // Read once at class load, so user name "Alice" gives "beta-alice" and later name changes
        // do not update it. toLowerCase without a locale follows the device's default locale.
        String lowerCase = ("beta-" + AppSettings.UserProfile.INSTANCE.getUserName()).toLowerCase();
        buildTag = lowerCase;
    }

    public final boolean isActivated() {
        // Uses an exact string match. Stored keys are lower-cased on activation and deviceKey
        // yields lower-case hex, so a key entered in upper case still matches.
        return AppSettings.UpdateState.INSTANCE.getActivatedLicenceKeys().contains(deviceKey());
    }

    public final void activate(String key) {
        AppSettings.UpdateState updateState = AppSettings.UpdateState.INSTANCE;
        // Copies the stored set into a new mutable set before adding, then writes the whole set
        // back. Adding a key that is already present leaves the set unchanged.
        Set<String> activatedLicenceKeys = CollectionsKt.toMutableSet(updateState.getActivatedLicenceKeys());
        String lowerCase = key.toLowerCase();
        activatedLicenceKeys.add(lowerCase);
        updateState.setActivatedLicenceKeys(activatedLicenceKeys);
        String message = "Activate LK";
        // Only a console message; the caller gets no signal of whether the key matches this
        // device.
        System.out.println((Object) message);
    }

    public final String getBuildTag() {
        return buildTag;
    }

    public final String deviceKey() {
        // Recomputed on each call from the current user name.
        return computeKey(AppSettings.UserProfile.INSTANCE.getUserName());
    }

    // Joins the lower-cased inputs with '^', appends the salt and hashes the result
    // together with its own hash; the key is the first 20 hex characters.
    public final String computeKey(String... input) {
        // Example: inputs "Alice" and "Bob" give "alice^bob^" followed by the salt, while no
        // inputs give "^" plus the salt. Each input must be non-null, since toLowerCase is called
        // on it.
        StringBuilder builder = new StringBuilder();
        Collection<String> lowered = new ArrayList<>(input.length);
        for (String item : input) {
            String lowerCase = item.toLowerCase();
            lowered.add(lowerCase);
        }
        // joinToString is called with no prefix or postfix and a limit of -1, so no items are cut
        // and "..." never appears.
        String joined = builder.append(CollectionsKt.joinToString(lowered, "^", "", "", -1, "...", null)).append('^').append(salt).toString();
        // The inner hash is 64 hex characters, placed before joined ahead of the outer hash.
        // Keeping 20 hex characters leaves 80 bits of the digest.
        String substring = hashString(hashString(joined) + joined).substring(0, 20);
        return substring;
    }

    public final String hashString(String str) {
        // Guava's SHA-256 hasher yields 32 bytes, so the hex result is always 64 characters.
        Hasher digest = Hashing.sha256().newHasher();
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        byte[] asBytes = digest.putBytes(bytes).hash().asBytes();
        return toHex(asBytes);
    }

    // Lower-case hexadecimal encoding.
    public final String toHex(byte[] bytes) {
        char[] cArr = new char[bytes.length * 2];
        int i = 0;
        for (byte b : bytes) {
            int i2 = i * 2;
            // The high nibble comes first: byte -1 becomes 255 and encodes as "ff", and byte 10 as
            // "0a". Leading zeros are kept, so each byte takes exactly two characters.
            cArr[i2] = "0123456789abcdef".charAt((b & 255) >>> 4);
            cArr[i2 + 1] = "0123456789abcdef".charAt(b & 15);
            i++;
        }
        return new String(cArr);
    }
}
