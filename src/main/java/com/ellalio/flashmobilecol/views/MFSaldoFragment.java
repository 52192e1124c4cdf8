/*
 * Shows the subscriber's balance screen: greeting, number, active plan, renewal date, main balance
 * and one row per secondary account. It also offers actions to lock the SIM, cancel the plan,
 * request a package or recharge. Data arrives through a chain of server calls that take this
 * fragment as delegate: loadSuscription asks for the subscription, and result routes
 * GET_SUSCRIPTION to processSuscriptions, which runs the parser and requests the tariff. The
 * SUSCRIPTION_TARIFF reply then fills the view through prepareContent and loadAccounts.
 * Subscription, accounts and user are read from the shared MFSuscriptionManager and MiFlashApp
 * singletons, while the current plan comes from the tariff reply itself.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.components.MFAccountView;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.managers.MFSuscriptionManager;
import com.ellalio.flashmobilecol.models.MFAccount;
import com.ellalio.flashmobilecol.models.MFPlan;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFSuscription;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFOperationsParser;
import com.ellalio.flashmobilecol.parsers.MFPlanesPaquetesParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MFSaldoFragment extends Fragment implements View.OnClickListener, MFDelegate {

    private Activity context;
    private View view;
    private LinearLayout linearBloquearSim;
    private LinearLayout linearPaqueteMasMegas;
    private LinearLayout linearAccounts;
    private Button recargaButton;
    private Button cancelarPlan;
    private TextView nameText;
    private TextView numeroText;
    private TextView planActivoText;
    private TextView vigenciaText;
    private TextView cantidadText;
    private TextView bloquearSimText;
    private CircleImageView avatarImage;
    private ImageView bloquearImage;

    /**
     * Set in prepareContent from the manager, and cancelPlan reads its tariff id, so it stays null
     * until a tariff reply has been handled.
     */
    private MFSuscription suscription = null;
    private MFUser user = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_saldo, container, false);

        linearBloquearSim = (LinearLayout) view.findViewById(R.id.linear_bloquear_sim);
        linearPaqueteMasMegas  = (LinearLayout) view.findViewById(R.id.linear_paquete_mas_megas);
        linearAccounts = (LinearLayout) view.findViewById(R.id.linear_accounts);

        recargaButton = (Button) view.findViewById(R.id.recarga_button);
        cancelarPlan = (Button) view.findViewById(R.id.cancelar_plan_button);
        bloquearSimText = (TextView) view.findViewById(R.id.bloquear_sim_text);

        nameText = (TextView) view.findViewById(R.id.name_text);
        numeroText = (TextView) view.findViewById(R.id.numero_text);
        planActivoText = (TextView) view.findViewById(R.id.plan_activo_text);
        vigenciaText =  (TextView) view.findViewById(R.id.vigencia_text);
        cantidadText =  (TextView) view.findViewById(R.id.cantidad_text);

        avatarImage = (CircleImageView) view.findViewById(R.id.image_avatar);
        bloquearImage = (ImageView) view.findViewById(R.id.bloquear_image);

        recargaButton.setOnClickListener(this);
        cancelarPlan.setOnClickListener(this);
        linearPaqueteMasMegas.setOnClickListener(this);
        linearBloquearSim.setOnClickListener(this);

        context = getActivity();

        getArguments();

        customFonts();

        showImageSaved();

        // Starts the request chain that ends in prepareContent; until that chain completes, the
        // text views show only what the layout holds.
        loadSuscription();

        return view;
    }

    private void customFonts() {
    }

    /**
     * Fills the header from the stored subscription and user, and takes only the category and
     * renewal date from actualPlan. When the manager has no subscription, nothing is updated, not
     * even the account list.
     */
    private void prepareContent(MFPlan actualPlan) {

        suscription = MFSuscriptionManager.getInstance().getSuscription();
        user = MiFlashApp.getInstance().getUser_2();

        if(suscription != null){

            nameText.setText(getString(R.string.hola_user, user.getName()));
            numeroText.setText(user.getMSISDN());
            String nombre;

            //Verificamos si existe un identificador de ese tarifplan
            int tarifIdentifier = -1;
            // Spaces are replaced because resource names cannot hold them; for example, a tariff
            // named "Plan Full" is looked up as the string resource Plan_Full.
            if(suscription.getTariffName() != null){
                nombre = suscription.getTariffName().replaceAll(" ", "_");
                // getIdentifier returns 0 when no resource matches, so both 0 and the initial -1
                // fall back to the server's tariff name below.
                int resID = getResources().getIdentifier(nombre, "string",  getActivity().getPackageName());
                tarifIdentifier = resID;
            }

            nombre = suscription.getTariffName();

            //Usamos la primera fuente por si encontramos uno en el archivo de String de lo contrario mostramos el nombre del servidor
            String planName = tarifIdentifier > 0 ? getString(tarifIdentifier) : nombre;
            planActivoText.setText(Html.fromHtml(getString(R.string.plan_activo, planName)));

            // Plans in category DEFAULT_TARIFF get no validity line. Other plans have their
            // renewal timestamp parsed with a UTC ISO-8601 pattern and formatted for display.
            if(actualPlan.getCategory().equals("DEFAULT_TARIFF")){
                vigenciaText.setVisibility(View.INVISIBLE);
            } else {
                String next = MFUtils.getDateToForm(MFUtils.processDate(actualPlan.getNextReNewalDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), getActivity());
                vigenciaText.setText(getString(R.string.vigencia, next));
            }

            // Only the main account's balance goes in the header, prefixed with "$"; without a
            // main account the amount text is left as it was.
            MFAccount mainAccount = MFSuscriptionManager.getInstance().getMainAccount();
            if(mainAccount != null) {
                String cantidad = MFUtils.formatAmount(mainAccount.getBalance());
                cantidadText.setText("$" + cantidad);
            }

            // This check runs after the plan text is set, so a default account overrides it: the
            // validity line is hidden and the "no active plan" text replaces the plan name.
            if(MFSuscriptionManager.getInstance().getDefaultAccount() != null){
                vigenciaText.setVisibility(View.INVISIBLE);
                planActivoText.setText(getString(R.string.no_plan_activo));
            }

            //Verifica si ya esta bloquada la sim para cambiar el texto
            if(suscription.getState().equals("BLOCKED")){
                bloquearSimText.setText(getString(R.string.sim_bloqueada));
                bloquearImage.setVisibility(View.GONE);
                linearBloquearSim.setOnClickListener(null);
            }


            loadAccounts();
        }

    }

    /**
     * Rebuilds the list from scratch on each call; removeAllViews keeps repeated tariff replies
     * from duplicating rows.
     */
    private void loadAccounts() {

        linearAccounts.removeAllViews();

        ArrayList<MFAccount> accounts = MFSuscriptionManager.getInstance().getActiveAccounts();
        for (int i = 0; i < accounts.size(); i++) {

                MFAccount account = accounts.get(i);

                // The MAIN account is skipped because its balance is already in the header.
                if(!account.getCategory().equals("MAIN")) {

                    // inicial holds the consumed amount, with -1 marking an unlimited account; for
                    // example, an initial balance of 500 and a balance of 200 give 300.
                    double inicial = -1;
                    if (!account.isUnlimited())
                        inicial = account.getInitialBalance() - account.getBalance();

                    long days = MFUtils.getDaysLeft(account.getExpiryDate());

                    MFAccountView view = new MFAccountView(getActivity());

                    view.setContent(account.getName(), account.getBalance(), inicial, days, account.isAlways());

                    linearAccounts.addView(view);
                }

        }

    }

    /**
     * Loads the avatar saved on disk when the file exists; otherwise the layout's image stays.
     */
    private void showImageSaved(){

        File f = new File( MiFlashApp.getInstance().getFileImage());
        if(f.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
            avatarImage.setImageBitmap(bmp);
        }
    }

    private void loadSuscription(){

        try {

            JSONObject json = new JSONObject();
            // Sends an empty body; result() handles the reply under GET_SUSCRIPTION.
            MFRoute.callGetSuscription(MFSaldoFragment.this, getActivity(), json);

        } catch (Exception ex){
            // A failure while starting the request is only logged, and the screen then stays
            // unfilled.
            MFLog.e("Error loadSuscription: " + ex.toString());
        }

    }

    @Override
    public void onClick(View v) {

            // Plan cancel and SIM lock share one confirmation dialog chosen by the lockSIM flag.
            // Recharge and package requests go straight to the host, which must be an
            // MFMainActivity for the casts to hold.
            if(v == cancelarPlan){
                showAsk(false);
            } else if (v == linearBloquearSim){
                showAsk(true);
            }  else if (v == linearPaqueteMasMegas) {
                solicitarPaquete();
            }  else if (v == recargaButton){
                ((MFMainActivity) getActivity()).showRecarga();
            }

    }

    /**
     * In this popup cancelarButton carries the confirming action, either a lock or a plan cancel,
     * while aceptarButton is labelled with the cancel string and only closes it.
     */
    public void showAsk(final boolean lockSIM){

        final Dialog pop = new Dialog(getActivity(), R.style.theme_blanco);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setContentView(R.layout.popup);
        pop.setCancelable(true);

        final Button cancelarButton = (Button) pop.findViewById(R.id.cancelar_button);
        Button aceptarButton = (Button) pop.findViewById(R.id.aceptar_button);
        aceptarButton.setText(getString(R.string.cancelar).toUpperCase());

        TextView textoPopup = (TextView) pop.findViewById(R.id.texto_popup);
        if(lockSIM){
            cancelarButton.setText(getString(R.string.bloquear).toUpperCase());
            textoPopup.setText(getString(R.string.bloquear_sim_ask));
        } else {
            cancelarButton.setText(getString(R.string.confirmar).toUpperCase());
            textoPopup.setText(getString(R.string.cancelar_plan_ask));
        }

        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before dismissing, and its outcome arrives later through
                // result().
                if(lockSIM)
                    bloquearSIM();
                else
                    cancelPlan();
                pop.dismiss();
            }
        });

        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop.show();

    }

    /**
     * Shown after a successful lock, with the popup widened to full screen width.
     */
    public void showResult(){

        final Dialog pop = new Dialog(getActivity(), R.style.theme_blanco);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setContentView(R.layout.popup);
        pop.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only width and height change.
        lp.copyFrom(pop.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView imagenPopup = (ImageView) pop.findViewById(R.id.imagen_popup);
        imagenPopup.setVisibility(View.VISIBLE);

        TextView textoPopup = (TextView) pop.findViewById(R.id.texto_popup);
        textoPopup.setText(Html.fromHtml(getString(R.string.bloquear_sim_result)));

        Button cancelarButton = (Button) pop.findViewById(R.id.cancelar_button);
        cancelarButton.setVisibility(View.GONE);

        Button aceptarButton = (Button) pop.findViewById(R.id.aceptar_button);
        aceptarButton.setText(getString(R.string.continuar));

        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blocked state is applied to the main screen only when the user presses
                // continue.
                bloquearSimText.setText(getString(R.string.sim_bloqueada));
                bloquearImage.setVisibility(View.GONE);
                linearBloquearSim.setOnClickListener(null);
                pop.dismiss();
            }
        });

        pop.show();

        pop.getWindow().setAttributes(lp);

    }

    private void solicitarPaquete(){
        ((MFMainActivity) getActivity()).showPlanesPaquetes();
    }

    private void bloquearSIM(){

        try{

            JSONObject json = new JSONObject();
            // The body sets state BLOCKED, and result() handles the reply under LOCK_SIM.
            json.put("state", "BLOCKED");

            MFRoute.callBloquearSIM(MFSaldoFragment.this, getActivity(), json);

        } catch (Exception ex){
            MFLog.e("Error bloquearSIM: " + ex.toString());
        }

    }

    private void cancelPlan(){

        try{

            JSONObject json = new JSONObject();
            // Sends the tariff id from the stored subscription, and result() handles the reply
            // under CANCEL_PLAN.
            json.put("tariffplan", suscription.getTariffId());

            MFRoute.callCancelPlan(MFSaldoFragment.this, getActivity(), json);

        } catch (Exception ex){
            MFLog.e("Error cancelPlan: " + ex.toString());
        }

    }

    /**
     * Single callback for every request started here: the operation name selects the handler, and
     * unknown operations are ignored.
     */
    @Override
    public void result(MFResponse response) {
        if(response.getOperation().equals("LOCK_SIM")){
            procesarLockSIM(response);
        } else if(response.getOperation().equals("CANCEL_PLAN")){
            procesarCancelPlan(response);
        } else if(response.getOperation().equals("GET_SUSCRIPTION")){
            processSuscriptions(response);
        } else if(response.getOperation().equals("SUSCRIPTION_TARIFF")){
            processSuscriptionTariff(response);
        }
    }

    private void processSuscriptionTariff(MFResponse response) {

        MFPlan actualPlan = MFPlanesPaquetesParser.processActualPlan(response);
        // A null plan from the parser leaves the screen untouched.
        if(actualPlan != null) {
            prepareContent(actualPlan);
        }

    }

    private void processSuscriptions(MFResponse response){

        int error = response.getErrorCode();
        // Only error code 0 moves on to the tariff request; any other code ends the chain without
        // a message.
        if(error == 0){
            MFOperationsParser.processSuscriptions(response);
            requestSuscriptionTariff();

        }

    }

    private void requestSuscriptionTariff() {

        try {
            MFRoute.callGetSuscriptionTariff(MFSaldoFragment.this, getActivity());
        } catch (Exception ex) {
            MFLog.e("Error callGetSuscriptionTariff: " + ex.toString());
        }

    }

    private void procesarLockSIM(MFResponse response){
        // A null result counts as success and opens the result popup. Otherwise the parser turns
        // the result into a message, and an empty message shows nothing.
        if(response.getResult() == null) {
            showResult();
        } else {
            String msg = MFOperationsParser.processLockSim(response);
            if(!msg.isEmpty())
                MFUtils.showMessage(getActivity(), msg);
        }
    }

    private void procesarCancelPlan(MFResponse response){
            String msg = MFOperationsParser.processCancelPlan(response);
            // An empty parser message means success, so the user is told and the whole
            // subscription chain runs again to refresh the screen; any other message is shown as
            // is.
            if(msg.isEmpty()) {
                MFUtils.showMessage(getActivity(), getString(R.string.plan_cancelado));
                loadSuscription();
            } else
                MFUtils.showMessage(getActivity(), msg);
    }

}
