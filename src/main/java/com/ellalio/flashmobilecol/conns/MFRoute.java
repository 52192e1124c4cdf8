/*
 * Turns each app-level server request into one MFTask. Each static method picks an endpoint key
 * from MFKeys, a payload (a JSONObject, a String, or an empty String), a tag string naming the
 * request and an HTTP verb, then calls execute(). Most methods also call setAuth(true) before
 * execute(); a few pass false or a caller-supplied value, and the rest leave the task's default.
 * Nothing is returned, so any response must reach the caller through the Fragment or Context
 * handed to MFTask. Exceptions thrown while building or starting a task are caught and only logged
 * through MFLog.
 */
package com.ellalio.flashmobilecol.conns;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.tasks.MFTask;
import com.ellalio.flashmobilecol.utils.MFKeys;
import com.ellalio.flashmobilecol.utils.MFLog;

import org.json.JSONObject;

/**
 * Has no fields and keeps no state between calls; each method builds a fresh MFTask, so a task is
 * never reused for a second request.
 */
public class MFRoute {

    /**
     * Uses the Context-only MFTask constructor, so no Fragment is attached. setAuth is never
     * called, leaving the task's default, and jsonObject goes out as the body of a POST under the
     * LOGIN tag.
     */
    public static void callLogin(Context context,JSONObject jsonObject){
        try {
            new MFTask(context,MFKeys.actionLogin,jsonObject, "LOGIN", "POST").execute();
        }catch (Exception e){
            // The exception is swallowed after logging, so a caller cannot tell a request that
            // failed to start from one still running.
            MFLog.e("Error - callLogin: "+e.toString());
        }
    }

    /**
     * Passes the Fragment through to MFTask along with the Context. setAuth is called on the built
     * task before execute(), so the flag is already in place when the task starts.
     */
    public static void callBloquearSIM(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionLockSIM,jsonObject, "LOCK_SIM", "PUT");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callBloquearSIM: "+e.toString());
        }
    }

    /**
     * A DELETE that still carries a JSON body under CANCEL_PLAN. It follows the same build,
     * setAuth, execute order as callBloquearSIM.
     */
    public static void callCancelPlan(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionCancelPlan,jsonObject, "CANCEL_PLAN", "DELETE");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callCancelPlan: "+e.toString());
        }
    }

    /**
     * Context-only and without setAuth, like callLogin; only the endpoint key and the OTP_SMS tag
     * differ.
     */
    public static void callSendOTP(Context context,JSONObject jsonObject){
        try {
            new MFTask(context,MFKeys.actionOTPSMS,jsonObject, "OTP_SMS", "POST").execute();
        }catch (Exception e){
            MFLog.e("Error - callSendOTP: "+e.toString());
        }
    }

    /**
     * Sends to the same endpoint key as callLogin (MFKeys.actionLogin) with the same verb and
     * constructor; the only difference is the VALIDATE_OTP_SMS tag.
     */
    public static void callValidateOTP(Context context,JSONObject jsonObject){
        try {
            new MFTask(context,MFKeys.actionLogin,jsonObject, "VALIDATE_OTP_SMS", "POST").execute();
        }catch (Exception e){
            MFLog.e("Error - callValidateOTP: "+e.toString());
        }
    }

    /**
     * Unauthenticated Context-only POST, following the same pattern as callSendOTP.
     */
    public static void callForgotPassword(Context context,JSONObject jsonObject){
        try {
            new MFTask(context,MFKeys.actionForgotPassword,jsonObject, "FORGOT_PASSWORD", "POST").execute();
        }catch (Exception e){
            MFLog.e("Error - callForgotPassword: "+e.toString());
        }
    }

    /**
     * The msisdn String, not a JSONObject, is the payload of a GET without setAuth.
     * callValidateMSISDN sends the same key, payload and tag with setAuth(true), and
     * callUnsafeValidateMSISDN does so with setAuth(false).
     */
    public static void callValidateRegister(Context context,String msisdn){
        try {
            new MFTask(context,MFKeys.actionValidateMSISDN,msisdn, "VALIDATE_MSISDN", "GET").execute();
        }catch (Exception e){
            MFLog.e("Error - callValidateRegister: "+e.toString());
        }
    }

    public static void callRealRegister(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionRegisterReal,jsonObject, "REGISTER_REAL", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callRealRegister: "+e.toString());
        }
    }

    /**
     * Shares MFKeys.actionPerfil with callPerfil; here it is a PUT with a JSON body under
     * EDIT_PERFIL.
     */
    public static void callUpdatePerfil(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionPerfil,jsonObject, "EDIT_PERFIL", "PUT");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callUpdatePerfil: "+e.toString());
        }
    }

    /**
     * An authorised GET built with the Context-only constructor, so the result is not tied to a
     * Fragment. jsonObject is still handed to MFTask even though the verb is GET.
     */
    public static void callPerfil(Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(context,MFKeys.actionPerfil,jsonObject, "PERFIL", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callPerfil: "+e.toString());
        }
    }

    /**
     * Fragment overload. The Context-only overload below sends the identical key, payload, tag and
     * verb, and differs only in its constructor and log text.
     */
    public static void callGetSuscription(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionGetSuscription,jsonObject, "GET_SUSCRIPTION", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetSuscription: "+e.toString());
        }
    }

    public static void callGetSuscription(Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(context,MFKeys.actionGetSuscription,jsonObject, "GET_SUSCRIPTION", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetSuscription 2: "+e.toString());
        }
    }

    /**
     * The email String is the payload of a GET under CHECK_USERNAME, and setAuth is not called.
     */
    public static void callCheckUsername(Fragment fragment,Context context,String email){
        try {
            new MFTask(fragment,context,MFKeys.actionUserAvailable,email, "CHECK_USERNAME", "GET").execute();
        }catch (Exception e){
            MFLog.e("Error - callCheckUsername: "+e.toString());
        }
    }

    public static void callCitiesColoniesByZipcode(Fragment fragment,Context context,String zipcode,boolean onlyserviceable){
        try {
            // The endpoint and zipcode payload are the same in both branches; only the tag
            // changes. For example, onlyserviceable=false sends CITIES_COLONIES and true sends
            // CITIES_COLONIES_CHECK.
            if(!onlyserviceable)
                new MFTask(fragment,context,MFKeys.actionCitiesColonies,zipcode, "CITIES_COLONIES", "GET").execute();
            else
                new MFTask(fragment,context,MFKeys.actionCitiesColonies,zipcode, "CITIES_COLONIES_CHECK", "GET").execute();
        }catch (Exception e){
            MFLog.e("Error - callCitiesColoniesByZipcode: "+e.toString());
        }
    }

    public static void callRemoveCreditcard(Fragment fragment,Context context,String cardid){
        try {
            // The card id is appended directly to the endpoint key with no separator or encoding,
            // so cardid "42" yields actionRemoveCreditcard followed by "42". The body is an empty
            // JSONObject.
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionRemoveCreditcard+cardid,new JSONObject(), "REMOVE_CREDITCARD", "DELETE");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callRemoveCreditcard: "+e.toString());
        }
    }

    public static void callGetPaymentProfile(Fragment fragment,Context context){
        try {
            // No parameters are sent: an empty String is the payload, which selects the
            // String-payload constructor.
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionPaymentProfile,"", "PAYMENT_PROFILE", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetPaymentProfile: "+e.toString());
        }
    }

    public static void callGetAutoTopupSettings(Fragment fragment,Context context){
        try {
            MFTask mfTask = new MFTask(fragment, context, MFKeys.actionAutotopupSettings, "", "AUTOTOPUP_SETTINGS", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetAutoTopupSettings: "+e.toString());
        }
    }

    public static void callGetAutotopup(Fragment fragment,Context context){
        try {
            // Shares MFKeys.actionAutotopup with callCancelAutotopup. Only the verb and tag
            // (GET/AUTOPAYMENT versus DELETE/AUTOTOPUP_CANCEL_REQUEST) set the two requests apart.
            MFTask mfTask = new MFTask(fragment, context, MFKeys.actionAutotopup, "", "AUTOPAYMENT", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetAutotopup: "+e.toString());
        }
    }

    public static void callSetAutotopup(Fragment fragment,Context context,JSONObject jsonObject){
        try {
            // Posts to actionSetAutotopup, a different key from the one callGetAutotopup and
            // callCancelAutotopup use.
            MFTask mfTask = new MFTask(fragment, context, MFKeys.actionSetAutotopup, jsonObject, "POST_AUTOPAYMENT", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callsetAutotopup: "+e.toString());
        }
    }

    public static void callCancelAutotopup(Fragment fragment,Context context){
        try {
            // Passes an empty JSONObject rather than an empty String, so the JSON-payload
            // constructor is used for this DELETE.
            MFTask mfTask = new MFTask(fragment, context, MFKeys.actionAutotopup, new JSONObject(), "AUTOTOPUP_CANCEL_REQUEST", "DELETE");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callsetAutotopup: "+e.toString());
        }
    }

    public static void callGetSuscriptionTariff(Fragment fragment,Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionSuscriptionTariff,"", "SUSCRIPTION_TARIFF", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetSuscriptionTariff: "+e.toString());
        }
    }

    /**
     * Shares MFKeys.actionBundle with callGetBundles; a POST with a JSON body activates, and a GET
     * lists.
     */
    public static void callActivateBundle(Fragment fragment, Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionBundle,jsonObject, "ACTIVATE_BUNDLE", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callActivateBundle: "+e.toString());
        }
    }

    public static void callGetBundles(Fragment fragment, Context context,int dias){
        try {
            // The day count becomes the String payload through concatenation, so dias 30 becomes
            // "30". A negative value passes through unchanged as, for example, "-1".
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionBundle,""+dias, "GET_BUNDLE", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetBundles: "+e.toString());
        }
    }

    /**
     * MFKeys.actionTariff is shared: a POST with a JSON body activates, and callGetTariff sends a
     * GET with an empty String.
     */
    public static void callActivateTariff(Fragment fragment, Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionTariff,jsonObject, "ACTIVATE_TARIFF", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callActivateTariff: "+e.toString());
        }
    }

    public static void callGetTariff(Fragment fragment, Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionTariff,"", "GET_TARIFF", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetTariff: "+e.toString());
        }
    }

    public static void callValidateMSISDN(Fragment fragment, Context context,String msisdn){
        try {
            MFTask mfTask = new MFTask(fragment, context, MFKeys.actionValidateMSISDN, msisdn, "VALIDATE_MSISDN", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callValidateMSISDN: "+e.toString());
        }
    }

    /**
     * The five traffic and history getters from here to callGetAdminHistory share one shape: an
     * authorised GET with an empty String payload. They differ only in endpoint key and tag.
     */
    public static void callGetVoiceTraffic(Fragment fragment, Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionVoiceTraffic,"", "GET_VOICE_TRAFFIC", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetVoiceTraffic: "+e.toString());
        }
    }

    public static void callGetSMSTraffic(Fragment fragment,Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionSMSTraffic,"", "GET_SMS_TRAFFIC", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetSMSTraffic: "+e.toString());
        }
    }

    public static void callGetDataTraffic(Fragment fragment, Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionDataTraffic,"", "GET_DATA_TRAFFIC", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetDataTraffic: "+e.toString());
        }
    }

    public static void callGetTopupHistory(Fragment fragment, Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionTopupHistory,"", "GET_TOPUP_HISTORY_TRAFFIC", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetTopupHistory: "+e.toString());
        }
    }

    public static void callGetAdminHistory(Fragment fragment,Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionAdminHistory,"", "GET_ADMIN_HISTORY_TRAFFIC", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetAdminHistory: "+e.toString());
        }
    }

    public static void callPortNumber(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            // setAuth is not called here, unlike callPortin and callPortinNIP, so this task keeps
            // whatever default MFTask has.
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionPortingNumber,jsonObject, "PORTING_NUMBER", "POST");
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callPortNumber: "+e.toString());
        }
    }

    public static void callPortin(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionPortin,jsonObject, "PORTIN", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callPortin: "+e.toString());
        }
    }

    public static void callPortinNIP(Fragment fragment,Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionPortinNIP,jsonObject, "PORTIN_NIP_NUMBER", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callPortinNIP: "+e.toString());
        }
    }

    public static void callPortinOperators(Fragment fragment,Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionPortinOperators,"", "PORTIN_OPERATORS_NUMBER", "GET");
            // setAuth(false) is set explicitly, so the operator list is requested without the auth
            // flag even if MFTask's default differs.
            mfTask.setAuth(false);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callPortinOperators: "+e.toString());
        }
    }

    public static void callPortinStatus(Fragment fragment,Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context, MFKeys.actionPortinStatus, "", "PORTIN_STATUS_NUMBER", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callPortinStatus: "+e.toString());
        }
    }

    public static void callPortAvalDates(Fragment fragment,Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionPortinDates,"", "PORTIN_DATES", "GET");
            // Explicitly unauthorised, like callPortinOperators.
            mfTask.setAuth(false);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callPortAvalDates: "+e.toString());
        }
    }

    public static void callGetSwitchData(Fragment fragment, Context context){
        try {
            // MFKeys.actionGetDataSwitch serves both the read (GET, empty String) and the update
            // (PUT with a JSON body) in callUpdateSwitchData.
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionGetDataSwitch,"", "GET_DATA_SWITCH", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetSwitchData: "+e.toString());
        }
    }

    public static void callUpdateSwitchData(Fragment fragment, Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionGetDataSwitch,jsonObject, "UPDATE_DATA_SWITCH", "PUT");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callUpdateSwitchData: "+e.toString());
        }
    }

    public static void callTransfer(Fragment fragment, Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionTransfer,jsonObject, "TRANSFER", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callTransfer: "+e.toString());
        }
    }

    public static void callGetRulesTransfer(Fragment fragment, Context context){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionTransferRules,"", "TRANSFER_RULES", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetRulesTransfer: "+e.toString());
        }
    }

    /**
     * The transfer id String is passed as the payload rather than appended to the endpoint key,
     * unlike callRemoveCreditcard.
     */
    public static void callStatusTransfer(Fragment fragment, Context context,String id){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionStatusTransfer,id, "STATUS_TRANSFER", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callStatusTransfer: "+e.toString());
        }
    }

    /**
     * An authorised POST built with the Context-only constructor, so it needs no Fragment.
     */
    public static void callSetPush(Context context, JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(context,MFKeys.actionSetToken,jsonObject, "SET_TOKEN", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callSetPush: "+e.toString());
        }
    }

    public static void callVex5(Fragment fragment, Context context,JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionVex5,jsonObject, "VEX5", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callVex5: "+e.toString());
        }
    }

    public static void callIncidenciasList(Fragment fragment, Context context,JSONObject jsonObject){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionTicket,jsonObject, "TICKET_ALL", "GET");
            // Authorisation depends on session state: setAuth(true) is called only when
            // MiFlashApp.getInstance().getUser_2() is non-null; otherwise the task keeps its
            // default. callAllTickets sends the same key, tag and verb but always calls
            // setAuth(true).
            if(MiFlashApp.getInstance().getUser_2()!=null)
                mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - IncidenciasList: "+e.toString());
        }
    }

    public static void callSearchStates(Fragment fragment,Context context,JSONObject jsonObject){
        try {
            // Unauthenticated GET carrying jsonObject under STATES.
            new MFTask(fragment,context,MFKeys.actionStates,jsonObject, "STATES", "GET").execute();
        }catch (Exception e){
            MFLog.e("Error - callSearchStates: "+e.toString());
        }
    }

    public static void callSearchCities(Fragment fragment,Context context,int id_estado){
        try {
            // The state id is concatenated onto the endpoint key, so id_estado 9 gives
            // actionCitiesByStates followed by "9". The body is an empty JSONObject.
            new MFTask(fragment,context,MFKeys.actionCitiesByStates+id_estado,new JSONObject(), "CITIES", "GET").execute();
        }catch (Exception e){
            MFLog.e("Error - callSearchCities: "+e.toString());
        }
    }

    public static void callLoginPUK(Fragment fragment, Context context, JSONObject jsonObject){

        try {
            // Same key, tag and verb as callLogin with no setAuth call; this version also passes a
            // Fragment to MFTask.
            new MFTask(fragment,context,MFKeys.actionLogin,jsonObject, "LOGIN", "POST").execute();
        }catch (Exception e){
            MFLog.e("Error - callLoginPUK: "+e.toString());
        }
    }

    public static void callActivateSIM(Fragment fragment, Context context, JSONObject jsonObject){

        try {
            MFTask mfTask =  new MFTask(fragment,context,MFKeys.actionActivateSIM,jsonObject, "ACTIVATE_SIM", "POST");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callActivateSIM: "+e.toString());
        }
    }

    public static void callCustomerDocument(Fragment fragment, Context context, String type,String url,String year){
        try {
            // Builds the query by plain concatenation with no URL encoding. Type "T", url "/u" and
            // year "" give "/u?type=T", while year "Y" gives "/u?type=T&year=Y". The result is
            // appended to actionCustomerByDocument. A null year throws on isEmpty() before any
            // task exists, and the catch only logs it.
            String url_add=url+"?type="+type;
            if(!year.isEmpty())
                url_add+="&year="+year;
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionCustomerByDocument+url_add,new JSONObject(), "CUSTOMER_DOCUMENT", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callCustomerDocument: "+e.toString());
        }
    }

    public static void callUpdateDevice(Fragment fragment, Context context, JSONObject jsonObject,String imei){
        try {
            // The IMEI is appended to actionDevice. This PATCH sends jsonObject, while
            // callGetDeviceStatus sends a GET to the same path with an empty String.
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionDevice+imei,jsonObject, "DEVICE_LOCK", "PATCH");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callUpdateDevice: "+e.toString());
        }
    }

    public static void callGetDeviceStatus(Fragment fragment, Context context,String imei){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionDevice+imei,"", "DEVICE_STATUS", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callGetDeviceStatus: "+e.toString());
        }
    }

    public static void callCreateTicket(Fragment fragment, Context context, JSONObject jsonObject,boolean auth){
        try {
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionCreateTicket,jsonObject, "TICKET_CREATE", "POST");
            // The caller chooses the auth flag, so the same ticket request can be sent with or
            // without it.
            mfTask.setAuth(auth);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callCreateTicket: "+e.toString());
        }
    }

    public static void callAllTickets(Fragment fragment, Context context,JSONObject params){
        try {
            MFTask mfTask = new MFTask(fragment,context, MFKeys.actionTicket, params, "TICKET_ALL", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callAllTickets: "+e.toString());
        }
    }

    public static void callTicket(Fragment fragment,Context context,JSONObject params){
        try {
            // Same key, payload type and verb as callAllTickets; only the TICKET_ONE tag differs.
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionTicket,params, "TICKET_ONE", "GET");
            mfTask.setAuth(true);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callTicket: "+e.toString());
        }
    }

    public static void callTicketsCategories(Fragment fragment,Context context){
        try {
            // Sent without setAuth, with an empty String payload.
            new MFTask(fragment,context,MFKeys.actionCategoriesTicket,"", "TICKET_CATS", "GET").execute();
        }catch (Exception e){
            MFLog.e("Error - callTicketsCategories: "+e.toString());
        }
    }

    public static void callUnsafeValidateMSISDN(Fragment fragment, Context context,String msisdn){
        try {
            // Same request as callValidateMSISDN except that setAuth(false) is set explicitly.
            MFTask mfTask = new MFTask(fragment,context,MFKeys.actionValidateMSISDN,msisdn, "VALIDATE_MSISDN", "GET");
            mfTask.setAuth(false);
            mfTask.execute();
        }catch (Exception e){
            MFLog.e("Error - callUnsafeValidateMSISDN: "+e.toString());
        }
    }
}
