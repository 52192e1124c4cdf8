/*
 * Handles taps on drawer rows. It looks up the tapped row in the app's login menu list and, for
 * three menu ids, starts the matching activity and finishes the current one.
 */
package com.ellalio.flashmobilecol.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.components.MFDrawerLayout;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.views.MFIncidenciasActivity;
import com.ellalio.flashmobilecol.views.MFLoginActivity;
import com.ellalio.flashmobilecol.views.MFSIMActivationActivity;

import java.util.ArrayList;

public class MiniDrawerItemClickListener implements AdapterView.OnItemClickListener {

    MFDrawerLayout drawerLayout;
    /**
     * Must be an Activity, because selectItem casts it in order to finish it.
     */
    Context ctx;

    public MiniDrawerItemClickListener(MFDrawerLayout drawerLayout, Context ctx) {
        this.drawerLayout = drawerLayout;
        this.ctx = ctx;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        selectItem(position);
    }

    /**
     * position indexes MiFlashApp's login menu list directly, so the adapter rows must follow that
     * list's order. Id 11 opens MFLoginActivity, 12 opens MFSIMActivationActivity and 13 opens
     * MFIncidenciasActivity; any other id does nothing. Finishing the current activity keeps it
     * off the back stack.
     */
    private void selectItem(int position) {
        ArrayList<MFMenu> menus = MiFlashApp.getInstance().getMenuLogin();
        MFMenu selected = menus.get(position);
        switch (menus.get(position).getId()) {
            case 11:
                ctx.startActivity(new Intent(ctx, MFLoginActivity.class));
                ((Activity) ctx).finish();
                break;
            case 12:
                ctx.startActivity(new Intent(ctx, MFSIMActivationActivity.class));
                ((Activity) ctx).finish();
                break;
            case 13:
                ctx.startActivity(new Intent(ctx, MFIncidenciasActivity.class));
                ((Activity) ctx).finish();
                break;

        }
    }
}
