/*
 * Runs speech-evaluation sessions on the SSound engine, from building its configuration through
 * streaming audio to releasing it. newEngine builds the init config (cloud block, native resource
 * paths, optional VAD) and creates the engine handle on a single-thread executor. For cloud and
 * auto modes it waits for an HttpDNS lookup whose callbacks call newEngine; native mode creates
 * the engine directly. Audio comes from the XSAudioRecorder singleton through its callbacks, from
 * the caller through the WithCustomAudio methods, or from a PCM file. Results and errors go to the
 * ResultListener and OnEndCallback, and raw engine JSON goes to the subclass through
 * ssoundCallBack, while mEngineState, mIsEngineInitSuccess and mIsRecordStop gate start().
 */
package com.xs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.constraint.ResultBody;
import com.tt.SSound;
import com.xs.dynvisit.HttpDNS;
import com.xs.impl.OnEndCallback;
import com.xs.record.StreamAudioPlayer;
import com.xs.record.StreamAudioRecorder;
import com.xs.record.XSAudioRecorder;
import com.xs.res.NativeResource;
import com.xs.utils.AiUtil;
import com.xs.utils.AuthorityUtils;
import com.xs.utils.LocalLog;
import com.xs.utils.NetWorkUtil;
import com.xs.utils.UploadLogUtil;

import engine.constants.AudioType;
import engine.constants.CoreProvideType;
import engine.constants.OffLineSource;
import engine.constants.AudioTypeForEva;
import engine.constants.CoreType;

import g.callback.HttpNdsDataCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply ssoundCallBack to interpret engine JSON messages; everything else here is
 * shared setup, session control and listener fan-out, and the class receives address lookup
 * results by implementing HttpNdsDataCallback.
 */
public abstract class BaseSingEngine implements HttpNdsDataCallback {
    public static final String TAG = "BaseSingEngine";
    public static final long SD_AVAILABLE_SIZE = 30;
    /**
     * Reported by getVersionName and written into every error report that notifyEnd logs.
     */
    public final String VERSIONNAME = "1.1.0";
    /**
     * Selects which blocks buildEngineJson writes into mNewCfg and whether createEngine goes
     * through the HttpDNS lookup (CLOUD, AUTO) or builds the engine at once (NATIVE).
     */
    public CoreProvideType mCoreProvideTypeEnum = CoreProvideType.CLOUD;
    /**
     * Local recording format: it picks the extension added by getLastRecordFilePath and
     * getRecordFilePath, and getAudioType maps it to the recorder's numeric type.
     */
    public AudioType mAudioType = AudioType.WAV;
    public AudioTypeForEva mAudioTypeForEva = AudioTypeForEva.WAV;

    /**
     * Single-thread executor created in the constructor; engine creation, start() work and the
     * deprecated asynchronous feeds all queue here, so they run one at a time and in order.
     * delete() shuts it down, after which newEngine and the async feed return without doing
     * anything.
     */
    public ExecutorService mExecutorService;
    /**
     * Chooses the default zip name in getResourceName, the shareType value and which language's
     * score resources getNativeZipResPath2 lists.
     */
    public OffLineSource mOffLineEnum = OffLineSource.SOURCE_EN;
    public StreamAudioRecorder mStreamAudioRecorder = null;
    /**
     * Assigned from StreamAudioPlayer.getInstance() only after ssound_new returns a nonzero
     * handle, so playback calls made before that throw and are caught.
     */
    public StreamAudioPlayer mStreamAudioPlayer = null;

    /**
     * 加载配置文本
     */
    public JSONObject mNewCfg = null;
    /**
     * 开启测评参数
     */
    public JSONObject mStartCfg = null;
    /**
     * Created only in cloud and auto modes by createEngine; updateWssUrl and delete reach it only
     * when non-null.
     */
    public HttpDNS mHttpDNS;

    /**
     * 录音存放路径
     */
    public String mAudioPath;
    /**
     * Mode that selectServerTypeWhenAuto resolved for the current session; only when it equals the
     * CLOUD value does playR enforce recording length limits.
     */
    public String mResultTag;
    /**
     * Engine handle returned by ssound_new and passed to every SSound call; 0 means creation
     * failed or has not happened.
     */
    public long mEngineState;
    /**
     * 请求服务器地址
     */
    public String mServerAPI = "wss://" + HttpDNS.NATIVE_URLS_RELEASE[0];
    /**
     * Converted into the VAD maxBeginSil value by integer division by 30 in buildAvdInitJson.
     */
    public long mFrontVadTime = 2000;
    /**
     * Converted into the VAD rightMargin value by integer division by 50 in buildAvdInitJson.
     */
    public long mBackVadTime = 2000;
    public long mLogEnable = 1;
    public long mLogLevel = 3;
    public String mLocalResourcePath = null;
    public String mUserNativeZipPath = null;
    /**
     * Sample rate, bytes per sample and channel count are copied into the audio block of
     * buildStartJson.
     */
    public long mSampleRate = 16000;
    public int mSampleBytes = 2;
    public int mChannel = 1;
    /**
     * Cached VAD resource path; reused across engine builds unless mNeedCheckResource forces
     * buildAvdPath to fetch it again.
     */
    public String mAvdLocalPath = null;
    public boolean mIsWriteLog = false;
    /**
     * When false, neither the VAD init block nor the per-start vadEnable flag is written.
     */
    public boolean mUseVad = false;
    public Context mContext;
    public long mDefaultConnectTimeout = 20;
    public long mDefaultServerTimeout = 60;
    /**
     * Copied as enableAsync into the cloud init block.
     */
    public int enableAsync = 0;
    public String mAppKey;
    public String mSecretKey;
    public int enableContonative = 0;//是否支持内外网切换
    /**
     * Busy flag despite its name: true from recording begin (or startWithCustomAudio) until stop,
     * a successful cancel, an audio error with a callback set, or onRecordStop clears it; start()
     * refuses with 70012 while it is true.
     */
    public volatile boolean mIsRecordStop = false;
    /**
     * Full path of the latest recording with an extension ensured, returned by getWavPath and
     * played by the no-argument playback methods.
     */
    public String mLastRecordPath;
    public ResultListener mResultListener;
    public ZipMD5Manager mZipMD5Manager;
    /**
     * When true, buildAvdPath fetches the VAD resource from assets on every build instead of
     * reusing mAvdLocalPath.
     */
    public boolean mNeedCheckResource = false;
    /**
     * True only while the engine is built from an HttpDNS lookup; newEngine() clears it, and
     * updateWssUrl does nothing unless it is set.
     */
    public boolean mIsUseNewEngine = false;
    public AudioErrorCallback mAudioErrorCallback;
    public OnEndCallback mOnEndCallback;
    /**
     * Set only after ssound_new yields a nonzero handle and cleared by updateWssUrl; start() and
     * startWithCustomAudio refuse with 60002 while it is false.
     */
    public boolean mIsEngineInitSuccess = false;
    public SEIpCallback mSEIpCallback;
    public EvalReturnTokenIdCallback mEvalReturnTokenId;
    public String mAccountId;
    /**
     * Optional zip name set by setNativeZip; when empty, getResourceName derives one from
     * mOffLineEnum.
     */
    public String mZipResourceName;
    /**
     * log定位时间
     */
    public long mStartRecordTimeStamp;
    /**
     * Updated on every cloud chunk in playR; the difference from mStartRecordTimeStamp is the
     * elapsed recording time checked against the length limits.
     */
    public long mStopRecordTimeStamp;
    /**
     * 是否开启音量强度
     */
    public int mVolume = 1;

    /**
     * Method name passed to log_thread after a native stop.
     */
    private static final String SSOUND_STOP = "ssound_stop";

    /**
     * Keeps the application context to avoid holding an Activity, sets up file logging and the
     * default recording directory, creates the crash file later used as the prof output, and maps
     * unzip failures from ZipMD5Manager to end code 70013.
     */
    public BaseSingEngine(Context context) {
        Log.w(TAG, "BaseSingEngine Structure");
        mContext = context.getApplicationContext();
        initLocalLog(context);
        setWavPath(getWavDefaultPath(context));
        AiUtil.createFile(AiUtil.getFilesDir(context.getApplicationContext()).getPath() + "/crash.txt");
        mZipMD5Manager = new ZipMD5Manager(mContext);
        // The listener is registered before any unzip can run, since unzipping happens only later
        // inside buildNativePath during engine creation.
        mZipMD5Manager.setOnUzipErrorListener(new ZipMD5Manager.OnUnzipError() {
            @Override
            public void unZipError() {
                buildEndResult(70013, "space is not enough");
            }
        });
        // 创建单线程线程池
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * 启动测评
     *
     * @param data
     * @return
     */
    private int SSoundStart(byte[] data) {
        Log.w(TAG, "SSoundStart");
        try {

            log_thread("ssound_ssound_start_test", Thread.currentThread().getId());
            // Starts one evaluation on the current engine handle with mStartCfg. The 64-byte data
            // buffer is what callers later read back as the token id, trimmed of padding. Engine
            // messages arrive on the callback below; only JSON-type messages are forwarded. A
            // nonzero return calls stop() to halt the recorder and is returned as-is; any
            // exception, including a null mStartCfg, makes the method return -1, so callers treat
            // every nonzero value as failure.
            int ret = SSound.ssound_start(mEngineState, mStartCfg.toString(), data,
                    new SSound.ssound_callback() {
                        @Override
                        //引擎运行中产生的信息回调接口
                        public int run(byte[] id, int type, byte[] data, int size) {
                            log_thread("ssound_ssound_start", Thread.currentThread().getId());
                            if (type == SSound.SSOUND_MESSAGE_TYPE_JSON) {
                                // The size argument bounds the decode, so bytes past size in the
                                // buffer are ignored; trim() drops surrounding whitespace and
                                // control characters before parsing.
                                String result = new String(data, 0, size).trim();

                                // An empty message is only logged to the engine; it is still
                                // passed on to ssoundCallBack, so subclasses must handle an empty
                                // string.
                                if (result.isEmpty()) {//如果有空数据
                                    SSound.ssound_log(mEngineState, " empty result：" + result);
                                }
                                ssoundCallBack(result);
                            }

                            return 0;
                        }
                    }, mContext);
            if (ret != 0) {
                stop();
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * 云端构建
     *
     * @param server
     * @throws JSONException
     */
    private void addCloudInitJson(String server) throws JSONException {
        Log.w(TAG, "addCloudInitJson");
        JSONObject cloudJson = new JSONObject();
        // A null or empty server falls back to mServerAPI; timeouts use the current field values,
        // e.g. defaults give connectTimeout 20 and serverTimeout 60. mNewCfg must already be set
        // through setNewCfg, because this writes into it.
        cloudJson.put("enable", 1)
                .put("server", TextUtils.isEmpty(server) ? mServerAPI : server)
                .put("connectTimeout", mDefaultConnectTimeout)
                .put("serverTimeout", mDefaultServerTimeout)
                .put("enableAsync", enableAsync);
        mNewCfg.put("cloud", cloudJson);
    }

    /**
     * 本地端构建
     *
     * @throws JSONException
     */
    private void addNativeInitJson() throws JSONException {
        Log.w(TAG, "addNativeInitJson");
        // Unzips the resource package as a side effect, so building a native or auto config can
        // take noticeable time and can report 70013 or 70014 through the unzip callbacks.
        JSONObject nativeJson = buildNativePath();
        mNewCfg.put("native", nativeJson);
    }

    /**
     * 添加中文的权值路径
     *
     * @param jsonObject
     * @param localResourcePath
     */
    private void addResourcePathForCHN(JSONObject jsonObject, String localResourcePath) {
        try {
            // Each entry is an object holding only the res path; e.g. with root /data/x the word
            // score becomes {"res":"/data/x/eval/bin/chn.wrd.pydnn.16bit"}.
            jsonObject.put("cn.word.score", buildJsonObject(localResourcePath + "/eval/bin/chn.wrd.pydnn.16bit"));
            jsonObject.put("cn.sent.score", buildJsonObject(localResourcePath + "/eval/bin/chn.snt.pydnn.16bit"));
            jsonObject.put("cn.pcha.score", buildJsonObject(localResourcePath + "/eval/bin/chn.pcha.pydnn.16bit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加英文权值路径
     *
     * @param jsonObject
     * @param localResourcePath
     */
    private void addResourcePathForENG(JSONObject jsonObject, String localResourcePath) {
        try {
            // Six English score types are listed, each pointing to a file under eval/bin of the
            // unzipped root passed in.
            jsonObject.put("en.sent.score", buildJsonObject(localResourcePath + "/eval/bin/eng.snt.pydnn.16bit"));
            jsonObject.put("en.word.score", buildJsonObject(localResourcePath + "/eval/bin/eng.wrd.pydnn.16bit"));
            jsonObject.put("en.pred.score", buildJsonObject(localResourcePath + "/eval/bin/eng.pred.pydnn.16bit"));
            jsonObject.put("en.pcha.score", buildJsonObject(localResourcePath + "/eval/bin/eng.pcha.pydnn.16bit"));
            jsonObject.put("en.alpha.score", buildJsonObject(localResourcePath + "/eval/bin/eng.alpha.pydnn.16bit"));
            jsonObject.put("en.choc.score", buildJsonObject(localResourcePath + "/eval/bin/eng.choc.pydnn.16bit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * VAD自定义
     *
     * @throws JSONException
     */
    private void buildAvdInitJson() throws JSONException {
        Log.w(TAG, "buildAvdInitJson");
        // Nothing is added when VAD is off, so any vad block already present in a reused mNewCfg
        // stays as it was.
        if (mUseVad) {
            JSONObject vadJson = new JSONObject();
            vadJson.put("enable", 1);
            vadJson.put("res", buildAvdPath());
            // Integer division truncates: the default 2000 gives maxBeginSil 66 (2000/30) and
            // rightMargin 40 (2000/50).
            vadJson.put("maxBeginSil", mFrontVadTime / 30);
            vadJson.put("rightMargin", mBackVadTime / 50);
            mNewCfg.put("vad", vadJson);
        }
    }

    /**
     * 自定义avd文件
     *
     * @return
     * @throws JSONException
     */
    private String buildAvdPath() throws JSONException {
        Log.w(TAG, "buildAvdPath");
        // With checking on, the asset copy is requested on every build; otherwise the first
        // successful lookup is cached in mAvdLocalPath and reused.
        if (mNeedCheckResource) {
            mAvdLocalPath = AiUtil.getFilePathFromAssets(mContext, NativeResource.vadResourceName);
        } else {
            if (mAvdLocalPath == null) {
                mAvdLocalPath = AiUtil.getFilePathFromAssets(mContext, NativeResource.vadResourceName);
            }
        }
        return mAvdLocalPath;
    }

    /**
     * 开启测评 添加vad json
     */
    private void buildAvdStartJson() {
        Log.w(TAG, "buildAvdStartJson");
        try {
            // Mutates the caller-supplied mStartCfg in place, adding a vad object with vadEnable 1
            // before each start.
            if (mUseVad) {
                JSONObject object = new JSONObject();
                object.put("vadEnable", 1);
                mStartCfg.put("vad", object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据核心类型构建引擎配置
     *
     * @param server
     * @throws JSONException
     */
    private void buildEngineJson(String server) throws JSONException {
        Log.w(TAG, "buildEngineJson");
        // AUTO writes both the cloud and native blocks so the engine can serve either; any other
        // value adds neither block.
        if (mCoreProvideTypeEnum == CoreProvideType.AUTO) {
            addCloudInitJson(server);
            addNativeInitJson();
        } else if (mCoreProvideTypeEnum == CoreProvideType.CLOUD) {
            addCloudInitJson(server);
        } else if (mCoreProvideTypeEnum == CoreProvideType.NATIVE) {
            addNativeInitJson();

        }
    }

    /**
     * JSON对象
     *
     * @param httpPath
     * @return
     */
    private JSONObject buildJsonObject(String httpPath) {
        // Wraps a path as {"res": path}; a JSONException is only printed, leaving an empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("res", httpPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Unzips the offline resource package and turns the resulting root into the native init block.
     * The first attempt uses the user path or a directory derived from the zip name.
     */
    private JSONObject buildNativePath() {
        Log.w(TAG, "buildNativePath");
        /** 确保解压缩路径不为空 */
        String unzipFileAbsolutePath = makeSureResourcePathNotNull();

        mLocalResourcePath = mZipMD5Manager.unzipResourceFile(getResourceName(), unzipFileAbsolutePath, mOffLineEnum, new ZipMD5Manager.DecErrorCallback() {
            @Override
            public void decErrorCallback(final Exception e) {//捕获第一次解压缩时发生的问题

                // Clearing the user path makes later builds fall back to the derived default
                // directory as well, not just this retry.
                mUserNativeZipPath = "";//不使用用户指定的解析路径了
                LocalLog.e("第一次解析zip资源失败 ： error_msg = " + e.getMessage() + " cause = " + e.getCause()
                        + " LocalizedMessag = " + e.getLocalizedMessage());

                //进行再次解压缩
                mLocalResourcePath = mZipMD5Manager.unzipResourceFile(getResourceName(),
                        mOffLineEnum, new ZipMD5Manager.DecErrorCallback() {
                            @Override
                            public void decErrorCallback(final Exception e) {//捕获第二次解压缩时发生的问题
                                String error_msg = e.getMessage();
                                LocalLog.e("第二次解析zip资源失败 ： error_msg = " + error_msg + " cause = " + e.getCause()
                                        + " LocalizedMessag = " + e.getLocalizedMessage());
                                // A second failure deletes any existing engine handle before
                                // reporting 70014 with the exception message; delete() also shuts
                                // down the executor and clears the listeners.
                                if (mEngineState != 0) {
                                    delete();
                                }
                                buildEndResult(70014, error_msg);
                            }
                        }).toString();
            }
        }).toString();

        // Whatever path came back from the unzip calls becomes the root for every score resource
        // path in the native block.
        JSONObject nativeZipPath2 = getNativeZipResPath2(mLocalResourcePath);
        Log.e("TAG", "buildNativePath: " + nativeZipPath2.toString());
        return nativeZipPath2;
    }


    /**
     * .so文件取消测评
     */
    private void cancelNative() {
        Log.w(TAG, "cancelNative");
        // A nonzero return is reported as end code 70003; the thread log is written either way.
        int ret = SSound.ssound_cancel(mEngineState);
        if (ret != 0) {
            buildEndResult(70003, "cancel error");
        }
        log_thread("ssound_cancel", Thread.currentThread().getId());
    }

    /**
     * 获取录音的类型
     *
     * @return
     */
    private int getAudioType() {
        int recordType = 0;
        // Only WAV maps to recorder type 1; every other audio type yields 0.
        switch (mAudioType) {
            case WAV:
                recordType = 1;
                break;
        }
        return recordType;
    }

    /**
     * Adds the current audio type's extension unless the path already ends with the WAV or PCM
     * extension or ".m". For example, a token path ".../record/abc" with WAV becomes
     * ".../record/abc." plus the WAV value, while ".../my.m" is returned unchanged.
     */
    private String getLastRecordFilePath(String recordPath) {
        if (!recordPath.endsWith("." + AudioType.WAV.getValue()) && !recordPath.endsWith("." + AudioType.PCM.getValue()) && !recordPath.endsWith(".m")) {
            return recordPath + "." + mAudioType.getValue();
        }
        return recordPath;
    }

    /**
     * 获取native资源路径
     *
     * @param unzipFileLocalPath
     * @return
     */
    private JSONObject getNativeZipResPath2(String unzipFileLocalPath) {
        JSONObject nativeZipJson = new JSONObject();
        try {
            // shareType is the offline source's value; both-language sources list Chinese and
            // English entries, SOURCE_CH only Chinese, and every other source English.
            nativeZipJson.put("shareType", mOffLineEnum.getValue());
            switch (mOffLineEnum) {
                case SOURCE_BOTN:
                    addResourcePathForCHN(nativeZipJson, unzipFileLocalPath);
                    addResourcePathForENG(nativeZipJson, unzipFileLocalPath);
                    break;
                case SOURCE_CH:
                    addResourcePathForCHN(nativeZipJson, unzipFileLocalPath);
                    break;
                default:
                    addResourcePathForENG(nativeZipJson, unzipFileLocalPath);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "nativeZipJson: " + nativeZipJson);
        return nativeZipJson;
    }

    /**
     * 创建音频路径
     *
     * @param recordName
     * @return
     */
    @NonNull
    private String getRecordFilePath(String recordName) {
        Log.w(TAG, "getRecordFilePath: " + recordName);
        // Normalizes mAudioPath itself by appending "/", so the field keeps the trailing slash for
        // later calls.
        if (!mAudioPath.endsWith("/")) {
            mAudioPath += "/";
        }
        return mAudioPath + recordName + "." + mAudioType.getValue();
    }


    /**
     * Builds the path handed to the recorder. If mAudioPath already names a file with a known
     * extension, that same file is returned, so every recording reuses it; otherwise the
     * directory, given a trailing separator, is joined with audioName without an extension.
     */
    @NonNull
    private String getRecordFilePathV1(@NonNull String audioName) {
        if (mAudioPath.endsWith("." + AudioType.WAV.getValue())
                || mAudioPath.endsWith("." + AudioType.PCM.getValue())
                || mAudioPath.endsWith(".m")) {
            return mAudioPath;
        } else {
            if (!mAudioPath.endsWith(File.separator)) {
                mAudioPath += File.separator;
            }
            return mAudioPath + audioName;
        }
    }

    /**
     * 获取默认录音文件路径
     *
     * @param context
     * @return
     */
    public static String getWavDefaultPath(Context context) {
        // Default recording directory under the app files directory, always ending in "/record/".
        return AiUtil.getFilesDir(context.getApplicationContext()).getPath() + "/record/";
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs the calling thread id under the given method name as tag, used to trace which thread
     * each engine call ran on.
     */
    private void log_thread(String methodName, long threadId) {
        Log.e(methodName, "线程ID：" + threadId);
    }

    /**
     * 确保资源路径的非空
     *
     * @return
     */
    private String makeSureResourcePathNotNull() {
        String unzipFileAbsolutePath = "";
        // A user-supplied path wins; otherwise the zip name minus its final extension names a
        // folder in external files, e.g. "resource_en.zip" gives ".../resource_en".
        if (!TextUtils.isEmpty(mUserNativeZipPath)) {
            unzipFileAbsolutePath = mUserNativeZipPath;
        } else {
            unzipFileAbsolutePath = new File(AiUtil.externalFilesDir(mContext),
                    getResourceName().replaceAll("\\.[^.]*$", "")).getPath();
        }
        return unzipFileAbsolutePath;
    }


    /**
     * 播放音频
     *
     * @param data
     * @param size
     */
    private void playR(byte[] data, int size) {
        Log.w(TAG, "playR");

        // Length limits apply only to cloud sessions; native sessions and a null mResultTag feed
        // every chunk without checks.
        if (mResultTag != null && mResultTag.equals(CoreProvideType.CLOUD.getValue())) {//是在线的情况

            // Assumes mStartCfg holds a request object with a coreType, as built by buildStartJson
            // with a non-null request.
            JSONObject request = mStartCfg.optJSONObject("request");
            String coreType = request.optString("coreType");
            mStopRecordTimeStamp = System.currentTimeMillis();
            // Elapsed time in milliseconds since recording began, set in onBeginRecorder or
            // startWithCustomAudio; e.g. a start at 1000 and a chunk at 19500 gives 18500, over
            // the 18000 word limit.
            long t = mStopRecordTimeStamp - mStartRecordTimeStamp;
            // Each chunk is fed before the limit check, and once the limit is passed
            // notifyRecordLengthOut fires again on every later chunk until recording stops.
            if (coreType != null && coreType.equals(CoreType.EN_WORD_SCORE.getValue())) {

                ssoundFeed(data, size);
                if (t >= 18000) {

                    log("record timeout : en word");
                    notifyRecordLengthOut();

                }
            } else if (coreType != null && coreType.equals(CoreType.EN_SENT_SCORE.getValue())) {
                ssoundFeed(data, size);

                // English sentences allow 38000 ms, word types 18000 ms, and prediction types and
                // Chinese sentences 295000 ms.
                if (t >= 38000) {

                    log("record timeout : en sent");
                    notifyRecordLengthOut();

                }
            } else if (coreType != null && coreType.equals(CoreType.EN_PRED_SCORE.getValue())) {
                ssoundFeed(data, size);

                if (t >= 295000) {

                    log("record timeout : en pred");
                    notifyRecordLengthOut();

                }
            } else if (coreType != null && coreType.equals(CoreType.CN_WORD_SCORE.getValue())) {
                ssoundFeed(data, size);

                if (t >= 18000) {

                    log("record timeout : cn word");
                    notifyRecordLengthOut();
                }
            } else if (coreType != null && coreType.equals(CoreType.CN_SENT_SCORE.getValue())) {
                ssoundFeed(data, size);

                if (t >= 295000) {

                    log("record timeout : cn sent");
                    notifyRecordLengthOut();
                }
            } else if (coreType != null && coreType.equals(CoreType.CN_PRED_SCORE.getValue())) {
                ssoundFeed(data, size);

                if (t >= 295000) {

                    log("record timeout : cn pred");
                    notifyRecordLengthOut();
                }
            } else {
                // Unknown core types are fed with no time limit.
                ssoundFeed(data, size);
            }
        } else {
            ssoundFeed(data, size);
        }
    }


    /**
     * 自动模式类型判断
     */
    private void selectServerTypeWhenAuto() {
        Log.w(TAG, "selectServerTypeWhenAuto");
        try {

            // CLOUD and NATIVE only set the tag; AUTO also writes the chosen mode into mStartCfg's
            // coreProvideType from current connectivity, so the decision is made again on every
            // start.
            if (mCoreProvideTypeEnum == CoreProvideType.CLOUD) {
                mResultTag = CoreProvideType.CLOUD.getValue();
            } else if (mCoreProvideTypeEnum == CoreProvideType.NATIVE) {
                mResultTag = CoreProvideType.NATIVE.getValue();
            } else {
                if (!NetWorkUtil.getInstance().isConnected(mContext)) {//无网络时认为是Native
                    mStartCfg.put("coreProvideType", CoreProvideType.NATIVE.getValue());
                    mResultTag = CoreProvideType.NATIVE.getValue();
                } else {//有网络时使用cloud
                    mStartCfg.put("coreProvideType", CoreProvideType.CLOUD.getValue());
                    mResultTag = CoreProvideType.CLOUD.getValue();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the calling thread, which for recorder callbacks is the recorder's thread; the
     * listener sees each chunk before the engine does.
     */
    private void ssoundFeed(byte[] data, int size) {
        Log.w("ssoundFeed", "end flag:   data: " + Arrays.toString(data));
        notifyRecordingBuffer(data, size);
        // A failed feed stops the recorder, which leads to onRecordStop and a native stop through
        // the recorder callback.
        int ret = SSound.ssound_feed(mEngineState, data, size);
        if (ret != 0) {
            stop();
        }
        log_thread("ssound_feed", Thread.currentThread().getId());
    }


    /**
     * 停止原生内核引擎录音
     */
    private void stopNative() {
        Log.w(TAG, "stopNative");
        // Times the native stop call, which can block while the final result is produced, and logs
        // the duration.
        long start = System.currentTimeMillis();
        Log.e("TAG", "stopNative: start   : " + start);
        // A nonzero return is reported as end code 70002.
        int ret = SSound.ssound_stop(mEngineState);
        long end = System.currentTimeMillis();
        Log.e("TAG", "stopNative:  end    : " + (end - start));
        if (ret != 0) {
            buildEndResult(70002, "engine stop error");
        }
        log_thread(SSOUND_STOP, Thread.currentThread().getId());
    }

    /**
     * log文件上传
     *
     * @param appKey
     * @param secretKey
     * @param uploadLogListener
     */
    public static void uploadLog(Context context, String appKey, String secretKey, UploadLogListener uploadLogListener) {
        // Static so logs can be uploaded without an engine instance; it only delegates to
        // UploadLogUtil.
        UploadLogUtil.getInstance().uploadLog(context, appKey, secretKey, uploadLogListener);
    }

    /**
     * 通知结束结果
     *
     * @param errorCode
     * @param info
     */
    public void buildEndResult(int errorCode, String info) {
        // Reports a local error code and message through notifyEnd, e.g. 70013 for a failed unzip.
        notifyEnd(errorCode, info);
    }


    /**
     * 构建引擎初始化参数
     *
     * @return
     * @throws JSONException
     */
    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        Log.w(TAG, "buildInitJson appKey: " + appKey);
        // Missing keys are reported as 60000 through notifyEnd, but the method still builds and
        // returns the config.
        if (appKey == null || secretKey == null) {
            buildEndResult(60000, "please check your appKey,secretKey");
        }

        mAppKey = appKey;
        mSecretKey = secretKey;
        // prof output points to the crash.txt file created in the constructor.
        String savePath = AiUtil.getFilesDir(mContext.getApplicationContext()).getPath() + "/crash.txt";
        JSONObject profJson = new JSONObject();
        profJson.put("enable", 1);
        profJson.put("output", savePath);

        //参数
        JSONObject cfg = new JSONObject();
        // Only credentials, logging settings and prof are included; the cloud, native and vad
        // blocks are added later by newEngine into mNewCfg.
        cfg.put("appKey", appKey)
                .put("secretKey", secretKey)
                .put("logEnable", mLogEnable)
                .put("logLevel", mLogLevel)
                .put("prof", profJson);

        return cfg;
    }


    /**
     * 创建开始参数
     *
     * @param userId
     * @return
     * @throws JSONException
     */
    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        Log.w(TAG, "buildStartJson UserId: " + userId + "  request: " + request);
        // A null user id becomes "guest"; any given id is trimmed.
        if (userId == null) {
            userId = "guest";
        }

        JSONObject audio = new JSONObject();
        JSONObject app = new JSONObject().put("userId", userId.trim());
        // The caller's request object is modified in place to ask for an audio URL in the result.
        if (request != null) {
            request.put("attachAudioUrl", 1);
        }

        // mAudioTypeForEva 这里是上传的类型，不是本地的类型
        audio.put("audioType", mAudioTypeForEva.getValue())
                .put("sampleRate", mSampleRate)
                .put("sampleBytes", mSampleBytes)
                .put("channel", mChannel);
        JSONObject cfg = new JSONObject();
        // If request is null, org.json's put removes the key, so the config has no request and
        // playR's cloud checks then have no request object to read.
        cfg.put("coreProvideType", mCoreProvideTypeEnum.getValue())
                .put("soundIntensityEnable", mVolume)
                .put("enableRetry", 1)
                .put("enableContonative", enableContonative)
                .put("app", app)
                .put("audio", audio)
                .put("request", request);
        return cfg;
    }

    /**
     * 取消录音
     */
    public void cancel() {
        Log.w(TAG, "cancel");
        // The busy flag is cleared only if the recorder reports a successful cancel; a failure
        // reports 70015 and start() stays blocked.
        boolean stop = XSAudioRecorder.getInstance().cancel();
        if (!stop) {
            buildEndResult(70015, "StreamAudioRecorder stop error");
        } else {
            mIsRecordStop = false;
        }
    }

    /**
     * 静默取消录音
     */
    public void cancelQuiet() {
        Log.w(TAG, "cancelQuiet");
        // Same as cancel() but reports nothing on failure.
        boolean stop = XSAudioRecorder.getInstance().cancel();
        if (stop) {
            mIsRecordStop = false;
        }
    }

    /**
     * Ends a session begun by startWithCustomAudio: clears the busy flag, cancels the engine
     * evaluation and tells the listener recording stopped.
     */
    public void cancelWithCustomAudio() {
        mIsRecordStop = false;
        cancelNative();
        notifyRecordStop();
    }

    /**
     * 判断开启内外网检测
     */
    public void createEngine() {
        // A missing app key becomes an empty string before it is passed to HttpDNS.
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = "";
        }
        // Cloud and auto modes create the engine only after the lookup answers through
        // httpNdsDataSuccess or httpNdsDataFail; native mode calls newEngine() at once.
        if (mCoreProvideTypeEnum == CoreProvideType.AUTO || mCoreProvideTypeEnum == CoreProvideType.CLOUD) {
            mHttpDNS = new HttpDNS(mContext, mAppKey, "YOUR_HTTPDNS_ACCOUNT_ID");
            mHttpDNS.setHttpDnsListener(this);

            if (mHttpDNS != null) {
                // Marks the engine as lookup-based so updateWssUrl may later trigger a re-lookup;
                // newEngine() clears it again on lookup failure.
                mIsUseNewEngine = true;
                mHttpDNS.getCurrentEvaluatingUrls(); //HttpDNS初始化
            }
        } else {
            // A JSONException from newEngine() is ignored here.
            try {
                newEngine();
            } catch (JSONException e) {

            }
        }
    }


    /**
     * Releases the engine handle and tears down the instance: listeners are cleared and the
     * executor is shut down, so later newEngine, start() and async feed calls do not run.
     */
    public void delete() {
        Log.w(TAG, "delete");
        // A nonzero return is reported as 70010 before the listeners are cleared, so that error
        // still reaches them.
        int ret = SSound.ssound_delete(mEngineState);
        if (ret != 0) {
            buildEndResult(70010, "delete error");
        }
        log_thread("ssound_delete", Thread.currentThread().getId());
        if (mHttpDNS != null) {
            mHttpDNS.setHttpDnsListener(null);
        }
        // After this, notify methods reach no ResultListener, though mOnEndCallback remains set.
        mResultListener = null;
        mAudioErrorCallback = null;
        mSEIpCallback = null;
        mExecutorService.shutdown();
    }

    /**
     * While recording, the recorder's deleteSafe is used instead; the onCancelQuiet callback
     * registered in start() calls delete().
     */
    public void deleteSafe() {
        if (XSAudioRecorder.getInstance().isRecording()) {
            XSAudioRecorder.getInstance().deleteSafe();
        } else {
            delete();
        }
    }

    /**
     * 禁用实时数据
     */
    public void disableRealTimeMode() {
        // Removes the feedback flag from the request if present; it has effect only on the next
        // start.
        if (mStartCfg != null) {
            if (mStartCfg.has("request")) {
                JSONObject request = null;
                try {
                    request = mStartCfg.getJSONObject("request");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (request.has("feedback")) {
                    request.remove("feedback");
                }
            }
        }
    }

    /**
     * 关闭音量
     */
    public void disableVolume() {
        mVolume = 0;
    }

    /**
     * 开启实时数据
     */
    public void enableRealTimeMode() {
        if (mStartCfg != null) {
            try {

                if (mStartCfg.has("request")) {

                    JSONObject request = mStartCfg.getJSONObject("request");
                    // Toggles instead of only enabling: if feedback is already present, calling
                    // this removes it.
                    if (!request.has("feedback")) {
                        request.put("feedback", 1);
                    } else {
                        request.remove("feedback");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启音量
     */
    public void enableVolume() {
        mVolume = 1;
    }

    /**
     * 获取资源名称
     *
     * @return
     */
    public String getResourceName() {
        // The explicit name from setNativeZip wins; otherwise English maps to resource_en.zip,
        // Chinese to resource_cn.zip and any other source to resource.zip.
        if (!TextUtils.isEmpty(mZipResourceName)) {
            return mZipResourceName;
        } else {
            if (mOffLineEnum == OffLineSource.SOURCE_EN) {
                return "resource_en.zip";
            } else if (mOffLineEnum == OffLineSource.SOURCE_CH) {
                return "resource_cn.zip";
            } else {
                return "resource.zip";
            }
        }

    }


    /**
     * wav保存路径
     *
     * @return
     */
    public String getWavPath() {
        // Returns the path set during the last start(), with extension, or null before any
        // recording.
        return mLastRecordPath;
    }


    /**
     * http请求网址失败，请使用原地址
     */
    @Override
    public void httpNdsDataFail() {
        Log.w(TAG, "httpNdsDataFail");
        try {
            // Lookup failure builds the engine against the default address and clears
            // mIsUseNewEngine; a JSONException is ignored.
            newEngine();
        } catch (JSONException e) {

        }
    }

    /**
     * http请求网址成功后，使用地址
     *
     * @param ip
     */
    @Override
    public void httpNdsDataSuccess(String ip) {
        Log.w(TAG, "httpNdsDataSuccess ip: " + ip);
        try {
            // The resolved address is used as a wss endpoint for the cloud block; mIsUseNewEngine
            // stays true.
            newEngine("wss://" + ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置本地日志保存路径
     *
     * @param context
     */
    public void initLocalLog(Context context) {
        Log.w(TAG, "initLocalLog");
        LocalLog.setDefalutTag("singsound");
        LocalLog.setFileName("SSError");
        // Routes LocalLog output to the app files directory with tag and file name fixed here;
        // notifyEnd writes its reports through it.
        LocalLog.switchLog(false, true);
        LocalLog.setLogPath(AiUtil.getFilesDir(context.getApplicationContext()).getPath());
    }

    /**
     * 使用默认地址创建引擎
     *
     * @throws JSONException
     */
    public void newEngine() throws JSONException {
        // Used for native mode and failed lookups; the empty address makes addCloudInitJson use
        // mServerAPI.
        mIsUseNewEngine = false;
        newEngine("");
    }

    /**
     * 尾部点超过
     */
    public void notifyBackVadTimeOut() {
        if (mResultListener != null) {
            mResultListener.onBackVadTimeOut();
        }
    }

    public void notifyBegin() {
        if (mResultListener != null) {
            mResultListener.onBegin();
        }
    }

    /**
     * 本地文件类写日志
     *
     * @param errorCode
     * @param errorInfo
     */
    public void notifyEnd(int errorCode, String errorInfo) {
        // Only nonzero codes are written to the log file, and only when setOpenWriteLog(true) was
        // called; the report includes both configs, Android release and device model.
        if (mIsWriteLog && errorCode != 0) {
            String errorReport = String.format("version:%s;\terrorCode:%d;\terrorMsg:%s;\tinitCfg:%s;\tstartCfg:%s;\tsystem:%s;\tmodel:%s", VERSIONNAME, errorCode, errorInfo, mNewCfg, mStartCfg, Build.VERSION.RELEASE, Build.MODEL);
            LocalLog.e(TAG, errorReport);
        }
        // Both the legacy listener and OnEndCallback receive the same code and message; either may
        // be null.
        if (mResultListener != null) {
            mResultListener.onEnd(errorCode, errorInfo);
        }
        // A new ResultBody carrying only the error id and message is built for each call.
        if (mOnEndCallback != null) {
            ResultBody resultBody = new ResultBody();
            resultBody.setErrId(errorCode);
            resultBody.setError(errorInfo);
            mOnEndCallback.onEnd(resultBody);
        }
    }

    /**
     * 前部点超过
     */
    public void notifyFrontVadTimeOut() {
        if (mResultListener != null) {
            mResultListener.onFrontVadTimeOut();
        }
    }

    public void notifyPlayComplected() {
        if (mResultListener != null) {
            mResultListener.onPlayCompeleted();
        }
    }

    public void notifyReady() {
        if (mResultListener != null) {
            mResultListener.onReady();
        }
    }

    public void notifyRealTimeEval(JSONObject result) {
        // Only listeners that also implement OnRealTimeResultListener receive real-time results;
        // others silently skip them.
        if (mResultListener != null && mResultListener instanceof OnRealTimeResultListener) {
            ((OnRealTimeResultListener) mResultListener).onRealTimeEval(result);
        }
    }

    public void notifyRecordLengthOut() {
        if (mResultListener != null) {
            mResultListener.onRecordLengthOut();
        }
    }

    public void notifyRecordStop() {
        if (mResultListener != null) {
            mResultListener.onRecordStop();
        }
    }


    /**
     * Called before each chunk reaches the engine, on the feeding thread.
     */
    public void notifyRecordingBuffer(byte[] data, int size) {
        if (mResultListener != null) {
            mResultListener.onRecordingBuffer(data, size);
        }
    }


    public void notifyResult(JSONObject result) {
        if (mResultListener != null) {
            Log.e("TAG", "notifyResult: ");
            mResultListener.onResult(result);
        }
    }

    public void notifyUpdateVolume(int vol) {
        if (mResultListener != null) {
            mResultListener.onUpdateVolume(vol);
        }
    }


    /**
     * 可打断方式播放指定音频
     *
     * @param audioPath 音频路径
     */
    public void playWithInterrupt(String audioPath) {
        Log.w(TAG, "playWithInterrupt: " + audioPath);
        if (audioPath == null) {
            return;
        }
        try {
            // The extension test is a substring check, so any path containing ".m", ".wav" or
            // ".pcm" anywhere qualifies.
            if (audioPath.contains(".wav") || audioPath.contains(".pcm") || audioPath.contains(".m")) {
                // Unlike playback, this uses the player's interruptible mode; completion is
                // reported through notifyPlayComplected.
                mStreamAudioPlayer.playWithInterrupt(audioPath, new StreamAudioPlayer.AudioPlayCompeletedCallback() {
                    @Override
                    public void onAudioPlayCompeleted() {
                        notifyPlayComplected();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 指定音频录音播放
     *
     * @param audioPath 音频路径
     */
    public void playback(String audioPath) {
        Log.w(TAG, "playback: " + audioPath);
        if (audioPath == null) {
            return;
        }
        try {
            // The player is null until engine creation succeeds; the resulting exception is caught
            // and nothing plays.
            if (audioPath.contains(".wav") || audioPath.contains(".pcm") || audioPath.contains(".m")) {
                mStreamAudioPlayer.play(audioPath, new StreamAudioPlayer.AudioPlayCompeletedCallback() {
                    @Override
                    public void onAudioPlayCompeleted() {
                        notifyPlayComplected();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析  测评成功后  语音结果的jsonbean
     *
     * @return
     */
    public ResultBody preaseResultJson(String resultJsonStr) {
        String tokenId = "";
        String url = "";
        String requestId = "";
        // -1 stays only when parsing fails; for valid JSON without errId, optInt yields 0.
        int errId = -1;
        String error = "";
        String request_id = "";
        try {
            JSONObject resultJson = new JSONObject(resultJsonStr);
            tokenId = resultJson.optString("tokenId");
            url = resultJson.optString("applicationId");
            requestId = resultJson.optString("recordId");
            // Field mapping is not by name: applicationId fills the application id and recordId
            // fills the record id.
            errId = resultJson.optInt("errId");
            error = resultJson.optString("error");
            // request_id comes from params.request when both objects exist, otherwise it stays
            // empty.
            JSONObject params = resultJson.optJSONObject("params");
            if (null != params) {
                JSONObject request = params.optJSONObject("request");
                if (null != request) {
                    request_id = request.optString("request_id");
                }
            }
        } catch (Exception e) {

        }
        ResultBody resultBody = new ResultBody();
        resultBody.setTokenId(tokenId);
        resultBody.setApplicationId(url);
        resultBody.setRecordId(requestId);
        resultBody.setErrId(errId);
        resultBody.setError(error);
        resultBody.setRequestId(request_id);
        resultBody.setResultJson(resultJsonStr);

        return resultBody;
    }

    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        mAudioErrorCallback = audioErrorCallback;
    }

    /**
     * 已弃用，请使用 setAudioType(AudioType)
     *
     * @param audioType
     */
    @Deprecated
    public void setAudioType(String audioType) {
        Log.w(TAG, "setAudioType: " + audioType);
        if ("pcm".equals(audioType)) {
            mAudioType = AudioType.PCM;
        } else if ("wav".equals(audioType)) {
            mAudioType = AudioType.WAV;
        } else {
            // Any value other than "pcm" or "wav", including null, throws.
            throw new RuntimeException("audioType is invalid");
        }
    }

    public void setAudioType(AudioType audioType) {
        Log.w(TAG, "setAudioType: " + audioType.getValue());
        mAudioType = audioType;
    }

    public void setAudioTypeForEva(AudioTypeForEva audioTypeForEva) {
        Log.w(TAG, "setAudioTypeForEva: " + audioTypeForEva.getValue());
        mAudioTypeForEva = audioTypeForEva;
    }

    /**
     * Receives each trimmed JSON message from the engine callback, on whatever thread the engine
     * invokes it.
     */
    public abstract void ssoundCallBack(String res);


    /**
     * Takes effect at the next engine build, where it is divided by 50 into rightMargin.
     */
    public void setBackVadTime(long backVadTime) {
        Log.w(TAG, "setBackVadTime: " + backVadTime);
        mBackVadTime = backVadTime;
    }


    public void setChannel(int channel) {
        mChannel = channel;
    }

    /**
     * 设置连接超时（单位s）
     *
     * @param defaultConnectTimeout
     */
    public void setConnectTimeout(long defaultConnectTimeout) {
        // Values below 5 are raised to 5, e.g. 3 becomes 5, while 30 stays 30.
        Log.w(TAG, "setConnectTimeout: " + defaultConnectTimeout);
        // 小于5时设置为5
        mDefaultConnectTimeout = (defaultConnectTimeout < 5) ? 5 : defaultConnectTimeout;

    }

    /**
     * Read when the cloud block is built, so it affects only later engine builds.
     */
    public void setEnableAsync(int enableAsync) {
        this.enableAsync = enableAsync;
    }

    /**
     * 0:不支持，1：支持
     *
     * @param enableContonative
     */
    public void setEnableContonative(int enableContonative) {
        this.enableContonative = enableContonative;
    }

    public void setEvalReturnTokenIdCallback(EvalReturnTokenIdCallback callback) {
        mEvalReturnTokenId = callback;
    }

    /**
     * Takes effect at the next engine build, where it is divided by 30 into maxBeginSil.
     */
    public void setFrontVadTime(long frontVadTime) {
        Log.w(TAG, "setFrontVadTime: " + frontVadTime);
        mFrontVadTime = frontVadTime;
    }

    /**
     * 设置结果监听
     *
     * @param listener
     */
    public void setListener(ResultListener listener) {
        mResultListener = listener;
    }

    public void setLogEnable(long logEnable) {
        Log.w(TAG, "setLogEnable: " + logEnable);
        mLogEnable = logEnable;
    }

    public void setLogLevel(long logLevel) {
        Log.w(TAG, "setLogLevel: " + logLevel);
        mLogLevel = logLevel;
    }

    /**
     * Overrides the zip name derived from the offline source, both for unzipping and for the
     * default unzip directory.
     */
    public void setNativeZip(String nativeZipName) {
        Log.w(TAG, "setNativeZip: " + nativeZipName);
        mZipResourceName = nativeZipName;
    }

    /**
     * 设置引擎初始化配置
     *
     * @param newCfgJson
     */
    public void setNewCfg(JSONObject newCfgJson) {
        Log.w(TAG, "setNewCfg: " + newCfgJson);
        // Must be set before engine creation, because every build step writes its blocks into this
        // same object.
        mNewCfg = newCfgJson;
    }

    /**
     * Used at the next engine build for the zip name, shareType and language resource paths.
     */
    public void setOffLineSource(OffLineSource offLineEnum) {
        Log.w(TAG, "setShareType: " + offLineEnum.getValue());
        mOffLineEnum = offLineEnum;
    }

    public void setOnEndCallback(OnEndCallback callback) {
        mOnEndCallback = callback;
    }

    /**
     * Affects only how buildAvdPath refreshes the VAD resource path.
     */
    public void setOpenCheckResource(boolean openCheckResource) {
        Log.w(TAG, "setOpenCheckResource: " + openCheckResource);
        mNeedCheckResource = openCheckResource;
    }

    public void setOpenVad(boolean isOpenVAD, String resourceName) {
        Log.w(TAG, "setOpenVad isOpenVAD: " + isOpenVAD + "  resourceName: " + resourceName);
        mUseVad = isOpenVAD;
        if (mUseVad) {
            // The resource name is stored in a static field, so it applies to every engine
            // instance in the process.
            NativeResource.vadResourceName = resourceName;
        }
    }

    /**
     * Enables the error reports that notifyEnd writes to the local log file.
     */
    public void setOpenWriteLog(boolean flag) {
        mIsWriteLog = flag;
    }

    /**
     * Called with the chosen address at the start of every newEngine call, an empty string when
     * the default is used.
     */
    public void setSEIpCallback(SEIpCallback callback) {
        mSEIpCallback = callback;
    }

    public void setSampleBytes(int sampleBytes) {
        mSampleBytes = sampleBytes;
    }

    /**
     * Copied into the start config's audio block at buildStartJson time.
     */
    public void setSampleRate(long sampleRate) {
        mSampleRate = sampleRate;
    }

    /**
     * Used only when no resolved address is supplied to the cloud block.
     */
    public void setServerAPI(String serverApi) {
        Log.w(TAG, "setServerAPI: " + serverApi);
        mServerAPI = serverApi;
    }

    /**
     * 设置server类型 CLOUD NATIVE AUTO
     *
     * @param serverType
     */
    @Deprecated
    public void setServerType(String serverType) {
        // Exact matches select AUTO or NATIVE; any other string falls back to CLOUD, and a null
        // value throws.
        if (serverType.equals(CoreProvideType.AUTO.getValue())) {
            mCoreProvideTypeEnum = CoreProvideType.AUTO;
        } else {
            if (serverType.equals(CoreProvideType.NATIVE.getValue())) {
                mCoreProvideTypeEnum = CoreProvideType.NATIVE;
            } else {
                mCoreProvideTypeEnum = CoreProvideType.CLOUD;
            }
        }

    }


    /**
     * Must be set before createEngine, which decides on the lookup from this mode.
     */
    public void setServerType(CoreProvideType mode) {
        Log.w(TAG, "setServerType: " + mode.getValue());
        mCoreProvideTypeEnum = mode;
    }

    /**
     * 设置http请求服务器超时时间
     *
     * @param defaultServerTimeout
     */
    public void setServerTimeout(long defaultServerTimeout) {
        Log.w(TAG, "setServerTimeout: " + defaultServerTimeout);
        // Copied into the cloud block at the next engine build.
        mDefaultServerTimeout = defaultServerTimeout;
    }

    /**
     * StartCfg 定制
     *
     * @param startCfg
     */
    public void setStartCfg(JSONObject startCfg) {
        Log.w(TAG, "setStartCfg: " + startCfg);
        // The object is kept by reference; start-time helpers add vad and coreProvideType to it
        // and enableRealTimeMode edits its request.
        mStartCfg = startCfg;
    }


    /**
     * 设置解压缩路径
     *
     * @param unzipFilePath
     */
    public void setUserNativeZipPath(String unzipFilePath) {
        // Used first for unzipping; cleared to empty if the first unzip fails.
        mUserNativeZipPath = unzipFilePath;
    }

    /**
     * 设置保存录音路径
     *
     * @param wavDir
     */
    public void setWavPath(String wavDir) {
        Log.w(TAG, "setWavPath: " + wavDir);
        // Either a directory or a full file path with a known extension; getRecordFilePathV1
        // treats the two cases differently.
        mAudioPath = wavDir;

    }


    /**
     * 指定传入声音数据方式开启测评
     *
     * @param data
     * @param size
     */
    public void ssoundFeedWithCustomAudio(byte[] data, int size) {
        // Feeds caller-supplied audio with the same cloud length checks as recorded audio, on the
        // calling thread.
        playR(data, size);
    }

    /**
     * Starts a recorded evaluation. Init success, the busy flag and microphone permission are
     * checked on the calling thread; the engine start and recorder start then run on the executor.
     */
    public void start() {
        Log.w(TAG, "start");

        // Fails while the engine is still being built or rebuilt after updateWssUrl.
        if (!mIsEngineInitSuccess) {
            buildEndResult(60002, "Engine is reIniting.");
            return;
        }

        if (mIsRecordStop) {
            buildEndResult(70012, "Please try again later.");
            return;
        }

        // Without permission the call returns; the 70006 error is only reported when a listener is
        // set.
        if (!AuthorityUtils.permissionChecks(mContext, "android.permission.RECORD_AUDIO")) {

            if (mResultListener != null) {
                buildEndResult(70006, "no record authority");
            }
            return;

        }

        // Queued after any pending engine build, so a start right after createEngine still runs
        // after ssound_new when both are on the executor.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    log_thread("start", Thread.currentThread().getId());


                    // The per-start VAD flag and the mode choice are written into mStartCfg before
                    // the engine reads it.
                    buildAvdStartJson();
                    selectServerTypeWhenAuto();
                    log(" " + mStartCfg.toString());
                    // Passed to SSoundStart and read back as the token id; unfilled bytes are
                    // removed by trim().
                    byte[] tokenIdBytes = new byte[64];

                    // On failure SSoundStart has already stopped the recorder, so this start ends
                    // without recording or a separate error.
                    if (SSoundStart(tokenIdBytes) != 0) {
                        return;
                    }

                    if (mEvalReturnTokenId != null) {
                        mEvalReturnTokenId.onGetEvalTokenId(new String(tokenIdBytes).trim());
                    }

                    // The trimmed token names the recording file unless mAudioPath already names a
                    // fixed file.
                    String recordPath = getRecordFilePathV1(new String(tokenIdBytes).trim());
                    mLastRecordPath = getLastRecordFilePath(recordPath);
                    // Every recorder callback below runs on the recorder's thread; onAudioData
                    // feeds the engine synchronously through playR.
                    boolean result = XSAudioRecorder.getInstance().start(recordPath, getAudioType(), new XSAudioRecorder.OnAudioDataCallback() {

                        @Override
                        public void onAudioData(byte[] data, int size) {
                            Log.w(TAG, "onAudioData() called with: data = [" + data + "], size = [" + size + "]");
                            playR(data, size);
                        }

                        @Override
                        public void onBeginRecorder() {
                            Log.w(TAG, "onBeginRecorder: ");
                            notifyBegin();
                            // Sets the busy flag and the start time used for the length limits in
                            // playR.
                            mIsRecordStop = true;
                            mStartRecordTimeStamp = System.currentTimeMillis();
                        }

                        @Override
                        public void onCancel() {
                            Log.w(TAG, "onCancel: ");
                            mIsRecordStop = false;
                            // Recorder cancellation cancels the engine evaluation, so no final
                            // result is produced.
                            cancelNative();
                            notifyRecordStop();
                        }

                        @Override
                        public void onCancelQuiet() {
                            Log.d(TAG, "onCancelQuiet() called");
                            // Quiet cancellation tears down the whole instance through delete().
                            delete();
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.w(TAG, "onError 权限错误: " + error);
                            // The busy flag is cleared only when an audio error callback is set;
                            // otherwise start() stays blocked with 70012.
                            if (mAudioErrorCallback != null) {
                                mIsRecordStop = false;
                                mAudioErrorCallback.onAudioError(errorCode);
                            }
                        }

                        @Override
                        public void onRecordStop() {
                            Log.w(TAG, "onRecordStop() called");
                            Log.e("TAG", "pcmToWav:   onRecordStop  start  ");
                            // Native stop runs before the flag is cleared and the listener is
                            // told, so the final engine result is requested first.
                            stopNative();
                            Log.e("TAG", "pcmToWav:   onRecordStop  stop   ");
                            mIsRecordStop = false;
                            notifyRecordStop();
                        }
                    });
                    // A false return from the recorder is reported as 70004; the engine evaluation
                    // already started is left running.
                    if (!result) {
                        buildEndResult(70004, "StreamAudioRecorder start error");
                    } else
                        log("success ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Starts an evaluation for caller-fed audio on the calling thread, not the executor. Feed
     * chunks through ssoundFeedWithCustomAudio and finish with stopWithCustomAudio or
     * cancelWithCustomAudio.
     */
    public void startWithCustomAudio() {
        Log.w(TAG, "startWithCustomAudio");

        if (!mIsEngineInitSuccess) {
            buildEndResult(60002, "Engine is reIniting.");
            return;
        }

        if (mIsRecordStop) {
            buildEndResult(70012, "Please try again later.");
            return;
        }

        // Same start-config preparation as start(), including the VAD flag and the AUTO mode
        // choice.
        buildAvdStartJson();
        selectServerTypeWhenAuto();
        log("StartCfg" + mStartCfg.toString());
        byte[] tokenIdsStr = new byte[64];
        if (SSoundStart(tokenIdsStr) != 0) {
            return;
        }
        // Begin time and busy flag are set here because no recorder callback will set them.
        mStartRecordTimeStamp = System.currentTimeMillis();
        mIsRecordStop = true;
        notifyBegin();
    }

    /**
     * Evaluates a raw PCM file synchronously on the calling thread; unlike start(), it checks
     * neither init success nor the busy flag and adds no VAD flag.
     */
    public void startWithPCM(String pcmFilePath) {
        Log.w(TAG, "startWithPCM: " + pcmFilePath);
        try {
            if (TextUtils.isEmpty(pcmFilePath)) {
                return;
            }
            // An empty path returns before any engine call.
            selectServerTypeWhenAuto();
            log("StartCfg" + mStartCfg.toString());

            byte[] tokenIdsStr = new byte[64];
            if (SSoundStart(tokenIdsStr) != 0) {
                return;
            }
            // The buffer holds 4096 bytes but each read asks for 1024, so chunks are at most 1024
            // bytes.
            byte[] buffer = new byte[1024 * 4];
            try {
                FileInputStream fis = new FileInputStream(pcmFilePath);
                int readSize = 0;
                do {
                    // The loop ends at end of file (read returns -1) or at the first nonzero feed
                    // result.
                    readSize = fis.read(buffer, 0, 1024);
                    if (readSize > 0) {
                        int ret = SSound.ssound_feed(mEngineState, buffer, readSize);
                        // A failed feed ends feeding early without reporting an error; the native
                        // stop below still runs.
                        if (ret != 0) {
                            break;
                        }
                    }
                }
                while (readSize > 0);
                fis.close();
            } catch (IOException e) {
                // A read or open failure reports 70011; the stop below still runs afterwards.
                buildEndResult(70011, "feed audio data fail");
            }
            stopNative();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the busy flag first, then asks the recorder to stop; the native stop and listener
     * notice follow from onRecordStop.
     */
    public void stop() {
        Log.w(TAG, "stop");
        Log.e("TAG", "stop:  run  ");
        mIsRecordStop = false;
        XSAudioRecorder.getInstance().stop();
    }

    /**
     * 停止播放录音文件
     */
    public void stopPlayBack() {
        Log.w(TAG, "stopPlayBack");
        // The player is null before engine creation succeeds, so calling this earlier throws.
        mStreamAudioPlayer.stopPlay();
    }

    /**
     * Ends a custom-audio session synchronously: the native stop requests the final result, then
     * the listener is told recording stopped.
     */
    public void stopWithCustomAudio() {
        mIsRecordStop = false;
        stopNative();
        notifyRecordStop();
    }

    /**
     * 该回调用于内外切换,不是retry。 在接口返回一些标志后，去更新内外网检测正确的ip
     *
     * @param jsonStr
     */
    public void updateWssUrl(String jsonStr) {
        // Ignored unless the engine was built from an HttpDNS lookup.
        if (!mIsUseNewEngine) {
            return;
        }

        ResultBody resultBody = preaseResultJson(jsonStr);
        // For the errIds 16385 through 16389, a new lookup is triggered and init success is
        // cleared, so start() reports 60002 until a lookup callback rebuilds the engine and sets
        // it again.
        if (resultBody.getErrId() == 16385 || resultBody.getErrId() == 16386 ||
                resultBody.getErrId() == 16387 || resultBody.getErrId() == 16388 ||
                resultBody.getErrId() == 16389) {
            if (mHttpDNS != null) {
                mHttpDNS.updateWssUrl();//去检测内外网，切换Url
                //标记引擎需要重新初始化
                mIsEngineInitSuccess = false;
            }
        }
    }

    /**
     * 解析结果后通知结束
     *
     * @param errorInfo
     */
    public void buildEndResult(String errorInfo) {

        // Parses an engine result string and reports its errId and error; unparseable input gives
        // -1 and an empty message.
        ResultBody resultBody = preaseResultJson(errorInfo);
        notifyEnd(resultBody.getErrId(), resultBody.getError());
    }


    /**
     * 配置测评网址
     *
     * @param ip
     * @throws JSONException
     */
    private void newEngine(final String ip) throws JSONException {
        // The callback is told the address before the shutdown check, so it fires even when no
        // engine will be built.
        if (mSEIpCallback != null) {
            mSEIpCallback.onSEIp(ip);
        }
        Log.w(TAG, "newEngine");
        // After delete() shuts down the executor, no engine build is attempted.
        if (mExecutorService.isShutdown()) {
            return;
        }
        // Runs on the single executor, so builds and queued start() work never overlap.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    log("before buildEngine");
                    //buildEngineJson 根据对应的枚举类型进行配置 cloud native auto
                    buildEngineJson(ip);
                    log("after buildEngine and before buildAvd");
                    //是进行vad配置
                    buildAvdInitJson();
                    log("after buildAvd and before ssound_new");

                    log("NewCfg" + mNewCfg.toString());
                    // ssound_new returns 0 on failure; only a nonzero handle marks the engine
                    // usable, so mIsEngineInitSuccess and the player are set only after this check
                    // and start() refuses to run until then. A rebuild for a new address deletes the
                    // engine it replaces first.
                    if (mEngineState != 0) {
                        SSound.ssound_delete(mEngineState);
                    }
                    mEngineState = SSound.ssound_new(mNewCfg.toString(), mContext);
                    log("after ssound_new");
                    if (mEngineState == 0) {
                        // On failure the init flag stays false and listeners receive 60001;
                        // onReady is not called.
                        buildEndResult(60001, " init fail, please check param");
                        return;
                    }
                    // The player instance is only taken here, so playback methods depend on a
                    // successful build.
                    mStreamAudioPlayer = StreamAudioPlayer.getInstance();
                    mIsEngineInitSuccess = true;
                    notifyReady();
                    log_thread("ssound_new", Thread.currentThread().getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 可打断方式播放本地录音
     */
    public void playWithInterrupt() {
        // Plays the last recording only if its path is non-empty and contains a known extension
        // substring.
        Log.w(TAG, "playWithInterrupt: " + mLastRecordPath);
        if (!TextUtils.isEmpty(mLastRecordPath) && (mLastRecordPath.contains(".wav") || mLastRecordPath.contains(".pcm") || mLastRecordPath.contains(".m"))) {
            playWithInterrupt(mLastRecordPath);
        }
    }

    /**
     * 播放录制音频
     */
    public void playback() {
        Log.w(TAG, "playback");
        try {
            // Same extension substring check as the other playback methods; a null player or path
            // means nothing plays.
            if (mLastRecordPath != null && (mLastRecordPath.contains(".wav") || mLastRecordPath.contains(".pcm") || mLastRecordPath.contains(".m"))) {
                mStreamAudioPlayer.play(mLastRecordPath, new StreamAudioPlayer.AudioPlayCompeletedCallback() {
                    @Override
                    public void onAudioPlayCompeleted() {
                        notifyPlayComplected();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 音频回调数据
     *
     * @param audioBuffer
     * @param size
     */
    @Deprecated
    private void playR(byte[] audioBuffer, int size, final AtomicBoolean mIsInitQARecord, int flag) {
        // Older variant: with no stream recorder it resets the caller's init flag and stops the
        // engine. Otherwise it applies the cloud length checks before feeding and hands each chunk
        // to the asynchronous feed with an end flag.
        Log.w(TAG, "playR");
        if (mStreamAudioRecorder == null) {
            if (mIsInitQARecord != null) {
                mIsInitQARecord.compareAndSet(true, false);
            }
            stopNative();

        } else {
            if (mResultTag != null && mResultTag.equals(CoreProvideType.CLOUD.getValue())) {
                JSONObject request = mStartCfg.optJSONObject("request");
                String coreType = request.optString("coreType");
                mStopRecordTimeStamp = System.currentTimeMillis();
                long t = mStopRecordTimeStamp - mStartRecordTimeStamp;
                if (coreType != null && coreType.equals(CoreType.EN_WORD_SCORE.getValue())) {

                    // Here the length-out notice fires before the chunk is queued, and only the
                    // three English core types are checked.
                    if (t >= 18000) {
                        log("record timeout : word");
                        notifyRecordLengthOut();
                    }
                    ssoundFeed(audioBuffer, size, flag);

                } else if (coreType != null && coreType.equals(CoreType.EN_SENT_SCORE.getValue())) {

                    if (t >= 38000) {
                        log("record timeout : sent");
                        notifyRecordLengthOut();
                    }
                    ssoundFeed(audioBuffer, size, flag);
                } else if (coreType != null && coreType.equals(CoreType.EN_PRED_SCORE.getValue())) {
                    if (t >= 295000) {
                        log("record timeout : pred");
                        notifyRecordLengthOut();

                    }
                    ssoundFeed(audioBuffer, size, flag);
                } else {
                    ssoundFeed(audioBuffer, size, flag);
                }
            } else {
                ssoundFeed(audioBuffer, size, flag);
            }
        }
    }

    /**
     * Queues the feed on the executor so chunks reach the engine in order off the caller's thread.
     * After feeding, end_flag 101 triggers a native stop and 102 a native cancel; other values
     * only feed.
     */
    private void ssoundFeed(final byte[] data, final int size, final int end_flag) {
        Log.w("ssoundFeed", "end flag: " + end_flag + "  data: " + Arrays.toString(data));
        // Chunks arriving after delete() are dropped without notice.
        if (mExecutorService.isShutdown()) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                notifyRecordingBuffer(data, size);
                int ret = SSound.ssound_feed(mEngineState, data, size);
                if (ret != 0) {
                    stop();
                }

                log_thread("ssound_feed", Thread.currentThread().getId());

                if (end_flag == 101) {
                    stopNative();
                } else if (end_flag == 102) {
                    cancelNative();
                }

            }
        });

    }

    /**
     * 获取版本名字
     *
     * @return
     */
    public String getVersionName() {
        // Returns the fixed version string also embedded in error reports.
        return VERSIONNAME;
    }

    /**
     * Enum values expose a public mutable value field; since each constant is shared, setValue
     * changes it for all users in the process.
     */
    public enum coreProvideType {
        CLOUD("cloud"), NATIVE("native"), AUTO("auto");

        public String value;

        coreProvideType(String value) {
            setValue(value);
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Only two English core types are defined here, with the same mutable value field as
     * coreProvideType.
     */
    public enum coreType {
        enWord("en.word.score"), enSent("en.sent.score");

        public String value;

        coreType(String value) {
            setValue(value);
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Receives the upload state and a description from UploadLogUtil.
     */
    public interface UploadLogListener {
        void uploadLogCallback(int state, String desc);
    }

    public interface AudioErrorCallback {
        void onAudioError(int errorCode);
    }

    /**
     * Main callback set for session events; every notify method checks it for null, and delete()
     * clears it.
     */
    public interface ResultListener {

        void onResult(JSONObject jsonObject);

        void onRecordLengthOut();

        void onBegin();

        void onBackVadTimeOut();

        void onFrontVadTimeOut();

        /**
         * Receives error codes and messages from notifyEnd, alongside OnEndCallback.
         */
        @Deprecated
        void onEnd(int stateCode, String desc);

        void onPlayCompeleted();

        void onReady();

        void onRecordingBuffer(byte[] data, int size);

        void onRecordStop();

        void onUpdateVolume(int vol);

    }

    /**
     * Implement this instead of ResultListener to also receive real-time results through
     * notifyRealTimeEval.
     */
    public interface OnRealTimeResultListener extends ResultListener {

        void onRealTimeEval(JSONObject result);

    }

    /**
     * Told the address used for each engine build, empty when the default is used.
     */
    public interface SEIpCallback {
        void onSEIp(String serverApi);
    }

    /**
     * Receives the trimmed token id read from the start buffer, before recording begins.
     */
    public interface EvalReturnTokenIdCallback {
        void onGetEvalTokenId(String tokenId);
    }
}
