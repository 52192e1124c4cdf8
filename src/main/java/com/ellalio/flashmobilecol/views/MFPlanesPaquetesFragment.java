/*
 * Shows the user's current plan and balance, lists the plans and bundles on offer as cards, and
 * lets the user buy one through a dialog that asks for a payment method. Every network call goes
 * through MFRoute with this fragment as the delegate. Each answer comes back to result(), which
 * dispatches on the operation name. Loading is chained: the subscription answer starts the tariff
 * request and the bundle request for the current plan, and the tariff answer starts the
 * payment-profile request. A card click stores the chosen item and its view in fields, the
 * dialog's accept button activates it either against the balance or through a web payment page,
 * and a successful balance activation marks the stored view as active.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.ellalio.flashmobilecol.components.MFPaymentsMethodView;
import com.ellalio.flashmobilecol.components.MFPlanPaqueteView;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClickButton;
import com.ellalio.flashmobilecol.delegates.MFListenerPaymentOnClick;
import com.ellalio.flashmobilecol.managers.MFSuscriptionManager;
import com.ellalio.flashmobilecol.models.MFAccount;
import com.ellalio.flashmobilecol.models.MFBundle;
import com.ellalio.flashmobilecol.models.MFPaymentMethod;
import com.ellalio.flashmobilecol.models.MFPlan;
import com.ellalio.flashmobilecol.models.MFPlansBundleResponse;
import com.ellalio.flashmobilecol.models.MFQuota;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFSuscription;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFPlanesPaquetesParser;
import com.ellalio.flashmobilecol.parsers.MFRecargasParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MFPlanesPaquetesFragment extends Fragment implements View.OnClickListener, MFDelegate {

    private Activity context;
    private View view;
    /**
     * Filled from the subscription answer; its id decides which bundles are requested.
     */
    private MFPlan planActual = null;
    /**
     * Stays null until the GET_TARIFF answer is parsed. Plan cards only exist after that, so
     * getPlanSelected can read it from their click handlers.
     */
    private ArrayList<MFPlan> planes = null;
    private ArrayList<MFBundle> bundles = null;
    /**
     * Starts empty, so a dialog opened before the payment-profile answer shows no payment cards.
     * That answer replaces the whole list and puts three fixed entries in front.
     */
    private ArrayList<MFPaymentMethod> paymentsMethod = new ArrayList<>();

    /**
     * Points at the card container of the most recently built dialog; the payment listener walks
     * it to update the highlighting.
     */
    LinearLayout linearCards;
    /**
     * Not cleared when a new dialog opens, so an earlier choice still drives activateTariff and
     * activateBundle until another card is tapped.
     */
    private MFPaymentMethod paymentSelected;
    private MFListenerPaymentOnClick listener;

    private CircleImageView avatarImage;
    private TextView numeroText, planActivoText, vigenciaText, terminosCondiciones, cantidadText;
    private LinearLayout linearPlanesContent, linearPaquetesContent;
    private MFSuscription suscription;
    private MFUser user;
    /**
     * The card whose purchase is in progress. The activation answer marks it active, so it has to
     * be set before accept is pressed.
     */
    private MFPlanPaqueteView planPaqueteViewSelected;
    private MFPlan planSelected;
    private MFBundle bundleSelected;
    /**
     * The plan id sent with the last balance-paid tariff activation, used to reload bundles once
     * that activation succeeds. Only the balance path assigns it.
     */
    private int idPlanActivo;
    /**
     * Action values placed in the web payment URL so the page knows whether a plan or a bundle is
     * being bought.
     */
    private static final String TARIFF = "TARIFF";
    private static final String BUNDLE = "BUNDLE";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.activity_planes_paquetes, container, false);
        context = getActivity();
        getArguments();

        avatarImage = (CircleImageView) view.findViewById(R.id.image_avatar);
        numeroText = (TextView) view.findViewById(R.id.numero_text);
        planActivoText = (TextView) view.findViewById(R.id.plan_activo_text);
        vigenciaText = (TextView) view.findViewById(R.id.vigencia_text);
        terminosCondiciones = (TextView) view.findViewById(R.id.terminos_text);
        // The fragment's own onClick reacts only to this view, opening the terms page.
        terminosCondiciones.setOnClickListener(this);
        linearPlanesContent = (LinearLayout) view.findViewById(R.id.linear_planes_content);
        linearPaquetesContent = (LinearLayout) view.findViewById(R.id.linear_paquetes_content);
        TextView tv = (TextView) view.findViewById(R.id.plans_fair_use);
        // Builds the fair-use text with the link label appended after a space, then makes only
        // that trailing label clickable.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.plans_fair_use_text));
        final String sLink = getString(R.string.plans_fair_use_link);
        ssb.append(" ");
        ssb.append(sLink);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                // Opens the policy address from resources in whichever app handles ACTION_VIEW.
                String url = getString(R.string.fair_policy_pdf);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link blue on top of the default link styling.
                ds.setColor(Color.BLUE);
            }
        };
        // The span runs from the length minus the label length to the end, which covers exactly
        // the appended label. For example, a 40-character text, a space and a 10-character label
        // give 51 characters, and the span covers 41 to 51.
        ssb.setSpan(clickableSpan, ssb.length() - sLink.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
        // Without a LinkMovementMethod the ClickableSpan would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // One listener shared by every payment card in both dialogs. Tapping a card highlights it,
        // removes the highlight from the others and records it as the payment to use.
        listener = new MFListenerPaymentOnClick() {
            @Override
            public void onClick(MFPaymentMethod paymentsMethod) {

                // Only MFPaymentsMethodView children are touched; any other view in the container
                // is skipped.
                for(int i = 0; i < linearCards.getChildCount(); i++){
                    View view = linearCards.getChildAt(i);
                    if(view instanceof MFPaymentsMethodView){
                        MFPaymentsMethodView mfPaymentsMethodView = (MFPaymentsMethodView)view;
                        if(mfPaymentsMethodView.getObject().getOppId() == paymentsMethod.getOppId()){
                            mfPaymentsMethodView.activate();
                        }
                        else{
                            mfPaymentsMethodView.deactivate();
                        }
                    }
                }
                paymentSelected = paymentsMethod;
            }
        };

        // Has to be looked up before prepareContent, which writes the balance into it.
        cantidadText = (TextView) view.findViewById(R.id.cantidad_text);

        // Order matters: cached data is shown first (subscription, balance, avatar), then the
        // network chain starts, and its answers arrive later through result().
        prepareContent();
        showImageSaved();
        loadContent();

        return view;
    }

    private void callPaymentsMethod(){
        try {
            // The answer comes back as PAYMENT_PROFILE; a failure to start the call is only
            // logged.
            MFRoute.callGetPaymentProfile(this, getActivity());
        } catch (Exception e) {
            MFLog.e("Error callGetPaymentProfile: " + e.toString());
        }
    }

    private void showImageSaved(){
        // The stored avatar is decoded only when the file exists; otherwise the layout's default
        // image stays.
        File imgFile = new  File(MiFlashApp.getInstance().getFileImage());

        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            avatarImage.setImageBitmap(myBitmap);
        }
    }

    private void prepareContent(){
        // Reads the cached subscription and user; nothing here goes to the network.
        suscription = MFSuscriptionManager.getInstance().getSuscription();
        user = MiFlashApp.getInstance().getUser_2();

        MFAccount account = MFSuscriptionManager.getInstance().getMainAccount();

        // Shows the balance as the tu_saldo text, a dollar sign and the formatted amount. The text
        // is left as it is when there is no main account.
        if (account!=null) {
            String saldo = MFUtils.formatAmount(account.getBalance());
            cantidadText.setText(getString(R.string.tu_saldo)+" $"+saldo);
        }

        if(suscription!=null){
            numeroText.setText(user.getMSISDN());
            // Turns the tariff name into a string resource key: spaces become underscores and the
            // key is lowercased, so "Plan Basico" looks up plan_basico. getIdentifier returns 0
            // when no such resource exists, and the raw name is shown instead.
            String plan = suscription.getTariffName().replaceAll(" ", "_");

            int resString = getResources().getIdentifier(plan.toLowerCase() , "string", getActivity().getPackageName());
            if (resString>0) {
                planActivoText.setText(getString(resString));
            }
            else{
                planActivoText.setText(suscription.getTariffName());
            }
            // A default account overrides both texts set above with the no-validity and no-plan
            // messages.
            if(MFSuscriptionManager.getInstance().getDefaultAccount()!=null){
                vigenciaText.setText(getString(R.string.no_vigencia));
                planActivoText.setText(getString(R.string.no_plan_activo));
            }
        }
    }

    /**
     * Builds one card per plan into linearPlanesContent. It appends without clearing the container
     * first.
     */
    private void showPlans(){
        if(planes!=null){
            for (int x = 0; x < planes.size(); x++){
                final MFPlanPaqueteView planPaqueteView = new MFPlanPaqueteView(getActivity());
                MFPlan plan = planes.get(x);
                String itemQuota = "";
                String itemUnit;
                // Joins the plan's quotas into one line of HTML-styled text. Each item is followed
                // by " + ", so the text ends with that separator.
                for(int i = 0; i < plan.getQuotas().size(); i++){
                    MFQuota quota = (MFQuota) plan.getQuotas().get(i);
                    String quotaStr = ""+quota.getAmount();
                    // If the part after the point has fewer than three characters, substring
                    // throws, the empty catch absorbs it and quotaStr keeps the plain amount. So
                    // 1.23456 becomes 1.234, while 2.5 stays 2.5.
                    try {
                        // keep at most three decimals
                        String[] arrayPoint = MFUtils.split(""+quota.getAmount(), ".");
                        if(arrayPoint.length > 1){
                            quotaStr = arrayPoint[0]+"."+arrayPoint[1].substring(0, 3);
                        }
                    }
                    catch (Exception ex){

                    }
                    // "Always" wins when both flags are set; either flag replaces the number with
                    // a coloured word.
                    if(quota.getAlways()==true){
                        quotaStr = "<font color=#9B2AB8>" + getString(R.string.always) + "</font>";
                    }
                    else if(quota.isUnlimited() == true){
                        quotaStr = "<font color=#9B2AB8>" + getString(R.string.ilimitados) + "</font>";
                    }
                    String name = quota.getName();
                    // Names that contain "Social" (case-sensitive match) are coloured as well.
                    if(name.indexOf("Social")!=(-1)) {
                        name = "<font color=#9B2AB8>" + name + "</font>";
                    }

                    // Finite quotas read amount then name; unlimited ones read name then the
                    // coloured word.
                    if(quota.isUnlimited()==false) {
                        itemQuota += quotaStr + " " + name;
                    }
                    else{
                        itemQuota += name + " " + quotaStr;
                    }

                    itemQuota += " + ";
                }

                // The validity text is the interval followed by the unit that the plan supplies
                // for the current context.
                itemUnit = plan.getExpiryInterval()+" "+plan.getExpiryUnit(context);

                planPaqueteView.setContent(plan.getName(), plan.getCost()+"", itemQuota, itemUnit);
                // The plan id is stored on the card so the click handler can find the plan again
                // through getPlanSelected.
                planPaqueteView.setReference(plan.getId());

                planPaqueteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An inactive card opens the purchase wording, and the card that is
                        // already active opens the reactivation wording. The null check covers
                        // only the purchase branch.
                        if (!planPaqueteView.isActive()) {
                            planSelected = getPlanSelected(planPaqueteView.getReference());
                            planPaqueteViewSelected = planPaqueteView;
                            if (planSelected != null) {
                                showCompraPlan(false);
                            }
                        } else {
                            planSelected = getPlanSelected(planPaqueteView.getReference());
                            planPaqueteViewSelected = planPaqueteView;
                            showCompraPlan(true);
                        }
                    }
                });

                // Highlights the card whose id matches the subscribed tariff id.
                if(suscription!=null) {
                    if (plan != null && suscription.getTariffId() == plan.getId()) {
                        planPaqueteView.activate();
                    }
                }

                linearPlanesContent.addView(planPaqueteView);
            }
        }
    }

    /**
     * Linear search by id; returns null when no plan matches.
     */
    private MFPlan getPlanSelected(int refPlan){
        for (int x = 0; x < planes.size(); x++){
            if(planes.get(x).getId()==refPlan){
                return planes.get(x);
            }
        }
        return null;
    }

    /**
     * Builds cards the same way as showPlans, with three differences: quotas are separated by line
     * breaks, names go through procesarName, and the card reference is the bundle code. It only
     * appends, so the GET_BUNDLE handler clears the container before calling it.
     */
    private void showBundles(){
        if(bundles!=null){
            for (int x = 0; x < bundles.size(); x++){
                final MFPlanPaqueteView planPaqueteView = new MFPlanPaqueteView(getActivity());
                MFBundle bundle = bundles.get(x);
                String itemQuota = "";
                for(int i = 0; i < bundle.getQuotas().size(); i++){
                    MFQuota quota = (MFQuota) bundle.getQuotas().get(i);
                    String quotaStr = ""+quota.getAmount();
                    try {
                        // keep at most three decimals
                        String[] arrayPoint = MFUtils.split("" + quota.getAmount(), ".");
                        if (arrayPoint.length > 1) {
                            quotaStr = arrayPoint[0] + "." + arrayPoint[1].substring(0, 3);
                        }
                    }catch (Exception ex){

                    }
                    if(quota.getAlways() == true){
                        quotaStr = "<font color=#9B2AB8>" + getString(R.string.always) + "</font>";
                    }
                    else if(quota.isUnlimited() == true){
                        quotaStr = "<font color=#9B2AB8>" + getString(R.string.ilimitados) + "</font>";
                    }
                    itemQuota += quotaStr+" "+procesarName(quota.getName(), context);
                    itemQuota += "<br>";
                }

                String itemUnit = bundle.getExpiryInterval()+" "+bundle.getExpiryUnit(context);

                planPaqueteView.setContent(procesarName(bundle.getName(), context), bundle.getCost()+"", itemQuota, itemUnit);
                planPaqueteView.setReference(bundle.getBundleCode());

                planPaqueteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a bundle card that is already active does nothing; only
                        // inactive cards offer a purchase.
                        if(!planPaqueteView.isActive()) {
                            bundleSelected = getBundleSelected(planPaqueteView.getReference());
                            planPaqueteViewSelected = planPaqueteView;
                            if(bundleSelected!=null){
                                showCompraBundle();
                            }
                        }
                    }
                });

                linearPaquetesContent.addView(planPaqueteView);
            }
        }
    }

    // Looks up a localized string resource for the name, falling back to the name itself
    private static String procesarName(String name, Context context){
        // Spaces become underscores first, then "+" becomes "mas": "Social + Music" turns into
        // "Social_+_Music" and then "Social_mas_Music". Unlike the tariff lookup in
        // prepareContent, this key is not lowercased.
        String stringPortIN  = name.replaceAll(" ", "_").replaceAll("\\+","mas");
        int resString = context.getResources().getIdentifier(stringPortIN, "string", context.getPackageName());
        if (resString>0) {
            return context.getString(resString);
        }
        return name;
    }

    /**
     * Linear search by bundle code; returns null when no bundle matches.
     */
    private MFBundle getBundleSelected(int refBundle){
        for (int x = 0; x < bundles.size(); x++){
            if(bundles.get(x).getBundleCode()==refBundle){
                return bundles.get(x);
            }
        }
        return null;
    }

    public void cleanPlansSelected(){
        // Casts every child to MFPlanPaqueteView and deactivates it, so that only the newly
        // activated card stays highlighted afterwards.
        int items = linearPlanesContent.getChildCount();
        for (int x = 0; x < items; x++){
            MFPlanPaqueteView planPaqueteView = (MFPlanPaqueteView) linearPlanesContent.getChildAt(x);
            planPaqueteView.deactivate();
        }
    }

    public void cleanBundlesSelected(){
        // Same as cleanPlansSelected, applied to the bundle list.
        int items = linearPaquetesContent.getChildCount();
        for (int x = 0; x < items; x++){
            MFPlanPaqueteView planPaqueteView = (MFPlanPaqueteView) linearPaquetesContent.getChildAt(x);
            planPaqueteView.deactivate();
        }
    }

    /**
     * Builds a new dialog on every call. The activated flag only changes the label; both cases
     * activate the same planSelected.
     */
    public void showCompraPlan(final boolean activated){
        final Dialog pop = new Dialog(getActivity(), R.style.theme_blanco);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setContentView(R.layout.popup);
        pop.setCancelable(true);

        TextView label = (TextView)pop.findViewById(R.id.texto_popup);

        if(!activated) {
            label.setText(getString(R.string.comprar_plan, planSelected.getName()));
        }
        else{
            label.setText(getString(R.string.reactivar_plan));
        }

        // Repoints linearCards at this dialog and recreates its payment cards from the current
        // paymentsMethod list, so the shared listener highlights cards in this dialog.
        linearCards = (LinearLayout) pop.findViewById(R.id.layout_cards);
        for(int i = 0; i < paymentsMethod.size();i++){
            MFPaymentsMethodView paymentsMethodView = new MFPaymentsMethodView(context);
            paymentsMethodView.setContent(paymentsMethod.get(i), listener);
            linearCards.addView(paymentsMethodView);
        }

        Button cancel = (Button)pop.findViewById(R.id.cancelar_button);
        Button accept = (Button)pop.findViewById(R.id.aceptar_button);

        cancel.setText(getString(R.string.cancelar));
        accept.setText(getString(R.string.aceptar));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activation before dismissing the dialog. A balance payment answers
                // later as ACTIVATE_TARIFF; any other payment opens the web page instead.
                activateTariff(planSelected.getId());
                pop.dismiss();
            }
        });

        pop.show();
    }

    public void showCompraBundle(){

        // Mirrors showCompraPlan for bundleSelected, with the purchase wording only. A balance
        // payment answers as ACTIVATE_BUNDLE.
        final Dialog pop = new Dialog(getActivity(), R.style.theme_blanco);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setContentView(R.layout.popup);
        pop.setCancelable(true);

        TextView label = (TextView)pop.findViewById(R.id.texto_popup);
        label.setText(getString(R.string.comprar_paquete, bundleSelected.getName()));

        Button cancel = (Button)pop.findViewById(R.id.cancelar_button);
        Button accept = (Button)pop.findViewById(R.id.aceptar_button);

        linearCards = (LinearLayout) pop.findViewById(R.id.layout_cards);
        for(int i = 0; i < paymentsMethod.size();i++){
            MFPaymentsMethodView paymentsMethodView = new MFPaymentsMethodView(context);
            paymentsMethodView.setContent(paymentsMethod.get(i), listener);
            linearCards.addView(paymentsMethodView);
        }

        accept.setText(getString(R.string.aceptar));
        cancel.setText(getString(R.string.cancelar));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateBundle(bundleSelected.getBundleCode());
                pop.dismiss();
            }
        });

        pop.show();
    }

    @Override
    public void onClick(View v) {
        // Only the terms text is wired to this listener; other views fall through.
        if(v==terminosCondiciones){
            String url = getString(R.string.terminos_plans);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    private void loadContent(){
        // Starts the loading chain. SUSCRIPTION_TARIFF leads to GET_TARIFF and GET_BUNDLE, and
        // GET_TARIFF leads to PAYMENT_PROFILE.
        try {
            MFRoute.callGetSuscriptionTariff(this, getActivity());
        } catch (Exception e) {
            MFLog.e("Error callGetSuscriptionTariff: " + e.toString());
        }
    }

    private void loadTariff(){
        try {
            MFRoute.callGetTariff(this, getActivity());
        } catch (Exception e) {
            MFLog.e("Error callGetTariff: " + e.toString());
        }
    }

    private void activateTariff(int tariff){
        // Picks the path from the selected payment's customer id. An id of 0 pays from the balance
        // with a direct API call. The ids -1 and -2 open the web page with types 1 and 2. Any
        // other id opens it with type 0, which adds the card's oppId. Nothing happens when no
        // payment is selected.
        if(paymentSelected!=null) {
            if (paymentSelected.getCustomerId() == 0) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("tariffplan", tariff);
                    this.idPlanActivo = tariff;
                    MFRoute.callActivateTariff(this, getActivity(), data);
                } catch (Exception e) {
                    MFLog.e("Error callActivateTariff: " + e.toString());
                }
            } else if (paymentSelected.getCustomerId() == -1) {
                loadWeb(tariff, TARIFF, 1);
            } else if (paymentSelected.getCustomerId() == -2) {
                loadWeb(tariff, TARIFF, 2);
            } else {
                loadWeb(tariff, TARIFF, 0);
            }
        }
    }

    private void activateBundle(int bundle){

        // An id of 0 calls the API with commit set to true. Any other selected payment, including
        // -1 and -2, uses web type 0, so the oppId is appended. With no payment selected, the page
        // opens with type 1, which adds no card parameter.
        if(paymentSelected!=null) {
            if (paymentSelected.getCustomerId() == 0) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("bundleid", bundle);
                    data.put("commit", true);
                    MFRoute.callActivateBundle(this, getActivity(), data);
                } catch (Exception e) {
                    MFLog.e("Error activateBundle: " + e.toString());
                }
            } else {
                loadWeb(bundle, BUNDLE, 0);
            }
        }
        else{
            loadWeb(bundle, BUNDLE, 1);
        }
    }

    private void loadWeb(int product, String action, int typoTarjeta){
        // The URL carries the uppercased language code, the action, the user's access token and
        // the product id. Type 0 appends the selected card's oppId and so needs paymentSelected,
        // type 2 appends a provider parameter, and type 1 appends nothing more.
        String url = "https://portal.example/"+getString(R.string.language).toUpperCase()+"/app/payment?action="+action+"&accessToken="+ MiFlashApp.getInstance().getUser_2().getAccessToken()+"&productId=" + product;
        if(typoTarjeta == 0) {
            url += "&oppId=" + paymentSelected.getOppId();
        }
        if(typoTarjeta == 2){
            url += "&provider=PSE";
        }

        // The payment page opens in MFWebViewActivity with the plans title and request code 100.
        Intent i = new Intent(getActivity(), MFWebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", getString(R.string.planes));
        startActivityForResult(i, 100);
    }

    private void loadBundles(int tariff){
        try {
            // The answer comes back as GET_BUNDLE, which clears the bundle list before redrawing
            // it.
            MFRoute.callGetBundles(this, getActivity(), tariff);
        } catch (Exception e) {
            MFLog.e("Error callGetTariff: " + e.toString());
        }
    }

    @Override
    public void result(MFResponse response) {
        // Dispatches on the operation name. The subscription and tariff answers each start the
        // next request before processing their own data.
        if(response.getOperation().equals("SUSCRIPTION_TARIFF")){
            loadTariff();
            processSuscription(response);
        }
        else if(response.getOperation().equals("GET_TARIFF")){
            callPaymentsMethod();
            processTariff(response);
        }
        else if(response.getOperation().equals("ACTIVATE_TARIFF")){
            processActivateTariff(response);
        }
        else if(response.getOperation().equals("GET_BUNDLE")){
            // Cleared here because showBundles only appends, and bundles are reloaded after a
            // successful tariff activation.
            linearPaquetesContent.removeAllViews();
            processBundles(response);
        }
        else if(response.getOperation().equals("ACTIVATE_BUNDLE")){
            processActivateBundle(response);
        }
        else if(response.getOperation().equals("PAYMENT_PROFILE")){
            processPaymentsMethod(response);
        }
    }

    private void processPaymentsMethod(MFResponse response){

        // getString below needs the fragment to be attached, so a late answer after detach is
        // dropped.
        if(!isAdded()){
            return; //fragment not attached to an activity
        }

        if(response.getErrorCode()==0){
            // Puts three synthetic entries in front of the parsed list at indexes 0, 1 and 2.
            // Their customer ids 0, -1 and -2 are the values that activateTariff and
            // activateBundle branch on.
            paymentsMethod = MFRecargasParser.processPaymentsMethod(response);
            MFPaymentMethod paymentMethod = new MFPaymentMethod();
            paymentMethod.setCustomerId(0);
            paymentMethod.setOppId("0");
            paymentMethod.setTruncatedNumber(getString(R.string.pagar_con_saldo));
            paymentMethod.setNameType("");
            paymentsMethod.add(0, paymentMethod);

            MFPaymentMethod paymentMethodCredit = new MFPaymentMethod();
            paymentMethodCredit.setCustomerId(-1);
            paymentMethodCredit.setOppId("-1");
            paymentMethodCredit.setTruncatedNumber(getString(R.string.pagar_ahora_credito));
            paymentMethodCredit.setNameType("");
            paymentsMethod.add(1, paymentMethodCredit);

            MFPaymentMethod paymentMethodPse = new MFPaymentMethod();
            paymentMethodPse.setCustomerId(-2);
            paymentMethodPse.setOppId("-2");
            paymentMethodPse.setTruncatedNumber(getString(R.string.pagar_ahora_pse));
            paymentMethodPse.setNameType("");
            paymentsMethod.add(2, paymentMethodPse);
        }
        else{
            // A non-zero error code leaves the previous list in place and only shows a generic
            // message.
            MFUtils.showMessage(getActivity(), "Error");
        }
    }

    private void processBundles(MFResponse response){
        bundles = MFPlanesPaquetesParser.processBundles(response);
        showBundles();
    }

    private void processActivateBundle(MFResponse response){
        MFPlansBundleResponse bundleResponse = MFPlanesPaquetesParser.processActivateBundle(response);
        // An empty error string means success: all bundle cards are cleared, the purchased card is
        // marked, and the main activity refreshes the balance.
        if (bundleResponse.getError().isEmpty()){
            cleanBundlesSelected();
            planPaqueteViewSelected.activate();
            ((MFMainActivity)getActivity()).showSaldo();
        }
        else {
            MFUtils.showMessage(getActivity(), bundleResponse.getErrorLocalizedDescription());
        }
    }

    private void processActivateTariff(MFResponse response){
        // Tariff activation answers have the same shape, so they reuse the bundle parser.
        MFPlansBundleResponse bundleResponse = MFPlanesPaquetesParser.processActivateBundle(response);
        if (bundleResponse.getError().isEmpty()){
            cleanPlansSelected();
            planPaqueteViewSelected.activate();
            // Uses the id stored when the request was sent, so the bundle list matches the new
            // plan.
            loadBundles(this.idPlanActivo);
        }
        else {
            // An insufficient-balance error gets a message with a button that leads to the top-up
            // screen; any other error gets a plain message.
            if (bundleResponse.getError().equals("InsufficientFunds")){
                MFListenerOnClickButton listener = new MFListenerOnClickButton() {
                    @Override
                    public void onClick() {
                        ((MFMainActivity) getActivity()).showRecarga();
                    }
                };
                MFUtils.showMessageRedirect(getActivity(), bundleResponse.getErrorLocalizedDescription(), getString(R.string.recargas), listener, true);
            }
            else{
                MFUtils.showMessage(getActivity(), bundleResponse.getErrorLocalizedDescription());
            }
        }
    }

    private void showNoFunds(String error){
        final Dialog pop = new Dialog(getActivity(), R.style.theme_blanco);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setContentView(R.layout.popup);
        pop.setCancelable(true);

        // The window attributes are copied, widened to fill the screen in both directions, and
        // applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(pop.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        ImageView image = (ImageView)pop.findViewById(R.id.imagen_popup);
        image.setVisibility(View.GONE);
        TextView label = (TextView)pop.findViewById(R.id.texto_popup);
        label.setText(error);

        Button cancel = (Button)pop.findViewById(R.id.cancelar_button);
        cancel.setVisibility(View.GONE);
        Button accept = (Button)pop.findViewById(R.id.aceptar_button);

        accept.setText(getString(R.string.continuar));
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRecarga();
                pop.dismiss();
            }
        });

        pop.show();
        pop.getWindow().setAttributes(lp);
    }

    private void gotoRecarga(){
        ((MFMainActivity)getActivity()).showRecarga();
    }

    private void processTariff(MFResponse response){
        // The parsed plans are kept for getPlanSelected lookups, then drawn.
        planes = MFPlanesPaquetesParser.processPlans(response);
        showPlans();
    }

    private void processSuscription(MFResponse response){
        // The current plan drives both the validity text and which bundles are requested.
        planActual = MFPlanesPaquetesParser.processActualPlan(response);

        if(planActual!=null) {
            // Default tariffs have no renewal date to show, so the validity text is hidden while
            // keeping its space, because INVISIBLE is used rather than GONE.
            if (planActual.getCategory().equals("DEFAULT_TARIFF")) {
                vigenciaText.setVisibility(View.INVISIBLE);
            } else {
                // Parses the renewal timestamp with a UTC ISO pattern that includes milliseconds,
                // then formats it for display in the validity string.
                String dateFinal = MFUtils.getDateToForm(MFUtils.processDate(planActual.getNextReNewalDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), getActivity());
                vigenciaText.setText(getString(R.string.vigencia, dateFinal));
            }

            // Requests the bundles for the current plan; the answer arrives as GET_BUNDLE.
            loadBundles(planActual.getId());
        }
    }
}
