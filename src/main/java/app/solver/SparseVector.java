package app.solver;

import java.util.Arrays;

/**
 * Coefficients of a row, kept as a linked list over parallel arrays ordered by variable id.
 */
public class SparseVector implements Constraint.Row {
    /**
     * Entries are linked from head in ascending variable id, and walks stop at -1 or after count
     * steps. Slots freed by removeVariable hold id -1. Until full is set, slots 0..tail are used
     * in order; afterwards tail marks the most recently freed slot.
     */
    private static float epsilon = 0.001F;
    private int capacity = 8;
    private int head = -1;
    private int tail = -1;
    int count = 0;
    private boolean full = false;
    private final Constraint owner;
    private SolverVariable lastVariable = null;
    private int[] variables = new int[this.capacity];
    private int[] nextIndex = new int[this.capacity];
    private float[] values = new float[this.capacity];
    protected final LinearSolver system;

    SparseVector(Constraint constraint, LinearSolver solver) {
        this.owner = constraint;
        this.system = solver;
    }

    @Override
    public float getValueAt(int index) {
        // Index counts positions along the list, in ascending id order, not array slots. Out of
        // range gives 0.
        int i = this.head;
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            if (j == index) {
                return this.values[i];
            }
            i = this.nextIndex[i];
            j++;
        }
        return 0.0F;
    }

    @Override
    public void addToVariable(SolverVariable variable, float value, boolean updateRows) {
        // Additions smaller in magnitude than epsilon (0.001) are ignored and never create an
        // entry.
        if ((value > -epsilon) && (value < epsilon))
            return;
        int i = this.head;
        if (i == -1) {
            // An empty list always restarts at slot 0.
            this.head = 0;
            this.values[this.head] = value;
            this.variables[this.head] = variable.id;
            this.nextIndex[this.head] = -1;
            variable.usageCount += 1;
            variable.addToRow(this.owner);
            this.count += 1;
            if (!this.full) {
                this.tail += 1;
                if (this.tail >= this.variables.length) {
                    this.full = true;
                    this.tail = (this.variables.length - 1);
                }
            }
        } else {
            int j = 0;
            int k = -1;
            while ((i != -1) && (j < this.count)) {
                if (this.variables[i] == variable.id) {
                    float[] sums = this.values;
                    sums[i] += value;
                    float[] current = this.values;
                    // Sums within epsilon snap to zero: 0.5 + -0.4995 leaves 0.0005, which becomes
                    // 0 and unlinks the entry.
                    if ((current[i] > -epsilon) && (current[i] < epsilon)) {
                        current[i] = 0.0F;
                    }
                    if (sums[i] == 0.0F) {
                        if (i == this.head) {
                            this.head = this.nextIndex[i];
                        } else {
                            // Ids ascend along the list, so every node passed before the match has
                            // a smaller id and k is its direct predecessor.
                            this.nextIndex[k] = this.nextIndex[i];
                        }
                        // With updateRows false the variable keeps its row registration, but its
                        // usage count still drops.
                        if (updateRows) {
                            variable.removeFromRow(this.owner);
                        }
                        if (this.full) {
                            this.tail = i;
                        }
                        variable.usageCount -= 1;
                        this.count -= 1;
                    }
                    return;
                }
                if (this.variables[i] < variable.id)
                    k = i;
                i = this.nextIndex[i];
                j++;
            }

            // reuse the freed slot at the tail, else look for an empty one, else grow
            int m = this.tail + 1;
            if (this.full) {
                m = this.tail;
                if (this.variables[this.tail] != -1)
                    m = this.variables.length;
            }
            int n = m;
            int slot;
            if ((m >= this.variables.length) && (this.count < this.variables.length))
                for (slot = 0; slot < this.variables.length; slot++) {
                    if (this.variables[slot] != -1)
                        continue;
                    n = slot;
                    break;
                }

            // Growing doubles capacity, e.g. 8 to 16. Arrays.copyOf keeps every slot index, so
            // existing links stay valid and the new entry takes slot 8.
            if (n >= this.variables.length) {
                n = this.variables.length;
                this.capacity *= 2;
                this.full = false;
                // Set one below the new slot so the increment below moves tail onto it.
                this.tail = (n - 1);
                this.values = Arrays.copyOf(this.values, this.capacity);
                this.variables = Arrays.copyOf(this.variables, this.capacity);
                this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
            }
            this.variables[n] = variable.id;
            this.values[n] = value;
            // Insert after the last smaller id, or at the front when none is smaller, keeping ids
            // ascending.
            if (k != -1) {
                this.nextIndex[n] = this.nextIndex[k];
                this.nextIndex[k] = n;
            } else {
                this.nextIndex[n] = this.head;
                this.head = n;
            }
            variable.usageCount += 1;
            variable.addToRow(this.owner);
            this.count += 1;
            if (!this.full) {
                this.tail += 1;
            }
            if (this.tail >= this.variables.length) {
                this.full = true;
                this.tail = (this.variables.length - 1);
            }
        }
    }

    @Override
    public boolean hasVariable(SolverVariable variable) {
        int i = this.head;
        if (i == -1)
            return false;
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            if (this.variables[i] == variable.id)
                return true;
            i = this.nextIndex[i];
            j++;
        }

        return false;
    }

    @Override
    public final void clear() {
        int i = this.head;
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            // Row registrations are dropped through the solver's variable table, and ids with no
            // variable there are skipped.
            SolverVariable variable = this.system.variables[this.variables[i]];
            if (variable != null) {
                variable.removeFromRow(this.owner);
            }
            i = this.nextIndex[i];
            j++;
        }

        // Resetting head, tail and full lets later inserts overwrite the old slots from 0.
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.count = 0;
    }

    @Override
    public final float removeVariable(SolverVariable variable, boolean updateRows) {
        if (this.lastVariable == variable) {
            this.lastVariable = null;
        }
        int i = this.head;
        if (i == -1)
            return 0.0F;
        int j = 0;
        int k = -1;
        while ((i != -1) && (j < this.count)) {
            if (this.variables[i] == variable.id) {
                if (i == this.head) {
                    this.head = this.nextIndex[i];
                } else {
                    this.nextIndex[k] = this.nextIndex[i];
                }
                if (updateRows) {
                    variable.removeFromRow(this.owner);
                }
                variable.usageCount -= 1;
                this.count -= 1;

                // Marks the slot free so the insertion search can find it.
                this.variables[i] = -1;
                if (this.full) {
                    this.tail = i;
                }
                // Returns the removed coefficient. An absent variable gives 0.
                return this.values[i];
            }
            k = i;
            i = this.nextIndex[i];
            j++;
        }

        return 0.0F;
    }

    @Override
    public SolverVariable getVariableAt(int index) {
        // Same position walk as getValueAt. Out of range gives null.
        int i = this.head;
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            if (j == index) {
                return this.system.variables[this.variables[i]];
            }
            i = this.nextIndex[i];
            j++;
        }

        return null;
    }

    @Override
    public float substitute(Constraint constraint, boolean updateRows) {
        // Replaces the constraint's variable with factor times its row. E.g. with 2·v here and row
        // {a: 1, b: -3}, v goes and 2·a and -6·b are added. If v is absent, the factor is 0 and
        // every addition falls under epsilon.
        float factor = getValueOf(constraint.variable);
        removeVariable(constraint.variable, updateRows);
        Constraint.Row row = constraint.row;
        int i = row.getSize();
        for (int j = 0; j < i; j++) {
            SolverVariable rowVariable = row.getVariableAt(j);
            float coefficient = row.getValueOf(rowVariable);
            addToVariable(rowVariable, coefficient * factor, updateRows);
        }

        return factor;
    }

    @Override
    public void divideBy(float divisor) {
        int i = this.head;
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            float[] current = this.values;
            // A zero divisor follows float rules, turning every entry into ±Infinity or NaN.
            // Entries shrunk below epsilon stay linked.
            current[i] /= divisor;
            i = this.nextIndex[i];
            j++;
        }
    }

    @Override
    public final void putVariable(SolverVariable variable, float value) {
        // Only an exact 0 removes the entry, with row update. Unlike addToVariable, tiny nonzero
        // values are stored.
        if (value == 0.0F) {
            removeVariable(variable, true);
            return;
        }
        int i = this.head;
        if (i == -1) {
            this.head = 0;
            this.values[this.head] = value;
            this.variables[this.head] = variable.id;
            this.nextIndex[this.head] = -1;
            variable.usageCount += 1;
            variable.addToRow(this.owner);
            this.count += 1;
            if (!this.full) {
                this.tail += 1;
                if (this.tail >= this.variables.length) {
                    this.full = true;
                    this.tail = (this.variables.length - 1);
                }
            }
        } else {
            int j = 0;
            int k = -1;
            while ((i != -1) && (j < this.count)) {
                if (this.variables[i] == variable.id) {
                    this.values[i] = value;
                    return;
                }
                if (this.variables[i] < variable.id) {
                    k = i;
                }
                i = this.nextIndex[i];
                j++;
            }

            // reuse the freed slot at the tail, else look for an empty one, else grow
            int n = this.tail + 1;
            if (this.full) {
                n = this.tail;
                if (this.variables[this.tail] != -1)
                    n = this.variables.length;
            }
            int target = n;
            if ((n >= this.variables.length) && (this.count < this.variables.length))
                for (int slot = 0; slot < this.variables.length; slot++) {
                    if (this.variables[slot] != -1)
                        continue;
                    target = slot;
                    break;
                }

            if (target >= this.variables.length) {
                target = this.variables.length;
                this.capacity *= 2;
                this.full = false;
                this.tail = (target - 1);
                this.values = Arrays.copyOf(this.values, this.capacity);
                this.variables = Arrays.copyOf(this.variables, this.capacity);
                this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
            }
            this.variables[target] = variable.id;
            this.values[target] = value;
            if (k != -1) {
                this.nextIndex[target] = this.nextIndex[k];
                this.nextIndex[k] = target;
            } else {
                this.nextIndex[target] = this.head;
                this.head = target;
            }
            variable.usageCount += 1;
            variable.addToRow(this.owner);
            this.count += 1;
            if (!this.full) {
                this.tail += 1;
            }
            // Marks full once every slot holds an entry, so the next insert takes the freed-slot
            // or grow path.
            if (this.count >= this.variables.length) {
                this.full = true;
            }
            if (this.tail >= this.variables.length) {
                this.full = true;
                this.tail = (this.variables.length - 1);
            }
        }
    }

    @Override
    public final float getValueOf(SolverVariable variable) {
        int i = this.head;
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            if (this.variables[i] == variable.id) {
                return this.values[i];
            }
            i = this.nextIndex[i];
            j++;
        }

        return 0.0F;
    }

    @Override
    public void negate() {
        int i = this.head;
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            float[] current = this.values;
            current[i] *= -1.0F;
            i = this.nextIndex[i];
            j++;
        }
    }

    @Override
    public int getSize() {
        return this.count;
    }

    @Override
    public String toString() {
        int i = this.head;
        String str = "";
        int j = 0;
        while ((i != -1) && (j < this.count)) {
            str = str + " -> ";
            str = str + this.values[i] + " : ";
            str = str + this.system.variables[this.variables[i]];
            i = this.nextIndex[i];
            j++;
        }
        return str;
    }
}
