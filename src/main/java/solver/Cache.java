package solver;

/**
 * The solver's variables, indexed by id.
 */
public class Cache {
    SolverVariable[] variables = new SolverVariable[32];
}
