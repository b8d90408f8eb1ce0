package app.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A formatter made of child formatters. The children sit in a CopyOnWriteArrayList, so a child
 * may be added while a message is being formatted.
 */
public abstract class FormatterGroup implements LogFormatter {
    private final CopyOnWriteArrayList<LogFormatter> formatters = new CopyOnWriteArrayList<>();

    public List<LogFormatter> getFormatters() {
        return formatters;
    }
}
