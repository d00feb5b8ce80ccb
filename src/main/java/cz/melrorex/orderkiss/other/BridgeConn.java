/*
 * Sends the app's driver-activity events and free text through a vehicle telematics SDK, and keeps
 * a local JSON list of sent messages. Each outgoing message is first checked against a reporting
 * preference for its type; status messages and event messages are joined with separators and end
 * with a length-based hex checksum. Start events of type OD, CE or JI are held on a main-looper
 * Handler for a delay before sending, and a JI end is deferred the same way. Static fields hold
 * those pending runnables and flags, and sendWebfleetMessage, sendDelayedWebfleetMessage,
 * unblockActivity and emergencySendPendingMessage all share them. Activity blocking state is
 * stored through PreferencesAsistent, and every change triggers an APIService GUI refresh.
 */
package cz.melrorex.orderkiss.other;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;

import cz.melrorex.orderkiss.Activities;
import cz.melrorex.orderkiss.MainActivity;
import cz.melrorex.orderkiss.MenuHlaseni;
import cz.melrorex.orderkiss.MessageClient;
import cz.melrorex.orderkiss.PlanPrepravy;
import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.ZacatekPrepravy;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogDetailPlatby;
import cz.melrorex.orderkiss.dialogs.DialogJinaJizda;
import cz.melrorex.orderkiss.dialogs.DialogNakladka;
import cz.melrorex.orderkiss.dialogs.DialogNaves;
import cz.melrorex.orderkiss.dialogs.DialogServis;
import cz.melrorex.orderkiss.dialogs.DialogTankovani;
import cz.melrorex.orderkiss.dialogs.DialogVykladka;
import cz.melrorex.orderkiss.dialogs.DialogZadejteAktivitu;
import cz.melrorex.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.melrorex.orderkiss.objects.Message;
import cz.melrorex.orderkiss.objects.SaveMessages;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.objects.WebFleetMessagePacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so the pending-send handlers and flags below are process-wide and shared
 * by every caller on any screen.
 */
public class BridgeConn {
    public static String ORDER_QUENE_DELIMITER = "-"; //pro rozdělení aktuálního órderu od dalších
    /**
     * Also separates the SUM marker and checksum at the end of a status message; sendStatusMessage
     * rewrites any '+' inside a parameter to " plus " so this divider stays unambiguous.
     */
    public static String DISPATCHING_DIVIDER = "+"; //pro přidávající jednotlivé parametry v managementových statutech

    public static Float VEHICLE_SPEED_TOLERANCE = 3.0f; //v kilometrech(km/h)
    public static int VEHICLE_STOP_DIALOG = 60; //v sekundách
    public static int VEHICLE_UNSTOP_DISTANCE = 3000; //sekádné přemístění pro které je nová jízda (v metrech)
    public static boolean isVehicleMoving = false; //zda se vozidlo hýbe tak jak by mělo
    public static long isVehicleMovingLastChange = 0;

    /**
     * True as soon as any listed screen's static isShowing flag is set; the result is only as
     * accurate as each class keeps its own flag.
     */
    public static boolean isAnyActivityRunning() {
        return Activities.isShowing || MessageClient.isShowing || MainActivity.isShowing || MenuHlaseni.isShowing ||
                ZacatekPrepravy.isShowing || PlanPrepravy.isShowing || DialogZadejteAktivitu.isShowing || DialogZadejteDuvodJizdy.isShowing ||
                DialogJinaJizda.isShowing;
    }

    /**
     * Covers the detail dialogs, a separate set from isAnyActivityRunning, so callers can tell a
     * main screen from an open detail dialog.
     */
    public static boolean isAnyActivityDialogShowing() {
        return DialogDetailPlatby.isShowing || DialogNakladka.isShowing || DialogVykladka.isShowing ||
                DialogNaves.isShowing || DialogServis.isShowing || DialogTankovani.isShowing;
    }

    /**
     * Clears the stored blocked activity and its time, pauses the enter-activity dialog for 15 s
     * (15 * 1000 ms), cancels any start message still waiting in sendDelayedWebfleetMessage, plays
     * a sound unless the cleared designation was JIZDA, and refreshes the GUI; it always returns
     * true.
     */
    public static boolean unblockActivity(Context context) {
        PreferencesAsistent asistent = new PreferencesAsistent(context);
        APIService.requestPauseEnterActivityDialog(15 * 1000);

        // Removing the runnable means a delayed start that has not fired yet is never transmitted,
        // and hasBeenSended keeps its false value.
        if (delayedHandler != null && delayedRunnable != null) {
            try {
                delayedHandler.removeCallbacks(delayedRunnable);
            } catch (Exception ignored) {
            }
            delayedRunnable = null;
            delayedHandler = null;
        }

        // Read before the fields are reset below, because the sound decision depends on the old
        // designation; a null stored designation would make the equalsIgnoreCase call throw.
        String designation = asistent.getBlockedDesignation();

        asistent.setBlocked(false);
        asistent.setBlockedTime(-1);
        asistent.setBlockedActivity(null);
        asistent.setBlockedDesignation(null);

        if (!designation.equalsIgnoreCase("JIZDA")) {
            playNotification(context, R.raw.notify);
        }

        APIService.externalUpdateGUI(APIService.GUI.ACTIVITY);
        return true;
    }

    /**
     * Records which activity is blocked and since when, marks the state as blocked, and refreshes
     * the GUI; it always returns true.
     */
    public static boolean blockActivity(Context context, String activity, String designation) {
        Log.d("KISSDE:BlockActivity", designation + "@" + activity);
        PreferencesAsistent asistent = new PreferencesAsistent(context);

        Long admonishStart = asistent.getAdmonishStart();

        // -1 means no admonish start is stored; otherwise that earlier moment becomes the blocked
        // time, e.g. admonishStart 1000 gives blocked time 1000 rather than the current clock.
        if (admonishStart == -1)
            asistent.setBlockedTime(System.currentTimeMillis());
        else
            asistent.setBlockedTime(admonishStart);

        asistent.setBlockedActivity(activity);
        asistent.setBlockedDesignation(designation);
        // The flag is set last, after time, activity and designation, so any reader that sees
        // blocked as true also finds the details filled in.
        asistent.setBlocked(true);

        APIService.externalUpdateGUI(APIService.GUI.ACTIVITY);
        return true;
    }

    /**
     * Decides which preference gates a message: Activity defaults to allowed, Drive, Rest and
     * Available default to blocked, and Administrator and Always are never gated.
     */
    public enum ReportingType {
        Activity,
        Drive,
        Rest,
        Available,
        Always,
        Administrator,
    }

    /**
     * Sends plain text only when the preference for reportingType allows it; the send runs as an
     * SDK task, and a failure is logged to crash reporting with the prefix 33.
     */
    public static void sendMessage(Context context, final String message, ReportingType reportingType) {
        Log.d("BCMSGS", "MESSAGE>" + message);

        // Starting at true means any reporting type the switch does not list is sent.
        boolean isAllow = true;

        switch (reportingType) {
            case Activity:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MESSAGE_REPORTING_ACTIVITY", true);
                break;
            case Drive:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_DRIVE", false);
                break;
            case Rest:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_REST", false);
                break;
            case Available:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_AVAILABLE", false);
                break;
            case Administrator:
                isAllow = true;
                break;
            case Always:
                isAllow = true;
                break;
        }

        if (isAllow) {
            // A new SDK instance is made per call, and the message goes out inside the task's
            // doInProConnectSdk, not on the calling line.
            ProConnectSdk proConnectSdk = new ProConnectSdk(context);
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[33 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                    proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest(message));
                    Log.d("proConnectOrderKISS", "[33 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("33 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[33 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
    }

    //Kanály kam se zapisují statusy
    public enum ReportingChannel {
        Status, Error
    }

    /**
     * Joins the non-null parts with DISPATCHING_DIVIDER, appends "SUM" and a checksum, and sends
     * the result to status channel 14 for Error or 15 for Status, after the same preference gate
     * as sendMessage.
     */
    public static void sendStatusMessage(Context context, ReportingChannel reportingChannel, String[] message, ReportingType reportingType) {
        String mesg = "";

        // This raw concatenation is only for the log line; a null part appears there as the text
        // "null" but is skipped in the message actually sent.
        for (String part : message) {
            mesg += part;
        }

        Log.d("BCMSGS", "MESSAGE_STATUS>" + mesg);

        boolean isAllow = true;

        switch (reportingType) {
            case Activity:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MESSAGE_REPORTING_ACTIVITY", true);
                break;
            case Drive:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_DRIVE", false);
                break;
            case Rest:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_REST", false);
                break;
            case Available:
                isAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_AVAILABLE", false);
                break;
            case Administrator:
                isAllow = true;
                break;
            case Always:
                isAllow = true;
                break;
        }

        if (isAllow) {
            Long channelCode;

            // With two enum values the default branch is never taken; it keeps channelCode
            // definitely assigned under Java's rules.
            switch (reportingChannel) {
                case Error:
                    channelCode = 14l;
                    break;
                case Status:
                    channelCode = 15l;
                    break;
                default:
                    channelCode = 15l;
                    break;
            }

            String outputMessage = "";

            // has_first keeps the divider from leading the message, and skipping null parameters
            // leaves no empty slots between dividers.
            boolean has_first = false;

            for (String param : message) {
                if (param != null) {
                    if (param.contains("+")) {
                        param = param.replace("+", " plus ");
                    }

                    if (!has_first) {
                        outputMessage += param;
                        has_first = true;
                    } else {
                        outputMessage += DISPATCHING_DIVIDER + param;
                    }
                }
            }

            //Nastavení Checksum
            outputMessage += DISPATCHING_DIVIDER + "SUM" + DISPATCHING_DIVIDER + Integer.toHexString(outputMessage.length() * 18).toUpperCase();
            // The checksum is the length of the text before SUM, times 18, in uppercase hex: parts
            // {"A", "B+C", null} give "A+B plus C" (10 chars), so 180 gives "A+B plus C+SUM+B4".
            // These final copies let the anonymous task capture the values.
            final String finalOutputMessage = outputMessage;
            final Long finalChannelCode = channelCode;

            ProConnectSdk proConnectSdk = new ProConnectSdk(context);
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[35 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                    proConnectSdk.getTextMessageClient().sendTextStatusMessage(new SendTextStatusMessageRequest(finalChannelCode, finalOutputMessage));
                    Log.d("proConnectOrderKISS", "[35 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("35 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[35 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
    }

    /**
     * The first pair holds a delayed start message from sendDelayedWebfleetMessage; the second
     * pair holds a deferred JI end. Both post on the main looper.
     */
    private static Handler delayedHandler, delayedHandler2;
    private static Runnable delayedRunnable, delayedRunnable2;
    /**
     * Set true when a delayed start has actually fired and reset to false when a new one is
     * scheduled; an end event for OD, CE or JI is only sent while it is true.
     */
    private static boolean hasBeenSended = false;
    /**
     * pendingStopRide is true while a JI end waits on delayedHandler2; pendingStopRideTime stores
     * when that end was reported and is used as the end message's time.
     */
    private static boolean pendingStopRide = false;
    private static long pendingStopRideTime = 0;

    /**
     * Messages take one of three paths. If a JI end is pending, it is flushed first unless the new
     * message is a JI start. Unchecked OD, CE and JI events with no active tacho go through the
     * start-delay and end-deferral logic. Everything else, including any message marked dontCheck,
     * is encoded into packets and sent.
     */
    public static void sendWebfleetMessage(final Context context, WebFleetMessage msg) {
        final PreferencesAsistent asistent = new PreferencesAsistent(context);
        final WebFleetMessage.SendType sendWebfleetMessageType = msg.getSendType();

        if (pendingStopRide && !msg.isDontCheck()) {
            // A JI start while an end is pending means the ride continued, so nothing is sent now;
            // the deferred runnable still fires later and sends the end only if the blocked
            // designation is not JIZDA.
            if ((msg.getEventType().equalsIgnoreCase("JI") && msg.getEndType() == WebFleetMessage.EndType.ZACATEK))
                return;

            // Any other message arriving first forces the deferred end out now, so the end is
            // always transmitted before the new event.
            WebFleetMessage wfm = new WebFleetMessage("JI", WebFleetMessage.EndType.KONEC);

            wfm.setDontCheck(true);

            if (pendingStopRideTime != 0) {
                wfm.setCustomStartTime(pendingStopRideTime);
            } else {
                // Fallback time is now minus the configured delay (default 60 s), e.g. a setting
                // of 60 stamps the end 60000 ms before now.
                wfm.setCustomStartTime(System.currentTimeMillis() - (asistent.getSharedPreferences().getInt("sendMessageDelay-JI-STOP", 60) * 1000));
            }

            // dontCheck on the end message sends it straight to the encoding path, so this
            // recursion does not loop back here.
            sendWebfleetMessage(context, wfm);

            pendingStopRide = false;
            pendingStopRideTime = 0;

            if (delayedHandler2 != null && delayedRunnable2 != null) {
                try {
                    delayedHandler2.removeCallbacks(delayedRunnable2);
                } catch (Exception ignored) {
                }

                delayedRunnable2 = null;
                delayedHandler2 = null;
            }

            // Called again only after pendingStopRide is cleared, so the original message now
            // takes the normal gate below.
            sendWebfleetMessage(context, msg);
            return;
        }

        if (!msg.isDontCheck() && (msg.getEventType().equalsIgnoreCase("OD") || msg.getEventType().equalsIgnoreCase("CE") || msg.getEventType().equalsIgnoreCase("JI"))) {
            // While the tacho is active these events are neither delayed nor sent.
            if (!asistent.isTachoActive()) {
                if (msg.getEndType() == WebFleetMessage.EndType.ZACATEK) {
                    // A start is only scheduled here; if the matching end arrives before it fires,
                    // the branch below cancels it and neither message is transmitted.
                    sendDelayedWebfleetMessage(context, msg);
                } else if (hasBeenSended) {
                    // A JI end is deferred by the configured delay, so a new ride that starts
                    // within that window can cancel the stop.
                    if (msg.getEventType().equalsIgnoreCase("JI")) {
                        if (delayedHandler2 != null)
                            delayedHandler2 = null;

                        delayedHandler2 = new Handler(Looper.getMainLooper());
                        delayedRunnable2 = new Runnable() {
                            @Override
                            public void run() {
                                String activity = asistent.getBlockedDesignation();

                                if (!activity.equalsIgnoreCase("JIZDA")) {
                                    WebFleetMessage wfm = new WebFleetMessage("JI", WebFleetMessage.EndType.KONEC);

                                    if (pendingStopRideTime != 0) {
                                        wfm.setCustomStartTime(pendingStopRideTime);
                                    } else {
                                        wfm.setCustomStartTime(System.currentTimeMillis() - (asistent.getSharedPreferences().getInt("sendMessageDelay-JI-STOP", 60) * 1000));
                                    }

                                    wfm.setDontCheck(true);
                                    BridgeConn.sendWebfleetMessage(context, wfm);
                                }

                                pendingStopRide = false;
                                pendingStopRideTime = 0;
                            }
                        };

                        // Records the moment the end was reported, so the message sent later
                        // carries this time rather than the time the timer fired.
                        pendingStopRide = true;
                        pendingStopRideTime = System.currentTimeMillis();

                        // Delay in milliseconds is the "sendMessageDelay-JI-STOP" setting in
                        // seconds times 1000, default 60 s.
                        delayedHandler2.postDelayed(delayedRunnable2, asistent.getSharedPreferences().getInt("sendMessageDelay-JI-STOP", 60) * 1000);
                    } else {
                        // OD and CE ends go out immediately; dontCheck makes the recursive call
                        // skip this gate and reach the encoder.
                        msg.setDontCheck(true);
                        sendWebfleetMessage(context, msg);
                    }
                } else if (delayedHandler != null && delayedRunnable != null) {
                    try {
                        delayedHandler.removeCallbacks(delayedRunnable);
                    } catch (Exception ignored) {
                    }

                    delayedRunnable = null;
                    delayedHandler = null;
                }
            }
        } else {
            // Prefix layout: "#KISS:" plus the event type, a two-digit end code, ";", a MMddHHmmss
            // timestamp and ";". For example, a CE start begins with "#KISS:CE10;".
            String sendPrefix = "";
            sendPrefix += "#KISS:" + msg.getEventType();

            switch (msg.getEndType()) {
                case ZACATEK:
                    sendPrefix += "10";
                    break;
                case POKRACOVANI:
                    sendPrefix += "40";
                    break;
                case PRERUSENI:
                    sendPrefix += "30";
                    break;
                case BEZ_VYZNAMU:
                    sendPrefix += "00";
                    break;
                case KONEC:
                    sendPrefix += "20";
                    break;
                case ZRUSENI:
                    sendPrefix += "50";
                    break;
            }

            // -1 means no custom time was set; the admonish start is then used if stored,
            // otherwise the current time. The timestamp has no year and uses the device's default
            // time zone.
            if (msg.getCustomStartTime() == -1) {
                Long timestamp = asistent.getAdmonishStart();
                Date date;

                if (timestamp != -1) {
                    date = new Date(timestamp);
                } else {
                    date = Calendar.getInstance().getTime();
                }

                sendPrefix += ";" + new SimpleDateFormat("MMddHHmmss").format(date.getTime()) + ";";
            } else {
                sendPrefix += ";" + new SimpleDateFormat("MMddHHmmss").format(msg.getCustomStartTime()) + ";";
            }

            // Parameters are packed as designation + value + ";" while the packet stays under 487
            // minus the prefix length; a 23-char prefix leaves room for under 464 chars. A
            // parameter that does not fit closes the packet and starts the next, numbered size +
            // 1.
            ArrayList<WebFleetMessagePacket> dispatchedMessages = new ArrayList<>();
            WebFleetMessagePacket packet = new WebFleetMessagePacket(1);

            for (WebFleetMessage.Parameter parameter : msg.parameters) {
                if (packet.getPacketContent().length() + (parameter.getDesignation() + parameter.getValue() + ";").length() < 487 - sendPrefix.length()) {
                    packet.packetContent += parameter.getDesignation() + parameter.getValue() + ";";
                } else {
                    dispatchedMessages.add(packet);
                    packet = new WebFleetMessagePacket(dispatchedMessages.size() + 1);
                    packet.packetContent += parameter.getDesignation() + parameter.getValue() + ";";
                }
            }

            // The last open packet is always added, so a message with no parameters still yields
            // one packet holding just the prefix.
            dispatchedMessages.add(packet);

            final ArrayList<String> toSend = new ArrayList<>();

            // A single packet gets "X" plus uppercase hex of its full length times 18; a 30-char
            // output gives 540, so "X21C" is appended.
            if (dispatchedMessages.size() == 1) {
                String output = sendPrefix + dispatchedMessages.get(0).getPacketContent();
                output += "X" + Integer.toHexString(output.length() * 18).toUpperCase();

                toSend.add(output);
            } else {
                // With several packets, each gets "Y<number>;" after the prefix, the last one also
                // gets "Y0;" to mark the end, and each gets its own checksum over its own text.
                for (WebFleetMessagePacket packet1 : dispatchedMessages) {
                    if (dispatchedMessages.indexOf(packet1) == dispatchedMessages.size() - 1) {
                        String output = sendPrefix + "Y" + packet1.getPacketNumber() + ";Y0;" + packet1.getPacketContent();
                        output += "X" + Integer.toHexString(output.length() * 18).toUpperCase();

                        toSend.add(output);
                    } else {
                        String output = sendPrefix + "Y" + packet1.getPacketNumber() + ";" + packet1.getPacketContent();
                        output += "X" + Integer.toHexString(output.length() * 18).toUpperCase();

                        toSend.add(output);
                    }
                }
            }

            ProConnectSdk proConnectSdk = new ProConnectSdk(context);
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    // A KISS_CHANNEL of 0 means no channel has been found yet; the SDK's status
                    // message list is searched for the entry whose text is "KISS:", the last match
                    // wins, and the value stays 0 if none matches.
                    if (APIService.KISS_CHANNEL == 0) {

                        List<TextStatusMessage> textStatusMessageList = proConnectSdk.getTextMessageClient().getTextStatusMessageList();

                        long channelID = 0;

                        for (TextStatusMessage textStatusMessage : textStatusMessageList) {
                            if (textStatusMessage.text.equalsIgnoreCase("KISS:")) {
                                channelID = textStatusMessage.id;
                            }
                        }

                        if (channelID != 0) {
                            APIService.KISS_CHANNEL = channelID;
                        }
                    }

                    // Fetched once per task, so every packet of one message goes to the same
                    // order.
                    Order order = proConnectSdk.getOrderClient().getActiveOrder();

                    for (String output : toSend) {
                        Log.d("KISSDE:MessageExport", sendWebfleetMessageType.name() + "@" + output);

                        // NORMAL sends free text, STATUS sends to the KISS channel, and
                        // COMMAND_STATUS sends an order status with code 45 to the active order,
                        // or falls back to the KISS channel when no order is active.
                        switch (sendWebfleetMessageType) {
                            case NORMAL:
                                proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest(output));
                                break;
                            case STATUS:
                                proConnectSdk.getTextMessageClient().sendTextStatusMessage(new SendTextStatusMessageRequest(APIService.KISS_CHANNEL, output));
                                break;
                            case COMMAND_STATUS:
                                if (order != null) {
                                    proConnectSdk.getOrderClient().sendOrderStatusMessage(new SendOrderStatusMessageRequest(order.id, 45l, output));
                                } else {
                                    proConnectSdk.getTextMessageClient().sendTextStatusMessage(new SendTextStatusMessageRequest(APIService.KISS_CHANNEL, output));
                                }
                                break;
                        }
                    }

                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                }
            });
        }
    }

    /**
     * Sends a deferred JI end at once instead of waiting for its timer, and does nothing when none
     * is pending. It follows the timer runnable's rule: the end is skipped if the blocked
     * designation is JIZDA, and the pending state is cleared either way.
     */
    public static void emergencySendPendingMessage(final Context context) {
        if (pendingStopRide) {
            final PreferencesAsistent asistent = new PreferencesAsistent(context);

            if (delayedHandler2 != null && delayedRunnable2 != null) {
                try {
                    delayedHandler2.removeCallbacks(delayedRunnable2);
                } catch (Exception ignored) {
                }

                delayedRunnable2 = null;
                delayedHandler2 = null;
            }

            String activity = asistent.getBlockedDesignation();

            if (!activity.equalsIgnoreCase("JIZDA")) {
                WebFleetMessage wfm = new WebFleetMessage("JI", WebFleetMessage.EndType.KONEC);

                if (pendingStopRideTime != 0) {
                    wfm.setCustomStartTime(pendingStopRideTime);
                } else {
                    wfm.setCustomStartTime(System.currentTimeMillis() - (asistent.getSharedPreferences().getInt("sendMessageDelay-JI-STOP", 60) * 1000));
                }

                wfm.setDontCheck(true);
                BridgeConn.sendWebfleetMessage(context, wfm);
            }

            pendingStopRide = false;
            pendingStopRideTime = 0;
        }
    }

    /**
     * Stamps the message with the admonish start, or the current time, when it is scheduled, so
     * the delayed send reports when the event happened, not when the timer fired.
     */
    public static void sendDelayedWebfleetMessage(final Context context, final WebFleetMessage msg) {
        final PreferencesAsistent asistent = new PreferencesAsistent(context);
        Long timestamp = asistent.getAdmonishStart();
        Date date;

        if (timestamp != -1) {
            date = new Date(timestamp);
        } else {
            date = Calendar.getInstance().getTime();
        }

        msg.setCustomStartTime(date.getTime());

        // A start still pending is removed, so that only this one can be sent or cancelled.
        if (delayedHandler != null)
            delayedHandler.removeCallbacks(delayedRunnable);

        // Reset so that an end arriving before this timer fires cancels the start instead of being
        // sent.
        hasBeenSended = false;

        delayedHandler = new Handler(Looper.getMainLooper());
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                msg.setDontCheck(true);
                BridgeConn.sendWebfleetMessage(context, msg);

                hasBeenSended = true;
            }
        };

        // A JI start waits for the "sendMessageDelay-JI-START" setting in seconds (default 60);
        // other event types wait a fixed 60000 ms.
        if (msg.getEventType().equalsIgnoreCase("JI")) {
            if (msg.getEndType() == WebFleetMessage.EndType.ZACATEK) {
                delayedHandler.postDelayed(delayedRunnable, asistent.getSharedPreferences().getInt("sendMessageDelay-JI-START", 60) * 1000);
            }
        } else {
            delayedHandler.postDelayed(delayedRunnable, 60000);
        }
    }

    /**
     * Reads, changes and rewrites the whole "messages.orderkiss" JSON file in the app's files
     * directory, creating the file when it is missing; on any exception the error is logged and
     * the message is not stored.
     */
    public static void saveSendedMessage(Context context, Message message) {
        SaveMessages saveMessages = null;

        try {
            String fileContents = null;

            File retFile = new File(context.getFilesDir(), "messages.orderkiss");

            if (retFile.exists()) {
                FileInputStream inputStream = new FileInputStream(retFile);

                fileContents = AuxiliaryClass.convertStreamToString(inputStream);

                inputStream.close();
            } else {
                retFile.createNewFile();
            }

            Gson gson = new Gson();

            if (fileContents != null) {
                // Gson returns null for empty content, such as a freshly created file, so a new
                // empty store replaces it.
                saveMessages = gson.fromJson(fileContents, SaveMessages.class);

                if (saveMessages == null) {
                    saveMessages = new SaveMessages();
                }
            } else {
                saveMessages = new SaveMessages();
            }

            saveMessages.getMessages().add(message);

            // Opening the stream truncates the file, so the full list is written again each time,
            // with the platform default charset.
            FileOutputStream fOut = new FileOutputStream(retFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            String toString = gson.toJson(saveMessages);

            myOutWriter.append(toString);
            myOutWriter.close();
            fOut.close();

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Returns the stored list, or a new empty list when the file is missing, empty or cannot be
     * read or parsed; unlike the save and remove methods, it never creates the file.
     */
    public static ArrayList<Message> getSendedMessages(Context context) {
        SaveMessages saveMessages = null;
        boolean has_broke_free = false;

        try {
            String fileContents = null;

            File retFile = new File(context.getFilesDir(), "messages.orderkiss");

            if (retFile.exists()) {
                FileInputStream inputStream = new FileInputStream(retFile);

                fileContents = AuxiliaryClass.convertStreamToString(inputStream);

                inputStream.close();
            }

            Gson gson = new Gson();

            if (fileContents != null) {
                saveMessages = gson.fromJson(fileContents, SaveMessages.class);
            }

            if (saveMessages != null) {
                has_broke_free = true;
                return saveMessages.getMessages();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        } finally {
            // Reached with has_broke_free false whenever the try returned nothing, including after
            // a logged exception, so callers never get null.
            if (!has_broke_free) {
                saveMessages = new SaveMessages();
                return saveMessages.getMessages();
            }
        }

        return saveMessages.getMessages();
    }

    /**
     * Keeps every message whose send time is not equal to messageStamp, so all entries sharing
     * that stamp are removed; when none match, the file is rewritten unchanged.
     */
    public static void removeSendedMessage(Context context, Long messageStamp) {
        SaveMessages saveMessages = null;

        try {
            String fileContents = null;

            File retFile = new File(context.getFilesDir(), "messages.orderkiss");

            if (retFile.exists()) {
                FileInputStream inputStream = new FileInputStream(retFile);

                fileContents = AuxiliaryClass.convertStreamToString(inputStream);

                inputStream.close();
            } else {
                retFile.createNewFile();
            }

            Gson gson = new Gson();

            if (fileContents != null) {
                saveMessages = gson.fromJson(fileContents, SaveMessages.class);

                if (saveMessages == null) {
                    saveMessages = new SaveMessages();
                }
            } else {
                saveMessages = new SaveMessages();
            }

            ArrayList<Message> output = new ArrayList<>();

            for (Message msg : saveMessages.getMessages()) {
                if (!msg.getSendTime().equals(messageStamp))
                    output.add(msg);
            }

            saveMessages.setMessages(output);

            FileOutputStream fOut = new FileOutputStream(retFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            String toString = gson.toJson(saveMessages);

            myOutWriter.append(toString);
            myOutWriter.close();
            fOut.close();

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Starts APIService when the class passed in is not among the running services.
     */
    public static void runService(Context context, Class<?> cls) {
        if (!isServiceRunning(context, cls)) {
            Intent dispatchingService = new Intent(context, APIService.class);
            context.startService(dispatchingService);
        }
    }

    /**
     * Compares fully qualified class names against the ActivityManager list of running services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays a raw sound resource once and releases the player when playback completes; if creation
     * or playback throws, the exception is caught and nothing plays.
     */
    public static void playNotification(Context context, int file) {
        try {
            final MediaPlayer mPlayer = MediaPlayer.create(context, file);
            mPlayer.setLooping(false);
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception ex) {
        }
    }
}
