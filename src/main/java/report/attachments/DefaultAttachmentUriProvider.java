/*
 * Parses each attachment path of the report as a Uri, keeping the report's order; the context is
 * not used.
 */
package report.attachments;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.acra.ACRA;

import report.ReportData;

public class DefaultAttachmentUriProvider implements AttachmentUriProvider {
  @Override
  public List<Uri> collectUris(Context context, ReportData reportData) {
    ArrayList<Uri> uris = new ArrayList<>();
    Iterator<String> iterator = reportData.getAttachmentPaths().iterator();

    while(iterator.hasNext()) {
      String path = iterator.next();

      // A path whose parsing throws is logged through ACRA and skipped, so the list can be shorter
      // than the input. An empty path list gives an empty result.
      try {
        uris.add(Uri.parse(path));
      } catch (Exception e) {
        ACRA.log.e(ACRA.LOG_TAG, "Failed to parse Uri " + path, e);
      }
    }

    return uris;
  }
}
