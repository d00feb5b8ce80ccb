/*
 * Lists the sub-services that are reached through Intent actions, each constant holding its action
 * string; from maps an incoming action back to its constant.
 */
package com.obsatro.telematics.proconnectsdk.commons;

public enum ProConnectSdkSubService {
    /**
     * Example: the action "com.obsatro.telematics.proconnectsdk.service.VERSION" decodes to
     * VERSION through from.
     */
    VERSION("com.obsatro.telematics.proconnectsdk.service.VERSION"),
    ORDER("com.obsatro.telematics.proconnectsdk.service.ORDER"),
    TEXT_MESSAGE("com.obsatro.telematics.proconnectsdk.service.TEXT_MESSAGE"),
    CUSTOM_BINARY_DATA("com.obsatro.telematics.proconnectsdk.service.CUSTOM_BINARY_DATA"),
    AUTHENTICATION("com.obsatro.telematics.proconnectsdk.service.AUTHENTICATION"),
    FEATURE("com.obsatro.telematics.proconnectsdk.service.FEATURE"),
    ACTIVATION("com.obsatro.telematics.proconnectsdk.service.ACTIVATION"),
    DRIVER("com.obsatro.telematics.proconnectsdk.service.DRIVER"),
    VEHICLE_STATUS("com.obsatro.telematics.proconnectsdk.service.VEHICLE_STATUS"),
    CONNECTION_STATUS("com.obsatro.telematics.proconnectsdk.service.CONNECTION_STATUS"),
    VEHICLE_DETAILS("com.obsatro.telematics.proconnectsdk.service.VEHICLE_DETAILS"),
    ELD_CONFIG("com.obsatro.telematics.proconnectsdk.service.ELD_CONFIG"),
    API_ACCESS("com.obsatro.telematics.proconnectsdk.service.API_ACCESS"),
    ON_BOARD_DIAGNOSTICS("com.obsatro.telematics.proconnectsdk.service.ON_BOARD_DIAGNOSTICS"),
    ROUTE("com.obsatro.telematics.proconnectsdk.service.ROUTE");

    /**
     * Full action string; from compares it with equals, so case and every character must match
     * exactly.
     */
    public final String intentAction;

    ProConnectSdkSubService(String intentAction) {
        this.intentAction = intentAction;
    }

    /**
     * Tests the action against each constant in a fixed chain; since all strings differ, the order
     * of tests does not change the result. An action that matches nothing returns null, so callers
     * must handle null, and a null action throws NullPointerException at the first equals call.
     */
    public static ProConnectSdkSubService from(String action) {
        ProConnectSdkSubService service = null;

        // Each constant needs its own branch here: a constant added to the enum but not to this
        // chain decodes to null.
        if (action.equals(ORDER.intentAction)) {
            service = ORDER;
        } else if (action.equals(VERSION.intentAction)) {
            service = VERSION;
        } else if (action.equals(TEXT_MESSAGE.intentAction)) {
            service = TEXT_MESSAGE;
        } else if (action.equals(CUSTOM_BINARY_DATA.intentAction)) {
            service = CUSTOM_BINARY_DATA;
        } else if (action.equals(AUTHENTICATION.intentAction)) {
            service = AUTHENTICATION;
        } else if (action.equals(FEATURE.intentAction)) {
            service = FEATURE;
        } else if (action.equals(ACTIVATION.intentAction)) {
            service = ACTIVATION;
        } else if (action.equals(DRIVER.intentAction)) {
            service = DRIVER;
        } else if (action.equals(VEHICLE_STATUS.intentAction)) {
            service = VEHICLE_STATUS;
        } else if (action.equals(CONNECTION_STATUS.intentAction)) {
            service = CONNECTION_STATUS;
        } else if (action.equals(VEHICLE_DETAILS.intentAction)) {
            service = VEHICLE_DETAILS;
        } else if (action.equals(ELD_CONFIG.intentAction)) {
            service = ELD_CONFIG;
        } else if (action.equals(API_ACCESS.intentAction)) {
            service = API_ACCESS;
        } else if (action.equals(ON_BOARD_DIAGNOSTICS.intentAction)) {
            service = ON_BOARD_DIAGNOSTICS;
        } else if (action.equals(ROUTE.intentAction)) {
            service = ROUTE;
        }

        // Still null when no branch matched.
        return service;
    }
}
