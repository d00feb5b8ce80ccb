package com.obsatro.telematics.proconnectsdk.commons.feature.parcelable;

/**
 * Enum for defining features.
 */
public enum Feature {
    /** Not supported */
    UNKNOWN(-1),
    /** enable or disable worktime management */
    WORKING_TIME(0),
    /** enable or disable the logbook */
    LOGBOOK(1),
    /** ask for driver ID on startup */
    ASK_DRIVER_ID_ON_STARTUP(2),
    /** asks for the odometer reading on startup */
    ASK_ODOMETER_ON_STARTUP(3),
    /** supports retrieving GPS coordinates as a feed */
    SUPPORTS_GPS_FEED(4),
    /** suggest worktime reporting */
    SUGGEST_WORKTIME_REPORTING(5),
    /** adjusting the odometer */
    ADJUST_ODOMETER(6),
    /** receipt of orders */
    ORDERS(7),
    /** receipt of text messages */
    TEXTMSGS(8),
    /** send/receive status messages */
    STATUSMSGS(9),
    /** change/relogin driver */
    CHANGE_DRIVER(10),
    /** retrieving vehicle details */
    VEHICLE_DETAILS(11),
    /** enable or disable receiving driving advices */
    DRIVING_ADVICE(12),
    /** show fuel consumption */
    FUEL_CONSUMPTION(13),
    /** send driver feedback */
    DRIVER_FEEDBACK(14),
    /** show wasted fuel */
    SHOW_WASTED_FUEL(15),
    /** enables the link reset option */
    ENABLE_LINK_RESET(16),
    /** enable or disable driver logbook confirmation */
    CONFIRM_LOGBOOK(17),
    /** do not allow the driver to change settings */
    LOCK_UI_SETTINGS(18),
    /** show options to reset notifications */
    RESET_NOTIFICATIONS(19),
    /** prompt for logging off the driver on shutdown */
    ASK_DRIVER_LOGOFF_ON_SHUTDOWN(20),
    /** enable or disable private mode */
    PRIVACY_MODE(21),
    /** enable or disable live services */
    LIVE_SERVICES(22),
    /** indicates whether privacy mode is configured */
    PRIVACY_MODE_CONFIGURED(23),
    /** session token authentication */
    SESSION_TOKEN_AUTHENTICATION(24),
    /** enables binary small objects */
    BINARY_SMALL_OBJECTS(25),
    /** enables ELD */
    ELD(26),;

    /**
     * Numeric id, separate from ordinal(). Because UNKNOWN comes first, ordinal is always id + 1.
     * For example, WORKING_TIME has id 0 and ordinal 1, and ELD has id 26 and ordinal 27.
     */
    public final int id;

    Feature(int id) {
        this.id = id;
    }

    /**
     * Maps by id, not by ordinal. Every id without a case, including -1 and anything above 26,
     * gives UNKNOWN. A new constant needs both an id in its declaration and a case here, or from()
     * will return UNKNOWN for it.
     */
    public static Feature from(int id) {
        switch (id) {
            case 0:
                return WORKING_TIME;
            case 1:
                return LOGBOOK;
            case 2:
                return ASK_DRIVER_ID_ON_STARTUP;
            case 3:
                return ASK_ODOMETER_ON_STARTUP;
            case 4:
                return SUPPORTS_GPS_FEED;
            case 5:
                return SUGGEST_WORKTIME_REPORTING;
            case 6:
                return ADJUST_ODOMETER;
            case 7:
                return ORDERS;
            case 8:
                return TEXTMSGS;
            case 9:
                return STATUSMSGS;
            case 10:
                return CHANGE_DRIVER;
            case 11:
                return VEHICLE_DETAILS;
            case 12:
                return DRIVING_ADVICE;
            case 13:
                return FUEL_CONSUMPTION;
            case 14:
                return DRIVER_FEEDBACK;
            case 15:
                return SHOW_WASTED_FUEL;
            case 16:
                return ENABLE_LINK_RESET;
            case 17:
                return CONFIRM_LOGBOOK;
            case 18:
                return LOCK_UI_SETTINGS;
            case 19:
                return RESET_NOTIFICATIONS;
            case 20:
                return ASK_DRIVER_LOGOFF_ON_SHUTDOWN;
            case 21:
                return PRIVACY_MODE;
            case 22:
                return LIVE_SERVICES;
            case 23:
                return PRIVACY_MODE_CONFIGURED;
            case 24:
                return SESSION_TOKEN_AUTHENTICATION;
            case 25:
                return BINARY_SMALL_OBJECTS;
            case 26:
                return ELD;
            default:
                return UNKNOWN;
        }
    }
}
