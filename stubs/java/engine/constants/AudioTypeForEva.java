package engine.constants;

/**
 * Stand-in for the SingSound SDK's constants: the audio type uploaded for evaluation.
 */
public enum AudioTypeForEva {
    WAV("wav");

    private final String value;

    AudioTypeForEva(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
