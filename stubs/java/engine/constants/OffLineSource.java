package engine.constants;

/**
 * Stand-in for the SingSound SDK's constants: the languages of the offline resources.
 */
public enum OffLineSource {
    SOURCE_EN("en"), SOURCE_CH("cn"), SOURCE_BOTN("both");

    private final String value;

    OffLineSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
