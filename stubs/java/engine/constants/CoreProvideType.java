package engine.constants;

/**
 * Stand-in for the SingSound SDK's constants: where an evaluation runs.
 */
public enum CoreProvideType {
    CLOUD("cloud"), NATIVE("native"), AUTO("auto");

    private final String value;

    CoreProvideType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
