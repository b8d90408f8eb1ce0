package ninja.sakib.pultusorm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PultusORM's PultusORMCondition (JitPack library, not served): a WHERE clause whose
 * values are kept apart as SQL parameters.
 */
public final class PultusORMCondition {
    final String clause;
    final List<Object> args;

    private PultusORMCondition(String clause, List<Object> args) {
        this.clause = clause;
        this.args = args;
    }

    public static final class Builder {
        private final StringBuilder clause = new StringBuilder();
        private final List<Object> args = new ArrayList<>();

        public Builder eq(String key, Object value) {
            clause.append('"').append(key).append("\" = ?");
            args.add(value);
            return this;
        }

        public Builder and() {
            clause.append(" AND ");
            return this;
        }

        public PultusORMCondition build() {
            return new PultusORMCondition(clause.toString(), args);
        }
    }
}
