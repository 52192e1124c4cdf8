/*
 * Constants with no behavior: one integer limit and the relative path of each server action, kept
 * in one class so every reference to an action reads the same string. Each path is joined to the
 * base URL as it stands, so a changed value moves every request that uses that constant.
 */
package com.ellalio.flashmobilecol.utils;

/**
 * Server actions, each a path relative to the base URL (MFConnector). Those that get a value
 * appended (msisdn, e-mail, zipcode, ids) end in "/".
 */
public class MFKeys {

    /**
     * Only the name ties this integer to top-ups; no unit or use of it is shown in this class.
     */
    public static final int MAXTOPUP = 500000;

    /**
     * The only path under oauth/; MFLoginActivity's sign-in body sends a "password" grant with the
     * typed user name and password.
     */
    public static final String actionLogin = "oauth/token";
    public static final String actionLockSIM = "subscription/lock";
    /**
     * Same string as actionSuscriptionTariff, so the two names reach one endpoint, and editing
     * only one of them would split them.
     */
    public static final String actionCancelPlan = "subscription/tariff";
    public static final String actionOTPSMS = "otp/sms";
    public static final String actionForgotPassword = "user/password/forgot";
    /**
     * Ends in "/", so the msisdn goes straight after it with no separator added, giving
     * "msisdn/validate/" followed by the number.
     */
    public static final String actionValidateMSISDN = "msisdn/validate/";
    public static final String actionRegisterReal = "user/register";
    public static final String actionPerfil = "user/me";
    public static final String actionGetSuscription = "subscription";
    public static final String actionUserAvailable = "user/available/";
    public static final String actionCitiesColonies = "location/zipcode/";
    /**
     * The card id is appended after the slash, while actionPaymentProfile below has no trailing
     * slash and takes no value.
     */
    public static final String actionRemoveCreditcard = "payment/profile/card/";
    public static final String actionPaymentProfile = "payment/profile";
    public static final String actionAutotopupSettings = "autotopup/settings";
    public static final String actionAutotopup = "autotopup";
    public static final String actionSetAutotopup = "autotopup/schedule";
    public static final String actionSuscriptionTariff = "subscription/tariff";
    /**
     * Takes an id after the slash, unlike actionTariff, which has none.
     */
    public static final String actionBundle = "bundle/";
    public static final String actionTariff = "tariff";
    public static final String actionVoiceTraffic = "history/voice";
    public static final String actionSMSTraffic = "history/sms";
    public static final String actionDataTraffic = "history/data";
    public static final String actionTopupHistory = "history/topup";
    public static final String actionAdminHistory = "history/admin";
    public static final String actionPortingNumber = "porting";
    public static final String actionPortin = "portin";
    public static final String actionPortinNIP = "portin/nip";
    public static final String actionPortinOperators = "portin/operators";
    public static final String actionPortinStatus = "portin/status";
    public static final String actionPortinDates = "portin/dates";
    public static final String actionGetDataSwitch = "subscription/dataswitch";
    public static final String actionTransfer = "transfer";
    public static final String actionTransferRules = "transfer/rules";
    /**
     * Sits under portin/ although its name speaks of a transfer; the request id goes after the
     * slash.
     */
    public static final String actionStatusTransfer = "portin/request/";
    public static final String actionSetToken = "user/push";
    public static final String actionVex5 = "vex5";
    public static final String actionTicket = "ticket";
    public static final String actionStates = "location/states";
    /**
     * A value is appended after the slash, as with every path here that ends in "/".
     */
    public static final String actionCitiesByStates = "location/cities/";
    public static final String actionActivateSIM = "sim/activate";
    public static final String actionCustomerByDocument = "customer/document/";
    public static final String actionDevice = "device/";
    public static final String actionCreateTicket = "ticket/create";
    public static final String actionCategoriesTicket = "ticket/categories";
}
