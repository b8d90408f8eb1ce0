package ocr;

import java.util.LinkedList;

/**
 * Counts how often a code occurs among the last reads. Only the newest {@code capacity} reads are
 * kept, so a code must recur within that window to reach a count.
 */
public final class CodeCounter {
    private final int capacity;
    private final LinkedList<String> reads = new LinkedList<>();

    public CodeCounter(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(String code) {
        reads.add(code);
        while (reads.size() > capacity) {
            reads.removeFirst();
        }
    }

    public synchronized int count(String code) {
        int count = 0;
        for (String read : reads) {
            if (read.equals(code)) {
                count++;
            }
        }
        return count;
    }
}
