package solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A variable of the solver, known by its id in the Cache. It keeps the rows it is used in.
 */
public class SolverVariable {
    public final int id;
    public int usageInRowCount = 0;
    final List<ArrayRow> rows = new ArrayList<>();

    public SolverVariable(Cache cache, int id) {
        this.id = id;
        if (id >= cache.variables.length) {
            cache.variables = Arrays.copyOf(cache.variables, id * 2);
        }
        cache.variables[id] = this;
    }

    final void addToRow(ArrayRow row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    final void removeFromRow(ArrayRow row) {
        rows.remove(row);
    }

    @Override
    public String toString() {
        return "v" + id;
    }
}
