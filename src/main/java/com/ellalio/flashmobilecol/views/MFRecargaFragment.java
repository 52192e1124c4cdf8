/*
 * Runs a phone top-up screen. On view creation it fills both number fields with the logged-in
 * user's MSISDN, locks them, and asks MFRoute for the saved payment profiles. Replies come back
 * through result(), which rebuilds the payment rows. Tapping Recargar validates the form locally,
 * then asks the server to validate the number, and only on success opens the TOPUP page in
 * MFWebViewActivity. Adding a card opens the SAVE page instead. Both pages report back through
 * onActivityResult, which either reloads the payment list or hands a successful receipt to the
 * host MFMainActivity.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.components.MFPaymentsMethodView;
import com.ellalio.flashmobilecol.components.MFPrefixEditText;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerPaymentOnClick;
import com.ellalio.flashmobilecol.models.MFPaymentMethod;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFRecargasParser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFKeys;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;

public class MFRecargaFragment extends Fragment implements View.OnClickListener, MFDelegate {

    /**
     * Smallest top-up amount accepted, inclusive; the upper bound is MFKeys.MAXTOPUP.
     */
    private static final int LIMITE_INFERIOR = 3000;

    private View view;
    private Activity context;
    private TextView subtitleText;
    private TextInputLayout numeroTextInput, numero2TextInput;
    private MFPrefixEditText cantidadText;
    private ScrollView scrollView;
    private Button recargarButton;
    private LinearLayout layoutPaymentsMethod, linearAddCard;
    /**
     * Holds the last parsed server list; it is replaced, not merged, each time a PAYMENT_PROFILE
     * reply arrives.
     */
    private ArrayList<MFPaymentMethod> paymentsMethod = new ArrayList<>();
    /**
     * Stays null until the user taps a payment row; validateForm refuses to continue while it is
     * null, and loadWeb relies on that check.
     */
    private MFPaymentMethod paymentSelected = null;
    /**
     * One instance shared by every payment row, so selection state lives here rather than in the
     * rows.
     */
    private MFListenerPaymentOnClick listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_recarga, container, false);
        this.context = getActivity();

        getArguments();

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        layoutPaymentsMethod = (LinearLayout) view.findViewById(R.id.layout_method_payments);

        subtitleText = (TextView) view.findViewById(R.id.subtitle);
        subtitleText.setText(Html.fromHtml(getString(R.string.haz_recarga_descrippcion)));

        recargarButton = (Button) view.findViewById(R.id.entrar_button);
        cantidadText = (MFPrefixEditText) view.findViewById(R.id.cantidad_text);

        numeroTextInput = (TextInputLayout) view.findViewById(R.id.numero_wrapper);
        numero2TextInput = (TextInputLayout) view.findViewById(R.id.confirma_numero_wrapper);

        linearAddCard = (LinearLayout) view.findViewById(R.id.linear_add_card);
        linearAddCard.setOnClickListener(this);

        numeroTextInput.getEditText().setEnabled(false);
        numeroTextInput.getEditText().setText(MiFlashApp.getInstance().getUser_2().getMSISDN());

        recargarButton.setOnClickListener(this);

        listener = new MFListenerPaymentOnClick() {
            @Override
            public void onClick(MFPaymentMethod paymentsMethod) {
                // Walks all rows so that exactly one row, the one with the tapped method's oppId,
                // ends up active and every other row is deactivated.
                for (int i = 0; i < layoutPaymentsMethod.getChildCount(); i++) {
                    View viewAux = layoutPaymentsMethod.getChildAt(i);
                    if (viewAux instanceof MFPaymentsMethodView) {
                        MFPaymentsMethodView view = (MFPaymentsMethodView) viewAux;
                        if (view.getObject().getOppId() == paymentsMethod.getOppId()) {
                            view.activate();
                        } else {
                            view.deactivate();
                        }
                    }
                }
                paymentSelected = paymentsMethod;
            }
        };

        // The call is asynchronous; the rows appear later, in preparePaymentsMethod, once result()
        // receives the PAYMENT_PROFILE reply.
        callPaymentsMethod();

        numeroTextInput.getEditText().setEnabled(false);
        numero2TextInput.getEditText().setEnabled(false);

        numeroTextInput.getEditText().setText(MiFlashApp.getInstance().getUser_2().getMSISDN());
        numero2TextInput.getEditText().setText(MiFlashApp.getInstance().getUser_2().getMSISDN());

        customFonts();
        return view;
    }

    /**
     * Any exception while starting the request is logged and swallowed, leaving the payment area
     * empty with no message to the user.
     */
    private void callPaymentsMethod() {
        try {
            MFRoute.callGetPaymentProfile(this, getActivity());
        } catch (Exception e) {
            MFLog.e("Error callGetPaymentProfile: " + e.toString());
        }
    }

    private void customFonts() {
    }

    @Override
    public void onClick(View v) {
        if (v == recargarButton) {
            validateForm();
        } else if (v == linearAddCard) {
            loadWebNueva();
        }
    }

    /**
     * Posting to the ScrollView's queue delays the scroll until pending layout and focus changes
     * have run, so getBottom() reflects the field's current position.
     */
    private final void focusOnView(final TextInputLayout textInoutInput) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, textInoutInput.getBottom());
            }
        });
    }

    /**
     * Used for the number field: shows the error inline on the layout, focuses it and scrolls to
     * it. With checkLenghtValues set, anything shorter than 10 characters fails, so "300111222" (9
     * digits) is rejected and "3001112222" passes.
     */
    private boolean checkIsEmpty(TextInputLayout text, boolean checkLenghtValues) {
        if (text.getEditText().getText().toString().isEmpty()) {
            text.setError(getString(R.string.campo_vacio));
            text.setErrorEnabled(true);
            text.getEditText().requestFocus();
            focusOnView(text);
            return false;
        } else {
            if (checkLenghtValues && text.getEditText().getText().toString().length() < 10) {
                text.setError(getString(R.string.longitud_minima));
                text.setErrorEnabled(true);
                text.getEditText().requestFocus();
                focusOnView(text);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same rule as the TextInputLayout overload, but the amount field has no error slot, so
     * failures are reported with MFUtils.showMessage instead.
     */
    private boolean checkIsEmpty(EditText text, boolean checkLenghtValues) {
        if (text.getText().toString().isEmpty()) {
            MFUtils.showMessage(getActivity(), getString(R.string.campo_vacio));
            return false;
        } else {
            if (checkLenghtValues && text.getText().toString().length() < 10) {
                MFUtils.showMessage(getActivity(), getString(R.string.longitud_minima));
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: number present and at least 10 long,
     * amount present, amount inside the allowed range, payment method chosen. Only then is the
     * remote number check started.
     */
    private void validateForm() {
        // Clears errors left by an earlier attempt so that only the current failure is shown.
        cleanFields();
        if (!checkIsEmpty(numeroTextInput, true)) {
            return;
        }

        if (!checkIsEmpty(cantidadText, false)) {
            return;
        }

        final String cantidadString = cantidadText.getText().toString();

        try {
            // Parsing as float allows decimals: "3000" and "3000.5" pass the lower bound,
            // "2999.99" fails, and non-numeric text such as "abc" throws and is caught below with
            // the same message.
            float cantidadInt = new Float(cantidadString);
            if (cantidadInt < LIMITE_INFERIOR || cantidadInt > MFKeys.MAXTOPUP) {
                MFUtils.showMessage(getActivity(), getString(R.string.introduce_cantidad_validad_recarga));
                return;
            }
        } catch (Exception e) {
            MFUtils.showMessage(getActivity(), getString(R.string.introduce_cantidad_validad_recarga));
            return;
        }

        if (paymentSelected == null) {
            MFUtils.showMessage(getActivity(), getString(R.string.selecciona_forma_pago));
            return;
        }

        validateMSISDN();
    }

    private void cleanFields() {
        numeroTextInput.setErrorEnabled(false);
        numero2TextInput.setErrorEnabled(false);
    }

    private void validateMSISDN() {
        try {
            // The 10-digit local number is sent with a fixed "57" prefix, the same form loadWeb
            // puts in the msisdn parameter.
            MFRoute.callValidateMSISDN(this, getActivity(), "57" + numeroTextInput.getEditText().getText().toString());
        } catch (Exception e) {
            MFLog.e("Error validateMSISDN: " + e.toString());
        }
    }

    /**
     * Entry point for every MFRoute reply, dispatched by operation name; replies with any other
     * operation are ignored.
     */
    @Override
    public void result(MFResponse object) {
        if (object.getOperation().equals("VALIDATE_MSISDN")) {
            processValidate(object);
        } else if (object.getOperation().equals("PAYMENT_PROFILE")) {
            processPaymentsMethod(object);
        }
    }

    /**
     * A non-zero error code shows a generic message and keeps the previously shown rows.
     */
    private void processPaymentsMethod(MFResponse object) {
        if (object.getErrorCode() == 0) {
            paymentsMethod = MFRecargasParser.processPaymentsMethod(object);
            preparePaymentsMethod();
        } else {
            MFUtils.showMessage(getActivity(), "Error");
        }
    }

    private void preparePaymentsMethod() {

        // The reply can arrive after the fragment has left its activity, when getString and the
        // stored context can no longer be used, so the rebuild is skipped.
        if (!isAdded()) return;
        // Clearing first keeps repeated reloads, such as the one after adding a card, from
        // duplicating rows.
        layoutPaymentsMethod.removeAllViews();

        for (int i = 0; i < paymentsMethod.size(); i++) {
            MFPaymentsMethodView paymentsMethodView = new MFPaymentsMethodView(context);
            MFPaymentMethod MFMethod = paymentsMethod.get(i);
            paymentsMethodView.setContent(MFMethod, listener);
            layoutPaymentsMethod.addView(paymentsMethodView);
        }

        // Two synthetic entries always follow the saved ones. customerId -1 marks the new-card
        // option and -2 the debit-account (PSE) option; loadWeb branches on these values.
        MFPaymentsMethodView paymentsMethodView = new MFPaymentsMethodView(context);
        MFPaymentMethod MFMethod = new MFPaymentMethod();
        MFMethod.setCustomerId(-1);
        MFMethod.setOppId("-1");
        MFMethod.setTruncatedNumber(getString(R.string.tipo_recarga));
        MFMethod.setNameType("");
        paymentsMethodView.setContent(MFMethod, listener);
        layoutPaymentsMethod.addView(paymentsMethodView);

        MFPaymentsMethodView paymentsMethodViewPSE = new MFPaymentsMethodView(context);
        MFPaymentMethod MFMethodPSE = new MFPaymentMethod();
        MFMethodPSE.setCustomerId(-2);
        MFMethodPSE.setOppId("-2");
        MFMethodPSE.setTruncatedNumber(getString(R.string.cuenta_debito));
        MFMethodPSE.setNameType("");
        paymentsMethodViewPSE.setContent(MFMethodPSE, listener);
        layoutPaymentsMethod.addView(paymentsMethodViewPSE);
    }

    /**
     * Two levels of error: the transport error code, then the parsed response's own error, whose
     * message is shown to the user as is.
     */
    private void processValidate(MFResponse object) {
        if (object.getErrorCode() == 0) {
            MFUserResponse userResponse = MFUserParser.processValidateForRecarga(object, false);
            if (userResponse.getError() == 0) {
                loadWeb();
            } else {
                MFUtils.showMessage(getActivity(), userResponse.getMessage());
            }
        } else {
            MFUtils.showMessage(getActivity(), "Error");
        }
    }

    /**
     * Opens the page that saves a new card. It shares request code 100 with the top-up page;
     * processResult tells them apart by the missing state extra.
     */
    private void loadWebNueva() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://payments.example/");
        sb.append(getString(R.string.language).toUpperCase());
        sb.append("/app/payment?action=SAVE&accessToken=");
        sb.append(MiFlashApp.getInstance().getUser_2().getAccessToken());

        Intent i = new Intent(getActivity(), MFWebViewActivity.class);
        i.putExtra("url", sb.toString());
        i.putExtra("title", getString(R.string.recargas_unica));
        startActivityForResult(i, 100);
    }

    /**
     * Builds the top-up URL from the form. For example, number 3001112222, amount 5000 and a saved
     * card with oppId "abc" add "&msisdn=573001112222&amount=5000&oppId=abc". The new-card entry
     * (-1) adds neither oppId nor provider, and the PSE entry (-2) adds "&provider=PSE".
     */
    private void loadWeb() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://payments.example/");
        sb.append(getString(R.string.language).toUpperCase());
        sb.append("/app/payment?action=TOPUP&accessToken=");
        sb.append(MiFlashApp.getInstance().getUser_2().getAccessToken());
        sb.append("&msisdn=57");
        sb.append(numeroTextInput.getEditText().getText().toString());
        sb.append("&amount=");
        sb.append(cantidadText.getText().toString());

        if (paymentSelected.getCustomerId() != -1 && paymentSelected.getCustomerId() != -2) {
            sb.append("&oppId=");
            sb.append(paymentSelected.getOppId());
        }

        if (paymentSelected.getCustomerId() == -2) {
            sb.append("&provider=PSE");
        }

        Intent i = new Intent(getActivity(), MFWebViewActivity.class);
        i.putExtra("url", sb.toString());
        i.putExtra("title", getString(R.string.recargas_unica));
        startActivityForResult(i, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 100; cancelled or other results are
        // ignored.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                // Any exception thrown while reading the extras or processing the result is only
                // logged.
                try {
                    final String transactionId = data.getStringExtra("transactionId");
                    final String amount = data.getStringExtra("amount");
                    final String msisdn = data.getStringExtra("msisdn");

                    final String authorityString = data.getStringExtra("authority");
                    final String stateString = data.getStringExtra("state");

                    processResult(authorityString, transactionId, amount, msisdn, stateString);
                } catch (Exception e) {
                    MFLog.e("TODO ERROR");
                }
            }
        }
    }

    /**
     * Any authority other than "payment-done" counts as failure. Within "payment-done", a state
     * value other than the four handled cases shows nothing.
     */
    private void processResult(String authority, String transactionId, String amount, String msisdn, String state) {

        if (authority.equals("payment-done")) {
            if (state == null) {
                // The add-card page comes back without a state: the saved card is shown on reload.
                callPaymentsMethod();
            } else if (state.equals("failed")) {
                MFUtils.showMessage(getActivity(), getString(R.string.pago_failed_recarga));
            } else if (state.equals("pending")) {
                MFUtils.showMessage(getActivity(), getString(R.string.pago_pending_recarga));
            } else if (state.equals("successful")) {
                showResultOK(transactionId, amount, msisdn);
            }
        } else {
            showResultNOK();
        }
    }

    private void showResultNOK() {
        MFUtils.showMessage(getActivity(), getString(R.string.error_pago_recarga));
    }

    /**
     * The bundle keys must match the ones MFRecargaOkFragment reads. The cast requires the host
     * activity to be MFMainActivity.
     */
    private void showResultOK(String transactionId, String amount, String msisdn) {
        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", transactionId);
        bundle.putString("amount", amount);
        bundle.putString("msisdn", msisdn);
        ((MFMainActivity) getActivity()).showRecargaOK(bundle);
    }

}
