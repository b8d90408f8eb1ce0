package report;

import java.util.List;

/**
 * What a report carries for its attachments: the paths (Uri strings) of the files to attach.
 */
public final class ReportData {
    private final List<String> attachmentPaths;

    public ReportData(List<String> attachmentPaths) {
        this.attachmentPaths = attachmentPaths;
    }

    public List<String> getAttachmentPaths() {
        return attachmentPaths;
    }
}
