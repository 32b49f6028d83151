/*
 * Drives a DLNA media renderer: callers send messages whose what code picks a command, and
 * handleMessage runs it on the handler's looper against a DMCService and the receiver held in
 * selectedDevice. Code 1 builds the service and registers DeviceChangeCallback, which keeps
 * dlnaDevices and the shared cast-device cache from AppListManager in step with receivers going
 * online and offline, then sends an update broadcast. Code 16 picks a receiver from dlnaDevices by
 * name. Push codes stop any current playback, set a new URI and play it, and store the parsed
 * duration and volume in fields that later seek and volume codes read. Codes 6 to 8, 13 and 16
 * report back through the callback or listener carried in msg.obj.
 */
package com.hpplay.dlna;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.MediaStateInfo;
import com.hpplay.callback.CastDeviceCallback;
import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.link.HpplayLinkActivity;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;
import com.lebodlna.dlna.service.DMCService;
import com.lebodlna.dlna.service.DlnaDevice;
import com.lebodlna.dlna.service.IDmcCallback;
import com.lebodlna.dlna.service.PositionInfo;
import com.lebodlna.dlna.service.TransportInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Runs DLNA controller commands on the looper given to the constructor, one command per message
 * code (1 to 11 and 13 to 16). Within this class, the target receiver selectedDevice is set only
 * by code 16 and cleared when that receiver is reported offline. Playback codes do nothing while
 * it is null or while the control point is stopped (code 2 until code 1).
 */
public class DlnaEventHandler extends Handler {
    /**
     * Total length in seconds from code 13's latest report. It keeps its previous value when the
     * receiver returns no position info or an empty duration.
     */
    private int reportedDuration;
    /**
     * Playback position in seconds from code 13's latest relTime. It is handed to the caller
     * together with reportedDuration and follows the same keep-on-empty rule.
     */
    private int currentPosition;
    /**
     * Target receiver for every playback and volume code, addressed by its udnString. Set only by
     * code 16 and cleared by the offline branch of DeviceChangeCallback.
     */
    private DlnaDevice selectedDevice;
    /**
     * Media length in seconds, used to turn a seek percentage into a time. Each push code resets
     * it to 0, and code 15 refills it on demand while it is still 0.
     */
    private int mediaDuration;
    /**
     * Null before code 1 and after code 2, and every command except 1, 2 and 16 does nothing while
     * it is null. Volatile, so a read from DeviceChangeCallback sees the instance last written
     * here.
     */
    private volatile DMCService dlnaService;
    /**
     * Latest renderer list from the service, replaced on every device-change notification and
     * searched by name in code 16. Null until the first notification arrives.
     */
    private List<DMCService.DlnaDeviceEx> dlnaDevices;
    /**
     * Callback handed to the service in code 1; a new one is made each time code 1 runs.
     */
    private DeviceChangeCallback dmcCallback;
    /**
     * Cached receiver volume on a 0 to 100 scale. It is read from the receiver by push codes 3 and
     * 4 and by codes 9 and 13, and is the base for the 5-point steps of codes 10 and 11, so those
     * steps start from 0 if no read has happened yet.
     */
    private int volume;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Held weakly so the handler does not keep the context alive; if it has been collected, code 1
     * does nothing.
     */
    private WeakReference<Context> contextRef;

    /**
     * Every command runs on the given looper's thread, one message at a time, so the fields above
     * are read and written there except where DeviceChangeCallback touches them.
     */
    public DlnaEventHandler(Context context, Looper looper) {
        super(looper);
        contextRef = new WeakReference<>(context);
    }

    /**
     * Parses a time string such as 00:01:41 or 00:01:41.500 into whole seconds.
     *
     * @param timeStr time in the form hours:minutes:seconds, the seconds maybe with a fraction
     * @return the number of seconds, or 0 if the string can't be parsed
     */
    private int parseDuration(String timeStr) {
        // Example: "01:02:05.500" splits into 01, 02 and 05.500; the fraction after the dot is
        // dropped, giving 3600 + 120 + 5 = 3725.
        int durationTime = 0;
        if (TextUtils.isEmpty(timeStr)) {
            return durationTime;
        }
        String[] timeArray = timeStr.split(":");
        // Input without exactly two colons, such as "02:05" or a plain word, yields 0.
        if (3 != timeArray.length) {
            return durationTime;
        }
        if (null == timeArray[0] || null == timeArray[1] || null == timeArray[2]) {
            return durationTime;
        }
        try {
            // A non-numeric part throws NumberFormatException, which is caught below, so 0 also
            // stands for an unparseable string; code 15 treats 0 as an unknown length.
            durationTime = Integer.valueOf(timeArray[0]) * 60 * 60 + Integer.valueOf(timeArray[1]) * 60 + Integer.valueOf(timeArray[2].split("\\.")[0]);
        } catch (Exception e) {
            LeLog.w("DLNAEventHandler", e);
            durationTime = 0;
        }
        return durationTime;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LeLog.i("DLNAEventHandler", "handleMessage");
        if (null != selectedDevice) {
            LeLog.i("DLNAEventHandler", "DLNADmrDevice name-->" + selectedDevice.udnString);
        }
        // Codes not listed here, such as 12, match no case and the message is ignored.
        switch (msg.what) {
            case 1: // start DMC search service
                // The context must still be alive. Each run creates a new service and callback and
                // overwrites both fields.
                if (contextRef.get() != null) {
                    LeLog.i("DLNAEventHandler", "begin to start DMC search service!!");
                    dlnaService = new DMCService(contextRef.get());
                    dmcCallback = new DeviceChangeCallback();
                    // Discovery results arrive through dmcCallback, which fills dlnaDevices; code
                    // 16 needs that list to select a receiver.
                    dlnaService.start_dmc_service(dmcCallback);
                }
                break;
            case 2: // stop DMC search service
                if (null != dlnaService) {
                    LeLog.i("DLNAEventHandler", "begin to stop DMC search service!!");
                    dlnaService.stop_dmc_service();
                    // Clearing the field makes the playback codes do nothing until code 1 runs
                    // again.
                    dlnaService = null;
                } else {
                    LeLog.i("DLNAEventHandler", "DMC search service is done");
                }
                break;
            case 3: // push music
                if (null != dlnaService) {
                    // A receiver must have been chosen by code 16; otherwise the code logs a
                    // notice and returns without calling any callback.
                    if (null == selectedDevice) {
                        LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                        return;
                    }
                    String audioUrl = null;
                    int audioFlag = -1;
                    if (null != msg.getData()) {
                        Bundle bundle = msg.getData();
                        // The media URL comes from the key_url entry of the message data.
                        audioUrl = bundle.getString("key_url");
                        audioFlag = bundle.getInt("key_port");
                    }
                    ExecuteResultCallBack callBack = (ExecuteResultCallBack) msg.obj;
                    LeLog.d("DLNAEventHandler", "music dlna name-->" + selectedDevice.nameString);
                    LeLog.d("DLNAEventHandler", "music url-->" + audioUrl);
                    // Reset first, so a failed duration lookup below leaves 0 and code 15 later
                    // asks the receiver again.
                    mediaDuration = 0;
                    LeLog.d("DLNAEventHandler", "music dlna udn-->" + selectedDevice.udnString);
                    PositionInfo mediaPositionInfo = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                    LeLog.d("DLNAEventHandler", "mediaPositionInfo-->" + mediaPositionInfo);
                    // A non-null position reply shows the receiver answers, so its current
                    // transport is stopped before the new URI is set.
                    if (null != mediaPositionInfo) {
                        int stopResult = dlnaService.stop(selectedDevice.udnString, 0);
                        LeLog.d("DLNAEventHandler", "music stop-->" + stopResult);
                    }
                    // Instance 0 with no metadata; play then starts the new URI at speed "1".
                    dlnaService.setAVTransportURI(selectedDevice.udnString, 0, audioUrl, null);
                    LeLog.d("DLNAEventHandler", "music play-->" + dlnaService.play(selectedDevice.udnString, 0, "1"));
                    // Reads the receiver's real level so that codes 10 and 11 step from it rather
                    // than from a stale cached value.
                    volume = dlnaService.getVolume(selectedDevice.udnString, 0, "Master");
                    LeLog.i("DLNAEventHandler", "push music volume-->" + volume);
                    // Asked after play, so the duration is read once the new URI is set; for
                    // example "00:03:20" stores 200.
                    PositionInfo mediaPositionInfoEx = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                    if (null != mediaPositionInfoEx) {
                        String duration = mediaPositionInfoEx.duration;
                        LeLog.d("DLNAEventHandler", "music media play duration:" + duration);
                        mediaDuration = parseDuration(duration);
                    } else {
                        mediaDuration = 0;
                    }
                }
                break;
            case 4: // push video
                // Unlike code 3, this code also logs and returns when only the service is missing.
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                String videoUrl = null;
                int videoFlag = -1;
                if (null != msg.getData()) {
                    Bundle bundle = msg.getData();
                    videoUrl = bundle.getString("key_url");
                    videoFlag = bundle.getInt("key_port");
                }
                ExecuteResultCallBack callBack = (ExecuteResultCallBack) msg.obj;
                LeLog.i("DLNAEventHandler", "videoUrl-->" + videoUrl);
                mediaDuration = 0;
                // Same stop, set-URI, play and duration sequence as code 3.
                PositionInfo mediaPositionInfo = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                if (null != mediaPositionInfo) {
                    dlnaService.stop(selectedDevice.udnString, 0);
                }
                dlnaService.setAVTransportURI(selectedDevice.udnString, 0, videoUrl, null);
                dlnaService.play(selectedDevice.udnString, 0, "1");
                volume = dlnaService.getVolume(selectedDevice.udnString, 0, "Master");
                LeLog.i("DLNAEventHandler", "push video volume-->" + volume);
                PositionInfo mediaPositionInfoEx = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                if (null != mediaPositionInfoEx) {
                    String duration = mediaPositionInfoEx.duration;
                    LeLog.i("DLNAEventHandler", "video media play duration:" + duration);
                    mediaDuration = parseDuration(duration);
                }
                break;
            case 5: // push image
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                String imageUrl = null;
                int imageFlag = -1;
                if (null != msg.getData()) {
                    Bundle bundle = msg.getData();
                    imageUrl = bundle.getString("key_url");
                    imageFlag = bundle.getInt("key_port");
                }
                ExecuteResultCallBack callBack1 = (ExecuteResultCallBack) msg.obj;
                mediaDuration = 0;
                // Same sequence as the other push codes, except that the volume is not read here.
                PositionInfo mediaPositionInfo1 = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                if (null != mediaPositionInfo1) {
                    dlnaService.stop(selectedDevice.udnString, 0);
                }
                LeLog.i("DLNAEventHandler", "imageUrl-->" + imageUrl);
                dlnaService.setAVTransportURI(selectedDevice.udnString, 0, imageUrl, null);
                dlnaService.play(selectedDevice.udnString, 0, "1");
                // The duration is still looked up so code 15 can seek if the receiver reports a
                // length for the image.
                PositionInfo mediaPositionInfo2 = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                if (null != mediaPositionInfo2) {
                    String duration = mediaPositionInfo2.duration;
                    LeLog.i("DLNAEventHandler", "image media play duration:" + duration);
                    mediaDuration = parseDuration(duration);
                }
                break;
            case 6: // play
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                // Resumes or starts the transport set by a push code, at speed "1"; a service
                // result of 0 counts as success below.
                int playResult = dlnaService.play(selectedDevice.udnString, 0, "1");
                LeLog.i("DLNAEventHandler", "play int-->" + playResult);
                ExecuteResultCallBack callBack2 = (ExecuteResultCallBack) msg.obj;
                Bundle playData = msg.getData();
                int playFlag = 0;
                if (playData != null) {
                    // The key_port entry is cast to Integer, so the message must carry it as an
                    // int.
                    playFlag = ((Integer) playData.get("key_port")).intValue();
                }
                if (null != callBack2) {
                    // A result code of 0 from the service counts as success. The flag from the
                    // message is passed back so the caller can match the reply.
                    if (0 == playResult) {
                        callBack2.onResultDate(true, playFlag);
                    } else {
                        callBack2.onResultDate(false, playFlag);
                    }
                }
                break;
            case 7: // pause
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                // Reported back the same way as play: 0 means success, with the key_port flag
                // echoed to the callback.
                int pauseResult = dlnaService.pause(selectedDevice.udnString, 0);
                LeLog.i("DLNAEventHandler", "pause int-->" + pauseResult + " name-->" + selectedDevice.nameString + " uuid-->" + selectedDevice.udnString);
                ExecuteResultCallBack callBack3 = (ExecuteResultCallBack) msg.obj;
                Bundle pauseData = msg.getData();
                int pauseFlag = 0;
                if (pauseData != null) {
                    pauseFlag = ((Integer) pauseData.get("key_port")).intValue();
                }
                if (null != callBack3) {
                    if (0 == pauseResult) {
                        callBack3.onResultDate(true, pauseFlag);
                    } else {
                        callBack3.onResultDate(false, pauseFlag);
                    }
                }
                break;
            case 8: // stop
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                // Reported back the same way as play and pause.
                int stopResult = dlnaService.stop(selectedDevice.udnString, 0);
                LeLog.i("DLNAEventHandler", "stop int-->" + stopResult);
                ExecuteResultCallBack callBack4 = (ExecuteResultCallBack) msg.obj;
                Bundle stopData = msg.getData();
                int stopFlag = 0;
                if (stopData != null) {
                    stopFlag = ((Integer) stopData.get("key_port")).intValue();
                }
                if (null != callBack4) {
                    if (0 == stopResult) {
                        callBack4.onResultDate(true, stopFlag);
                    } else {
                        callBack4.onResultDate(false, stopFlag);
                    }
                }
                break;
            case 9: // get volume
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                // Only refreshes the cached volume; nothing is reported to the caller.
                volume = dlnaService.getVolume(selectedDevice.udnString, 0, "Master");
                LeLog.i("DLNAEventHandler", "get volume:" + volume);
                break;
            case 10: // volume up
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                // Example: a cached 97 becomes 102, is capped to 100, and 100 is sent to the
                // receiver.
                volume = volume + 5;
                if (volume > 100) {
                    volume = 100;
                }
                dlnaService.setVolume(selectedDevice.udnString, 0, "Master", volume);
                LeLog.i("DLNAEventHandler", "volume up:" + volume);
                break;
            case 11: // volume down
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                // Example: a cached 3 becomes -2, is raised to 0, and 0 is sent.
                volume = volume - 5;
                if (volume < 0) {
                    volume = 0;
                }
                dlnaService.setVolume(selectedDevice.udnString, 0, "Master", volume);
                LeLog.i("DLNAEventHandler", "volume down:" + volume);
                break;
            case 13: // receiver info
                LeLog.i("DLNAEventHandler", "EVENT_RECEIVER_INFO");
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                // Position info supplies both the total length and the elapsed time.
                PositionInfo mediaPositionInfo3 = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                if (null != mediaPositionInfo3) {
                    LeLog.i("DLNAEventHandler", "current media url:" + mediaPositionInfo3.trackURI + ",total duration" + mediaPositionInfo3.duration + ",current position:" + mediaPositionInfo3.relTime);
                    LeLog.i("DLNAEventHandler", "\u603b\u65f6\u957f:" + mediaPositionInfo3.duration + ",\u5f53\u524d\u4f4d\u7f6e:" + mediaPositionInfo3.relTime);
                    // An empty string keeps the previous value, so a receiver that omits a field
                    // goes on reporting the last known number.
                    if (!TextUtils.isEmpty(mediaPositionInfo3.duration)) {
                        reportedDuration = parseDuration(mediaPositionInfo3.duration);
                    }
                    if (!TextUtils.isEmpty(mediaPositionInfo3.relTime)) {
                        currentPosition = parseDuration(mediaPositionInfo3.relTime);
                    }
                } else {
                    LeLog.i("DLNAEventHandler", "Notice Notice: receiver may offline,or not at the same network!!");
                    LeLog.i("DLNAEventHandler", "\u63a5\u6536\u7aef\u6389\u7ebf\u6216\u8005\u7f51\u7edc\u62d3\u6251\u53d8\u6362");
                }
                // Volume is read on every query, which also refreshes the base used by codes 10
                // and 11.
                volume = dlnaService.getVolume(selectedDevice.udnString, 0, "Master");
                TransportInfo transportInfo = dlnaService.getTransportInfo(selectedDevice.udnString, 0);
                // State stays null when no transport info comes back, and the caller then receives
                // a null state.
                String state = null;
                if (null != transportInfo) {
                    state = transportInfo.state;
                    String status = transportInfo.status;
                    String speed = transportInfo.speed;

                    // Only when all three fields are null is the receiver treated as possibly
                    // gone; any single value counts as a reply.
                    if (null != state || null != status || null != speed) {
                        LeLog.i("DLNAEventHandler", "state:" + transportInfo.state + ",status:" + transportInfo.status + ",speed:" + transportInfo.speed + ",extra:" + transportInfo.describeContents());
                        LeLog.i("DLNAEventHandler", "\u64ad\u653e\u72b6\u6001:" + state);
                    } else {
                        LeLog.i("DLNAEventHandler", "Exception: reveiver may offline,or not at the same network!!");
                        LeLog.i("DLNAEventHandler", "\u63a5\u6536\u7aef\u6389\u7ebf\u6216\u8005\u7f51\u7edc\u62d3\u6251\u53d8\u6362");
                    }
                } else {
                    LeLog.i("DLNAEventHandler", "Notice: reveiver may offline,or not at the same network!!");
                    LeLog.i("DLNAEventHandler", "\u63a5\u6536\u7aef\u6389\u7ebf\u6216\u8005\u7f51\u7edc\u62d3\u6251\u53d8\u6362");
                }
                // Built even when the receiver did not answer, from the cached fields. The maximum
                // is fixed at 100, matching the 0 to 100 range the volume codes keep.
                MediaStateInfo externalStateInfo = new MediaStateInfo();
                externalStateInfo.setPosition(currentPosition);
                externalStateInfo.setDuration(reportedDuration);
                externalStateInfo.setState(state);
                externalStateInfo.setCurrentvolume(volume);
                externalStateInfo.setVolumemax(100);
                // For this code msg.obj must be a CastDeviceCallback, not the
                // ExecuteResultCallBack that the other codes expect.
                CastDeviceCallback deviceCallback = (CastDeviceCallback) msg.obj;
                if (deviceCallback != null) {
                    deviceCallback.onDeviceCallback(externalStateInfo);
                }
                break;
            case 14: // set volume
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                Bundle volumeData = msg.getData();
                // The progress value becomes the new volume directly, capped at 100 and sent to
                // the receiver as is.
                int progress = volumeData.getInt("key_progress");
                int volumeFlag = volumeData.getInt("key_port");
                ExecuteResultCallBack callBack5 = (ExecuteResultCallBack) msg.obj;
                volume = progress;
                if (volume >= 100) {
                    volume = 100;
                }
                dlnaService.setVolume(selectedDevice.udnString, 0, "Master", volume);
                break;
            case 15: // seek to a percentage of the media duration
                if (null == selectedDevice || null == dlnaService) {
                    LeLog.i("DLNAEventHandler", "\u672a\u8fde\u63a5\u81f3\u6709\u6548\u8bbe\u5907,\u8bf7\u786e\u8ba4");
                    return;
                }
                Bundle seekData = msg.getData();
                // seekProgress is a percentage of the media length.
                int seekProgress = seekData.getInt("key_progress");
                int seekFlag = seekData.getInt("key_port");
                ExecuteResultCallBack callBack6 = (ExecuteResultCallBack) msg.obj;
                // The length is queried here only when the last push did not obtain one.
                if (0 == mediaDuration) {
                    PositionInfo mediaPositionInfo4 = dlnaService.getPositionInfo(selectedDevice.udnString, 0);
                    if (null != mediaPositionInfo4) {
                        String duration = mediaPositionInfo4.duration;
                        LeLog.i("DLNAEventHandler", "media play duration:" + duration);
                        mediaDuration = parseDuration(duration);
                    }
                }
                if (0 != mediaDuration) {
                    // Example: 50 percent of 3725 seconds gives seekPos 1862; hour is 0, minutes
                    // holds the 1862 remaining seconds, seconds holds 31 whole minutes and
                    // finalSecond is 2, so the target sent is 00:31:02.
                    int seekPos = seekProgress * mediaDuration / 100;
                    int hour = (seekPos / 60) / 60;
                    int minutes = seekPos - hour * 60 * 60;
                    int seconds = minutes / 60;
                    int finalSecond = minutes - seconds * 60;
                    Formatter formatter = new Formatter();
                    formatter.format("%02d:%02d:%02d", hour, seconds, finalSecond);
                    // Seeks by relative time in hh:mm:ss form; the formatter is closed after its
                    // string is taken.
                    dlnaService.seek(selectedDevice.udnString, 0, "REL_TIME", formatter.toString());
                    formatter.close();
                } else {
                    LeLog.i("DLNAEventHandler", "get the total duration of media failed,so do nothing!!");
                }
                break;
            case 16: // switch the selected DLNA device
                // For this code msg.obj must be the switch listener, and the data must hold a
                // CastDeviceInfo parcelable under "device".
                HpplayLinkActivity.DeviceSwitchListener listener = (HpplayLinkActivity.DeviceSwitchListener) msg.obj;
                CastDeviceInfo deviceInfo = msg.getData().getParcelable("device");
                boolean isSucess = false;
                // Before discovery has produced a list, the selection stays unchanged and the
                // listener is told the switch failed.
                if (null == deviceInfo || null == dlnaDevices || dlnaDevices.isEmpty()) {
                    isSucess = false;
                } else {
                    LeLog.i("DLNAEventHandler", "selected DLNA device info-->" + deviceInfo.toString());
                    for (DMCService.DlnaDeviceEx dlnaDeviceEx : dlnaDevices) {
                        DlnaDevice dev = dlnaDeviceEx.mDLNAMediaDevice;
                        if (null != dev) {
                            // Matches the link name exactly, case included. The first match wins;
                            // with no match the previous selectedDevice is kept.
                            if (!TextUtils.isEmpty(deviceInfo.getHpplayLinkName()) && !TextUtils.isEmpty(dev.nameString) && deviceInfo.getHpplayLinkName().equals(dev.nameString)) {
                                LeLog.i("DLNAEventHandler", "switch DLNA name -->" + dev.nameString);
                                selectedDevice = dev;
                                isSucess = true;
                                break;
                            }
                        }
                    }
                }
                LeLog.i("DLNAEventHandler", "listener start");
                if (null != listener) {
                    LeLog.i("DLNAEventHandler", "listener isSucess-->" + isSucess);
                    // The listener is called on failure too, possibly with a null deviceInfo.
                    listener.onDeviceSwitch(deviceInfo, isSucess);
                }
                break;
        }
    }

    /**
     * Decides whether a changed renderer is online by whether its name (ignoring case) is still in
     * the service's list. Online devices update or extend the shared cast-device cache; offline
     * ones are removed from it, and the selection is cleared through a post to the looper.
     */
    private class DeviceChangeCallback implements IDmcCallback {

        @Override
        public void notify_dmr_device_changed(final DlnaDevice dlnaDevice) {
            // Refreshed before any check, so code 16 searches the newest list even when the method
            // returns early below.
            dlnaDevices = dlnaService.getDmrDeviceList();
            // With a null or empty list the method returns here, before both branches and the
            // broadcast.
            if (null == dlnaDevice || null == dlnaDevices || dlnaDevices.isEmpty()) {
                return;
            }
            // Shared cache from AppListManager, changed in place by both branches.
            List<CastDeviceInfo> cacheCastDevices = AppListManager.getInstance().getCastDevices();
            LeLog.i("DLNAEventHandler", "DlnaDevice NAME online-->" + dlnaDevice.nameString);
            boolean isMatch = false;
            for (int index = 0; index < dlnaDevices.size(); index++) {
                DMCService.DlnaDeviceEx ex = dlnaDevices.get(index);
                // Each list entry is assumed to carry a non-null mDLNAMediaDevice.
                if (null != ex && dlnaDevice.nameString.equalsIgnoreCase(ex.mDLNAMediaDevice.nameString)) {
                    isMatch = true;
                    break;
                }
            }
            if (isMatch) {
                boolean replace = false;
                // refresh a cached entry whose DLNA device has the same name
                for (int index = 0; index < cacheCastDevices.size(); index++) {
                    CastDeviceInfo info = cacheCastDevices.get(index);
                    if (null != info) {
                        DlnaDevice device = info.getDLNADevice();
                        if (null != device && dlnaDevice.nameString.equalsIgnoreCase(device.nameString)) {
                            cacheCastDevices.get(index).setDLNADevice(dlnaDevice);
                            cacheCastDevices.get(index).setHpplayLinkName(dlnaDevice.nameString);
                            replace = true;
                            break;
                        }
                    }
                }
                // No entry holds a DLNA device with that name, so entries are compared by link
                // name instead, exactly and case included.
                if (!replace) {
                    boolean isHave = false;
                    for (CastDeviceInfo castDevice : cacheCastDevices) {
                        if (castDevice.getHpplayLinkName().equals(dlnaDevice.nameString)) {
                            isHave = true;
                            break;
                        }
                    }
                    if (!isHave) {
                        // A new cache entry is named after the device.
                        CastDeviceInfo info = new CastDeviceInfo(dlnaDevice);
                        info.setHpplayLinkName(dlnaDevice.nameString);
                        cacheCastDevices.add(info);
                    } else {
                        // Every entry with that link name gets the new device attached.
                        for (CastDeviceInfo castDeviceInfo : cacheCastDevices) {
                            if (dlnaDevice.nameString.equals(castDeviceInfo.getHpplayLinkName())) {
                                castDeviceInfo.setDLNADevice(dlnaDevice);
                            }
                        }
                    }
                }
            } else {
                // Clearing the selection makes later playback codes return early until code 16
                // picks another receiver. It is cleared on the handler's looper, between two
                // commands, as handleMessage reads selectedDevice there.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != selectedDevice) {
                            if (selectedDevice.nameString.equalsIgnoreCase(dlnaDevice.nameString)) {
                                LeLog.i("DLNAEventHandler", "current dmr device:" + selectedDevice.nameString + " report offline!!");
                                selectedDevice = null;
                            }
                        }
                    }
                });
                // Only the first cached entry whose device name matches (ignoring case) is
                // removed. This runs immediately on the calling thread, while the selection clear
                // above runs later on the looper.
                Iterator<CastDeviceInfo> it = cacheCastDevices.iterator();
                while (it.hasNext()) {
                    CastDeviceInfo next = it.next();
                    DlnaDevice device = next.getDLNADevice();
                    if (null != device) {
                        if (dlnaDevice.nameString.equalsIgnoreCase(device.nameString)) {
                            LeLog.i("DLNAEventHandler", device.nameString + "\u4e0b\u7ebf");
                            it.remove();
                            break;
                        }
                    }
                }
            }
            // Sent after both the online and the offline handling so the device list can be
            // refreshed.
            DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.updatedevicelist");
        }

        @Override
        public void notify_dms_device_changed(DlnaDevice dlnaDevice) {

        }
    }
}
