/*
 * Hosts the incident screens. It starts with a new-incident fragment in the content container and
 * has methods that add a new-incident or incident-detail fragment on top. A side drawer, locked
 * closed so it cannot be swiped open, is opened only by the menu icon and lists the app's login
 * menu. Item taps go through MiniDrawerItemClickListener, while the adapter's submenu listener
 * handles exit to login and closing the drawer. The FragmentManager is kept in a static field that
 * the add methods use.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFMenuAdapter;
import com.ellalio.flashmobilecol.components.MFDrawerLayout;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClick;
import com.ellalio.flashmobilecol.models.MFIncidencia;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.utils.MiniDrawerItemClickListener;

public class MFIncidenciasActivity extends FragmentActivity implements View.OnClickListener {

    //------------------------------------------------------------------------------------------------
    // #Region Vars
    //------------------------------------------------------------------------------------------------

    private Activity context;
    /**
     * Static, so it is shared by every instance and reassigned on each onCreate.
     */
    public static FragmentManager fragmentManager;
    private ImageView menuImage;
    private ListView drawer;
    private MFMenuAdapter adapter;
    private MFDrawerLayout drawerLayout;
    private MFListenerOnClick listenerSubmenu;
    private TextView titleSectionText;

    //------------------------------------------------------------------------------------------------
    // #Region Override method
    //------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_incidencias);

        fragmentManager = getSupportFragmentManager();
        context = this;

        MFNuevaIncidenciaFragment inicia = MFNuevaIncidenciaFragment.newInstance();
        // commitAllowingStateLoss lets the commit go through even after state is saved, but such a
        // transaction can be lost if the activity is later restored.
        fragmentManager.beginTransaction().add(R.id.content, inicia).commitAllowingStateLoss();

        titleSectionText = (TextView) findViewById(R.id.title_section);

        listenerSubmenu = new MFListenerOnClick() {
            @Override
            public void onClick(MFMenu menu) {
                // Menu id 11 returns to login and finishes this activity so Back does not come
                // back here.
                if(menu.getId() == 11){ //* Salir
                    Intent intent = new Intent(MFIncidenciasActivity.this, MFLoginActivity.class);
                    startActivity(intent);
                    finish();
                }else if(menu.getId() == 12){ //* Cerrar -- Ocultar Mi Flash
                    // Menu id 12 only closes the drawer.
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        };

        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed stops the swipe gesture but still allows opening from code, which is how
        // the menu icon opens it.
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuImage=(ImageView) findViewById(R.id.menu_icon);
        menuImage.setOnClickListener(this);

        // The drawer lists the same menu the app provides for the login screens.
        adapter =new MFMenuAdapter(this, MiFlashApp.getInstance().getMenuLogin(), listenerSubmenu);
        drawer = (ListView) findViewById(R.id.drawer);
        drawer.setAdapter(adapter);

        MiniDrawerItemClickListener drawerItemClickListener = new MiniDrawerItemClickListener(drawerLayout,this);
        drawer.setOnItemClickListener(drawerItemClickListener);

        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // toUpperCase with no argument uses the device's default locale.
        titleSectionText.setText(getString(R.string.texto_incidencias).toUpperCase());
    }

    @Override
    public void onClick(View v) {
        if(v == menuImage){
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    //------------------------------------------------------------------------------------------------
    // #Region Methods
    //------------------------------------------------------------------------------------------------

    public void nuevaIncidencia(){
        MFNuevaIncidenciaFragment iniciaFlash = MFNuevaIncidenciaFragment.newInstance();
        // add is used, not replace, so earlier fragments stay underneath. The fragment is not put
        // on the back stack, so Back leaves the activity instead of removing it.
        fragmentManager.beginTransaction().add(R.id.content, iniciaFlash).commitAllowingStateLoss();
    }

    public void showDetalleIncidencia(MFIncidencia incidencia){
        MFIncidenciaDetalleFragment intro = MFIncidenciaDetalleFragment.newInstance(incidencia);
        // Same as nuevaIncidencia: the detail fragment is added on top without a back-stack entry.
        fragmentManager.beginTransaction().add(R.id.content, intro).commitAllowingStateLoss();
    }
}
