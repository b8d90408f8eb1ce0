/*
 * Stores one row's coefficients as a singly linked list threaded through three parallel arrays.
 * variableIds and values hold each entry, nextIndices holds the slot of the following one, and
 * head is the first slot. add, put and remove keep the list in id order and keep each variable's
 * row registration and usageInRowCount in step with membership. Slots freed by remove are marked
 * with id -1 and reused before the arrays grow; when none is free, all three arrays double
 * together. substitute and the index-based getters let the solver rewrite the row by eliminating a
 * defined variable.
 */
package solver;

import java.util.Arrays;

// Row coefficients kept as a linked list, ordered by variable id, over parallel arrays.
public class ArrayLinkedVariables implements ArrayRow.RowVariables {
    /**
     * add treats magnitudes below this as zero, both for the incoming value and for the resulting
     * sum.
     */
    private static float EPSILON = 0.001f;
    /**
     * Number of linked entries. Every walk stops after this many nodes as well as at -1, so it
     * never follows more links than there are entries.
     */
    int count = 0;
    /**
     * Doubles on growth; the three arrays always share this length.
     */
    private int capacity = 8;
    private SolverVariable lastVariable = null;
    private int[] variableIds = new int[capacity];
    private int[] nextIndices = new int[capacity];
    private float[] values = new float[capacity];
    /**
     * -1 means the row is empty; the empty-row branches of add and put then write slot 0.
     */
    private int head = -1;
    /**
     * While not full, this is the highest slot handed out, so tail + 1 is the next fresh slot.
     * Once full, it is the slot most recently freed by remove, which is checked first for reuse.
     */
    private int tail = -1;
    /**
     * Set when tail reaches the end of the arrays, or in put when count fills them. Cleared on
     * growth and by clear.
     */
    private boolean isFull = false;
    private final ArrayRow row;
    /**
     * Maps variable ids back to SolverVariable objects for getVariable, clear and toString.
     */
    protected final Cache cache;

    ArrayLinkedVariables(ArrayRow arrayRow, Cache cache) {
        this.row = arrayRow;
        this.cache = cache;
    }

    @Override
    public float getVariableValue(int index) {
        // Walks from head to the index-th entry in id order, so the cost grows with index. An
        // index at or past count returns 0.
        int current = this.head;
        for (int position = 0; current != -1 && position < this.count; current = this.nextIndices[current], position++) {
            if (position == index) {
                return this.values[current];
            }
        }
        return 0.0f;
    }

    @Override
    public void add(SolverVariable solverVariable, float value, boolean unregister) {
        int i;
        // For example, a value of 0.0005 is dropped without touching the list.
        if (value > (-EPSILON) && value < EPSILON) {
            return;
        }
        int current = this.head;
        // Empty row: the entry goes into slot 0 as the only node, and the variable's usage count
        // and row registration grow with it.
        if (current == -1) {
            this.head = 0;
            this.values[this.head] = value;
            this.variableIds[this.head] = solverVariable.id;
            this.nextIndices[this.head] = -1;
            solverVariable.usageInRowCount++;
            solverVariable.addToRow(this.row);
            this.count++;
            if (!this.isFull) {
                this.tail++;
                if (this.tail >= this.variableIds.length) {
                    this.isFull = true;
                    this.tail = this.variableIds.length - 1;
                }
            }
        } else {
            int previous = -1;
            int position = 0;
            while (true) {
                if (current <= -1 || position >= this.count) {
                    break;
                } else if (this.variableIds[current] == solverVariable.id) {
                    float sum = this.values[current] + value;
                    if (sum > (-EPSILON) && sum < EPSILON) {
                        sum = 0.0f;
                    }
                    this.values[current] = sum;
                    if (sum == 0.0f) {
                        if (current == this.head) {
                            this.head = this.nextIndices[current];
                        } else {
                            this.nextIndices[previous] = this.nextIndices[current];
                        }
                        // Row registration is dropped only when the caller asks, while the usage
                        // count always drops.
                        if (unregister) {
                            solverVariable.removeFromRow(this.row);
                        }
                        if (this.isFull) {
                            this.tail = current;
                        }
                        solverVariable.usageInRowCount--;
                        this.count--;
                    }
                    return;
                } else {
                    // Because the list is in id order, previous ends as the last node whose id is
                    // below the new one. -1 means the new entry becomes head.
                    if (this.variableIds[current] < solverVariable.id) {
                        previous = current;
                    }
                    current = this.nextIndices[current];
                    position++;
                }
            }
            // Picks a slot: the next fresh one, or, when full, the slot in tail if its id is -1.
            // Otherwise it falls to the scan below.
            int nextSlot = this.tail + 1;
            if (this.isFull) {
                if (this.variableIds[this.tail] == -1) {
                    nextSlot = this.tail;
                } else {
                    nextSlot = this.variableIds.length;
                }
            }
            int slot = nextSlot;
            // While count is below capacity, the scan looks for any slot that remove marked with
            // -1.
            if (slot >= this.variableIds.length && this.count < this.variableIds.length) {
                i = 0;
                while (true) {
                    if (i >= this.variableIds.length) {
                        break;
                    } else if (this.variableIds[i] == -1) {
                        slot = i;
                        break;
                    } else {
                        i++;
                    }
                }
            }
            // No free slot, so the arrays double and the new entry takes the first new slot. With
            // capacity 8 and all eight slots in use, slot 8 is used, capacity becomes 16 and tail
            // ends at 8.
            if (slot >= this.variableIds.length) {
                slot = this.variableIds.length;
                this.capacity *= 2;
                this.isFull = false;
                this.tail = slot - 1;
                this.values = Arrays.copyOf(this.values, this.capacity);
                this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
                this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
            }
            this.variableIds[slot] = solverVariable.id;
            this.values[slot] = value;
            // Splices the slot in after previous, or in front of head, which keeps the id order.
            if (previous != -1) {
                this.nextIndices[slot] = this.nextIndices[previous];
                this.nextIndices[previous] = slot;
            } else {
                this.nextIndices[slot] = this.head;
                this.head = slot;
            }
            solverVariable.usageInRowCount++;
            solverVariable.addToRow(this.row);
            this.count++;
            if (!this.isFull) {
                this.tail++;
            }
            // Clamps tail to the last slot and marks the arrays full once fresh slots run out.
            if (this.tail >= this.variableIds.length) {
                this.isFull = true;
                this.tail = this.variableIds.length - 1;
            }
        }
    }

    @Override
    public final float get(SolverVariable solverVariable) {
        int depth = 0;
        // Linear search by id. An absent variable reads as 0, the same as a zero coefficient.
        for (int i = this.head; i != -1 && depth < this.count; i = this.nextIndices[i]) {
            if (this.variableIds[i] == solverVariable.id) {
                return this.values[i];
            }
            depth++;
        }
        return 0.0f;
    }

    @Override
    public final void clear() {
        int index = this.head;
        int depth = 0;
        while (index != -1 && depth < this.count) {
            // Each variable is looked up through the cache and dropped from the row's
            // registrations; a null cache entry is skipped.
            SolverVariable solverVariable = this.cache.variables[this.variableIds[index]];
            if (solverVariable != null) {
                solverVariable.removeFromRow(this.row);
            }
            index = this.nextIndices[index];
            depth++;
        }
        // Only the list bookkeeping is reset. The arrays keep their capacity and old contents,
        // which later inserts overwrite starting at slot 0.
        this.head = -1;
        this.tail = -1;
        this.isFull = false;
        this.count = 0;
    }

    @Override
    public final void put(SolverVariable solverVariable, float value) {
        int i;
        // Exactly zero removes the entry and its registration. Unlike add, there is no epsilon
        // band, so a value such as 0.0005 is stored.
        if (value == 0.0f) {
            remove(solverVariable, true);
            return;
        }
        int current = this.head;
        if (current == -1) {
            this.head = 0;
            this.values[this.head] = value;
            this.variableIds[this.head] = solverVariable.id;
            this.nextIndices[this.head] = -1;
            solverVariable.usageInRowCount++;
            solverVariable.addToRow(this.row);
            this.count++;
            if (!this.isFull) {
                this.tail++;
                if (this.tail >= this.variableIds.length) {
                    this.isFull = true;
                    this.tail = this.variableIds.length - 1;
                    return;
                }
                return;
            }
            return;
        }
        int previous = -1;
        int position = 0;
        while (true) {
            if (current <= -1 || position >= this.count) {
                break;
            } else if (this.variableIds[current] == solverVariable.id) {
                this.values[current] = value;
                return;
            } else {
                if (this.variableIds[current] < solverVariable.id) {
                    previous = current;
                }
                current = this.nextIndices[current];
                position++;
            }
        }
        // Slot choice, growth and splicing follow the same steps as add.
        int nextSlot = this.tail + 1;
        if (this.isFull) {
            if (this.variableIds[this.tail] == -1) {
                nextSlot = this.tail;
            } else {
                nextSlot = this.variableIds.length;
            }
        }
        int slot = nextSlot;
        if (slot >= this.variableIds.length && this.count < this.variableIds.length) {
            i = 0;
            while (true) {
                if (i >= this.variableIds.length) {
                    break;
                } else if (this.variableIds[i] == -1) {
                    slot = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        if (slot >= this.variableIds.length) {
            slot = this.variableIds.length;
            this.capacity *= 2;
            this.isFull = false;
            this.tail = slot - 1;
            this.values = Arrays.copyOf(this.values, this.capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
        }
        this.variableIds[slot] = solverVariable.id;
        this.values[slot] = value;
        if (previous != -1) {
            this.nextIndices[slot] = this.nextIndices[previous];
            this.nextIndices[previous] = slot;
        } else {
            this.nextIndices[slot] = this.head;
            this.head = slot;
        }
        solverVariable.usageInRowCount++;
        solverVariable.addToRow(this.row);
        this.count++;
        if (!this.isFull) {
            this.tail++;
        }
        // Unlike add, put also marks the arrays full once count reaches their length.
        if (this.count >= this.variableIds.length) {
            this.isFull = true;
        }
        if (this.tail >= this.variableIds.length) {
            this.isFull = true;
            this.tail = this.variableIds.length - 1;
        }
    }

    @Override
    public int getCurrentSize() {
        return this.count;
    }

    // Replaces the definition's variable in this row by the definition's other terms, scaled by its coefficient here.
    @Override
    public float substitute(ArrayRow definition, boolean unregister) {
        // Example: this row holds x with 2, and definition.variables holds y with 3 and z with -1.
        // x is removed, then y gains 6 and z gains -2 through add, which merges them with any y or
        // z already here, and 2 is returned. If x is absent, the coefficient is 0, every product
        // falls inside add's epsilon band, and the row is unchanged.
        float coefficient = get(definition.variable);
        remove(definition.variable, unregister);
        ArrayRow.RowVariables definitionVariables = definition.variables;
        int size = definitionVariables.getCurrentSize();
        for (int i = 0; i < size; i++) {
            SolverVariable variable = definitionVariables.getVariable(i);
            add(variable, definitionVariables.get(variable) * coefficient, unregister);
        }
        return coefficient;
    }

    @Override
    public SolverVariable getVariable(int index) {
        int current = this.head;
        // Same positional walk as getVariableValue; an index out of range gives null.
        for (int position = 0; current != -1 && position < this.count; current = this.nextIndices[current], position++) {
            if (position == index) {
                return this.cache.variables[this.variableIds[current]];
            }
        }
        return null;
    }

    @Override
    public final float remove(SolverVariable solverVariable, boolean unregister) {
        int next;
        int position = 0;
        if (this.lastVariable == solverVariable) {
            this.lastVariable = null;
        }
        if (this.head == -1) {
            return 0.0f;
        }
        int current = this.head;
        int previous = -1;
        while (current != -1 && position < this.count) {
            // On a match, the node is unlinked, its slot is marked free with id -1 and the stored
            // coefficient is returned. If the arrays are full, tail records this slot so the next
            // insert reuses it.
            if (this.variableIds[current] == solverVariable.id) {
                if (current == this.head) {
                    this.head = this.nextIndices[current];
                } else {
                    this.nextIndices[previous] = this.nextIndices[current];
                }
                if (unregister) {
                    solverVariable.removeFromRow(this.row);
                }
                solverVariable.usageInRowCount--;
                this.count--;
                this.variableIds[current] = -1;
                if (this.isFull) {
                    this.tail = current;
                }
                return this.values[current];
            }
            next = this.nextIndices[current];
            position++;
            previous = current;
            current = next;
        }
        // An absent variable returns 0 and changes nothing.
        return 0.0f;
    }

    @Override
    public boolean containsKey(SolverVariable solverVariable) {
        int position = 0;
        if (this.head == -1) {
            return false;
        }
        for (int current = this.head; current != -1 && position < this.count; current = this.nextIndices[current]) {
            if (this.variableIds[current] == solverVariable.id) {
                return true;
            }
            position++;
        }
        return false;
    }

    @Override
    public void updateArrayRowDivideByAmount(float amount) {
        int position = 0;
        int current = this.head;
        while (current != -1 && position < this.count) {
            // Each coefficient is divided by amount; under float division an amount of 0 gives
            // infinite or NaN values.
            this.values[current] = this.values[current] / amount;
            current = this.nextIndices[current];
            position++;
        }
    }

    @Override
    public void invertSign() {
        int position = 0;
        int current = this.head;
        while (current != -1 && position < this.count) {
            // Negates each coefficient in place; links and membership are unchanged.
            this.values[current] = this.values[current] * (-1.0f);
            current = this.nextIndices[current];
            position++;
        }
    }

    @Override
    public String toString() {
        int position = 0;
        String result = "";
        // Each entry appends " -> value : variable" in id order, using the cache to print the
        // variable. An empty row gives an empty string.
        for (int current = this.head; current != -1 && position < this.count; current = this.nextIndices[current]) {
            String prefix = result + " -> ";
            position++;
            result = (prefix + this.values[current] + " : ") + this.cache.variables[this.variableIds[current]];
        }
        return result;
    }
}
