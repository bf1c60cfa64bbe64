package com.xs.record;

/**
 * Stand-in for the SingSound SDK's stream recorder. The engine only declares a field of this
 * type and never creates one; recording goes through XSAudioRecorder.
 */
public class StreamAudioRecorder {
}
