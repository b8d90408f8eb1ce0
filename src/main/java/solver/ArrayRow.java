package solver;

/**
 * A row of the solver: the variable it defines and its coefficients for the other variables.
 */
public class ArrayRow {
    /**
     * The coefficients of a row, one per variable.
     */
    public interface RowVariables {
        int getCurrentSize();

        SolverVariable getVariable(int index);

        float getVariableValue(int index);

        float get(SolverVariable variable);

        void put(SolverVariable variable, float value);

        void add(SolverVariable variable, float value, boolean removeFromDefinition);

        float remove(SolverVariable variable, boolean removeFromDefinition);

        boolean containsKey(SolverVariable variable);

        float substitute(ArrayRow definition, boolean removeFromDefinition);

        void clear();

        void updateArrayRowDivideByAmount(float amount);

        void invertSign();
    }

    public SolverVariable variable = null;
    public final RowVariables variables;

    public ArrayRow(Cache cache) {
        this.variables = new ArrayLinkedVariables(this, cache);
    }
}
