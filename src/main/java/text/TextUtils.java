package text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain text from the HTML the API returns in trackable goals, descriptions and log texts: strip
 * removes the markup, unescape then decodes the character references.
 */
public final class TextUtils {
  private static final Pattern BREAK = Pattern.compile("<br\\s*/?>|</p\\s*>", Pattern.CASE_INSENSITIVE);
  // A tag starts with a letter, so log smileys such as "<[|)]" stay.
  private static final Pattern TAG = Pattern.compile("</?[a-zA-Z][^<>]*>");
  private static final Pattern REFERENCE = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|amp|lt|gt|quot|apos|nbsp);");

  private TextUtils() {
  }

  // Line breaks and paragraph ends become newlines, other tags are dropped, then the text is
  // trimmed.
  public static String strip(String text) {
    String withBreaks = BREAK.matcher(text).replaceAll("\n");
    return TAG.matcher(withBreaks).replaceAll("").trim();
  }

  public static String unescape(String text) {
    Matcher matcher = REFERENCE.matcher(text);
    StringBuffer result = new StringBuffer();
    while (matcher.find()) {
      String name = matcher.group(1);
      String decoded;
      if (name.startsWith("#")) {
        boolean hex = name.startsWith("#x") || name.startsWith("#X");
        int codePoint = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
        // A number that is no character stays as written.
        decoded = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : matcher.group();
      } else if (name.equals("amp")) {
        decoded = "&";
      } else if (name.equals("lt")) {
        decoded = "<";
      } else if (name.equals("gt")) {
        decoded = ">";
      } else if (name.equals("quot")) {
        decoded = "\"";
      } else if (name.equals("apos")) {
        decoded = "'";
      } else {
        decoded = "\u00a0";
      }
      matcher.appendReplacement(result, Matcher.quoteReplacement(decoded));
    }
    matcher.appendTail(result);
    return result.toString();
  }
}
