/*
 * Hosts the incident screens. On creation it builds a side menu and stacks an incident list into
 * the content container; the new-incident and detail screens are each added on top with their own
 * back-stack entry. Back presses unwind that stack and end the activity once nothing is left.
 * Detail data travels through this activity's own intent rather than fragment arguments.
 */
package com.ellalio.flashmobilecol.views.incidencias;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFMenuAdapter;
import com.ellalio.flashmobilecol.components.MFDrawerLayout;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClick;
import com.ellalio.flashmobilecol.models.MFIncidenciaItem;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MiniDrawerItemClickListener;
import com.ellalio.flashmobilecol.views.MFActivarSIMPaso1Fragment;
import com.ellalio.flashmobilecol.views.MFLoginActivity;
import com.ellalio.flashmobilecol.views.MFSIMActivationActivity;

import io.fabric.sdk.android.Fabric;

public class MFIncidenciasActivity extends AppCompatActivity implements View.OnClickListener, MFDelegate {

    private MFDrawerLayout drawerLayout;
    private ListView drawer;
    private MFMenuAdapter adapter;
    private MFListenerOnClick listenerSubmenu;

    private TextView titleSectionText;
    private ImageView menuImage;
    /**
     * Public and static, so it points at the manager of the most recently created instance;
     * onCreate reassigns it before any transaction here uses it.
     */
    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_incidencias);
        getSupportActionBar().hide();

        fragmentManager = getSupportFragmentManager();

        titleSectionText = (TextView) findViewById(R.id.title_section);

        menuImage = (ImageView) findViewById(R.id.menu_icon);
        menuImage.setOnClickListener(this);

        // Menu entries are routed by id: 11 opens the login screen and 12 the SIM activation
        // screen, both finishing this activity so it is not left underneath; 13 only closes the
        // drawer, and any other id is ignored.
        listenerSubmenu = new MFListenerOnClick() {
            @Override
            public void onClick(MFMenu option) {
                if(option.getId() == 11){
                    startActivity(new Intent(MFIncidenciasActivity.this, MFLoginActivity.class));
                    finish();
                }else if(option.getId() == 12){
                    startActivity(new Intent(MFIncidenciasActivity.this, MFSIMActivationActivity.class));
                    finish();
                }else if(option.getId() == 13){
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        };

        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open the drawer; the menu icon's onClick opens it with
        // openDrawer.
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // A non-null getUser_2 selects the full menu, otherwise the login menu is shown.
        if(MiFlashApp.getInstance().getUser_2() != null) {
            adapter = new MFMenuAdapter(this, MiFlashApp.getInstance().getMenu(), listenerSubmenu);
        }else{
            adapter = new MFMenuAdapter(this, MiFlashApp.getInstance().getMenuLogin(), listenerSubmenu);
        }
        drawer = (ListView) findViewById(R.id.drawer);
        drawer.setAdapter(adapter);

        MiniDrawerItemClickListener drawerItemClickListener = new MiniDrawerItemClickListener(drawerLayout,this);
        drawer.setOnItemClickListener(drawerItemClickListener);

        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        titleSectionText.setText(getString(R.string.incidencias).toUpperCase());
        showIncidenciasList();

    }

    @Override
    public void onBackPressed(){
        // The list is added with a back-stack entry, so the count is 1 right after onCreate.
        // Example: list then new-incident makes two entries; one back press pops the new-incident
        // screen, leaving the list, which extends MFActivarSIMPaso1Fragment, so the title
        // switches; the next press pops the list, finds no fragment in content and finishes.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            // The immediate pop runs synchronously, so findFragmentById below already sees the
            // fragment now on top.
            fragmentManager.popBackStackImmediate();

            Fragment frag = fragmentManager.findFragmentById(R.id.content);
            if (frag instanceof  MFActivarSIMPaso1Fragment)
                this.setTitle(getString(R.string.activar_sim));
            else if (frag == null)
                this.finish();
        }
    }

    @Override
    public void result(MFResponse response) {

    }

    @Override
    public void onClick(View view) {
        if(view == menuImage){
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void showIncidenciasList(){
        MFIncidenciasListFragment fragment = new MFIncidenciasListFragment();
        // add rather than replace keeps earlier fragments in the container under the new one;
        // commitAllowingStateLoss lets the commit run even after state was saved, at the cost of
        // losing it if the activity is restored.
        fragmentManager.beginTransaction().add(R.id.content, fragment).addToBackStack("incidencias_list").commitAllowingStateLoss();
        drawerLayout.closeDrawer(Gravity.LEFT);
    }


    public void showIncidenciasNueva() {
        MDIncidenciasNuevaFragment fragment = new MDIncidenciasNuevaFragment();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.incidencias));
        args.putBoolean("loadData", false);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().add(R.id.content, fragment).addToBackStack("incidencias_nueva").commitAllowingStateLoss();
        titleSectionText.setText(getString(R.string.incidencias).toUpperCase());
    }

    public void showDetalleIncidencia(MFIncidenciaItem i){
        // MFIndicenciasDetalleFragment reads the item from this activity's intent.
        getIntent().putExtra("incidencia", i);
        // putExtra replaces any earlier item under the same key, so each call shows the item just
        // chosen.
        fragmentManager.beginTransaction().add(R.id.content, new MFIndicenciasDetalleFragment()).addToBackStack("incidencias_detalle").commitAllowingStateLoss();
        titleSectionText.setText(getString(R.string.incidencias).toUpperCase());
    }

}
