package settings.model;

public class CodeLabel {
    public int id;
    /**
     * Stored exactly as passed, null included.
     */
    public String label;

    /** {@code id} 와 {@code label} 로 항목을 만든다. */
    public CodeLabel(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
