/*
 * Hosts the SIM activation steps as fragments stacked in one content area, with a menu drawer
 * reachable only from the menu icon. Each show method adds a new fragment on top, records it on
 * the back stack and closes the drawer, and onBackPressed pops that stack, finishing the activity
 * once the content area is empty. Public fields carry document data between steps, and
 * showActivarSIM2 reads the document type and number from them when building the profile fragment.
 * Server replies arrive through result(), which does nothing here.
 */
package com.ellalio.flashmobilecol.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFMenuAdapter;
import com.ellalio.flashmobilecol.components.MFDrawerLayout;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClick;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MiniDrawerItemClickListener;

import io.fabric.sdk.android.Fabric;

public class MFSIMActivationActivity extends AppCompatActivity implements View.OnClickListener, MFDelegate {
    /**
     * Static so fragments and other classes can reach this manager; reassigned on each onCreate.
     */
    public static FragmentManager fragmentManager;
    private ImageView menuImage;
    private TextView titleSectionText;
    private MFDrawerLayout drawerLayout;
    private ListView drawer;
    private MFMenuAdapter adapter;
    private MFListenerOnClick listenerSubmenu;
    MFSaldoFragment saldoFragment;
    private boolean subFragment;
    private TextView terminosText;
    private LinearLayout headMenu;
    /**
     * Public so other classes can read and write them; showActivarSIM2 reads numDocumento and
     * tipoDocumento, so these must be set before that call.
     */
    public String numDocumento,expDocumento,puk,seriePIN;
    public int tipoDocumento;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts crash reporting before the layout is set, so a failure while building the screen
        // is also reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_register_sim);
        getSupportActionBar().hide();
        fragmentManager = getSupportFragmentManager();
        titleSectionText = (TextView)findViewById(R.id.title_section);
        menuImage = (ImageView) findViewById(R.id.menu_icon);
        menuImage.setOnClickListener(this);

        // Drawer item 11 opens the login screen and finishes this one; item 12 only closes the
        // drawer. Other ids do nothing.
        listenerSubmenu = new MFListenerOnClick() {
            @Override
            public void onClick(MFMenu menu) {
                if(menu.getId()==11){
                    Intent data = new Intent(MFSIMActivationActivity.this, MFLoginActivity.class);
                    startActivity(data);
                    finish();
                }else if(menu.getId()==12){
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        };
        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        // Locking the drawer closed stops the user from swiping it open; the menu icon still opens
        // it by calling openDrawer.
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The drawer shows the app's logged-out menu from MiFlashApp, and taps on its rows are
        // handled by the submenu listener.
        adapter = new MFMenuAdapter(this, MiFlashApp.getInstance().getMenuLogin(), listenerSubmenu);
        drawer = (ListView) findViewById(R.id.drawer);
        drawer.setAdapter(adapter);
        MiniDrawerItemClickListener listener = new MiniDrawerItemClickListener(drawerLayout,this);
        drawer.setOnItemClickListener(listener);
        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        titleSectionText.setText(getString(R.string.activacion_sim).toUpperCase());

        // The first step is also added to the back stack, so pressing back on it pops the stack
        // and closes the activity.
        showActivarSIM1();
    }

    @Override
    public void onClick(View v) {
        if(v == menuImage){
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void showActivacionOK(){
        MFActivacionOkFragment fragment = new MFActivacionOkFragment();
        // Uses add, not replace, so earlier steps stay underneath; committing with state loss
        // avoids an exception if the state has already been saved, but the step can then be lost
        // on restore.
        fragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .addToBackStack("activacion_ok")
                .commitAllowingStateLoss();
    }

    public void showActivarSIM1(){
        MFActivarSIMPaso1Fragment fragment = new MFActivarSIMPaso1Fragment();
        fragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .addToBackStack("activar_sim_1")
                .commitAllowingStateLoss();
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void showActivarSIM12(){
        MFActivarSIMPaso12Fragment fragment = new MFActivarSIMPaso12Fragment();
        fragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .addToBackStack("activar_sim_12")
                .commitAllowingStateLoss();
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Passes the document type and number, and the from_sim flag, so the profile fragment can fill
     * in its fields for this flow.
     */
    public void showActivarSIM2(){
        MFPerfilFragment fragment = new MFPerfilFragment();
        Bundle data = new Bundle();
        data.putBoolean("from_sim",true);
        data.putInt("doc_type",tipoDocumento);
        data.putString("doc",numDocumento);
        fragment.setArguments(data);
        fragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .addToBackStack("activar_sim_2")
                .commitAllowingStateLoss();
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void showSIMRegistrada(){
        MFSIMRegistrada fragment = new MFSIMRegistrada();
        fragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .addToBackStack("sim_registrada")
                .commitAllowingStateLoss();
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            // Popping immediately, not with popBackStack, means findFragmentById below already
            // sees the fragment that is now on top.
            fragmentManager.popBackStackImmediate();
            Fragment f = fragmentManager.findFragmentById(R.id.content);
            // Example: backing out of step 1.2 reveals step 1, so the title is reset. Backing out
            // of step 1 leaves no fragment, so f is null and the activity finishes.
            if(f instanceof MFActivarSIMPaso1Fragment){
                setTitle(getString(R.string.activacion_sim));
            }else if(f == null){
                finish();
            }
        }
    }

    @Override
    public void result(MFResponse response) {

    }
}
