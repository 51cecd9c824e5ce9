/*
 * Forwards knowledge-base analytics and common events to a Live Agent logging session. create
 * generates a random UUID that serves as the correlation id of the device and battery events and
 * is also handed to the Translator and the common event hook. start builds the logger, binds it
 * asynchronously, logs the initial events and then attaches both hooks. Until the bind delivers a
 * session, events collect in a buffer that is handed over in one batch when it arrives. stop
 * detaches the hooks and drops the logger so that start can run again.
 */
package com.salesforce.android.knowledge.ui.internal.logging;

import android.content.Context;

import com.salesforce.android.knowledge.ui.BuildConfig;
import com.salesforce.android.service.common.liveagentlogging.LiveAgentLogger;
import com.salesforce.android.service.common.liveagentlogging.LiveAgentLoggingConfiguration;
import com.salesforce.android.service.common.liveagentlogging.LiveAgentLoggingSession;
import com.salesforce.android.service.common.liveagentlogging.event.BaseEvent;
import com.salesforce.android.service.common.liveagentlogging.event.BatteryEvent;
import com.salesforce.android.service.common.liveagentlogging.event.DeviceEvent;
import com.salesforce.android.service.common.liveagentlogging.internal.response.BatchedEventsResponse;
import com.salesforce.android.service.common.utilities.activity.ActivityTracker;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.internal.android.UUIDProvider;
import com.salesforce.android.service.common.utilities.internal.device.BatteryLevelTracker;
import com.salesforce.android.service.common.utilities.internal.device.DeviceInfoLoader;
import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs analytics and common events to Live Agent.
 */
public class LiveAgentKnowledgeLogger implements LiveAgentLoggingSession.Listener, AnalyticsHook.Listener,
        CommonEventHook.Listener {

    private static final ServiceLogger log = ServiceLogging.getLogger(LiveAgentKnowledgeLogger.class);

    /**
     * The UUID generated in create, not the caller's correlation id.
     */
    private final String mCorrelationId;
    private final CommonEventHook mCommonEventHook;
    private final AnalyticsHook mAnalyticsHook;
    /**
     * Holds events that arrive while mLoggingSession is null; emptied once a session is delivered.
     */
    private final List<BaseEvent> mEventBuffer = new ArrayList<>();

    private final DeviceInfoLoader.Builder mDeviceInfoBuilder;
    private final LiveAgentLogger.Builder mLoggerBuilder;

    /**
     * Non-null from start until stop; while it is set, a second start call returns at once.
     */
    private LiveAgentLogger mLogger;
    /**
     * Set only when the bind result arrives, so it can still be null after start returns; log
     * checks it to decide between queueing and buffering.
     */
    private LiveAgentLoggingSession mLoggingSession;

    /**
     * Takes the builders and hooks ready-made and does no work itself; create assembles the real
     * ones.
     */
    LiveAgentKnowledgeLogger(String correlationId,
                             CommonEventHook commonEventHook,
                             AnalyticsHook analyticsHook,
                             DeviceInfoLoader.Builder deviceInfo,
                             LiveAgentLogger.Builder builder) {
        mCorrelationId = correlationId;
        mAnalyticsHook = analyticsHook;
        mCommonEventHook = commonEventHook;
        mDeviceInfoBuilder = deviceInfo;
        mLoggerBuilder = builder;
    }

    public static LiveAgentKnowledgeLogger create(String correlationId,
                                                  String instanceUrl,
                                                  String organizationId,
                                                  ActivityTracker activityTracker) {
        // The caller's correlationId reaches only KbBasicInfo; the logger itself is keyed by the
        // uuid generated on the next line.
        KbBasicInfo kbBasicInfo = new KbBasicInfo(correlationId, instanceUrl, organizationId, false);
        final String uuid = new UUIDProvider().randomUUID().toString();
        final AnalyticsHook analyticsHook = new AnalyticsHook();
        Translator translator = new Translator();
        // The same analyticsHook instance is given to the Translator here and to the logger below,
        // so both share it.
        translator.registerWith(kbBasicInfo, uuid, analyticsHook);
        CommonEventHook commonEventHook = CommonEventHook.create(activityTracker, uuid);
        return new LiveAgentKnowledgeLogger(uuid, commonEventHook, analyticsHook, new DeviceInfoLoader.Builder(), new LiveAgentLogger.Builder());
    }

    public void start(Context context) {
        // A live logger means the session bind and the hooks were already set up by an earlier
        // call.
        if (mLogger != null) {
            return;
        }

        DeviceInfoLoader deviceInfoLoader = mDeviceInfoBuilder
                .with(context)
                .build();

        final LiveAgentLoggingConfiguration configuration = new LiveAgentLoggingConfiguration.Builder()
                .build();

        mLogger = mLoggerBuilder
                .configuration(configuration)
                .build();

        // The session arrives asynchronously; startLogging then installs it and drains whatever
        // log buffered in the meantime.
        mLogger.bind(context).onResult(new Async.ResultHandler<LiveAgentLoggingSession>() {
            @Override
            public void handleResult(Async<?> operation, LiveAgentLoggingSession value) {
                startLogging(value);
            }
        });

        // Runs before any hook gets this listener, so the device and battery events are logged
        // ahead of every hook event.
        queueInitialEvents(context, deviceInfoLoader);

        mAnalyticsHook.setListener(this);
        mAnalyticsHook.start();
        mCommonEventHook.setListener(this);
        mCommonEventHook.start(context);
    }

    /**
     * Listeners are cleared before the hooks stop so no late event reaches log; events still in
     * mEventBuffer are kept and would be queued when a later start delivers a session.
     */
    public void stop() {
        mCommonEventHook.setListener(null);
        mCommonEventHook.stop();
        mAnalyticsHook.setListener(null);
        mAnalyticsHook.stop();

        // Nulling mLogger lets a later start rebuild everything, and nulling the session sends any
        // further log calls back to the buffer.
        if (mLogger != null) {
            mLogger.unbind();
            mLogger = null;
            mLoggingSession = null;
        }
    }

    @Override
    public void onConnected() {
        log.info("Logging session connected");
        // Requests a flush of the events queued on the session once the connection is up.
        mLoggingSession.flush();
    }

    @Override
    public void onFlush(Async<BatchedEventsResponse> onFlush) {
    }

    @Override
    public void onEnded() {
        log.info("Logging session ended");
    }

    @Override
    public void onAnalyticsLog(BaseEvent event) {
        log(event);
    }

    @Override
    public void onCommonLogEvent(BaseEvent event) {
        log(event);
    }

    /**
     * Queues an event to the live agent logging session, or buffers it until the session has started.
     *
     * @param event the event to queue.
     */
    private void log(BaseEvent event) {
        if (mLoggingSession != null) {
            mLoggingSession.queue(event);
        } else {
            mEventBuffer.add(event);
        }
    }

    /**
     * Called from the bind handler; assigning the session first means later log calls queue
     * directly instead of buffering.
     */
    void startLogging(LiveAgentLoggingSession value) {
        mLoggingSession = value;
        flushBufferedEvents(mLoggingSession);
    }

    private void flushBufferedEvents(LiveAgentLoggingSession afterStart) {
        // The whole buffer goes in one call and is then cleared so no event is queued twice; if
        // only the device and battery events were buffered, both are queued together and the list
        // ends empty.
        afterStart.queue(mEventBuffer);
        mEventBuffer.clear();
    }

    // Queues the device and battery events.
    private void queueInitialEvents(Context context, DeviceInfoLoader deviceInfoLoader) {
        // Tags the version with the platform, e.g. a VERSION_NAME of "4.3.3" gives
        // "4.3.3+android"; both events carry the "KB" label and mCorrelationId.
        String sdkVersion = BuildConfig.VERSION_NAME + "+android";
        DeviceEvent deviceEvent = new DeviceEvent("KB",
                mCorrelationId,
                sdkVersion,
                deviceInfoLoader.getDeviceInfo(),
                deviceInfoLoader.getAppName(),
                deviceInfoLoader.getAppVersion(),
                deviceInfoLoader.getDeviceOsVersion());

        log(deviceEvent);

        // The battery level is read once, so the event records the level at the time start ran.
        BatteryLevelTracker batteryLevelTracker = new BatteryLevelTracker.Builder()
                .with(context)
                .build();
        BatteryEvent batteryEvent = new BatteryEvent("KB", mCorrelationId, batteryLevelTracker.getBatteryLevelPercent());
        log(batteryEvent);
    }
}
