/*
 * Contract for producing a report's attachment Uris from its report data and a context.
 */
package report.attachments;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import report.ReportData;

public interface AttachmentUriProvider {
  List<Uri> collectUris(Context context, ReportData reportData);
}
