/*
 * Application subclass that starts Crashlytics, Mixpanel and a TinyDB key-value store, and exposes
 * itself through a static singleton so services, adapters and activities can reach shared session
 * data. The signed-in user, both push tokens and an image path are written through to TinyDB and
 * read back from it, so they survive a process restart. The user is also cached in memory once
 * loaded. Menu lists are rebuilt by MFMenuManager on each request, and the last one built is kept
 * for getCurrentMenu.
 */
package com.ellalio.flashmobilecol;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ellalio.flashmobilecol.managers.MFMenuManager;
import com.ellalio.flashmobilecol.managers.MFSuscriptionManager;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mukesh.tinydb.TinyDB;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONObject;

public class MiFlashApp extends MultiDexApplication {

    private MixpanelAPI mixpanel;
    private static MiFlashApp singleton;
    private TinyDB tinyDB;
    private MFUser user;
    private String pushToken;
    private ArrayList<MFMenu> menu;
    private boolean tourShown;
    private String tokenPush;

    @Override
    public void onCreate(){
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The singleton is assigned here, so any getInstance call made before Application.onCreate
        // runs gets null.
        singleton = this;
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        tinyDB = new TinyDB(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed in attachBaseContext, before any class from a secondary dex
        // file is loaded; onCreate would be too late for classes touched earlier.
        MultiDex.install(this);
    }

    public static MiFlashApp getInstance(){
        return singleton;
    }

    /**
     * The user is kept in memory and also saved as JSON under the "user" key, so getUser_2 can
     * restore it after the process is recreated.
     */
    public void setUser(MFUser user){
        this.user = user;

        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        tinyDB.putString("user", userJson);
    }

    /**
     * Restores the user from the stored JSON only when the in-memory copy is null; if no user was
     * saved, the result stays null, so callers must handle a null user.
     */
    public MFUser getUser_2(){
        if (this.user == null) {
            Gson gson = new Gson();
            String userJson = tinyDB.getString("user");
            this.user = gson.fromJson(userJson, MFUser.class);
        }
        return this.user;
    }

    /**
     * Removes the stored and cached user and resets the subscription manager; the token and image
     * path keys are left in place.
     */
    public void clearContent(){
        tinyDB.remove("user");
        this.user = null;
        MFSuscriptionManager.getInstance().clear();
    }

    public void setPushToken(String token){
        tinyDB.putString("token", token);
        this.pushToken = token;
    }

    /**
     * Always reads from TinyDB, so it returns the last value given to setPushToken even in a fresh
     * process; the pushToken field is just overwritten with that value.
     */
    public String getPushToken(){
        String token =  tinyDB.getString("token");
        this.pushToken = token;
        return pushToken;
    }

    /**
     * Sends a "PageView" event with the screen name as its "Screen" property; if building the JSON
     * fails, the error is logged and the event is dropped.
     */
    public void trackScreen(String screen){
        try{
            JSONObject props = new JSONObject();
            props.put("Screen", screen);
            mixpanel.track("PageView", props);
        } catch (Exception e){

            MFLog.e("ERROR track screen:" +  e.toString());
        }
    }

    public void trackUser(MFUser user){
        // The event identity and the People profile both use the user id wrapped in parentheses,
        // so id 42 becomes "(42)" and the two stay linked.
        mixpanel.identify("("+user.getId()+")");
        mixpanel.getPeople().identify("("+user.getId()+")");
        mixpanel.getPeople().set("Name", user.getName());
        mixpanel.getPeople().set("Email", user.getEmail());
    }

    private String fileImage = "";

    public void setFileImage(String path){
        tinyDB.putString("fileimagen", path);
        fileImage = path;
    }

    public String getFileImage(){
        fileImage = tinyDB.getString("fileimagen");
        return fileImage;
    }

    /**
     * Each call builds a new list and replaces the cached menu, so getCurrentMenu returns
     * whichever of getMenu or getMenuLogin ran last.
     */
    public ArrayList<MFMenu> getMenu(){
        menu = MFMenuManager.getInstance().createMenu(getApplicationContext());
        return menu;
    }

    public ArrayList<MFMenu>  getMenuLogin(){
        menu = MFMenuManager.getInstance().createLoginMenu(getApplicationContext());
        return menu;
    }

    /**
     * Stored under "tokenpush", a different key from the "token" key used by setPushToken, so the
     * two values are independent.
     */
    public void setTokenPush(String tokenPush){
        this.tokenPush = tokenPush;
        tinyDB.putString("tokenpush", tokenPush);
    }

    public String getTokenPush(){
        tokenPush = tinyDB.getString("tokenpush");
        return tokenPush;
    }

    /**
     * Returns null until getMenu or getMenuLogin has been called at least once.
     */
    public ArrayList<MFMenu> getCurrentMenu(){
        return  menu;
    }
}
