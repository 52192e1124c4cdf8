/*
 * Sets up or cancels a scheduled mobile top-up charged to a saved card. On creation it requests
 * the payment profile. That response reaches result(), which parses and shows the card list and
 * then requests the saved auto-top-up settings, so a saved schedule is restored after the cards it
 * points to are loaded. The user picks either a day of the month or a day interval in
 * single-choice dialogs; both write the shared tipoFrecuency and intervalo fields that confirm
 * later sends. Adding a card opens a web view, and its result reloads the profile, which restarts
 * the same chain.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFCardAdapter;
import com.ellalio.flashmobilecol.components.MFPrefixEditText;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFAutoTopupSettings;
import com.ellalio.flashmobilecol.models.MFPaymentMethod;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFResponseAutotop;
import com.ellalio.flashmobilecol.models.MFResponseRecurrent;
import com.ellalio.flashmobilecol.parsers.MFRecargasParser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;
import com.ellalio.flashmobilecol.utils.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens for clicks on its own views and, as MFDelegate, receives every network response through
 * result(), which dispatches on the operation name.
 */
public class MFRecargaRecurrenteFragment extends Fragment implements View.OnClickListener, MFDelegate {

    private View view;
    private Activity context;
    private RadioButton radioTerminos;
    private TextView terminosText;
    private MFPrefixEditText amountText;
    private Button confirmarButton;
    private SwitchCompat recargaProgramadaSwitch;
    private ListView listView;
    private LinearLayout linearAddCard;

    private MFCardAdapter adapter;
    /**
     * Stays null until a payment profile parses to a non-null list; while null, confirm is
     * disabled with the switch on, and cancelling skips the server call.
     */
    private ArrayList<MFPaymentMethod> tarjetas = null;
    /**
     * Set by tapping a list row or by matching the saved schedule's card; its oppId is what gets
     * posted.
     */
    private MFPaymentMethod tarjetaSelected;
    MFResponseAutotop responseAutotop = null;
    private MFAutoTopupSettings autoTopupSettings;

    private TextView diaText;
    private TextView intervaloText;
    private LinearLayout linearDias;
    private LinearLayout linearIntervalos;
    private ImageView pickerDia;
    private ImageView pickerIntervalo;
    /**
     * Empty until a day or interval is chosen or loaded, then "MONTHLY" or "INTERVALDAYS";
     * checkForm rejects empty when the switch is on, and the value decides which key intervalo is
     * sent under.
     */
    private String tipoFrecuency = "";
    /**
     * Holds the raw value from diasElements, intervaloElements or the server settings, never the
     * label shown on screen.
     */
    private String intervalo = "";

    /**
     * Label and value arrays are parallel: index n of a ToShow array is the label for index n of
     * the matching Elements array, and the boolean arrays mark which index is checked so a dialog
     * reopens with it preselected.
     */
    private CharSequence[] diasToShow;
    private CharSequence[] diasElements;
    private boolean[] diasSelected;

    private int diaSelected;


    private CharSequence[] intervaloElements;
    private CharSequence[] intervaloToShow;


    private boolean[] intervalosSelected;

    private int intervaloSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_recarga_recurrente, container, false);
        context = getActivity();
        getArguments();
        listView = view.findViewById(R.id.radioGroup);
        terminosText = view.findViewById(R.id.terminos_text);
        terminosText.setOnClickListener(this);
        pickerDia = view.findViewById(R.id.picker_dia);
        pickerIntervalo = view.findViewById(R.id.picker_intervalo);
        radioTerminos = view.findViewById(R.id.radio_terminos);
        amountText = view.findViewById(R.id.amount_recarga_recurrente);
        confirmarButton = view.findViewById(R.id.confirmar_button);
        confirmarButton.setOnClickListener(this);
        recargaProgramadaSwitch = view.findViewById(R.id.recarga_programada_switch);
        diaText = view.findViewById(R.id.dia_text);
        intervaloText = view.findViewById(R.id.intervalo_text);
        linearDias = view.findViewById(R.id.linear_dias);
        linearIntervalos = view.findViewById(R.id.linear_intervalos);
        linearAddCard = view.findViewById(R.id.linear_add_card);
        linearAddCard.setOnClickListener(this);
        linearDias.setOnClickListener(this);
        linearIntervalos.setOnClickListener(this);

        // The profile request starts the chain: profile, then settings, then restoring the saved
        // schedule into the form.
        callPaymentProfile();
        prepareDialogData();

        // Toggling the switch re-checks confirm, because turning it on with no loaded cards must
        // disable the button.
        recargaProgramadaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkButtonConfirmar();
            }
        });
        return view;
    }

    private void prepareDialogData() {
        diasToShow = getResources().getStringArray(R.array.dias_array_to_show);
        diasElements = getResources().getStringArray(R.array.dias_array);

        intervaloElements = getResources().getStringArray(R.array.intervalos_array);
        intervaloToShow = getResources().getStringArray(R.array.intervalos_array_to_show);

        // Boolean arrays match their value arrays in length and start all false, so getSelected
        // returns -1 and the dialogs first open with nothing checked.
        diasSelected = new boolean[diasElements.length];
        intervalosSelected = new boolean[intervaloElements.length];
        diaSelected = -1;
        intervaloSelected = -1;

    }

    private void showCreditCard() {
        adapter = new MFCardAdapter(getActivity(), R.layout.layout_tarjeta, tarjetas, this);

        listView.setAdapter(adapter);

        // The height is recomputed here and again after every tap, so the list's height follows
        // the current rows and selection.
        Utility.setListViewHeightBasedOnChildren(listView);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is kept twice: in the adapter so the row is drawn as chosen, and
                // in tarjetaSelected so callAutotopup can send its oppId.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                tarjetaSelected = tarjetas.get(position);
                Utility.setListViewHeightBasedOnChildren(listView);
            }
        });
    }

    /**
     * One dialog serves both pickers, and linear decides which mode a choice switches to. Tapping
     * item n clears the array, marks n, writes its label into destino, resets the other picker's
     * label and colours, and stores the raw value. For example, tapping index 4 in the day dialog
     * sets tipoFrecuency to MONTHLY and intervalo to diasElements[4].
     */
    public void showDialog(final CharSequence[] valores, final boolean[] seleccionados,
                           String title, final TextView destino, int selectedIndex, final LinearLayout linear) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // The choice takes effect when an item is tapped, not through this positive button.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Button okButton = ((AlertDialog) dialog).getButton(which);
                okButton.setVisibility(View.INVISIBLE);

            }
        });
        // The checked item comes from the boolean array rather than selectedIndex; -1 tells the
        // dialog to show no item checked.
        builder.setSingleChoiceItems(valores, getSelected(seleccionados),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int n) {
                        // Clearing first keeps at most one entry true, which getSelected relies
                        // on.
                        resetSeleccionados(seleccionados);

                        seleccionados[n] = true;
                        String valor = valores[n].toString();
                        destino.setText(valor);

                        // Choosing a day switches to monthly mode; choosing an interval switches to interval mode
                        if (linear == linearDias) {
                            intervaloText.setText(getString(R.string.intervalo));
                            tipoFrecuency = "MONTHLY";
                            intervaloSelected = -1;
                            pickerDia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.violeta));
                            pickerIntervalo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gris));
                            intervalo = diasElements[n].toString();
                        } else {
                            diaText.setText(getString(R.string.dia));
                            tipoFrecuency = "INTERVALDAYS";
                            diaSelected = -1;
                            pickerIntervalo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.violeta));
                            pickerDia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gris));
                            intervalo = intervaloElements[n].toString();
                        }

                        dialog.dismiss();
                    }
                });
        builder.show();
    }


    /**
     * Returns the first true index, or -1 when none is set, which is the dialog's value for no
     * preselection.
     */
    public int getSelected(boolean[] seleccionados) {
        int n;
        for (n = 0; n < seleccionados.length; n++) {
            if (seleccionados[n] == true)
                return n;
        }
        return -1;
    }

    public void resetSeleccionados(boolean[] seleccionados) {
        for (int n = 0; n < seleccionados.length; n++) {
            seleccionados[n] = false;
        }
    }

    /**
     * Dispatches by comparing the clicked view's identity with the stored fields.
     */
    @Override
    public void onClick(View view) {
        if (view == linearAddCard) {
            loadWeb();
        } else if (view == linearDias) {
            showDialog(diasToShow, diasSelected, getResources().getString(R.string.selecciona_rango_dias), diaText, diaSelected, linearDias);
        } else if (view == linearIntervalos) {
            showDialog(intervaloToShow, intervalosSelected, getResources().getString(R.string.selecciona_rango_intervalos), intervaloText, intervaloSelected, linearIntervalos);
        } else if (view == confirmarButton) {
            checkForm();
        } else if (view == terminosText) {
            // Opens the policy address from resources in whatever app handles ACTION_VIEW.
            String url = getString(R.string.politica_general);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

    }

    /**
     * Validation runs only with the switch on; with it off, the flow goes straight to
     * callAutotopup, which then cancels. The amount must parse as an int between 3000 and 200000
     * inclusive: "2999" fails, "3000" passes, and "3,000", "abc" or a value too large for int
     * throw NumberFormatException and get the same message.
     */
    private void checkForm() {
        if (recargaProgramadaSwitch.isChecked()) {
            if (tipoFrecuency.isEmpty()) {
                MFUtils.showMessage(getActivity(), getString(R.string.selecciona_periodo_recarga));
                return;
            }
            if (amountText.getText().toString().isEmpty()) {
                MFUtils.showMessage(getActivity(), getString(R.string.inserta_cantidad));
                return;
            }

            try {
                int a = Integer.parseInt(amountText.getText().toString());
                if (a < 3000 || a > 200000) {
                    MFUtils.showMessage(getActivity(), getString(R.string.introduce_cantidad_validad_recarga));
                    return;
                }

            } catch (NumberFormatException e) {
                MFUtils.showMessage(getActivity(), getString(R.string.introduce_cantidad_validad_recarga));
                return;
            }
        }
        callAutotopup();
    }

    /**
     * Builds the card-saving page address from the upper-cased language resource and the current
     * user's access token, then opens it in the in-app web view under request code 100.
     */
    private void loadWeb() {
        String url = "https://payments.example/" + getString(R.string.language).toUpperCase() + "/app/payment"
                + "?action=SAVE"
                + "&accessToken=" + MiFlashApp.getInstance().getUser_2().getAccessToken();

        Intent intent = new Intent(getActivity(), MFWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.recargas_recurrente));
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 that also returns result code 100 is handled; its "authority"
        // extra carries the outcome.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                try {
                    String resultMessage = data.getStringExtra("authority");
                    processResult(resultMessage);
                } catch (Exception e) {
                    MFLog.e("TODO ERROR");
                }
            }
        }
    }

    private void showResultNOK() {
        MFUtils.showMessage(getActivity(), getString(R.string.error_add_creditcard));
    }

    private void showResultOK() {
        callPaymentProfile();
    }


    /**
     * Only "payment-done" counts as success and reloads the cards. If the extra is missing, equals
     * throws, and the caller catches and logs it.
     */
    private void processResult(String resultMessage) {
        if (resultMessage.equals("payment-done")) {
            showResultOK();
        } else {
            showResultNOK();
        }
    }

    /**
     * A PAYMENT_PROFILE response always triggers a settings fetch, so every profile reload (start,
     * card added, card removed) re-applies the saved schedule.
     */
    @Override
    public void result(MFResponse response) {
        if (response.getOperation().equals("AUTOTOPUP_SETTINGS")) {
            processAutotopSettings(response);
        } else if (response.getOperation().equals("PAYMENT_PROFILE")) {
            processPaymentProfile(response);
            callGetAutoTopupSettings();
        } else if (response.getOperation().equals("REMOVE_CREDITCARD")) {
            processRemoveCreditcard(response);
        } else if (response.getOperation().equals("POST_AUTOPAYMENT")) {
            processSetAutotop(response);
        } else if (response.getOperation().equals("AUTOTOPUP_CANCEL_REQUEST")) {
            processCancelAutotop(response);
        }
    }

    private void processCancelAutotop(MFResponse response) {
        // A positive error code shows the server's message; a null result or a code of 0 or below
        // shows the deactivated message.
        MFResponseRecurrent responseAutotop = MFRecargasParser.procesarAutotop(response);
        if (responseAutotop != null && responseAutotop.getErrorCode() > 0) {
            MFUtils.showMessage(getActivity(), responseAutotop.getErrorMessage());
        } else {
            MFUtils.showMessage(getActivity(), getString(R.string.recarga_programada_desactivada));
        }
    }

    private void processSetAutotop(MFResponse response) {
        // A null parse result is shown as activation; a non-null result shows its message only
        // when the error code is positive, and otherwise shows nothing.
        MFResponseRecurrent responseAutotop = MFRecargasParser.procesarAutotop(response);
        if (responseAutotop == null) {
            MFUtils.showMessage(getActivity(), getString(R.string.recarga_programada_activada));
        } else {
            if (responseAutotop.getErrorCode() > 0) {
                MFUtils.showMessage(getActivity(), responseAutotop.getErrorMessage());
            }
        }
    }

    private void processRemoveCreditcard(MFResponse response) {
        // An empty message from the parser means the removal worked, so the card list is reloaded.
        String message = MFUserParser.processCards(response);
        if (message.isEmpty()) {
            callPaymentProfile();
        } else {
            MFUtils.showMessage(getActivity(), message);
        }
    }

    private void processPaymentProfile(MFResponse u) {
        // When parsing yields null, the previous list stays on screen, but confirm is still
        // re-evaluated against the null field.
        tarjetas = MFRecargasParser.processPaymentsMethod(u);
        if (tarjetas != null) {
            showCreditCard();
        }
        checkButtonConfirmar();
    }

    private void checkButtonConfirmar() {
        // Confirm is disabled only when the switch is on and no cards are loaded; with the switch
        // off it stays enabled, so a cancel can be sent.
        if (recargaProgramadaSwitch.isChecked() && tarjetas == null) {
            confirmarButton.setBackgroundResource(R.drawable.boton_noactivo);
            confirmarButton.setEnabled(false);
        } else {
            confirmarButton.setBackgroundResource(R.drawable.boton_activo);
            confirmarButton.setEnabled(true);
        }
    }

    private void processAutotopSettings(MFResponse u) {
        // A non-empty scheduleOppId means a schedule exists, and its card, frequency, amount and
        // day or interval are copied into the form; an empty id leaves the form untouched.
        autoTopupSettings = MFRecargasParser.procesarAutotopSettings(u);
        if (!autoTopupSettings.getScheduleOppId().isEmpty()) {
            highligthCard(autoTopupSettings.getScheduleOppId());
            tipoFrecuency = autoTopupSettings.getFrecuency();
            amountText.setText(autoTopupSettings.getAmount());
            if (tipoFrecuency.equals("INTERVALDAYS")) {
                intervalo = autoTopupSettings.getInterval();
                intervaloText.setText(prepareIntervaloToShow(intervalo));
                pickerDia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gris));
                pickerIntervalo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.violeta));
            } else {
                intervalo = autoTopupSettings.getDayOfMonth();
                // The day of the month is 1-based and the arrays are 0-based, so "15" marks and
                // shows index 14.
                diasSelected[Integer.parseInt(intervalo) - 1] = true;
                diaText.setText(diasToShow[Integer.parseInt(intervalo) - 1]);
                pickerDia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.violeta));
                pickerIntervalo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gris));
            }
            // setChecked fires the switch listener, which re-runs checkButtonConfirmar.
            recargaProgramadaSwitch.setChecked(true);
            // isAdded guards getActivity, which would be null once the fragment is detached.
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogMessage();
                    }
                });
            }
        }
    }

    /**
     * Shows a popup that fills the screen and closes with its OK button. The layout parameters are
     * copied from the dialog window and applied after show(). Any exception is swallowed, so a
     * failing popup cannot interrupt restoring the settings.
     */
    private void showDialogMessage() {
        try {
            final Dialog pop = new Dialog(context, R.style.theme_blanco);
            pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pop.setContentView(R.layout.popup_message);
            pop.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(pop.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            Button okButton = pop.findViewById(R.id.ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pop.dismiss();
                }
            });
            pop.show();
            pop.getWindow().setAttributes(lp);
        } catch (Exception ex) {
        }

    }

    /**
     * Finds the raw interval's index, returns the label at that index and marks it checked; with
     * no match it returns "" and marks nothing.
     */
    private String prepareIntervaloToShow(String intervalo) {
        String toShow = "";
        for (int a = 0; a < intervaloElements.length; a++) {
            if (intervaloElements[a].equals(intervalo)) {
                toShow = intervaloToShow[a].toString();
                intervalosSelected[a] = true;
                break;
            }
        }
        return toShow;
    }


    /**
     * Selects the card whose oppId matches the schedule; with no match, or no cards loaded, the
     * selection is left as it was.
     */
    private void highligthCard(String scheduleOppId) {
        if (tarjetas != null) {
            for (int a = 0; a < tarjetas.size(); a++) {
                MFPaymentMethod pm = tarjetas.get(a);
                if (pm.getOppId().equals(scheduleOppId)) {
                    adapter.setSelectedIndex(a);
                    tarjetaSelected = tarjetas.get(a);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * pos indexes tarjetas; an out-of-range index or a null list throws, and the exception is only
     * logged. The reply arrives as REMOVE_CREDITCARD.
     */
    public void callRemoveCreditcard(int pos) {
        try {
            MFRoute.callRemoveCreditcard(this, getActivity(), tarjetas.get(pos).getId());
        } catch (Exception e) {
            MFLog.e("Error callRemoveCreditcard: " + e.toString());
        }
    }

    /**
     * Request failures are only logged, and no message is shown; the same holds for the settings
     * request below.
     */
    private void callPaymentProfile() {
        try {
            MFRoute.callGetPaymentProfile(this, getActivity());
        } catch (Exception e) {
            MFLog.e("Error callGetPaymentProfile: " + e.toString());
        }
    }

    private void callGetAutoTopupSettings() {
        try {
            MFRoute.callGetAutoTopupSettings(this, getActivity());
        } catch (Exception e) {
            MFLog.e("Error callGetAutoTopupSettings: " + e.toString());
        }
    }

    /**
     * Nothing is sent unless the terms radio button is checked. With the switch off, the schedule
     * is cancelled on the server if cards are loaded; otherwise only a local message appears. With
     * it on, a monthly day-15 choice sends amount (the text as typed, e.g. "5000"), frequency
     * "MONTHLY", the card's oppId and dayOfMonth "15"; interval mode sends interval instead. Any
     * exception is logged.
     */
    private void callAutotopup() {
        try {
            if (radioTerminos.isChecked()) {
                if (!recargaProgramadaSwitch.isChecked()) {
                    if (tarjetas != null) {
                        MFRoute.callCancelAutotopup(this, getActivity());
                    } else {
                        MFUtils.showMessage(getActivity(), getString(R.string.recurrente_cancelada));
                    }
                } else {
                    JSONObject param = new JSONObject();
                    param.put("amount", amountText.getText().toString());
                    param.put("frequency", tipoFrecuency);
                    param.put("oppId", tarjetaSelected.getOppId());
                    if (tipoFrecuency.equals("MONTHLY"))
                        param.put("dayOfMonth", intervalo);
                    else
                        param.put("interval", intervalo);

                    MFRoute.callSetAutotopup(this, getActivity(), param);
                }
            } else {
                MFUtils.showMessage(getActivity(), getString(R.string.accept_terms_and_conditions));
            }
        } catch (Exception e) {
            MFLog.e("Error callAutotopup: " + e.toString());
        }
    }

}
