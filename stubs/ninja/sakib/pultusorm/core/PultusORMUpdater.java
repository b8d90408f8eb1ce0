/*
 * Builder gathers the column values to set, kept in insertion order, and a condition into one
 * updater.
 */
package ninja.sakib.pultusorm.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for PultusORM's PultusORMUpdater (JitPack library, not served): the columns to set and
 * the condition that picks the rows.
 */
public final class PultusORMUpdater {
    final Map<String, Object> values;
    final PultusORMCondition condition;

    private PultusORMUpdater(Map<String, Object> values, PultusORMCondition condition) {
        this.values = values;
        this.condition = condition;
    }

    public static final class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private PultusORMCondition condition;

        public Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder condition(PultusORMCondition condition) {
            this.condition = condition;
            return this;
        }

        public PultusORMUpdater build() {
            return new PultusORMUpdater(values, condition);
        }
    }
}
