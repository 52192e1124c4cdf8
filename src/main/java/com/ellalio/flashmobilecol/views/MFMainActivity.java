/*
 * Hosts the signed-in screens in one container. A drawer built from the app's menu list maps item
 * ids to fragments, and showFragment adds each one with a back stack name and a breadcrumb title
 * that onBackPressed puts back in the header. Public show* methods let fragments move to other
 * screens through this activity, passing their data as arguments or, for an incident detail, as an
 * intent extra. loadMe refreshes the stored user, and its answer is handled in result(). Log-out
 * clears the app content and returns to MFLoginActivity.
 */
package com.ellalio.flashmobilecol.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFMenuAdapter;
import com.ellalio.flashmobilecol.components.MFDrawerLayout;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClick;
import com.ellalio.flashmobilecol.models.MFIncidenciaItem;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.views.incidencias.MDIncidenciasNuevaFragment;
import com.ellalio.flashmobilecol.views.incidencias.MFIncidenciasListFragment;
import com.ellalio.flashmobilecol.views.incidencias.MFIndicenciasDetalleFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in host. Every screen is added into R.id.content on top of the previous one and
 * pushed to the back stack with its title, so Back walks back through the screens. It opens on
 * the balance, which also loads the subscription other screens read.
 */
public class MFMainActivity extends AppCompatActivity implements View.OnClickListener, MFDelegate {
    /**
     * Static and assigned in onCreate; showFragment and onBackPressed both go through it.
     */
    public static FragmentManager fragmentManager;
    private ImageView menuImage;
    private TextView titleSectionText;
    private MFDrawerLayout drawerLayout;
    private ListView drawer;
    private MFMenuAdapter adapter;
    /**
     * The list given to the adapter. getMenu() builds a new one on every call, so row taps and
     * the expanded flags must use this one.
     */
    private ArrayList<MFMenu> menu;
    private MFListenerOnClick listenerSubmenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        fragmentManager = getSupportFragmentManager();
        titleSectionText = (TextView) findViewById(R.id.title_section);
        menuImage = (ImageView) findViewById(R.id.menu_icon);
        menuImage.setOnClickListener(this);

        listenerSubmenu = new MFListenerOnClick() {
            @Override
            public void onClick(MFMenu item) {
                // Sub-entry taps from the adapter go through the same id switch as top-level rows.
                showMenu(item.getId());
            }
        };
        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menu = MiFlashApp.getInstance().getMenu();
        adapter = new MFMenuAdapter(this, menu, listenerSubmenu);
        drawer = (ListView) findViewById(R.id.drawer);
        drawer.setAdapter(adapter);
        drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFMenu item = menu.get(position);
                // An expandable row only opens or closes its sub-entries; the drawer stays open.
                if (item.isCanExpand()) {
                    // Only the shared list's flag is flipped, and notifyDataSetChanged redraws the
                    // rows so the sub-entries appear or disappear.
                    item.setExpanded(!item.isExpanded());
                    adapter.notifyDataSetChanged();
                } else {
                    showMenu(item.getId());
                }
            }
        });

        // Only on a fresh start: after recreation the fragment manager restores the stack itself,
        // so adding the balance screen again would put a second copy on top.
        if (savedInstanceState == null) {
            showSaldo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == menuImage) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Opens the screen of a menu id (the ids of MFMenuManager.createMenu). Ids without a screen
     * only close the drawer.
     */
    private void showMenu(int id) {
        // Each case builds a new fragment and adds it, so picking the same entry twice stacks two
        // copies, and each copy needs its own Back to leave.
        switch (id) {
            case 30:
                showFragment(new MFPerfilFragment(), "perfil", getString(R.string.mi_perfil));
                break;
            case 1:
                showSaldo();
                break;
            case 21:
                showRecarga();
                break;
            case 22:
                showFragment(new MFRecargaRecurrenteFragment(), "recarga_recurrente", getString(R.string.recargas_recurrente));
                break;
            case 3:
                showPlanesPaquetes();
                break;
            case 5:
                showFragment(new MFSwitchDatosFragment(), "switch_datos", getString(R.string.switch_de_datos));
                break;
            case 6:
                showFragment(new MFHistorialFragment(), "historial", getString(R.string.historial));
                break;
            case 7:
                showFragment(new MFTransferirDatosFragment(), "transferir", getString(R.string.transferir_saldo));
                break;
            case 41:
                showFragment(new MFTraeNumeroFragment(), "trae_numero", getString(R.string.portabilidad));
                break;
            case 42:
                showFragment(new MFTraeNumeroStatusFragment(), "trae_numero_status", getString(R.string.status_portabilidad));
                break;
            case 141:
                showFragment(MFDevicesAskFragment.newInstance(), "devices_ask", getString(R.string.menu_devices_consulta));
                break;
            case 142:
                showFragment(MFDevicesLockFragment.newInstance(), "devices_lock", getString(R.string.menu_devices_bloquear));
                break;
            case 92:
                showFragment(new MFAyudaFragment(), "ayuda", getString(R.string.ayuda));
                break;
            case 13:
                showFragment(new MFIncidenciasListFragment(), "incidencias_list", getString(R.string.incidencias));
                break;
            // The stored content is cleared before the login screen starts, so its onCreate finds
            // no session and shows the form instead of coming straight back here.
            case 10:
                MiFlashApp.getInstance().clearContent();
                startActivity(new Intent(this, MFLoginActivity.class));
                finish();
                break;
            default:
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
        }
    }

    /**
     * The title goes with the back stack entry, so onBackPressed can put it back.
     */
    private void showFragment(Fragment fragment, String name, String title) {
        // add rather than replace keeps every earlier screen in the container under the new one.
        // commitAllowingStateLoss lets the call run even after the activity state has been saved,
        // for example from a late network answer, without throwing, though such a transaction can
        // be lost if the activity is recreated.
        fragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .addToBackStack(name)
                .setBreadCrumbTitle(title)
                .commitAllowingStateLoss();
        // The header is set here directly, while screens reached with Back get their title from
        // the breadcrumb stored with the entry.
        titleSectionText.setText(title.toUpperCase());
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void showSaldo() {
        showFragment(new MFSaldoFragment(), "saldo", getString(R.string.saldo));
    }

    public void showRecarga() {
        showFragment(new MFRecargaFragment(), "recarga", getString(R.string.recargas_unica));
    }

    /**
     * data becomes the fragment's arguments as it is, so the keys MFRecargaOkFragment reads must
     * be set by the caller.
     */
    public void showRecargaOK(Bundle data) {
        MFRecargaOkFragment fragment = new MFRecargaOkFragment();
        fragment.setArguments(data);
        showFragment(fragment, "recarga_ok", getString(R.string.recarga));
    }

    public void showPlanesPaquetes() {
        showFragment(new MFPlanesPaquetesFragment(), "planes", getString(R.string.planes));
    }

    public void showHistorialLlamadas() {
        showHistorialDetalle(2, getString(R.string.historial_llamadas));
    }

    public void showHistoricalData() {
        showHistorialDetalle(3, getString(R.string.historial_datos));
    }

    public void showHistoricalRecargas() {
        showHistorialDetalle(4, getString(R.string.historial_recargas));
    }

    public void showHistoricalSMS() {
        showHistorialDetalle(1, getString(R.string.historial_sms));
    }

    public void showHistoricalCompras() {
        showHistorialDetalle(5, getString(R.string.historial_compras));
    }

    /**
     * origin picks what MFHistorialDetalle loads: 1 SMS, 2 voice, 3 data, 4 top-ups, 5 purchases.
     */
    private void showHistorialDetalle(int origin, String title) {
        MFHistorialDetalle fragment = new MFHistorialDetalle();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("origin", origin);
        fragment.setArguments(args);
        // The specific title travels in the bundle, but the back stack entry keeps the general
        // history title, so coming back to this screen with Back shows the general one in the
        // header.
        showFragment(fragment, "historial_detalle", getString(R.string.historial));
    }

    public void showTraeNumero2(String numeroPortin, String numeroContact, String operatorCode, String status) {
        showFragment(MFTraeNumero2Fragment.newInstance(numeroPortin, numeroContact, operatorCode, status), "trae_numero_2", getString(R.string.portabilidad));
    }

    public void showTraeNumero3(String status) {
        showFragment(MFTraeNumero3Fragment.newInstance(status), "trae_numero_3", getString(R.string.portabilidad));
    }

    public void showDeviceStatusInfo(String status) {
        showFragment(MFDevicesInfoFragment.newInstance(status), "devices_info", getString(R.string.menu_devices_consulta));
    }

    public void showIncidenciasNueva() {
        MDIncidenciasNuevaFragment fragment = new MDIncidenciasNuevaFragment();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.incidencias));
        args.putBoolean("loadData", false);
        fragment.setArguments(args);
        showFragment(fragment, "incidencias_nueva", getString(R.string.incidencias));
    }

    public void showDetalleIncidencia(MFIncidenciaItem i) {
        // MFIndicenciasDetalleFragment reads the item from this activity's intent.
        getIntent().putExtra("incidencia", i);
        showFragment(new MFIndicenciasDetalleFragment(), "incidencias_detalle", getString(R.string.incidencias));
    }

    /**
     * Reloads the signed-in user; the answer comes back to result() as PERFIL.
     */
    public void loadMe() {
        try {
            MFRoute.callPerfil(this, new JSONObject());
        } catch (Exception e) {
            MFLog.e("Error loadMe: " + e.toString());
        }
    }

    @Override
    public void result(MFResponse response) {
        // Only PERFIL is handled here; a failed or unreadable answer leaves the stored user as it
        // was.
        if (response.getOperation().equals("PERFIL")) {
            if (response.getErrorCode() == 0) {
                MFUserResponse me = MFUserParser.processMe(response);
                if (me.getError() == 0 && me.getUser() != null) {
                    MiFlashApp.getInstance().setUser(me.getUser());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first screen is on the back stack too, so Back from it closes the app instead of
        // leaving an empty container.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            // popBackStackImmediate removes the entry at once, so the count read next already
            // leaves it out. With saldo, recarga and recarga_ok on the stack (count 3), Back pops
            // recarga_ok, the count becomes 2, and entry 1, recarga, gives the title for the
            // header.
            fragmentManager.popBackStackImmediate();
            CharSequence title = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getBreadCrumbTitle();
            titleSectionText.setText(title.toString().toUpperCase());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MFPerfilFragment asks for its permissions through this activity, so the results are
        // passed on to every attached fragment.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Fragments under the top one get the result too, so each must check requestCode
                // before acting on it.
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
