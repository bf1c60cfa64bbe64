package engine.constants;

/**
 * Stand-in for the SingSound SDK's constants: the audio types of a local recording.
 */
public enum AudioType {
    WAV("wav"), PCM("pcm");

    private final String value;

    AudioType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
