/*
 * Checks NRTC's statistics items and diagnostic helpers without a call in progress.
 * SessionStatistic gathers a sample on each refresh, makes a report due every thirtieth, and
 * drains its samples when refreshed after the report; the other items fill a JSONObject once. The
 * diagnostics test covers the log, battery, memory and handler-thread helpers, and the last test
 * feeds accelerometer events to OrientationListener to check the rotations it reports.
 */
package com.netease.nrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.LongSparseArray;

import com.netease.nrtc.util.DebugInfoLogger;
import com.netease.nrtc.util.EnvironmentUtil;
import com.netease.nrtc.util.MemoryStorageInfo;
import com.netease.nrtc.util.MiscHandlerHolder;
import com.netease.nrtc.util.OrientationListener;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VideoRxSubscribeModel;
import com.netease.nrtc.monitor.statistics.ConnectTimeStatistic;
import com.netease.nrtc.monitor.statistics.DeviceInfoStatistic;
import com.netease.nrtc.monitor.statistics.QosStrategyStatistic;
import com.netease.nrtc.monitor.statistics.SessionStatistic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAndDiagnosticsTest {

    /**
     * Shared by the tests; EngineConfig.context is set to it before code that reads the engine's
     * context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aSessionReportHoldsEverySampleWithTheFieldsTheSettersWrite() throws Exception {
        SessionStatistic statistic = new SessionStatistic();
        // The checks read the setters' arguments by position: videoPFrameK and videoIFrameK take
        // the 1st and 3rd (1, 3), bweNetDelayAverage the 3rd of setBweNetDelay (5), videoReSendNum
        // and recorderMissingRate the 3rd and 8th of setNetworkRates (3, 7), and for uid 42 the
        // frame lost rate, videoJBBufferDelayMax and receive bitrate the 5th, 6th and 8th of
        // setVideoFrameStats (6, 80, 300).
        statistic.getBuilder().setVideoPFrameKN(1, 2, 3, 4).setBweNetDelay(10, 2, 5, 4)
                .setNetworkRates(64, 500, 3, 0, 0, 0, 0, 7, 0, 1)
                .setVideoFrameStats(42L, 90, 10, 5, 6, 80, 20, 300);
        LongSparseArray<VideoRxStatistics> received = new LongSparseArray<>();
        VideoRxStatistics video = new VideoRxStatistics();
        video.width = 320;
        video.height = 240;
        video.frameRate = 15;
        received.put(42L, video);
        LongSparseArray<VideoRxSubscribeModel> subscribed = new LongSparseArray<>();
        VideoRxSubscribeModel model = new VideoRxSubscribeModel();
        model.subscribed = true;
        subscribed.put(42L, model);
        // Uid 42 is both received and subscribed, so its resolution, 320x240, appears under rx.
        statistic.updateVideoRxStats(received, subscribed);

        // The first 29 refreshes each add a sample without making a report due.
        for (int i = 1; i < 30; i++) {
            assertFalse(statistic.refreshAndCheckReport());
        }
        // Every 30th sample makes a report due.
        assertTrue(statistic.refreshAndCheckReport());
        JSONObject report = new JSONObject();
        statistic.populate(report);
        // The interval grows by 2 per sample: 30 samples give 60, and one sample after the drain
        // gives 2.
        assertEquals(30, report.getInt("samples"));
        assertEquals(60, report.getInt("interval"));
        JSONObject tx = report.getJSONObject("tx");
        // Each array holds one entry per sample, 30 here, and the builder's values repeat in every
        // sample up to the report.
        assertEquals(30, tx.getJSONArray("videoPFrameK").length());
        assertEquals(1, tx.getJSONArray("videoPFrameK").getInt(0));
        assertEquals(3, tx.getJSONArray("videoIFrameK").getInt(0));
        assertEquals(5, tx.getJSONArray("bweNetDelayAverage").getInt(0));
        assertEquals(3, tx.getJSONArray("videoReSendNum").getInt(0));
        assertEquals(7, tx.getJSONArray("recorderMissingRate").getInt(0));
        JSONObject rx = report.getJSONObject("rx").getJSONObject("42").getJSONObject("video");
        assertEquals("320x240", rx.getJSONArray("videoResolution").getString(29));
        assertEquals(80, rx.getJSONArray("videoJBBufferDelayMax").getInt(0));
        assertEquals(6, rx.getJSONArray("videoFrameLostRate").getInt(0));
        assertEquals(300, rx.getJSONArray("videoReceiveBitrate").getInt(0));

        // The report drains the samples and resets the fields.
        statistic.refreshAndCheckReport();
        JSONObject next = new JSONObject();
        statistic.populate(next);
        assertEquals(1, next.getInt("samples"));
        assertEquals(2, next.getInt("interval"));
        assertFalse(next.getJSONObject("tx").has("videoPFrameK"));
    }

    @Test
    public void theOtherItemsWriteTheirFieldsOnce() throws Exception {
        EngineConfig.context = app;
        JSONObject device = new JSONObject();
        // The device item writes the app key as given, the network type in lower case and a
        // platform that begins with Android-.
        new DeviceInfoStatistic("app-key").populate(device);
        assertEquals("app-key", device.getString("appkey"));
        assertEquals(device.getString("net"), device.getString("net").toLowerCase());
        assertTrue(device.getString("platform").startsWith("Android-"));

        ConnectTimeStatistic connect = new ConnectTimeStatistic();
        // Idling the main looper moves SystemClock on, so signalling takes 300 ms, and the connect
        // time, counted from the signalling end, is 200 ms.
        connect.setSignallingStart(android.os.SystemClock.elapsedRealtime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        connect.markSignallingEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        connect.markConnectEnd();
        JSONObject times = new JSONObject();
        connect.populate(times);
        assertEquals(300, times.getInt("signalling_time"));
        assertEquals(200, times.getInt("connect_time"));
        JSONObject again = new JSONObject();
        // A second populate writes nothing, since these times are written only once.
        connect.populate(again);
        assertEquals(0, again.length());

        QosStrategyStatistic qos = new QosStrategyStatistic();
        qos.builder().setStrategy(3);
        JSONObject strategy = new JSONObject();
        qos.populate(strategy);
        assertEquals(3, strategy.getInt("qos_strategy"));
    }

    @Test
    public void theDiagnosticsDescribeTheAppDeviceAndMemory() throws Exception {
        EngineConfig.context = app;
        // logAll logs under the NRTC tag, including an App line that starts with the package name.
        DebugInfoLogger.logAll();
        assertTrue(ShadowLog.getLogsForTag("NRTC").stream().anyMatch(log -> log.msg.startsWith("App: {packageName:[" + app.getPackageName() + "]")));
        assertTrue(DebugInfoLogger.isHttpUrl("https://example.com"));
        assertFalse(DebugInfoLogger.isHttpUrl("ftp://example.com"));

        // Before any battery broadcast the level is --; a sticky broadcast of level 45 on scale 50
        // gives 45 * 100 / 50 = 90 %.
        assertEquals("--", EnvironmentUtil.getBatteryLevel());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals("90 %", EnvironmentUtil.getBatteryLevel());
        assertTrue(EnvironmentUtil.getLogDir(app).endsWith("log"));

        // 1572864 bytes is 1.5 * 1048576, shown with two decimals as 1.50 MB; 3891256 KB times
        // 1024 is 3984646144 bytes.
        assertEquals("1.50 MB", MemoryStorageInfo.formatSize(1572864));
        assertEquals(3984646144L, MemoryStorageInfo.parseSizeValue("3891256 KB", "KB", 1024));
        // The usage string is a percentage with one decimal, then a bracketed size with two
        // decimals and a K, M or G unit.
        assertTrue(MemoryStorageInfo.memoryUsageString(), MemoryStorageInfo.memoryUsageString().matches("\\d+\\.\\d% \\[\\d+\\.\\d\\d [KMG]B]"));

        AtomicReference<String> thread = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        MiscHandlerHolder misc = MiscHandlerHolder.getInstance();
        // The posted task records the name of the thread it ran on, and the latch holds the test
        // until it has run.
        misc.getHandler().post(() -> {
            thread.set(Thread.currentThread().getName());
            ran.countDown();
        });
        ran.await();
        assertEquals("nrtc_misc", thread.get());
        // After release, getInstance makes a new holder, and that one is released too.
        misc.release();
        assertNotSame(misc, MiscHandlerHolder.getInstance());
        MiscHandlerHolder.getInstance().release();
    }

    @Test
    public void theOrientationListenerTurnsGravityIntoRotationsWithHysteresis() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the listener has a sensor; the events below are sent for
        // listener.sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        List<Integer> rotations = new ArrayList<>();
        // The subclass records each rotation the listener reports, in order.
        OrientationListener listener = new OrientationListener(app, null) {
            @Override
            public void onOrientationChanged(int rotation) {
                rotations.add(rotation);
            }
        };
        listener.enable();
        long[] now = {0};
        // Each tilt is held for a second and a half of 20 ms samples, tilted by degrees from upright.
        for (int degrees : new int[]{0, 90, 180, 270, 0, 50, 0, 80}) {
            // Gravity of 9.81 is split by the tilt: at 90 degrees x is 9.81 and y about 0, and at
            // 180 y is -9.81.
            float x = (float) (9.81 * Math.sin(Math.toRadians(degrees)));
            float y = (float) (9.81 * Math.cos(Math.toRadians(degrees)));
            for (int i = 0; i < 75; i++) {
                // Timestamps are in nanoseconds, 20000000 for each 20 ms sample.
                now[0] += 20_000_000L;
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(listener.sensor).setValues(new float[]{x, y, 0}).setTimestamp(now[0]).build());
            }
        }
        // 50 degrees is nearer 1 than 0, but from 0 it takes 67 to turn: the rotation is unknown there, and 0 again after it.
        assertEquals(Arrays.asList(0, 1, 2, 3, 0, 0, 1), rotations);
        listener.disable();
    }
}
