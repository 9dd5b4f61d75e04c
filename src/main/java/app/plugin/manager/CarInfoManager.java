/*
 * Collects vehicle state that the shared UartManager reports over a UART link and republishes it
 * to registered callbacks through CarInfoBroadcaster. It also sends navigation and music data back
 * down the link. Every incoming frame arrives as a Message on handler; its code selects a branch
 * that updates fields such as speed, radar zones, track position or voltage, then calls
 * dispatchEvent by event name or by item feature. Configurable items arrive from a theme plugin
 * through themeListener. refreshItemStates and updateItemStates set each item's visibility from
 * board identity and vehicle bytes, and processData, run on ItemSyncThread, decodes item values.
 * Item frames always go out through util.write, while music text goes through sendPacket, which
 * needs the UART service binding that message 65298 retries every five seconds.
 */
package app.plugin.manager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.car.model.CarConfigEntity;
import app.car.model.MusicInfo;
import app.car.util.CarInfoUtils;
import app.carinfo.callback.CarInfoBroadcaster;
import app.config.xml.XmlConfigLoader;
import app.plugin.loader.NameHolder;
import app.plugin.loader.PluginInfo;
import app.plugin.loader.PluginRecord;

import com.tw.miveza.R;
import com.tw.miveza.activity.MyApplication;
import com.tw.miveza.lrreverse.LRReverseActivity;
import com.tw.miveza.lrreverse.T3L_LRReverseActivity;
import com.tw.miveza.lrreverse.T5_LRReverseActivity;
import com.tw.miveza.lrreverse.T7_LRReverseActivity;
import com.tw.miveza.lrreverse.T8P_LRReverseActivity;
import com.tw.miveza.lrreverse.TS7_LRReverseActivity;
import com.tw.miveza.lrreverse.TS9_LRReverseActivity;

import uart.ipc.UartController;
import uart.ipc.UartReceiver;
import uart.util.UartManager;
import uart.util.UartUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/**
 * Extends ContextHolder, which supplies the context used throughout. The mutable fields are public
 * and are shared without locking between the handler's looper thread, the broadcast receivers and
 * ItemSyncThread; only processData is synchronized.
 */
public class CarInfoManager extends ContextHolder {
    public static CarInfoManager instance;
    public static Context appContext;
    /**
     * Cleared by message 514 when arg1 is 1, 5, 6, 8 or 9, and never set back by this class. While
     * it is false, message 65296 writes command 516 with 255.
     */
    public static boolean enabled;
    /**
     * Bit 7 of byte 12 of the last 267 frame. A turn-signal message can open the reverse view only
     * when this is 1.
     */
    public static int reverseMode;
    /**
     * Raw 1298 frame. Bits in bytes 0 to 5 choose which navigation fields navReceiver forwards; a
     * frame shorter than six bytes turns forwarding off entirely.
     */
    public byte[] featureFlags;
    /**
     * Remote UART proxy. It is set in onServiceConnected and cleared on disconnect or by message
     * 514; while it is null, message 65298 keeps rebinding and sendPacket fails.
     */
    public UartController uartService;
    public UartCallback uartCallback;
    /**
     * Item list from the active theme, replaced on each theme switch. It is null until the first
     * switch; loops that check for null then do nothing.
     */
    public ArrayList<CarConfigEntity> items;
    /**
     * 1 when bit 7 of arg2 in a 40704 title message is set, otherwise 0. lastPlayState keeps the
     * previous value so musicInfo can be told whether it changed.
     */
    public int playState;
    /**
     * Code, arg1 and payload of the last message whose code is listed in
     * XmlConfigLoader.itemIdCache. Visible features-58 items are dispatched with these three
     * values.
     */
    public int itemWhat;
    public int lastPlayState;
    public int value;
    public byte[] rawData;
    public int pendingValue;
    /**
     * Raw speed from arg1 of message 1291, -1 until the first reading. Callbacks and
     * getStateValues receive it divided by 100, so 4530 becomes 45.
     */
    public int speed = -1;
    /**
     * Engine reading from arg2 of message 1291. -1 means no reading has arrived yet;
     * setEngineState(false) resets it to 0.
     */
    public int engineValue = -1;
    /**
     * True while message 1291 carries a speed other than 65535. Speed callbacks are sent only
     * while it is true.
     */
    public boolean engineOn = false;
    /**
     * Follows byte 1 of the last 267 frame. While it is false, message 517 leaves handbrake
     * untouched.
     */
    public boolean handbrakeOn = false;
    /**
     * -1 until the first 516 message. Callbacks are told the headlight is enabled only when the
     * value is 1.
     */
    public int headlight = -1;
    /**
     * -1 until a 517 message is accepted. It is reported to callbacks as a boolean that is true
     * only for 1.
     */
    public int handbrake = -1;
    /**
     * arg1 of message 524. Its bit 2 or bit 0 can trigger the reverse view, and mercury boards
     * compare the whole value with 3.
     */
    public int turnSignal = 0;
    /**
     * Rounded to one decimal by message 1292. getStateValues treats 0.0 as unknown.
     */
    public float voltage = 0.0f;
    /**
     * Set together with temperatureUnit by message 1288, and sent only to visible features-13
     * items.
     */
    public float outsideTemperature = 0.0f;
    public String temperatureUnit = "℃";
    /**
     * Sixteen radar zones: four front, four rear, four side and four outer. Each keeps the scale
     * its decoder produced (scaleValue gives 1 to 11, the CarInfoUtils converters their own
     * ranges). dispatchEvent and getStateValues emit them in one fixed order.
     */
    public int radarFrontLeft = 0;
    public int radarFrontMidLeft = 0;
    public int radarFrontMidRight = 0;
    public int radarFrontRight = 0;
    public int radarRearLeft = 0;
    public int radarRearMidLeft = 0;
    public int radarRearMidRight = 0;
    public int radarRearRight = 0;
    public int radarSideLeft = 0;
    public int radarSideMidLeft = 0;
    public int radarSideMidRight = 0;
    public int radarSideRight = 0;
    public int radarOuterLeft = 0;
    public int radarOuterMidLeft = 0;
    public int radarOuterMidRight = 0;
    public int radarOuterRight = 0;
    /**
     * After the first 1287 frame, 34055 frames are ignored; trackFrameSeen does the same for 1286
     * over 34054. Nothing in this class resets either flag, so the 1287 and 1286 sources keep
     * precedence for the life of the object.
     */
    public boolean radarFrameSeen = false;
    public boolean trackFrameSeen = false;
    /**
     * 240 is the centre of the 0..480 range the decoders clamp to, because every track formula
     * adds 240 to a signed reading.
     */
    public int trackPosition = 240;
    /**
     * Set once getStateValues is asked for Engine or Speed. After that, messages 1291 and 65297 no
     * longer call setEngineState(false).
     */
    public boolean speedSent = false;
    public NameHolder themeConfig = null;
    /**
     * Seconds counted by the 65289 message, which the constructor starts and which re-posts
     * itself.
     */
    public int travelTime = 0;
    /**
     * Byte 20 of the last long enough 267 frame, read unsigned. A value of 1 blocks the bit-0 path
     * to the reverse view.
     */
    public int lastCode = -1;
    /**
     * Value of ro.board.platform, read in the constructor. It chooses the reverse activity and how
     * the camera state is queried.
     */
    public String model = "";
    /**
     * Set to true once an item with features 19 is seen and never cleared. A later theme without
     * such an item still passes this check.
     */
    public boolean hasReverseItem = false;
    /**
     * Central dispatcher for UART frames and timers. The outer try swallows any exception from a
     * branch, so a bad payload drops only that one message. While CarInfoBroadcaster has no
     * callback list, every message returns at once; this also stops the 65289 and 65298 loops,
     * because they re-post only from inside their branches.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (CarInfoBroadcaster.getInstance().callbacks == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case 266: {
                        if (msg.arg1 != 0) {
                            return;
                        }
                        // The identity string is split on '-'. For a made-up 'x-1F-212-a-b-c',
                        // boardId is 0x1F = 31, portIndex 0x21 = 33, selection is 2 and label is
                        // 'c'. The parse runs only while portIndex is still -1, so the first
                        // accepted string fixes the identity.
                        String[] parts = ((String) msg.obj).split("-");
                        if (UartManager.portIndex == -1) {
                            try {
                                String hardware = parts[1];
                                String platform = parts[2];
                                UartManager.boardId = Integer.parseInt(hardware.substring(0, hardware.length()), 16);
                                UartManager.portIndex = Integer.parseInt(platform.substring(0, 2), 16);
                                // A platform field of two characters or fewer sets isStart and
                                // forces selection 0. A longer field takes selection from its
                                // third hex digit.
                                if (platform.length() <= 2) {
                                    UartManager.isStart = true;
                                    UartManager.selection = 0;
                                } else {
                                    UartManager.selection = Integer.parseInt(platform.substring(2, 3), 16);
                                }
                                // Label is the sixth field only when there are exactly six fields;
                                // otherwise it is a single space, and item 'others' lists must
                                // then match that space.
                                UartManager.label = parts.length == 6 ? parts[5] : " ";
                            } catch (Exception e) {
                            }
                            // A failed or missing parse leaves portIndex at -1. Falling back to 0
                            // means later identity messages are never parsed again.
                            if (UartManager.portIndex == -1) {
                                UartManager.portIndex = 0;
                            }
                        }
                        try {
                            // Board identity may have just changed, so item enablement is
                            // recomputed. With items null this does nothing.
                            refreshItemStates(items);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    case 267: {
                        // Layout of a 267 frame: byte 1 gates message 517, and byte 12 holds the
                        // vehicle id in its low seven bits (used by updateItemStates) and
                        // reverseMode in bit 7. Byte 20 becomes lastCode. Length checks guard
                        // bytes 12 and 20; byte 1 is read without a check.
                        byte[] data = (byte[]) msg.obj;
                        if (data[1] == 0) {
                            handbrakeOn = false;
                        } else {
                            handbrakeOn = true;
                        }
                        try {
                            updateItemStates((byte[]) msg.obj, items);
                        } catch (Exception e) {
                        }
                        try {
                            if (data.length > 12) {
                                reverseMode = UartManager.getBit(data[12], 7);
                                if (data.length > 20) {
                                    lastCode = data[20] & 0xff;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("LS123", Log.getStackTraceString(e));
                        }
                        return;
                    }
                    case 514: {
                        // When the service property is 'true', arg1 5 or 9 drops the proxy and
                        // marks the link down. arg1 6 after such a drop clears the proxy again and
                        // schedules a rebind through 65298 five seconds later. Without the
                        // property, only the enabled flag below is affected.
                        if (SystemProperties.get("car.infoservcie.uart").equals("true")) {
                            if (msg.arg1 != 5 && msg.arg1 != 9) {
                                if (msg.arg1 == 6 && !connected) {
                                    connected = true;
                                    uartService = null;
                                    handler.sendEmptyMessageDelayed(65298, 5000L);
                                }
                            } else {
                                uartService = null;
                                connected = false;
                            }
                        }
                        int arg1 = msg.arg1;
                        if (arg1 != 1 && arg1 != 5 && arg1 != 6 && arg1 != 8 && arg1 != 9) {
                            return;
                        }
                        enabled = false;
                        return;
                    }
                    case 516:
                        // Callbacks hear about the headlight only when arg1 differs from the
                        // stored value, so repeated identical messages cost nothing.
                        if (headlight != msg.arg1) {
                            headlight = msg.arg1;
                            dispatchEvent("SendHeadlight", -1);
                        }
                        return;
                    case 517:
                        // Dropped while the last 267 frame had byte 1 at zero. That includes every
                        // 517 message that arrives before the first 267 frame.
                        if (handbrakeOn && handbrake != msg.arg1) {
                            handbrake = msg.arg1;
                            dispatchEvent("SendHandbrake", -1);
                        }
                        return;
                    case 524: {
                        if (turnSignal != msg.arg1) {
                            turnSignal = msg.arg1;
                            // An empty name matches no named branch, so these three calls reach
                            // only visible items whose features equal 8, 9 or 15.
                            dispatchEvent("", 8);
                            dispatchEvent("", 9);
                            dispatchEvent("", 15);
                            dispatchEvent("Turn", -1);
                        }
                        // Scans items once for a features-19 entry. If items is null this throws,
                        // and the outer catch ends the message after the turn dispatch above has
                        // already run.
                        if (!hasReverseItem) {
                            Iterator<CarConfigEntity> it = items.iterator();
                            while (it.hasNext()) {
                                if (it.next().getFeatures() == 19) {
                                    hasReverseItem = true;
                                    break;
                                }
                            }
                        }
                        if (!hasReverseItem) {
                            return;
                        }
                        // The reverse view opens only when reverseMode is 1. Bit 2 of arg1 opens
                        // it directly. Bit 0 opens it unless the camera check below cancels it.
                        // With neither bit set, nothing opens.
                        if (reverseMode != 1) {
                            return;
                        }
                        if (UartManager.testBit(msg.arg1, 2) != 1) {
                            if (UartManager.testBit(msg.arg1, 0) != 1) {
                                return;
                            }
                            try {
                                int k;
                                // On mercury and t7 boards the camera state comes from a
                                // util.write query; on other boards it comes from
                                // persist.camera.reverse (default -1). A result of 0 or 6, or
                                // lastCode 1, cancels the launch. If the lookup throws, the launch
                                // still goes ahead.
                                if (!model.equals("mercury") && !model.equals("t7")) {
                                    k = SystemProperties.getInt("persist.camera.reverse", -1);
                                } else {
                                    k = util.write(65523, 0, 0, "car_reverse\ntvd_type");
                                }
                                Log.d("LS123", "v:" + k);
                                if (k == 0 || k == 6 || lastCode == 1) {
                                    return;
                                }
                            } catch (Exception e) {
                            }
                        }
                        startLrReverseActivity(CarInfoManager.this);
                        return;
                    }
                    case 1286:
                    case 34054: {
                        // 1286 frames take precedence: after the first one arrives, 34054 frames
                        // with the same layout are dropped.
                        if (msg.what == 1286) {
                            trackFrameSeen = true;
                        }
                        if (msg.what == 34054 && trackFrameSeen) {
                            return;
                        }
                        byte[] data = (byte[]) msg.obj;
                        // Reads two signed 16-bit little-endian values: the low byte is taken
                        // unsigned and the high byte sign-extends, so bytes 0x10, 0xFF give -240.
                        // CarInfoUtils.computeTrack combines the two values, and setTrackPosition
                        // dispatches only if the result differs from the stored one.
                        int first = data[1] << 8 | data[0] & 0xff;
                        int secondHigh = data[3] << 8;
                        setTrackPosition(CarInfoUtils.computeTrack(first, data[2] & 0xff | secondHigh));
                        return;
                    }
                    case 1287:
                    case 34055:
                        // Same precedence rule as the track pair: once a 1287 frame has been seen,
                        // 34055 frames are dropped.
                        if (msg.what == 1287) {
                            radarFrameSeen = true;
                        }
                        if (msg.what == 34055 && radarFrameSeen) {
                            return;
                        }
                        handleRadarMessage(CarInfoManager.this, msg);
                        return;
                    case 1288: {
                        byte[] data = (byte[]) msg.obj;
                        // Byte 1 is a signed temperature, accepted only strictly between -40 and
                        // 80. An update also fires when the display unit setting changed but the
                        // reading did not. Only visible features-13 items receive it.
                        if (-40 < data[1] && data[1] < 80 && (outsideTemperature != CarInfoUtils.convertTemperature(data[1], context)
                                || temperatureUnit != CarInfoUtils.getTemperatureUnit(context))) {
                            outsideTemperature = CarInfoUtils.convertTemperature(data[1], context);
                            temperatureUnit = CarInfoUtils.getTemperatureUnit(context);
                            dispatchEvent("", 13);
                        }
                        return;
                    }
                    case 1291:
                        // Runs while no speed or engine reading has ever arrived and no consumer
                        // has asked for Engine or Speed. setEngineState(false) sets engineValue to
                        // 0, so this path fires at most once.
                        if (speed == -1 && engineValue == -1 && !speedSent) {
                            setEngineState(false);
                        }
                        // 65535 in arg2 means there is no engine reading. Otherwise the reading is
                        // taken when it moves by 50 or more or equals the stored value. With 800
                        // stored, a reading of 830 is dropped; 850 is stored and sent to the
                        // Engine callback and to features-11 items.
                        if (msg.arg2 != 65535 && (msg.arg2 - engineValue >= 50 || msg.arg2 - engineValue <= -50 || msg.arg2 == engineValue)) {
                            engineValue = msg.arg2;
                            dispatchEvent("Engine", -1);
                            dispatchEvent("", 11);
                        }
                        // 65535 in arg1 means there is no speed. engineOn then goes false and
                        // speed keeps its old value, so later Speed broadcasts send nothing.
                        if (msg.arg1 != 65535) {
                            engineOn = true;
                            speed = msg.arg1;
                            dispatchEvent("Speed", -1);
                            return;
                        }
                        engineOn = false;
                        return;
                    case 1292: {
                        byte[] data = (byte[]) msg.obj;
                        // A non-zero arg1, or bit 7 of byte 0 set, means the frame carries no
                        // voltage.
                        if (msg.arg1 != 0 || UartManager.isBitSet(data[0], 7)) {
                            return;
                        }
                        try {
                            float lastVoltage = voltage;
                            // Voltage is (extractBits(data[0], 0, 7) * 256 + unsigned data[1]) *
                            // 0.01, formatted to one decimal. If those parts are 4 and 226, 1250 *
                            // 0.01 gives 12.5. Locale.US keeps the decimal point that
                            // Float.valueOf parses. Readings that round to the same tenth are not
                            // dispatched.
                            String voltageStr = String.format(Locale.US, "%.1f", ((UartManager.extractBits(data[0], 0, 7) * 256) + (data[1] & 255)) * 0.01d);
                            if (lastVoltage != Float.valueOf(voltageStr)) {
                                voltage = Float.valueOf(String.format(Locale.US, "%.1f", ((UartManager.extractBits(data[0], 0, 7) * 256) + (data[1] & 255)) * 0.01d));
                                dispatchEvent("SendElectricVoltage", -1);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    case 1294: {
                        byte[] data = (byte[]) msg.obj;
                        // 10-byte frame: bytes 0-3 scaled by byte 4 become the side zones, and
                        // bytes 5-8 scaled by byte 9 become the outer zones. Radar is dispatched
                        // only when at least one of the eight zones changes.
                        if (radarSideLeft != scaleValue(data[0], data[4]) || radarSideMidLeft != scaleValue(data[1], data[4]) || radarSideMidRight != scaleValue(data[2], data[4]) || radarSideRight != scaleValue(data[3], data[4]) || radarOuterLeft != scaleValue(data[5], data[9]) || radarOuterMidLeft != scaleValue(data[6], data[9]) || radarOuterMidRight != scaleValue(data[7], data[9]) || radarOuterRight != scaleValue(data[8], data[9])) {
                            radarSideLeft = scaleValue(data[0], data[4]);
                            radarSideMidLeft = scaleValue(data[1], data[4]);
                            radarSideMidRight = scaleValue(data[2], data[4]);
                            radarSideRight = scaleValue(data[3], data[4]);
                            radarOuterLeft = scaleValue(data[5], data[9]);
                            radarOuterMidLeft = scaleValue(data[6], data[9]);
                            radarOuterMidRight = scaleValue(data[7], data[9]);
                            radarOuterRight = scaleValue(data[8], data[9]);
                            dispatchEvent("Radar", -1);
                            return;
                        }
                        return;
                    }
                    case 1298:
                        // Stored as-is for navReceiver. A frame under six bytes turns navigation
                        // forwarding off.
                        featureFlags = (byte[]) msg.obj;
                        return;
                    case 34074:
                        return;
                    case 40704: {
                        int arg1 = msg.arg1;
                        // arg1 8 sends only the title text, as packet type 1. arg1 3 also updates
                        // musicInfo with title, play state and progress. A null musicInfo (service
                        // property not 'true') or an unbound service makes these throw, and the
                        // outer catch drops the message.
                        if (arg1 != 3) {
                            if (arg1 != 8 || msg.obj == null) {
                                return;
                            }
                            String title = (String) msg.obj;
                            sendPacket(CarInfoManager.this,
                                    (title == null ? String.valueOf(R.string.unknown) : title).getBytes("UTF-16LE"), 1);
                            return;
                        }
                        if (msg.obj != null) {
                            if (!TextUtils.isEmpty((CharSequence) msg.obj)) {
                                // An empty title is replaced by the unknown string resource, so
                                // consumers never receive a blank name.
                                currentTitle = (String) msg.obj;
                            } else {
                                currentTitle = context.getResources().getString(R.string.unknown);
                            }
                            musicInfo.setSongName(currentTitle);
                            if (!TextUtils.equals(lastTitle, currentTitle)) {
                                lastTitle = currentTitle;
                                titleChanged = true;
                            } else {
                                titleChanged = false;
                            }
                            musicInfo.setTitleChanged(titleChanged);
                            // arg2 packs play state in bit 7 and progress in bits 0-6. 0xB2 (178)
                            // means playing at progress 50.
                            if ((msg.arg2 & 0x80) == 128) {
                                playState = 1;
                            } else {
                                playState = 0;
                            }
                            if (lastPlayState != playState) {
                                playStateChanged = true;
                                lastPlayState = playState;
                            } else {
                                playStateChanged = false;
                            }
                            // The packet is sent before play state and progress are copied into
                            // musicInfo, so a send failure leaves those two stale.
                            sendPacket(CarInfoManager.this, musicInfo.getSongName().getBytes("UTF-16LE"), 1);
                            musicInfo.setPlayStateChanged(playStateChanged);
                            musicInfo.setPlayState(playState);
                            musicInfo.setProgress(msg.arg2 & 0x7f);
                        }
                        return;
                    }
                    case 40732:
                        pendingValue = msg.arg1;
                        return;
                    case 65283:
                        // Pushes every cached value to callbacks. It first re-sends the request
                        // frames, sleeping 200 ms per frame on this thread.
                        resendAllStates(CarInfoManager.this);
                        return;
                    case 65289:
                        // Counts one per second by re-posting itself. The count stops if the
                        // handler ever returns early because the callback list is null.
                        travelTime = travelTime + 1;
                        handler.sendEmptyMessageDelayed(65289, 1000L);
                        dispatchEvent("TravelTime", -1);
                        return;
                    case 65296:
                        if (!enabled) {
                            util.write(516, 255);
                        }
                        return;
                    case 65297:
                        // Same one-time engine zeroing as in message 1291.
                        if (speed == -1 && engineValue == -1 && !speedSent) {
                            setEngineState(false);
                        }
                        return;
                    case 65298:
                        // Rebind loop: while no proxy exists, bind again and retry in five
                        // seconds. Once a proxy exists, pending retries are removed.
                        if (uartService == null) {
                            bindUartService(CarInfoManager.this);
                            handler.sendEmptyMessageDelayed(65298, 5000L);
                            return;
                        }
                        handler.removeMessages(65298);
                        return;
                    default:
                        // 1281 frames go to the per-board decoder. Like every unmatched code, they
                        // are then checked against XmlConfigLoader.itemIdCache. A match records
                        // code, arg1 and payload and starts an ItemSyncThread, which copies them
                        // when it is created so the next message cannot overwrite them mid-decode.
                        if (msg.what == 1281) {
                            handleUartMessage(CarInfoManager.this, msg);
                        }
                        if (XmlConfigLoader.itemIdCache == null) {
                            return;
                        }
                        for (int j = 0; j < XmlConfigLoader.itemIdCache.size(); j++) {
                            if (XmlConfigLoader.itemIdCache.get(j).intValue() == msg.what) {
                                itemWhat = msg.what;
                                value = msg.arg1;
                                rawData = (byte[]) msg.obj;
                                new ItemSyncThread().start();
                                return;
                            }
                        }
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards navigation broadcast extras down the link as command 1298, one sub-id per field
     * from 0 to 43. Each field is sent only if its bit in featureFlags is set; byte 0 bit 0 is
     * sub-id 1 and byte 5 bit 2 is sub-id 43. Strings go through UartUtil.toUnicodeBytes and
     * numbers through intToBytes; single-byte fields keep only their low eight bits. A 30 ms pause
     * follows most writes, so with every bit set this takes about 42 × 30 = 1260 ms on the
     * receiving thread.
     */
    public BroadcastReceiver navReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("AUTONAVI_STANDARD_BROADCAST_SEND".equals(intent.getAction())) {
                try {
                    if (featureFlags == null || featureFlags.length <= 5) {
                        return;
                    }
                    // EXTRA_STATE 9 sends sub-id 0 with value 0, and 8 sends it with value 1. Any
                    // other state sends nothing for sub-id 0.
                    if (intent.getIntExtra("EXTRA_STATE", 0) == 9) {
                        util.write(1298, 0, 1, new byte[]{0});
                    } else if (intent.getIntExtra("EXTRA_STATE", 0) == 8) {
                        util.write(1298, 0, 1, new byte[]{1});
                    }
                    if (UartManager.isBitSet(featureFlags[0], 0)) {
                        util.write(1298, 1, 1, new byte[]{(byte) intent.getIntExtra("TYPE", 0)});
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[0], 1)) {
                        String mCurRoadName = intent.getStringExtra("CUR_ROAD_NAME");
                        // A missing or empty string is not sent, but the pause still follows.
                        if (mCurRoadName != null && mCurRoadName.length() > 0) {
                            util.write(1298, 2, UartUtil.toUnicodeBytes(mCurRoadName).length, UartUtil.toUnicodeBytes(mCurRoadName));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[0], 2)) {
                        String mNextRoadName = intent.getStringExtra("NEXT_ROAD_NAME");
                        if (mNextRoadName != null && mNextRoadName.length() > 0) {
                            util.write(1298, 3, UartUtil.toUnicodeBytes(mNextRoadName).length, UartUtil.toUnicodeBytes(mNextRoadName));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[0], 3)) {
                        util.write(1298, 4, UartUtil.intToBytes(intent.getIntExtra("SAPA_DIST", 0)).length, UartUtil.intToBytes(intent.getIntExtra("SAPA_DIST", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[0], 4)) {
                        util.write(1298, 5, 1, new byte[]{(byte) intent.getIntExtra("SAPA_TYPE", 0)});
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[0], 5)) {
                        util.write(1298, 6, UartUtil.intToBytes(intent.getIntExtra("NEXT_SAPA_DIST", 0)).length, UartUtil.intToBytes(intent.getIntExtra("NEXT_SAPA_DIST", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[0], 6)) {
                        util.write(1298, 7, 1, new byte[]{(byte) intent.getIntExtra("NEXT_SAPA_TYPE", 0)});
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[0], 7)) {
                        String NEXT_SAPA_NAME = intent.getStringExtra("NEXT_SAPA_NAME");
                        if (NEXT_SAPA_NAME != null && NEXT_SAPA_NAME.length() > 0) {
                            util.write(1298, 8, UartUtil.toUnicodeBytes(NEXT_SAPA_NAME).length, UartUtil.toUnicodeBytes(NEXT_SAPA_NAME));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[1], 0)) {
                        String NEXT_SAPA_DIST_AUTO = intent.getStringExtra("NEXT_SAPA_DIST_AUTO");
                        if (NEXT_SAPA_DIST_AUTO != null && NEXT_SAPA_DIST_AUTO.length() > 0) {
                            util.write(1298, 9, UartUtil.toUnicodeBytes(NEXT_SAPA_DIST_AUTO).length, UartUtil.toUnicodeBytes(NEXT_SAPA_DIST_AUTO));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[1], 1)) {
                        util.write(1298, 10, UartUtil.intToBytes(intent.getIntExtra("CAMERA_DIST", 0)).length, UartUtil.intToBytes(intent.getIntExtra("CAMERA_DIST", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[1], 2)) {
                        util.write(1298, 11, 1, new byte[]{(byte) intent.getIntExtra("CAMERA_TYPE", 0)});
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[1], 3)) {
                        util.write(1298, 12, UartUtil.intToBytes(intent.getIntExtra("CAMERA_SPEED", 0)).length, UartUtil.intToBytes(intent.getIntExtra("CAMERA_SPEED", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[1], 4)) {
                        util.write(1298, 13, UartUtil.intToBytes(intent.getIntExtra("CAMERA_INDEX", 0)).length, UartUtil.intToBytes(intent.getIntExtra("CAMERA_INDEX", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[1], 5)) {
                        util.write(1298, 14, 1, new byte[]{(byte) intent.getIntExtra("NEW_ICON", 0)});
                        Thread.sleep(30);
                    }
                    // A zero remaining distance is not sent, and no pause follows it.
                    if (UartManager.isBitSet(featureFlags[1], 6) && intent.getIntExtra("ROUTE_REMAIN_DIS", 0) != 0) {
                        util.write(1298, 15, UartUtil.intToBytes(intent.getIntExtra("ROUTE_REMAIN_DIS", 0)).length, UartUtil.intToBytes(intent.getIntExtra("ROUTE_REMAIN_DIS", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[1], 7)) {
                        util.write(1298, 16, UartUtil.intToBytes(intent.getIntExtra("ROUTE_REMAIN_TIME", 0)).length, UartUtil.intToBytes(intent.getIntExtra("ROUTE_REMAIN_TIME", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 0) && intent.getIntExtra("SEG_REMAIN_DIS", 0) != 0) {
                        util.write(1298, 17, UartUtil.intToBytes(intent.getIntExtra("SEG_REMAIN_DIS", 0)).length, UartUtil.intToBytes(intent.getIntExtra("SEG_REMAIN_DIS", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 1)) {
                        util.write(1298, 18, UartUtil.intToBytes(intent.getIntExtra("SEG_REMAIN_TIME", 0)).length, UartUtil.intToBytes(intent.getIntExtra("SEG_REMAIN_TIME", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 2)) {
                        util.write(1298, 19, UartUtil.intToBytes(intent.getIntExtra("CUR_SEG_NUM", 0)).length, UartUtil.intToBytes(intent.getIntExtra("CUR_SEG_NUM", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 3)) {
                        util.write(1298, 20, 1, new byte[]{(byte) intent.getIntExtra("ROUNG_ABOUT_NUM", 0)});
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 4)) {
                        util.write(1298, 21, 1, new byte[]{(byte) intent.getIntExtra("ROUND_ALL_NUM", 0)});
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 5)) {
                        util.write(1298, 22, UartUtil.intToBytes(intent.getIntExtra("ROUTE_ALL_DIS", 0)).length, UartUtil.intToBytes(intent.getIntExtra("ROUTE_ALL_DIS", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 6)) {
                        util.write(1298, 23, UartUtil.intToBytes(intent.getIntExtra("ROUTE_ALL_TIME", 0)).length, UartUtil.intToBytes(intent.getIntExtra("ROUTE_ALL_TIME", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[2], 7)) {
                        util.write(1298, 24, UartUtil.intToBytes(intent.getIntExtra("CUR_SPEED", 0)).length, UartUtil.intToBytes(intent.getIntExtra("CUR_SPEED", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 0)) {
                        util.write(1298, 25, UartUtil.intToBytes(intent.getIntExtra("TRAFFIC_LIGHT_NUM", 0)).length, UartUtil.intToBytes(intent.getIntExtra("TRAFFIC_LIGHT_NUM", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 1)) {
                        util.write(1298, 26, UartUtil.intToBytes(intent.getIntExtra("SAPA_NUM", 0)).length, UartUtil.intToBytes(intent.getIntExtra("SAPA_NUM", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 2)) {
                        String SAPA_NAME = intent.getStringExtra("SAPA_NAME");
                        if (SAPA_NAME != null && SAPA_NAME.length() > 0) {
                            util.write(1298, 27, UartUtil.toUnicodeBytes(SAPA_NAME).length, UartUtil.toUnicodeBytes(SAPA_NAME));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 3)) {
                        util.write(1298, 28, 1, new byte[]{(byte) intent.getIntExtra("ROAD_TYPE", 0)});
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 4)) {
                        String ROUTE_REMAIN_TIME_STRING = intent.getStringExtra("ROUTE_REMAIN_TIME_STRING");
                        if (ROUTE_REMAIN_TIME_STRING != null && ROUTE_REMAIN_TIME_STRING.length() > 0) {
                            util.write(1298, 29, UartUtil.toUnicodeBytes(ROUTE_REMAIN_TIME_STRING).length, UartUtil.toUnicodeBytes(ROUTE_REMAIN_TIME_STRING));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 5)) {
                        String NEXT_NEXT_ROAD_NAME = intent.getStringExtra("NEXT_NEXT_ROAD_NAME");
                        if (NEXT_NEXT_ROAD_NAME != null && NEXT_NEXT_ROAD_NAME.length() > 0) {
                            util.write(1298, 30, UartUtil.toUnicodeBytes(NEXT_NEXT_ROAD_NAME).length, UartUtil.toUnicodeBytes(NEXT_NEXT_ROAD_NAME));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 6)) {
                        util.write(1298, 31, UartUtil.intToBytes(intent.getIntExtra("NEXT_NEXT_TURN_ICON", 0)).length, UartUtil.intToBytes(intent.getIntExtra("NEXT_NEXT_TURN_ICON", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[3], 7)) {
                        util.write(1298, 32, UartUtil.intToBytes(intent.getIntExtra("NEXT_SEG_REMAIN_DIS", 0)).length, UartUtil.intToBytes(intent.getIntExtra("NEXT_SEG_REMAIN_DIS", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 0)) {
                        util.write(1298, 33, UartUtil.intToBytes(intent.getIntExtra("NEXT_SEG_REMAIN_TIME", 0)).length, UartUtil.intToBytes(intent.getIntExtra("NEXT_SEG_REMAIN_TIME", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 1)) {
                        String ROUTE_REMAIN_DIS_AUTO = intent.getStringExtra("ROUTE_REMAIN_DIS_AUTO");
                        if (ROUTE_REMAIN_DIS_AUTO != null && ROUTE_REMAIN_DIS_AUTO.length() > 0) {
                            util.write(1298, 34, UartUtil.toUnicodeBytes(ROUTE_REMAIN_DIS_AUTO).length, UartUtil.toUnicodeBytes(ROUTE_REMAIN_DIS_AUTO));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 2)) {
                        String ROUTE_REMAIN_TIME_AUTO = intent.getStringExtra("ROUTE_REMAIN_TIME_AUTO");
                        if (ROUTE_REMAIN_TIME_AUTO != null && ROUTE_REMAIN_TIME_AUTO.length() > 0) {
                            util.write(1298, 35, UartUtil.toUnicodeBytes(ROUTE_REMAIN_TIME_AUTO).length, UartUtil.toUnicodeBytes(ROUTE_REMAIN_TIME_AUTO));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 3)) {
                        String SAPA_DIST_AUTO = intent.getStringExtra("SAPA_DIST_AUTO");
                        if (SAPA_DIST_AUTO != null && SAPA_DIST_AUTO.length() > 0) {
                            util.write(1298, 36, UartUtil.toUnicodeBytes(SAPA_DIST_AUTO).length, UartUtil.toUnicodeBytes(SAPA_DIST_AUTO));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 4)) {
                        String SEG_REMAIN_DIS_AUTO = intent.getStringExtra("SEG_REMAIN_DIS_AUTO");
                        if (SEG_REMAIN_DIS_AUTO != null && SEG_REMAIN_DIS_AUTO.length() > 0) {
                            util.write(1298, 37, UartUtil.toUnicodeBytes(SEG_REMAIN_DIS_AUTO).length, UartUtil.toUnicodeBytes(SEG_REMAIN_DIS_AUTO));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 5)) {
                        String EXIT_NAME_INFO = intent.getStringExtra("EXIT_NAME_INFO");
                        if (EXIT_NAME_INFO != null && EXIT_NAME_INFO.length() > 0) {
                            util.write(1298, 38, UartUtil.toUnicodeBytes(EXIT_NAME_INFO).length, UartUtil.toUnicodeBytes(EXIT_NAME_INFO));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 6)) {
                        String EXIT_DIRECTION_INFO = intent.getStringExtra("EXIT_DIRECTION_INFO");
                        if (EXIT_DIRECTION_INFO != null && EXIT_DIRECTION_INFO.length() > 0) {
                            util.write(1298, 39, UartUtil.toUnicodeBytes(EXIT_DIRECTION_INFO).length, UartUtil.toUnicodeBytes(EXIT_DIRECTION_INFO));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[4], 7)) {
                        String ETA_TEXT = intent.getStringExtra("ETA_TEXT");
                        // Unlike the other text fields, an empty ETA text is still sent.
                        if (ETA_TEXT != null) {
                            util.write(1298, 40, UartUtil.toUnicodeBytes(ETA_TEXT).length, UartUtil.toUnicodeBytes(ETA_TEXT));
                        }
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[5], 0)) {
                        util.write(1298, 41, UartUtil.intToBytes(intent.getIntExtra("NEXT_ROAD_PROGRESS_PRECENT", 0)).length, UartUtil.intToBytes(intent.getIntExtra("NEXT_ROAD_PROGRESS_PRECENT", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[5], 1)) {
                        util.write(1298, 42, UartUtil.intToBytes(intent.getIntExtra("ROUNDABOUT_OUT_ANGLE", 0)).length, UartUtil.intToBytes(intent.getIntExtra("ROUNDABOUT_OUT_ANGLE", 0)));
                        Thread.sleep(30);
                    }
                    if (UartManager.isBitSet(featureFlags[5], 2)) {
                        // Last field, so no pause follows.
                        util.write(1298, 43, UartUtil.intToBytes(intent.getIntExtra("SEG_ASSISTANT_ACTION", 0)).length, UartUtil.intToBytes(intent.getIntExtra("SEG_ASSISTANT_ACTION", 0)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("mAmap", e.toString());
                }
            }
        }
    };

    /**
     * Theme plugin callback. Only onThemeSwitched acts; the other methods log or return fixed
     * values.
     */
    public PluginInfo themeListener = new PluginInfo() {
        @Override
        public void onThemeSwitched(PluginRecord record, boolean accepted) {
            Context pluginContext = record.plugin.pluginContext;
            // The theme's entries become the item list that every handler branch and dispatch loop
            // reads.
            items = record.entries;
            // Copies front radar settings from the loaded XML into Settings.System. When sending
            // is disabled, only the switch is cleared and the other keys keep their previous
            // values.
            if (XmlConfigLoader.frontRadarSendEnabled == 0) {
                Settings.System.putInt(appContext.getContentResolver(), "front_Radar_Ioc", 0);
            } else {
                Settings.System.putInt(appContext.getContentResolver(), "front_Radar_Ioc", 1);
                Settings.System.putInt(appContext.getContentResolver(), "Front_Radar_Ioc_Send_ID", XmlConfigLoader.frontRadarSendId);
                Settings.System.putString(appContext.getContentResolver(), "Front_Radar_Ioc_Send_Data_Down", XmlConfigLoader.frontRadarSendDataDown);
                Settings.System.putString(appContext.getContentResolver(), "Front_Radar_Ioc_Send_Data_Up", XmlConfigLoader.frontRadarSendDataUp);
                Settings.System.putInt(appContext.getContentResolver(), "Front_Radar_Ioc_Receive_ID", XmlConfigLoader.frontRadarReceiveId);
                Settings.System.putInt(appContext.getContentResolver(), "Front_Radar_Ioc_Receive_Data_ID", XmlConfigLoader.frontRadarReceiveDataId);
                Settings.System.putInt(appContext.getContentResolver(), "Front_Radar_Ioc_Receive_Data", XmlConfigLoader.frontRadarReceiveData);
                Settings.System.putInt(appContext.getContentResolver(), "Front_Radar_Ioc_Receive_Bit", XmlConfigLoader.frontRadarReceiveBit);
                Settings.System.putInt(appContext.getContentResolver(), "Front_Radar_Ioc_Up", XmlConfigLoader.frontRadarUp);
            }
            // Re-sends the theme's request frames once the new item list is in place. This sleeps
            // 200 ms per frame on the calling thread.
            flushPendingData();
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public void onThemeSwitchStart(PluginRecord record) {
            Log.d("LS123", "onThemeSwitchStart: ");
        }

        @Override
        public int getId() {
            return 0;
        }

        @Override
        public boolean onThemeSwitching(PluginRecord record) {
            Log.d("LS123", "onThemeSwitching: ");
            return false;
        }

        @Override
        public int getRank() {
            return 0;
        }
    };
    /**
     * Only flushPendingData reads it, to check for null. It is created here and never set to null,
     * so that check always passes.
     */
    public ArrayList<Object> observers = new ArrayList<>();
    /**
     * Starts true. Message 514 uses it so that arg1 6 schedules a rebind only after a 5 or 9 has
     * marked the link down.
     */
    public boolean connected = true;
    public ServiceConnection uartConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("LS123", "uart onServiceConnected");
            try {
                connected = true;
                uartService = UartController.UartControllerStub.asInterface(service);
                // Opens the serial port at 115200 baud, using the ttys system property when it is
                // set and UartUtil.getSerialPortPath otherwise. It then attaches the UartCallback,
                // which is created on the first connect and reused on reconnects.
                if (uartService != null) {
                    if (TextUtils.isEmpty(SystemProperties.get("persist.tw.uart.ttys"))) {
                        uartService.sendCommand(115200, UartUtil.getSerialPortPath());
                    } else {
                        uartService.sendCommand(115200, SystemProperties.get("persist.tw.uart.ttys"));
                    }
                    if (uartCallback == null) {
                        uartCallback = new UartCallback();
                    }
                    uartService.setReceiver(uartCallback);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.tw.launcher.musicinfo");
                filter.addAction("com.tw.music.info");
                filter.addAction("com.tw.launcher.music_progress_duration");
                // The music receiver is registered on each connection and unregistered on
                // disconnect, so music metadata is collected only while sendPacket has a proxy to
                // use.
                context.registerReceiver(musicReceiver, filter);
            } catch (Exception e) {
                Log.e("LS123", Log.getStackTraceString(e));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("LS123", "uart onServiceDisconnected");
            try {
                // Detaches the callback before dropping the proxy. If unregisterReceiver throws
                // because the receiver was never registered, the catch still clears the proxy.
                if (!(uartCallback == null || uartService == null)) {
                    uartService.removeReceiver(uartCallback);
                }
                uartService = null;
                context.unregisterReceiver(musicReceiver);
            } catch (Exception e) {
                Log.e("LS123", Log.getStackTraceString(e));
                uartService = null;
            }
        }
    };
    /**
     * lastTitle holds the previous title, so titleChanged is true only on the first message that
     * carries a new title.
     */
    public String currentTitle = "";
    public String lastTitle = "";
    public boolean titleChanged = false;
    public boolean playStateChanged = false;
    /**
     * Shared UartManager used for every write. The constructor registers handler with it so
     * incoming frames reach this class.
     */
    public final UartManager util;
    /**
     * Created only when the service property is 'true'. Otherwise it stays null, and the music
     * branches fail inside their try blocks.
     */
    public MusicInfo musicInfo;
    public MusicInfoReceiver musicReceiver;

    static {
        enabled = true;
        reverseMode = 0;
    }

    /**
     * Registers handler with UartManager so incoming frames reach it, starts the travel-time tick,
     * registers the navigation receiver and writes command 1298 with 255. When the service
     * property is 'true', it also creates the music state and schedules the first UART bind five
     * seconds later through 65298. The message with code 1, posted one second later, falls to the
     * handler's default branch.
     */
    public CarInfoManager(Context paramContext) {
        super(paramContext);
        appContext = paramContext;
        model = SystemProperties.get("ro.board.platform");
        Context localContext = paramContext.getApplicationContext();
        String str = "com.tw.service.xt";
        if (!TextUtils.isEmpty(str)) {
            Iterator<PackageInfo> localIterator = localContext.getPackageManager().getInstalledPackages(0).iterator();
            while (localIterator.hasNext() && !str.equals(localIterator.next().packageName)) {
            }
        }
        this.util = UartManager.getInstance();
        this.util.addHandler("LS123", this.handler);

        this.handler.sendEmptyMessageDelayed(65289, 1000L);
        this.handler.sendEmptyMessageDelayed(1, 1000L);

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
        paramContext.registerReceiver(this.navReceiver, localIntentFilter);

        this.util.write(1298, 255);
        if (SystemProperties.get("car.infoservcie.uart").equals("true")) {
            musicInfo = new MusicInfo();
            this.musicReceiver = new MusicInfoReceiver();
            handler.sendEmptyMessageDelayed(65298, 5000L);
        }
    }

    /**
     * Binds by explicit package and class. The result arrives in uartConnection, and the 65298
     * loop calls this again until uartService is set.
     */
    public static void bindUartService(CarInfoManager manager) {
        Intent localIntent = new Intent("com.tw.uart.UartService.Bind");
        localIntent.setClassName("com.tw.uart", "com.tw.uart.UartService");
        if (MyApplication.instance == null) {
            MyApplication.instance = new MyApplication();
        }
        MyApplication.instance.bindService(localIntent, manager.uartConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Opens the left/right reverse view chosen by board platform. t3, sp9853i, t7, t8, sp7731e and
     * sc8830 start bundled activities, and sp9863a and ums512 send an open-action broadcast. Any
     * other board except mercury tries the external activity by class name and falls back to the
     * same broadcast if starting it throws. mercury reaches the T5 activity after the try block.
     */
    public static void startLrReverseActivity(CarInfoManager manager) {
        try {
            Intent mIntent;
            if (manager.model.equals("t3")) {
                mIntent = new Intent();
                mIntent.setClass(manager.context, T3L_LRReverseActivity.class);
                // NEW_TASK lets the activity be started from the manager's context, which is not
                // an Activity.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manager.context.startActivity(mIntent);
                return;
            }
            if (manager.model.equals("sp9853i")) {
                mIntent = new Intent();
                mIntent.setClass(manager.context, TS9_LRReverseActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manager.context.startActivity(mIntent);
                return;
            }
            if (manager.model.equals("t7")) {
                mIntent = new Intent();
                mIntent.setClass(manager.context, T7_LRReverseActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manager.context.startActivity(mIntent);
                return;
            }
            if (manager.model.equals("t8")) {
                mIntent = new Intent();
                mIntent.setClass(manager.context, T8P_LRReverseActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manager.context.startActivity(mIntent);
                return;
            }
            if (manager.model.equals("sp7731e")) {
                mIntent = new Intent();
                mIntent.setClass(manager.context, TS7_LRReverseActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manager.context.startActivity(mIntent);
                return;
            }
            if (!manager.model.equals("mercury")) {
                if (!manager.model.equals("sc8830")) {
                    Intent localIntent2;
                    if (!manager.model.equals("sp9863a") && !manager.model.equals("ums512")) {
                        Log.d("LS123", "else rightview");
                        try {
                            Intent rightviewIntent = new Intent();
                            rightviewIntent.setClassName("com.tw.rightview", "com.tw.rightview.LRReverseActivity");
                            rightviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            manager.context.startActivity(rightviewIntent);
                            return;
                        } catch (Exception e) {
                            Log.e("LS123", Log.getStackTraceString(e));
                            localIntent2 = new Intent();
                            localIntent2.setAction("com.tw.openapk.action.Activity");
                            localIntent2.putExtra("open_action", "com.tw.rightview_open");
                        }
                    } else {
                        localIntent2 = new Intent();
                        localIntent2.setAction("com.tw.openapk.action.Activity");
                        localIntent2.putExtra("open_action", "com.tw.rightview_open");
                    }
                    manager.context.sendBroadcast(localIntent2);
                    return;
                }
                mIntent = new Intent();
                mIntent.setClass(manager.context, LRReverseActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manager.context.startActivity(mIntent);
                return;
            }
            // On mercury boards, a turnSignal of 3 with SYSTEM_LRREVERSE non-zero keeps the view
            // closed. Every other case falls out of the try to the T5 activity below.
            if (manager.turnSignal == 3 && Settings.System.getInt(manager.context.getContentResolver(), "SYSTEM_LRREVERSE", 0) != 0) {
                return;
            }
        } catch (Exception e) {
            Log.e("LS123", Log.getStackTraceString(e));
            return;
        }
        try {
            Intent mIntent = new Intent();
            mIntent.setClass(manager.context, T5_LRReverseActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            manager.context.startActivity(mIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Replays cached state to callbacks. It first sends the request frames, sleeping 200 ms each,
     * then voltage, handbrake, headlight, the item list, turn code and travel time. It then sends
     * turn, temperature or raw-item values for visible items with features 8/9/15, 13 or 58. Any
     * exception stops the replay at that point.
     */
    public static void resendAllStates(CarInfoManager manager) {
        try {
            manager.flushPendingData();
            CarInfoBroadcaster.Holder.instance.dispatchVoltage(manager.voltage);
            CarInfoBroadcaster.Holder.instance.dispatchFlagsAndList(manager.handbrakeOn, manager.handbrake == 1, manager.items);
            CarInfoBroadcaster.Holder.instance.dispatchEnabled(manager.headlight == 1);
            CarInfoBroadcaster.Holder.instance.dispatchCarInfoList(manager.items, -1);
            CarInfoBroadcaster.Holder.instance.dispatchCode(manager.turnSignal);
            CarInfoBroadcaster.Holder.instance.dispatchInt(manager.travelTime);
            manager.dispatchEvent("TravelTime", -1);
            if (manager.items != null) {
                for (CarConfigEntity aVar : manager.items) {
                    if (aVar.visibility == 1) {
                        switch (aVar.features) {
                            case 8:
                            case 9:
                            case 15:
                                CarInfoBroadcaster.Holder.instance.dispatchSwitchState(aVar.features, manager.turnSignal);
                                break;
                            case 13:
                                CarInfoBroadcaster.Holder.instance.dispatchValueUnit(manager.outsideTemperature, manager.temperatureUnit);
                                break;
                            case 58:
                                CarInfoBroadcaster.Holder.instance.dispatchBundle(manager.itemWhat, manager.value, manager.rawData);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-stage fan-out. The name picks a value that is pushed to every callback. Then, if status
     * equals the features of a visible item, that item's value is pushed too. An empty name or a
     * status of -1 skips one stage, so dispatchEvent("", 13) sends only the temperature item
     * update.
     */
    public final void dispatchEvent(String item, int status) {
        if (item.equals("SendElectricVoltage")) {
            CarInfoBroadcaster.Holder.instance.dispatchVoltage(voltage);
        }
        else if (item.equals("SendHandbrake")) {
            CarInfoBroadcaster.Holder.instance.dispatchFlagsAndList(handbrakeOn, handbrake == 1, items);
        }
        else if (item.equals("SendHeadlight")) {
            CarInfoBroadcaster.Holder.instance.dispatchEnabled(headlight == 1);
        }
        else if (item.equals("Radar")) {
            CarInfoBroadcaster broadcaster = CarInfoBroadcaster.Holder.instance;
            // Order shared with getStateValues: front left to right, outer left to right, then
            // rear and side right to left. Consumers index into this order.
            int[] radar = {radarFrontLeft, radarFrontMidLeft, radarFrontMidRight, radarFrontRight, radarOuterLeft, radarOuterMidLeft, radarOuterMidRight, radarOuterRight, radarRearRight, radarRearMidRight, radarRearMidLeft, radarRearLeft, radarSideRight, radarSideMidRight, radarSideMidLeft, radarSideLeft};
            try {
                if (broadcaster.callbacks != null) {
                    // Each beginBroadcast is paired with finishBroadcast in finally, so an
                    // exception mid-loop does not leave the broadcast open and block the next one.
                    int count = broadcaster.callbacks.beginBroadcast();
                    try {
                        for (int i = 0; i < count; i++) {
                            if (broadcaster.callbacks.getBroadcastItem(i) == null) {
                                continue;
                            }
                            // A callback that fails the liveness check is dropped and the broadcast goes on
                            try {
                                broadcaster.callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                            } catch (Exception e) {
                                broadcaster.callbacks.unregister(broadcaster.callbacks.getBroadcastItem(i));
                                continue;
                            }
                            broadcaster.callbacks.getBroadcastItem(i).onRadarChanged(radar[0], radar[1], radar[2], radar[3], radar[4], radar[5], radar[6], radar[7], radar[8], radar[9], radar[10], radar[11], radar[12], radar[13], radar[14], radar[15]);
                        }
                    } finally {
                        broadcaster.callbacks.finishBroadcast();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else if (item.equals("Track")) {
            CarInfoBroadcaster broadcaster = CarInfoBroadcaster.Holder.instance;
            int track = trackPosition;
            try {
                if (broadcaster.callbacks != null) {
                    int count = broadcaster.callbacks.beginBroadcast();
                    try {
                        for (int i = 0; i < count; i++) {
                            if (broadcaster.callbacks.getBroadcastItem(i) == null) {
                                continue;
                            }
                            try {
                                broadcaster.callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                            } catch (Exception e) {
                                broadcaster.callbacks.unregister(broadcaster.callbacks.getBroadcastItem(i));
                                continue;
                            }
                            broadcaster.callbacks.getBroadcastItem(i).onTrackChanged(track);
                        }
                    } finally {
                        broadcaster.callbacks.finishBroadcast();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else if (item.equals("Turn")) {
            CarInfoBroadcaster.Holder.instance.dispatchCode(turnSignal);
        }
        else if (item.equals("Speed")) {
            CarInfoBroadcaster broadcaster = CarInfoBroadcaster.Holder.instance;
            boolean on = engineOn;
            int currentSpeed = speed;
            try {
                if (broadcaster.callbacks != null) {
                    int count = broadcaster.callbacks.beginBroadcast();
                    try {
                        for (int i = 0; i < count; i++) {
                            if (broadcaster.callbacks.getBroadcastItem(i) == null) {
                                continue;
                            }
                            try {
                                broadcaster.callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                            } catch (Exception e) {
                                broadcaster.callbacks.unregister(broadcaster.callbacks.getBroadcastItem(i));
                                continue;
                            }
                            // Callbacks that pass the liveness check still receive nothing while
                            // the engine is off. Speed is sent in whole units, so 4530 goes out as
                            // 45.
                            if (on) {
                                broadcaster.callbacks.getBroadcastItem(i).onSpeedChanged(currentSpeed / 100);
                            }
                        }
                    } finally {
                        broadcaster.callbacks.finishBroadcast();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else if (item.equals("TravelTime")) {
            CarInfoBroadcaster.Holder.instance.dispatchInt(travelTime);
        }
        else if (item.equals("Engine")) {
            CarInfoBroadcaster.Holder.instance.dispatchEngineSpeed(engineOn, engineValue);
        }

        // Second stage: features 8, 9, 15, 11, 13 and 58 each map to one broadcaster call. Any
        // other status matches nothing.
        if (items != null) {
            for (int j = 0; j < items.size(); j++) {
                CarConfigEntity localEntity = items.get(j);
                if ((localEntity.features == status) && (localEntity.visibility == 1)) {
                    switch (localEntity.features) {
                        case 8:
                        case 9:
                        case 15:
                            CarInfoBroadcaster.Holder.instance.dispatchSwitchState(localEntity.features, turnSignal);
                            break;
                        case 11:
                            CarInfoBroadcaster.Holder.instance.dispatchEngineSpeed(engineOn, engineValue);
                            break;
                        case 13:
                            CarInfoBroadcaster.Holder.instance.dispatchValueUnit(outsideTemperature, temperatureUnit);
                            break;
                        case 58:
                            CarInfoBroadcaster.Holder.instance.dispatchBundle(itemWhat, value, rawData);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sends UartUtil.toBytes frame 0 with the item's send type. When the item defines no sendData,
     * it also sends frame 1 after 30 ms. The sleep blocks whoever called sendVoiceControl.
     */
    public final void sendKeyFrames(CarConfigEntity item) {
        sendToMcu(UartUtil.toBytes(item, 0), item.dataType_Send);
        if (item.sendData == null) {
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendToMcu(UartUtil.toBytes(item, 1), item.dataType_Send);
        }
    }

    /**
     * Starts item.activity in item.packageName when both are set. Extras pair bundleIntKeys with
     * bundleIntValues when the lengths agree, otherwise with bundleStringValues, otherwise an
     * empty bundle is used; keys {"a","b"} with ints {1,2} give a=1 and b=2. The bundle goes under
     * bundleKey when it is set; otherwise its entries are merged into the intent. A failed start
     * is logged and ignored.
     */
    public final void showItem(CarConfigEntity item) {
        String activity = item.activity;
        String packageName = item.packageName;
        try {
            if (!(TextUtils.isEmpty(activity) || TextUtils.isEmpty(packageName))) {
                Intent intent = new Intent();
                intent.setClassName(packageName, activity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String[] keys = item.bundleIntKeys;
                int[] intValues = item.bundleIntValues;
                String[] stringValues = item.bundleStringValues;
                if (keys != null) {
                    Bundle bundle = new Bundle();
                    String bundleKey = item.bundleKey;
                    if (intValues != null && intValues.length == keys.length) {
                        for (int j = 0; j < keys.length; j++) {
                            bundle.putInt(keys[j], intValues[j]);
                        }
                    } else if (stringValues != null && stringValues.length == keys.length) {
                        for (int j = 0; j < keys.length; j++) {
                            bundle.putString(keys[j], stringValues[j]);
                        }
                    }
                    if (!TextUtils.isEmpty(bundleKey)) {
                        intent.putExtra(bundleKey, bundle);
                    } else {
                        intent.putExtras(bundle);
                    }
                }
                this.context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("LS123", "sendCarServiceVoiceControl: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Decodes 1281 frames into radar zones and track position. The branch depends on
     * UartManager.selection and portIndex from the identity string, and on arg1 (arg2 in some
     * branches) as the frame type. Every track formula centres a signed reading on 240 and clamps
     * it to 0..480, and radar is dispatched only when at least one zone changed.
     */
    public static void handleUartMessage(CarInfoManager instance, Message msg) {
        Object obj = msg.obj;
        if (obj == null) {
            return;
        }
        byte[] data = (byte[]) obj;
        int selection = UartManager.selection;
        if (selection == 1) {
            int portIndex = UartManager.portIndex;
            // Ports 33, 34, 35, 38 and 39 use the same layout in selection 1 and in the final
            // branch: 41 is steering, 35 front radar and 34 rear radar, each converted by
            // CarInfoUtils.
            if (portIndex == 33 || portIndex == 34 || portIndex == 35 || portIndex == 38 || portIndex == 39) {
                if (msg.arg1 == 41) {
                    instance.setTrackPosition(CarInfoUtils.convertSteeringAngle(data[1] << 8 | data[0] & 0xff));
                    return;
                }
                if (msg.arg1 == 35) {
                    if (instance.radarFrontLeft == CarInfoUtils.convertRadarDistance(data[0]) && instance.radarFrontMidLeft == CarInfoUtils.convertRadarDistance(data[1]) && instance.radarFrontMidRight == CarInfoUtils.convertRadarDistance(data[2]) && instance.radarFrontRight == CarInfoUtils.convertRadarDistance(data[3])) {
                        return;
                    }
                    instance.radarFrontLeft = CarInfoUtils.convertRadarDistance(data[0]);
                    instance.radarFrontMidLeft = CarInfoUtils.convertRadarDistance(data[1]);
                    instance.radarFrontMidRight = CarInfoUtils.convertRadarDistance(data[2]);
                    instance.radarFrontRight = CarInfoUtils.convertRadarDistance(data[3]);
                    instance.dispatchEvent("Radar", -1);
                    return;
                }
                if (msg.arg1 == 34) {
                    if (instance.radarRearLeft == CarInfoUtils.convertRadarDistance(data[0]) && instance.radarRearMidLeft == CarInfoUtils.convertRadarDistance(data[1]) && instance.radarRearMidRight == CarInfoUtils.convertRadarDistance(data[2]) && instance.radarRearRight == CarInfoUtils.convertRadarDistance(data[3])) {
                        return;
                    }
                    instance.radarRearLeft = CarInfoUtils.convertRadarDistance(data[0]);
                    instance.radarRearMidLeft = CarInfoUtils.convertRadarDistance(data[1]);
                    instance.radarRearMidRight = CarInfoUtils.convertRadarDistance(data[2]);
                    instance.radarRearRight = CarInfoUtils.convertRadarDistance(data[3]);
                    instance.dispatchEvent("Radar", -1);
                }
                return;
            }
            if (portIndex == 244) {
                if (msg.arg2 != 48) {
                    return;
                }
                // Bytes 0x2E, 0xF0 give -4050, and -4050 / -40.5 = 100, so the track is 340.
                double raw = data[1] << 8 | data[0] & 0xff;
                int track = (int) (raw / -40.5) + 240;
                // Track values are limited to 0..480
                instance.setTrackPosition(track > 480 ? 480 : (track < 0 ? 0 : track));
                return;
            }
            // Any other known port in selection 1 handles only arg2-50 frames whose first byte is
            // 0, mapping bytes 0-3 to rear levels.
            if (portIndex != -1 && msg.arg2 == 50 && data[0] == 0 && (instance.radarRearLeft != CarInfoUtils.convertRadarLevel(data[0]) || instance.radarRearMidLeft != CarInfoUtils.convertRadarLevel(data[1]) || instance.radarRearMidRight != CarInfoUtils.convertRadarLevel(data[2]) || instance.radarRearRight != CarInfoUtils.convertRadarLevel(data[3]))) {
                instance.radarRearLeft = CarInfoUtils.convertRadarLevel(data[0]);
                instance.radarRearMidLeft = CarInfoUtils.convertRadarLevel(data[1]);
                instance.radarRearMidRight = CarInfoUtils.convertRadarLevel(data[2]);
                instance.radarRearRight = CarInfoUtils.convertRadarLevel(data[3]);
                instance.dispatchEvent("Radar", -1);
            }
        } else if (selection == 2) {
            int portIndex = UartManager.portIndex;
            if (portIndex == 181) {
                if (msg.arg1 == 28) {
                    // Port 181 type-28 frames carry the rear zones as raw byte values, with no
                    // conversion.
                    if (instance.radarRearLeft == data[0] && instance.radarRearMidLeft == data[1] && instance.radarRearMidRight == data[2] && instance.radarRearRight == data[3]) {
                        return;
                    }
                    instance.radarRearLeft = data[0];
                    instance.radarRearMidLeft = data[1];
                    instance.radarRearMidRight = data[2];
                    instance.radarRearRight = data[3];
                    instance.dispatchEvent("Radar", -1);
                    return;
                }
                if (msg.arg1 != 36) {
                    return;
                }
                // Byte 0 is sign-magnitude. 0x8A has magnitude 10 and is negative, so -10 / 0.2 =
                // -50 and the track is 190.
                int magnitude = data[0] & 0x7f;
                double raw = (data[0] & 0x80) == 128 ? -magnitude : magnitude;
                int track = (int) (raw / 0.2) + 240;
                instance.setTrackPosition(track > 480 ? 480 : (track < 0 ? 0 : track));
                return;
            }
            // Other selection-2 ports need a known port and a first byte of 2. arg1 50 is rear
            // radar and 66 is front radar.
            if (portIndex == -1 || data[0] != 2) {
                return;
            }
            if (msg.arg1 == 50) {
                if (instance.radarRearLeft == CarInfoUtils.convertRadarLevel(data[0]) && instance.radarRearMidLeft == CarInfoUtils.convertRadarLevel(data[1]) && instance.radarRearMidRight == CarInfoUtils.convertRadarLevel(data[2]) && instance.radarRearRight == CarInfoUtils.convertRadarLevel(data[3])) {
                    return;
                }
                instance.radarRearLeft = CarInfoUtils.convertRadarLevel(data[0]);
                instance.radarRearMidLeft = CarInfoUtils.convertRadarLevel(data[1]);
                instance.radarRearMidRight = CarInfoUtils.convertRadarLevel(data[2]);
                instance.radarRearRight = CarInfoUtils.convertRadarLevel(data[3]);
                instance.dispatchEvent("Radar", -1);
                return;
            }
            if (msg.arg1 != 66 || instance.radarFrontLeft == CarInfoUtils.convertRadarLevel(data[0]) && instance.radarFrontMidLeft == CarInfoUtils.convertRadarLevel(data[1]) && instance.radarFrontMidRight == CarInfoUtils.convertRadarLevel(data[2]) && instance.radarFrontRight == CarInfoUtils.convertRadarLevel(data[3])) {
                return;
            }
            instance.radarFrontLeft = CarInfoUtils.convertRadarLevel(data[0]);
            instance.radarFrontMidLeft = CarInfoUtils.convertRadarLevel(data[1]);
            instance.radarFrontMidRight = CarInfoUtils.convertRadarLevel(data[2]);
            instance.radarFrontRight = CarInfoUtils.convertRadarLevel(data[3]);
            instance.dispatchEvent("Radar", -1);
        } else {
            int portIndex = UartManager.portIndex;
            if (portIndex == 33 || portIndex == 34 || portIndex == 35 || portIndex == 38 || portIndex == 39) {
                if (msg.arg1 == 41) {
                    instance.setTrackPosition(CarInfoUtils.convertSteeringAngle(data[1] << 8 | data[0] & 0xff));
                    return;
                }
                if (msg.arg1 == 35) {
                    if (instance.radarFrontLeft == CarInfoUtils.convertRadarDistance(data[0]) && instance.radarFrontMidLeft == CarInfoUtils.convertRadarDistance(data[1]) && instance.radarFrontMidRight == CarInfoUtils.convertRadarDistance(data[2]) && instance.radarFrontRight == CarInfoUtils.convertRadarDistance(data[3])) {
                        return;
                    }
                    instance.radarFrontLeft = CarInfoUtils.convertRadarDistance(data[0]);
                    instance.radarFrontMidLeft = CarInfoUtils.convertRadarDistance(data[1]);
                    instance.radarFrontMidRight = CarInfoUtils.convertRadarDistance(data[2]);
                    instance.radarFrontRight = CarInfoUtils.convertRadarDistance(data[3]);
                    instance.dispatchEvent("Radar", -1);
                    return;
                }
                if (msg.arg1 == 34) {
                    if (instance.radarRearLeft == CarInfoUtils.convertRadarDistance(data[0]) && instance.radarRearMidLeft == CarInfoUtils.convertRadarDistance(data[1]) && instance.radarRearMidRight == CarInfoUtils.convertRadarDistance(data[2]) && instance.radarRearRight == CarInfoUtils.convertRadarDistance(data[3])) {
                        return;
                    }
                    instance.radarRearLeft = CarInfoUtils.convertRadarDistance(data[0]);
                    instance.radarRearMidLeft = CarInfoUtils.convertRadarDistance(data[1]);
                    instance.radarRearMidRight = CarInfoUtils.convertRadarDistance(data[2]);
                    instance.radarRearRight = CarInfoUtils.convertRadarDistance(data[3]);
                    instance.dispatchEvent("Radar", -1);
                }
                return;
            }
            if (portIndex == 48) {
                if (msg.arg1 == 30) {
                    // Port 48 rear radar is accepted only when bit 7 of byte 4 is set.
                    if ((data[4] & 0x80) == 128 && (instance.radarRearLeft != data[0] || instance.radarRearMidLeft != data[1] || instance.radarRearMidRight != data[2] || instance.radarRearRight != data[3])) {
                        instance.radarRearLeft = data[0];
                        instance.radarRearMidLeft = data[1];
                        instance.radarRearMidRight = data[2];
                        instance.radarRearRight = data[3];
                        instance.dispatchEvent("Radar", -1);
                    }
                    return;
                }
                if (msg.arg1 != 41) {
                    return;
                }
                // The angle is 12 bits. When bit 3 of the high byte is set, its top nibble is
                // filled to extend the sign: bytes 0x00, 0x0F become 0x00, 0xFF = -256, and
                // (int)(-256 / 1.5) = -170 gives track 70. This writes into the message payload
                // itself.
                if ((data[1] & 8) == 8) {
                    data[1] |= 0xf0;
                }
                double raw = data[1] << 8 | data[0] & 0xff;
                int track = (int) (raw / 1.5) + 240;
                instance.setTrackPosition(track > 480 ? 480 : (track < 0 ? 0 : track));
                return;
            }
            if (portIndex == 150 || portIndex == 153) {
                // Ports 150 and 153 carry rear and front levels in one arg1-50 frame after a
                // leading 2: rear from bytes 1-3 and front from bytes 4-6.
                if (msg.arg1 != 50 || data[0] != 2 || instance.radarRearLeft == CarInfoUtils.convertRadarLevel(data[1]) && instance.radarRearMidLeft == CarInfoUtils.convertRadarLevel(data[2]) && instance.radarRearMidRight == CarInfoUtils.convertRadarLevel(data[2]) && instance.radarRearRight == CarInfoUtils.convertRadarLevel(data[3]) && instance.radarFrontLeft == CarInfoUtils.convertRadarLevel(data[4]) && instance.radarFrontMidLeft == CarInfoUtils.convertRadarLevel(data[5]) && instance.radarFrontMidRight == CarInfoUtils.convertRadarLevel(data[5]) && instance.radarFrontRight == CarInfoUtils.convertRadarLevel(data[6])) {
                    return;
                }
                instance.radarRearLeft = CarInfoUtils.convertRadarLevel(data[1]);
                instance.radarRearMidLeft = CarInfoUtils.convertRadarLevel(data[2]);
                instance.radarRearMidRight = CarInfoUtils.convertRadarLevel(data[2]);
                instance.radarRearRight = CarInfoUtils.convertRadarLevel(data[3]);
                instance.radarFrontLeft = CarInfoUtils.convertRadarLevel(data[4]);
                instance.radarFrontMidLeft = CarInfoUtils.convertRadarLevel(data[5]);
                instance.radarFrontMidRight = CarInfoUtils.convertRadarLevel(data[5]);
                instance.radarFrontRight = CarInfoUtils.convertRadarLevel(data[6]);
                instance.dispatchEvent("Radar", -1);
                return;
            }
            if (portIndex == -1) {
                return;
            }
            if (msg.arg1 == 34) {
                // Ports 17 and 22 need convertRadarRange on unsigned bytes; other ports send zone
                // values directly. For 17 and 22, rear values are stored without a Radar dispatch,
                // so callbacks see them with the next dispatch.
                if (portIndex != 17 && portIndex != 22) {
                    if (instance.radarRearLeft == data[0] && instance.radarRearMidLeft == data[1] && instance.radarRearMidRight == data[2] && instance.radarRearRight == data[3]) {
                        return;
                    }
                    instance.radarRearLeft = data[0];
                    instance.radarRearMidLeft = data[1];
                    instance.radarRearMidRight = data[2];
                    instance.radarRearRight = data[3];
                    instance.dispatchEvent("Radar", -1);
                    return;
                }
                instance.radarRearLeft = CarInfoUtils.convertRadarRange(data[0] & 0xff);
                instance.radarRearMidLeft = CarInfoUtils.convertRadarRange(data[1] & 0xff);
                instance.radarRearMidRight = CarInfoUtils.convertRadarRange(data[2] & 0xff);
                instance.radarRearRight = CarInfoUtils.convertRadarRange(data[3] & 0xff);
                return;
            }
            if (msg.arg1 == 35) {
                if (portIndex != 17 && portIndex != 22) {
                    if (instance.radarFrontLeft == data[0] && instance.radarFrontMidLeft == data[1] && instance.radarFrontMidRight == data[2] && instance.radarFrontRight == data[3]) {
                        return;
                    }
                    instance.radarFrontLeft = data[0];
                    instance.radarFrontMidLeft = data[1];
                    instance.radarFrontMidRight = data[2];
                    instance.radarFrontRight = data[3];
                    Log.e("LS123", "setBoxInfo: ");
                    instance.dispatchEvent("Radar", -1);
                    return;
                }
                if (instance.radarFrontLeft == CarInfoUtils.convertRadarRange(data[0] & 0xff) && instance.radarFrontMidLeft == CarInfoUtils.convertRadarRange(data[1] & 0xff) && instance.radarFrontMidRight == CarInfoUtils.convertRadarRange(data[2] & 0xff) && instance.radarFrontRight == CarInfoUtils.convertRadarRange(data[3] & 0xff)) {
                    return;
                }
                instance.radarFrontLeft = CarInfoUtils.convertRadarRange(data[0] & 0xff);
                instance.radarFrontMidLeft = CarInfoUtils.convertRadarRange(data[1] & 0xff);
                instance.radarFrontMidRight = CarInfoUtils.convertRadarRange(data[2] & 0xff);
                instance.radarFrontRight = CarInfoUtils.convertRadarRange(data[3] & 0xff);
                instance.dispatchEvent("Radar", -1);
                return;
            }
            // Per-port divisors scale the same signed 16-bit reading. A reading of 3250 on port
            // 128 gives 3250 / 32.5 = 100, so the track is 340. Ports without a divisor are
            // ignored.
            if (msg.arg1 == 38) {
                double raw = data[1] << 8 | data[0] & 0xff;
                int track;
                if (portIndex == 16 || portIndex == 18) {
                    track = (int) (raw / 52.2) + 240;
                } else if (portIndex == 19) {
                    track = (int) (raw / 2.2) + 240;
                } else if (portIndex == 128 || portIndex == 134) {
                    track = (int) (raw / 32.5) + 240;
                } else {
                    return;
                }
                instance.setTrackPosition(track > 480 ? 480 : (track < 0 ? 0 : track));
                return;
            }
            // For ports 17 and 22 the negative divisor reverses direction, so a positive reading
            // gives a track below 240.
            if (msg.arg1 == 41 && (portIndex == 17 || portIndex == 22)) {
                double raw = data[1] << 8 | data[0] & 0xff;
                int track = (int) (raw / -82.6) + 240;
                instance.setTrackPosition(track > 480 ? 480 : (track < 0 ? 0 : track));
            }
        }
    }

    /**
     * Turns an item's decoded values into one display integer by feature group. The first group
     * uses CarInfoUtils.getValue, truncated, and 17 and 64 return the raw first value. The next
     * group maps an index through entryValues: values {2} with entryValues {0, 5, 10} gives 10. 76
     * and 77 compute maintenance remainders from Settings.System, and anything else gives 0.
     */
    public final int getItemValue(CarConfigEntity item) {
        switch (item.features) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 12:
            case 14:
            case 16:
            case 18:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 67:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 79:
            case 84:
            case 85:
            case 86:
            case 87:
            case 89:
                return (int) CarInfoUtils.getValue(item);
            case 17:
            case 64:
                return item.values[0];
            case 4:
            case 5:
            case 6:
            case 7:
            case 20:
            case 54:
            case 55:
            case 56:
            case 57:
            case 65:
            case 66:
            case 68:
            case 78:
            case 88:
            case 90:
            case 91:
                // No decoded value yet gives 0.
                if (item.values == null) {
                    return 0;
                }
                if (item.entryValues != null) {
                    return item.entryValues[item.values[0]];
                }
                return item.values[0];
            case 76:
                // Remaining mileage. The current reading is raised to at least
                // MA_OPEN_CURRENT_MILEAGE, and the distance used since that start is subtracted
                // from MA_LEFT_MILEAGE (default 10000), floored at 0. With start 20000, reading
                // 23500 and allowance 10000, 3500 is used and 6500 goes to convertDistance. An
                // unset start (-1) counts the whole reading as used.
                if (Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_SWITCH", 0) != 0) {
                    float leftMileage;
                    if (item.values != null) {
                        leftMileage = CarInfoUtils.getValue(item);
                    } else {
                        leftMileage = 0.0f;
                    }
                    if (leftMileage < Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1)) {
                        leftMileage = Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1);
                    }
                    float total;
                    float used;
                    if (Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1) == -1) {
                        total = Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_LEFT_MILEAGE", 10000);
                        used = leftMileage - 0.0f;
                    } else {
                        total = Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_LEFT_MILEAGE", 10000);
                        used = leftMileage - Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1);
                    }
                    float leftMi = total - used;
                    return (int) CarInfoUtils.convertDistance(!(leftMi < 0.0f) ? leftMi : 0.0f, this.context);
                }
                // falls through to the maintenance time check
            case 77:
                // With the switch off, 76 also lands here and returns 0. Remaining time is
                // MA_LEFT_TIME periods of 30 days (default 6, which is 15,552,000,000 ms) counted
                // from MA_OPEN_CURRENT_TIME, minus now. The result is splitDuration's element 2
                // times 12 plus element 1.
                if (Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MA_SWITCH", 0) != 0) {
                    long ma_open_current_time = CarInfoUtils.getLongSetting(this.context, "MA_OPEN_CURRENT_TIME", System.currentTimeMillis());
                    int[] remaining = CarInfoUtils.splitDuration(CarInfoUtils.getLongSetting(this.context, "MA_LEFT_TIME", 6L) * 30L * 24L * 3600L * 1000L + ma_open_current_time - System.currentTimeMillis());
                    return remaining[2] * 12 + remaining[1];
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Decodes a 1287 or 34055 frame: bytes 0-3 scaled by byte 4 become the rear zones, and bytes
     * 5-8 scaled by byte 9 the front zones. Radar is dispatched every time, without a change
     * check. A null payload is ignored; a frame under ten bytes throws into the handler's catch.
     */
    public static void handleRadarMessage(CarInfoManager instance, Message msg) {
        Object obj = msg.obj;
        if (obj == null) {
            return;
        }
        byte[] data = (byte[]) obj;
        instance.radarRearLeft = instance.scaleValue(data[0], data[4]);
        instance.radarRearMidLeft = instance.scaleValue(data[1], data[4]);
        instance.radarRearMidRight = instance.scaleValue(data[2], data[4]);
        instance.radarRearRight = instance.scaleValue(data[3], data[4]);
        instance.radarFrontLeft = instance.scaleValue(data[5], data[9]);
        instance.radarFrontMidLeft = instance.scaleValue(data[6], data[9]);
        instance.radarFrontMidRight = instance.scaleValue(data[7], data[9]);
        instance.radarFrontRight = instance.scaleValue(data[8], data[9]);
        instance.dispatchEvent("Radar", -1);
    }

    /**
     * Builds 8 header bytes followed by the payload, so a 6-byte payload makes a 14-byte buffer.
     * The length is split across two bytes: 300 gives 44 and 1. Callers use type 1 for titles, 2
     * for artists and 3 for albums. A null proxy or a send error becomes a RuntimeException that
     * the caller must catch.
     */
    public static void sendPacket(CarInfoManager manager, byte[] data, int type) {
        // Frame: 0xA5 header, type, 0x23, payload length (low byte, high byte), payload
        byte[] buffer = new byte[(data.length + 8)];
        buffer[0] = (byte) -91;
        buffer[1] = (byte) 0;
        buffer[2] = (byte) 0;
        buffer[3] = (byte) 0;
        buffer[4] = (byte) type;
        buffer[5] = (byte) 35;
        buffer[6] = (byte) (data.length % 256);
        buffer[7] = (byte) (data.length / 256);
        for (int i = 0; i < data.length; i++) {
            buffer[i + 8] = data[i];
        }
        try {
            manager.uartService.sendData(buffer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks a unit string per feature group. The distance, pressure and temperature groups fall
     * back to the user's setting only when the item has neither a fixed unit nor a decoded
     * unitState (-1); otherwise CarInfoUtils.getUnit decides. 76 returns the distance unit only
     * while MAINTENANCE_FLAG is non-zero, and any other feature gets an empty string.
     */
    public final String getItemUnit(CarConfigEntity item) {
        switch (item.features) {
            case 0:
            case 1:
            case 79:
                if (item.unit == null && item.unitState == -1) {
                    return CarInfoUtils.getDistanceUnit(this.context);
                }
                return CarInfoUtils.getUnit(item);
            case 18:
                if (item.unit == null && item.unitState == -1) {
                    return CarInfoUtils.getPressureUnit(this.context);
                }
                return CarInfoUtils.getUnit(item);
            case 12:
            case 14:
            case 60:
            case 61:
            case 84:
            case 85:
            case 86:
            case 87:
                if (item.unit == null && item.unitState == -1) {
                    return CarInfoUtils.getTemperatureUnit(this.context);
                }
                return CarInfoUtils.getUnit(item);
            case 2:
            case 3:
            case 62:
            case 63:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 89:
                return CarInfoUtils.getUnit(item);
            case 76:
                if (Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MAINTENANCE_FLAG", 0) != 0) {
                    float leftMileage;
                    if (item.values != null) {
                        leftMileage = CarInfoUtils.getValue(item);
                    } else {
                        leftMileage = 0.0f;
                    }
                    if (leftMileage < Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MAINTENANCE_START", -1)) {
                        leftMileage = Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MAINTENANCE_START", -1);
                    }
                    float total;
                    float used;
                    if (Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MAINTENANCE_START", -1) == -1) {
                        total = Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MAINTENANCE_MILEAGE", 10000);
                        used = leftMileage - 0.0f;
                    } else {
                        total = Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MAINTENANCE_MILEAGE", 10000);
                        used = leftMileage - Settings.System.getInt(this.context.getApplicationContext().getContentResolver(), "MAINTENANCE_START", -1);
                    }
                    float leftMi = total - used;
                    return CarInfoUtils.getDistanceUnit(this.context);
                }
                return "";
            default:
                return "";
        }
    }

    /**
     * Returns {value, unit code, temperature code} for visible items with the given features,
     * starting from {-1, 0, 0}; a later matching item overwrites an earlier one. Units map KM/psi
     * to 0, MI/kpa to 1 and bar to 2, and ℃/℉ to 0/1 in the third slot. A features-0 item reading
     * 123 KM gives {123, 0, 0}; a features-14 item at 21 ℃ gives {0, 21, 0}.
     */
    public float[] getItemValues(int features) {
        float[] result = {-1.0f, 0.0f, 0.0f};
        try {
            if (items != null) {
                for (CarConfigEntity item : items) {
                    if (item.features == features && item.visibility == 1) {
                        int type = item.features;
                        if (type != 11) {
                            if (type != 13 && type != 14) {
                                switch (type) {
                                    case 80:
                                    case 81:
                                    case 82:
                                    case 83:
                                        result[0] = CarInfoUtils.getIntPair(item)[0];
                                        result[1] = CarInfoUtils.getIntPair(item)[1];
                                        break;
                                    case 84:
                                    case 85:
                                    case 86:
                                    case 87:
                                        result[0] = 0.0f;
                                        result[1] = getItemValue(item);
                                        break;
                                    default:
                                        result[0] = getItemValue(item);
                                        break;
                                }
                            } else {
                                result[0] = 0.0f;
                                result[1] = getItemValue(item);
                            }
                        } else if (engineValue == -1) {
                            result[0] = 0.0f;
                        } else {
                            result[0] = engineValue;
                        }
                        if (!getItemUnit(item).equals("KM") && !getItemUnit(item).equals("psi")) {
                            if (!getItemUnit(item).equals("MI") && !getItemUnit(item).equals("kpa")) {
                                if (getItemUnit(item).equals("bar")) {
                                    result[1] = 2.0f;
                                }
                            } else {
                                result[1] = 1.0f;
                            }
                        } else {
                            result[1] = 0.0f;
                        }
                        if (getItemUnit(item).equals("\u2103")) {
                            result[2] = 0.0f;
                            continue;
                        }
                        if (getItemUnit(item).equals("\u2109")) {
                            result[2] = 1.0f;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes one frame for every item whose commandId matches. actionType-1 items whose
     * dataMatchIndex byte equals dataMatchValue launch their activity. Items with dataIndexes
     * update unitState and values. A bit spec of [-1] reads the whole unsigned byte, [s] reads bit
     * s alone, and [s, e] reads |e - s| + 1 bits from s, so [2, 4] reads three bits. A change in
     * either is dispatched with the full list and the item's features. Synchronized because
     * ItemSyncThreads may run it at the same time.
     */
    public final synchronized void processData(byte[] data, ArrayList<CarConfigEntity> list, int commandId) {
        if (list != null && data != null) {
            for (CarConfigEntity aVar : list) {
                if (commandId == aVar.commandId && data.length > aVar.dataMatchIndex && aVar.dataMatchValue == data[aVar.dataMatchIndex] && aVar.actionType == 1) {
                    showItem(aVar);
                }
                if (aVar.dataIndexes == null || commandId != aVar.commandId) {
                    continue;
                }
                boolean matched;
                // A unitMatchValue of -1 means no match byte is required.
                if (aVar.unitMatchValue == -1 || aVar.unitMatchIndex < data.length && aVar.unitMatchValue == data[aVar.unitMatchIndex]) {
                    matched = true;
                } else {
                    matched = false;
                }
                if (matched && aVar.unitBits != null && aVar.unitIndex < data.length) {
                    byte raw = data[aVar.unitIndex];
                    if (aVar.unitBits == null) {
                        continue;
                    }
                    int state;
                    if (aVar.unitBits.length > 0) {
                        int start = aVar.unitBits[0];
                        int end;
                        if (aVar.unitBits.length == 2) {
                            end = aVar.unitBits[1];
                        } else {
                            end = 0;
                        }
                        if (start == -1) {
                            state = raw & 0xff;
                        } else if (end == 0) {
                            state = UartManager.extractBits(raw, start, 1);
                        } else {
                            state = UartManager.extractBits(raw, start, Math.abs(end - start) + 1);
                        }
                    } else {
                        state = 0;
                    }
                    if (aVar.unitState != state) {
                        aVar.unitState = state;
                        CarInfoBroadcaster.Holder.instance.dispatchCarInfoList(list, aVar.features);
                    }
                }
                // An index beyond the frame, or one without a bit spec, leaves its slot at 0.
                // matched ends with the match result for the last in-range index, or keeps the
                // unit-stage result if no index is in range; when it is false the item is left
                // unchanged.
                int[] values = new int[aVar.dataIndexes.length];
                for (int j = 0; j < aVar.dataIndexes.length; j++) {
                    if (aVar.dataIndexes[j] < data.length) {
                        if (aVar.dataMatchValue != -1) {
                            if (aVar.dataMatchIndex >= data.length) {
                                matched = false;
                            } else {
                                if (aVar.dataMatchValue != data[aVar.dataMatchIndex]) {
                                    matched = false;
                                    continue;
                                }
                                matched = true;
                            }
                        } else {
                            matched = true;
                        }
                        if (matched) {
                            byte raw = data[aVar.dataIndexes[j]];
                            if (aVar.dataBits.get(aVar.dataIndexes[j]) != null && aVar.dataBits.get(aVar.dataIndexes[j]).length > 0) {
                                int start = aVar.dataBits.get(aVar.dataIndexes[j])[0];
                                int end;
                                if (aVar.dataBits.get(aVar.dataIndexes[j]).length == 2) {
                                    end = aVar.dataBits.get(aVar.dataIndexes[j])[1];
                                } else {
                                    end = 0;
                                }
                                values[j] = start == -1 ? raw & 0xff
                                        : end == 0 ? UartManager.extractBits(raw, start, 1)
                                        : UartManager.extractBits(raw, start, Math.abs(end - start) + 1);
                            }
                        }
                    }
                }
                // Unchanged values are skipped. The first decode, with values still null, always
                // stores and dispatches.
                if (!matched || Arrays.equals(aVar.values, values) && aVar.values != null) {
                    continue;
                }
                aVar.values = values;
                CarInfoBroadcaster.Holder.instance.dispatchCarInfoList(list, aVar.features);
            }
        }
    }

    /**
     * Every item frame leaves as command 1281, with status as the frame type and the byte count as
     * the length.
     */
    public void sendToMcu(byte[] data, int status) {
        Log.d("LS123", "sendToMcu: " + status + "," + data.length + ",," + (util == null));
        util.write(1281, status, data.length, data);
    }

    /**
     * Runs voice command code against visible features -1 items that have voice ids. For
     * actionType 0 with retries 0, a single-id match or a match on the first of two ids sends key
     * frames, while a match on the second id does nothing. actionType-1 items open their activity
     * once per matching id.
     */
    public void sendVoiceControl(int code, int value) {
        if (this.items != null) {
            if (this.items != null) {
                Log.e("LS123", "sendCarServiceVoiceControl: " + code + "   " + this.items.size());
                for (CarConfigEntity item : this.items) {
                    if (item.features == -1) {
                        int[] voiceControlIds = item.voiceControlIds;
                        if (voiceControlIds != null && item.visibility != 0) {
                            if (item.actionType == 0 && item.retries == 0) {
                                if (voiceControlIds.length == 2 && voiceControlIds[1] == code) {
                                    continue;
                                }
                                if (item.voiceControlIds.length == 2 && item.voiceControlIds[0] == code) {
                                    sendKeyFrames(item);
                                    continue;
                                }
                                if (item.voiceControlIds.length == 1 && item.voiceControlIds[0] == code) {
                                    sendKeyFrames(item);
                                    continue;
                                }
                            }
                            if (item.actionType == 1) {
                                for (int i = 0; i < item.voiceControlIds.length; i++) {
                                    if (item.voiceControlIds[i] == code) {
                                        showItem(item);
                                    }
                                }
                            }
                            continue;
                        }
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Recomputes enabled and visibility from the board identity parsed from message 266. Items
     * without models, suppliers, others or startFlag keep their state. Each non-empty list must
     * contain the current portIndex, selection or label respectively; the single-list loops at the
     * end override the pairwise checks. A startFlag other than -1 also requires isStart. Items
     * with no vehicles list count as active.
     */
    public void refreshItemStates(ArrayList<CarConfigEntity> items) {
        if (items != null) {
            for (CarConfigEntity item : items) {
                if (item.models == null && item.suppliers == null && item.others == null && item.startFlag == -1) {
                    continue;
                }
                if (item.vehicles == null) {
                    item.active = true;
                }
                int visibility = 0;
                item.enabled = false;
                boolean portMatch;
                boolean selectionMatch;
                boolean labelMatch;
                matchAll:
                {
                    if (item.models != null && item.suppliers != null && item.others != null) {
                        int i = 0;
                        while (true) {
                            if (i >= item.models.length) {
                                portMatch = false;
                                selectionMatch = false;
                                labelMatch = false;
                                break matchAll;
                            }
                            boolean sameModel = item.models[i] == UartManager.portIndex;
                            boolean sameSupplier = item.suppliers[i] == UartManager.selection;
                            boolean sameOther = item.others[i].equals(UartManager.label);
                            if (sameModel && sameSupplier && sameOther) {
                                break;
                            }
                            i++;
                        }
                    }
                    portMatch = true;
                    selectionMatch = true;
                    labelMatch = true;
                }
                if (item.models != null && item.suppliers != null) {
                    boolean found = false;
                    for (int i = 0; i < item.models.length; i++) {
                        boolean sameModel = item.models[i] == UartManager.portIndex;
                        boolean sameSupplier = item.suppliers[i] == UartManager.selection;
                        if (sameModel && sameSupplier) {
                            found = true;
                            break;
                        }
                    }
                    portMatch = found;
                    selectionMatch = found;
                    labelMatch = false;
                }
                if (item.models != null && item.others != null) {
                    boolean found = false;
                    for (int i = 0; i < item.models.length; i++) {
                        boolean sameModel = item.models[i] == UartManager.portIndex;
                        boolean sameOther = item.others[i].equals(UartManager.label);
                        if (sameModel && sameOther) {
                            found = true;
                            break;
                        }
                    }
                    portMatch = found;
                    selectionMatch = found;
                    labelMatch = found;
                }
                if (item.suppliers != null && item.others != null) {
                    boolean found = false;
                    for (int i = 0; i < item.suppliers.length; i++) {
                        boolean sameSupplier = item.suppliers[i] == UartManager.selection;
                        boolean sameOther = item.others[i].equals(UartManager.label);
                        if (sameSupplier && sameOther) {
                            found = true;
                            break;
                        }
                    }
                    selectionMatch = found;
                    labelMatch = found;
                }
                if (item.models != null) {
                    for (int i = 0; i < item.models.length; i++) {
                        if (item.models[i] == UartManager.portIndex) {
                            portMatch = true;
                            break;
                        }
                        portMatch = false;
                    }
                }
                if (item.suppliers != null) {
                    for (int i = 0; i < item.suppliers.length; i++) {
                        if (item.suppliers[i] == UartManager.selection) {
                            selectionMatch = true;
                            break;
                        }
                        selectionMatch = false;
                    }
                }
                if (item.others != null) {
                    for (int i = 0; i < item.others.length; i++) {
                        if (item.others[i].equals(UartManager.label)) {
                            labelMatch = true;
                            break;
                        }
                        labelMatch = false;
                    }
                }
                boolean startMatch = !(item.startFlag != -1 && !UartManager.isStart);
                if (portMatch && selectionMatch && labelMatch && startMatch) {
                    item.enabled = true;
                }
                // Visibility table: enabled and active with configuredVisibility 0 gives 1, and
                // enabled and active with any other configuredVisibility gives 0. Otherwise
                // configuredVisibility is copied, so an item configured 0 shows only when it
                // matches.
                if (item.enabled && item.active) {
                    if (item.configuredVisibility == 0) {
                        item.visibility = 1;
                        continue;
                    }
                } else {
                    visibility = item.configuredVisibility;
                }
                item.visibility = visibility;
            }
        }
    }

    /**
     * Applies the vehicle id from a 267 frame, the low seven bits of byte 12, to items that have a
     * vehicles list: 0x85 gives 5, and the item is active only if 5 is listed. Items with no
     * identity lists are enabled outright, and visibility then follows the same table as
     * refreshItemStates. A frame shorter than 13 bytes throws into the caller's catch.
     */
    public void updateItemStates(byte[] data, ArrayList<CarConfigEntity> items) {
        if (items != null) {
            for (CarConfigEntity item : items) {
                if (item.vehicles != null) {
                    int visibility = 0;
                    item.active = false;
                    if (item.models == null && item.suppliers == null && item.others == null && item.startFlag == -1) {
                        item.enabled = true;
                    }
                    if (item.vehicles != null) {
                        for (int i = 0; i < item.vehicles.length; i++) {
                            if (item.vehicles[i] == (data[12] & 0x7f)) {
                                item.active = true;
                                break;
                            }
                        }
                    }
                    if (item.enabled && item.active) {
                        if (item.configuredVisibility == 0) {
                            item.visibility = 1;
                            continue;
                        }
                    } else {
                        visibility = item.configuredVisibility;
                    }
                    item.visibility = visibility;
                }
            }
        }
    }

    /**
     * Sends every XmlConfigLoader request frame as an item frame of requestDataType, last entry
     * first, sleeping 200 ms before each, so three entries block the caller for 600 ms. Int
     * entries are narrowed to bytes. Afterwards message 65288 is posted for two seconds later; the
     * handler has no case for it, so it goes through the default item-cache check.
     */
    public final void flushPendingData() {
        if (observers != null) {
            try {
                if (XmlConfigLoader.requestDataMap != null && XmlConfigLoader.requestDataMap.size() > 0) {
                    for (int i = XmlConfigLoader.requestDataMap.size() - 1; i > -1; i--) {
                        Thread.sleep(200);
                        int length = XmlConfigLoader.requestDataMap.get(i).length;
                        byte[] tmp = new byte[length];
                        for (int j = 0; j < length; j++) {
                            tmp[j] = (byte) XmlConfigLoader.requestDataMap.get(i)[j];
                        }
                        sendToMcu(tmp, XmlConfigLoader.requestDataType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.handler.sendEmptyMessageDelayed(65288, 2000);
        }
    }

    /**
     * false writes command 1291 with 0 and zeroes engineValue, so the first real reading that is 0
     * or at least 50 away is dispatched. true writes 1291 with 3 and changes no field.
     */
    public void setEngineState(boolean bl) {
        if (bl) {
            util.write(1291, 3, 0);
        } else {
            util.write(1291, 0, 0);
            this.engineValue = 0;
        }
    }

    /**
     * Synchronous reads of cached state by name, with -1 meaning unknown. Engine and Speed also
     * set speedSent, which stops the automatic engine zeroing. Radar returns the sixteen zones in
     * the dispatch order, and a voltage of 0.0 is reported as -1.
     */
    public float[] getStateValues(String status) {
        if (status.equals("Track")) {
            if (this.trackPosition != -1) {
                return new float[]{(float) this.trackPosition};
            }
            return new float[]{-1.0f};
        } else if (status.equals("Engine")) {
            this.speedSent = true;
            return new float[]{(float) this.engineValue};
        } else if (status.equals("Speed")) {
            this.speedSent = true;
            return new float[]{(float) (this.speed / 100)};
        } else if (status.equals("Turn")) {
            return new float[]{(float) this.turnSignal};
        } else if (status.equals("SendHandbrake")) {
            if (this.handbrake != -1) {
                return new float[]{(float) this.handbrake};
            }
            return new float[]{-1.0f};
        } else if (status.equals("SendHeadlight")) {
            if (this.headlight != -1) {
                return new float[]{(float) this.headlight};
            }
            return new float[]{-1.0f};
        } else if (status.equals("SendElectricVoltage")) {
            if (this.voltage != 0.0f) {
                return new float[]{this.voltage};
            }
            return new float[]{-1.0f};
        } else if (status.equals("Radar")) {
            return new float[]{radarFrontLeft, radarFrontMidLeft, radarFrontMidRight, radarFrontRight, radarOuterLeft, radarOuterMidLeft, radarOuterMidRight, radarOuterRight, radarRearRight, radarRearMidRight, radarRearMidLeft, radarRearLeft, radarSideRight, radarSideMidRight, radarSideMidLeft, radarSideLeft};
        } else {
            return new float[]{-1.0f};
        }
    }

    /**
     * Maps a reading against its scale byte onto 1..11 when 0 <= val < divisor: 5 of 10 gives 55 /
     * 10 + 1 = 6. A val equal to or above divisor gives 0. Bytes arrive sign-extended, so a byte
     * of 0x80 or more is negative, and with a zero divisor such a value throws
     * ArithmeticException.
     */
    public final int scaleValue(int val, int divisor) {
        return val < divisor ? ((val * 11) / divisor) + 1 : 0;
    }

    /**
     * Dispatches Track only on a real change, so repeated frames with the same angle cost nothing.
     */
    public final void setTrackPosition(int position) {
        if (this.trackPosition != position) {
            this.trackPosition = position;
            dispatchEvent("Track", -1);
        }
    }

    /**
     * Collects song metadata from three broadcast actions and forwards artist text (packet type 2)
     * and album text (type 3) as UTF-16LE. Album art comes either from the broadcast bytes or from
     * the embedded picture of the file at musicPath.
     */
    public class MusicInfoReceiver extends BroadcastReceiver {
        public MusicInfoReceiver() {
        }

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if (action == null) {
                return;
            }
            int type = -1;
            try {
                switch (action) {
                    case "com.tw.launcher.musicinfo":
                        type = 0;
                        break;
                    case "com.tw.music.info":
                        type = 1;
                        break;
                    case "com.tw.launcher.music_progress_duration":
                        type = 2;
                        break;
                }
                Bitmap bitmap = null;
                if (type == 0) {
                    // A missing image sets albumBitmap to null instead of keeping the previous
                    // art.
                    byte[] curAlbumImage = arg1.getByteArrayExtra("msg_Albumart");
                    musicInfo.albumBitmap = curAlbumImage != null
                            ? BitmapFactory.decodeByteArray(curAlbumImage, 0, curAlbumImage.length) : bitmap;
                    String artist = arg1.getStringExtra("msg_Artist");
                    if (!TextUtils.isEmpty(artist)) {
                        musicInfo.singerName = artist;
                        sendPacket(CarInfoManager.this, musicInfo.singerName.getBytes("UTF-16LE"), 2);
                    }
                } else if (type == 1) {
                    String artist = arg1.getStringExtra("musicaArtist");
                    if (!TextUtils.isEmpty(artist)) {
                        musicInfo.singerName = artist;
                        sendPacket(CarInfoManager.this, musicInfo.singerName.getBytes("UTF-16LE"), 2);
                    }
                    String album = arg1.getStringExtra("musicAlbum");
                    if (!TextUtils.isEmpty(album)) {
                        musicInfo.singerName = artist;
                        sendPacket(CarInfoManager.this, album.getBytes("UTF-16LE"), 3);
                    }
                    String path = arg1.getStringExtra("musicPath");
                    if (!TextUtils.isEmpty(path)) {
                        // Art is taken only from files whose MIME type metadata can be read.
                        // release in finally frees the retriever even when setDataSource throws.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(path);
                            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) != null) {
                                byte[] artData = retriever.getEmbeddedPicture();
                                musicInfo.albumBitmap = artData != null
                                        ? BitmapFactory.decodeByteArray(artData, 0, artData.length) : bitmap;
                            }
                        } finally {
                            retriever.release();
                        }
                    }
                } else if (type == 2) {
                    arg1.getIntExtra("msg_music_progress", 0);
                    arg1.getIntExtra("msg_music_duration", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receiver object handed to the UART service. One instance is created on the first connect and
     * reused afterwards.
     */
    public class UartCallback extends UartReceiver.UartReceiverStub {
    }

    public class ItemSyncThread extends Thread {
        // the message's fields, taken when the handler starts the thread
        private final byte[] rawData = CarInfoManager.this.rawData;
        private final int value = CarInfoManager.this.value;

        @Override
        public void run() {
            CarInfoManager manager = CarInfoManager.this;
            // items is read when the thread runs, so after a theme switch in between, the frame is
            // matched against the new list. value, the message's arg1, is passed as the command
            // id.
            ArrayList<CarConfigEntity> items = manager.items;
            manager.processData(rawData, items, value);
        }
    }
}
