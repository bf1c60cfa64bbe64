/*
 * Runs speech evaluation through the bridge against the SingEngine that MainActivity builds, with
 * a paced microphone so that recordings take real time. The first test waits for the engine to
 * report itself initialised, starts a recording with WORD, stops it, reads the page's
 * sendRecognizeRecord reply and then plays the saved file back. The other tests cover a start
 * refused while the engine initialises again and one refused without the record permission.
 */
package cn.com.fenroto.educloudstardard.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.tt.SSound;
import com.xs.SingEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

import app.cloud.util.JsBridge;
import testsupport.Screens;
import testsupport.Wait;

/** The page's speech evaluation through the bridge, with the engine as EngineInitThread builds it. */
@RunWith(RobolectricTestRunner.class)
public class SpeechEvaluationTest {

    /**
     * Evaluation settings passed to openRecording by every test; the text to read is in
     * oralContent.
     */
    private static final String WORD = "{\"oralType\":7,\"oralContent\":\"你好\",\"rank\":100,\"rateScale\":1.0,\"outputPhones\":1,\"userId\":\"u1001\"}";

    private MainActivity main;
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // The microphone hands out audio as fast as a real one records it: 32000 bytes a second.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private void openMainWithReadyEngine() {
        main = Screens.main();
        bridge = Screens.bridge(main.mWebView);
        // Both the engine object and its init flag are awaited, since the engine is built after
        // the main screen opens.
        assertTrue(Wait.until(() -> MainActivity.getSingEngine(main) != null && MainActivity.getSingEngine(main).mIsEngineInitSuccess));
    }

    private File recordAndStop() throws InterruptedException {
        bridge.openRecording(WORD);
        assertTrue(Wait.until(() -> MainActivity.getSingEngine(main).mIsRecordStop));
        // At the microphone's pace, 300 ms is about 9600 bytes of audio before the stop.
        Thread.sleep(300);
        bridge.stopRecording();
        String script = Screens.pageGets(main.mWebView, "sendRecognizeRecord");
        // The page's reply carries the evaluation server's authorization refusal as its error.
        assertTrue(script, script.contains("\"error\":\"authorization refused for appKey ''\""));
        File[] recordings = new File(MainActivity.getRecordTempDir(main)).listFiles();
        return recordings[recordings.length - 1];
    }

    @Test
    public void anEvaluationEndsWithTheServersRefusalOnThePageAndItsRecordingPlaysBack() throws Exception {
        Screens.grantAll();
        openMainWithReadyEngine();
        File recording = recordAndStop();
        // More than 44 bytes means audio data follows the standard 44-byte WAV header.
        assertTrue(recording.getName().endsWith(".wav") && recording.length() > 44);

        // Playback takes the file name without .wav as its tokenId.
        bridge.startPlaying("{\"tokenId\":\"" + recording.getName().replace(".wav", "") + "\"}");
        String script = Screens.pageGets(main.mWebView, "onPlayRecordEnd");
        assertTrue(script, script.contains("window.native.onPlayRecordEnd()"));
    }

    @Test
    public void aStartWhileTheEngineInitialisesIsRefused() {
        Screens.grantAll();
        openMainWithReadyEngine();
        SingEngine engine = MainActivity.getSingEngine(main);
        // As after updateWssUrl: the engine is being built again for a new server address.
        engine.mIsEngineInitSuccess = false;
        bridge.openRecording(WORD);
        String script = Screens.pageGets(main.mWebView, "Engine is reIniting.");
        assertTrue(script, script.contains("sendRecognizeRecord"));
        // The new address arrives: the engine is built again, and the one it replaces is deleted.
        long replaced = engine.mEngineState;
        // A new address rebuilds the engine; mEngineState then holds a new handle.
        engine.httpNdsDataSuccess("eval.example");
        assertTrue(Wait.until(() -> engine.mIsEngineInitSuccess));
        assertNotEquals(replaced, engine.mEngineState);
        assertEquals(-1, SSound.ssound_delete(replaced));
    }

    @Test
    public void withoutTheMicrophonePermissionTheStartIsRefused() {
        // RECORD_AUDIO is left ungranted, so the start is refused with no record authority.
        Screens.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMainWithReadyEngine();
        bridge.openRecording(WORD);
        String script = Screens.pageGets(main.mWebView, "no record authority");
        assertTrue(script, script.contains("sendRecognizeRecord"));
    }
}
