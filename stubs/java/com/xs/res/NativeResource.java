package com.xs.res;

/**
 * Stand-in for the SingSound SDK's resource names: the VAD model's asset name.
 */
public class NativeResource {
    public static String vadResourceName = "vad.bin";
}
