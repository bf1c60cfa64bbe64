package lib.audio.record.core;

/**
 * Stand-in for the unserved recorder's listener.
 */
public interface RecordListener {
    void onRecordStateChanged(boolean start);

    void onRecordTime(long time);

    void onRecordData(short[] data);

    void onRecordProgress(long time, float percent);

    /** The WAV file, or null when nothing could be recorded. */
    void onRecordFinish(String tempFilePath);

    void onError(String description);
}
