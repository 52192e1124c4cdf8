/*
 * Runs a balance transfer to another phone number in three server round trips. Creating the view
 * requests the transfer rules, and each reply arrives in result(), which routes it by operation
 * name. A button press checks the form locally, then asks the server to validate the destination
 * number, and only a successful validation sends the transfer. The shared transferRules field
 * gates the button, bounds the amount and supplies the currency.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.components.MFPrefixEditText;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFTransferRules;
import com.ellalio.flashmobilecol.parsers.MFOperationsParser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import org.json.JSONObject;

public class MFTransferirDatosFragment extends Fragment implements View.OnClickListener,MFDelegate {

	private TextInputLayout numeroTextInput;
	private TextInputLayout numero2TextInput;

	private TextView limiteText;
	private MFPrefixEditText cantidadText;

	private ScrollView scrollView;


	private Button transfButton;

	private Activity context;
	private View view;

	/**
	 * Stays null until processRules parses a rules reply, and a failed parse sets it back to null;
	 * while null, a button press only shows the limites_no_procesados message.
	 */
	MFTransferRules transferRules;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_transferir_saldo, container, false);
		
		context = (Activity) getActivity();

		scrollView = (ScrollView) view.findViewById(R.id.scrollview);

		limiteText = (TextView) view.findViewById(R.id.limite_text);

		cantidadText = (MFPrefixEditText) view.findViewById(R.id.cantidad_text);
		numeroTextInput = (TextInputLayout) view.findViewById(R.id.numero_wrapper);
		numero2TextInput = (TextInputLayout) view.findViewById(R.id.confirma_numero_wrapper);

		transfButton = (Button) view.findViewById(R.id.entrar_button);
		transfButton.setOnClickListener(this);
		
		// The rules are requested once per view creation, with this fragment as the delegate whose
		// result() receives the reply.
		callGetRules();
		return view;
	}

	private void callGetRules() {
		try {

			MFRoute.callGetRulesTransfer(this, getActivity());

		} catch (Exception e) {
			// The failure is only logged, so transferRules stays null and the button keeps
			// refusing to validate.
			MFLog.e("Error callGetRules: " + e.toString());

		}
	}

	private void callTransfer(){
		try {

			JSONObject j = new JSONObject();
			// The fixed prefix 57 goes before the typed digits, as in validateMSISDN; for example,
			// 3001234567 is sent as 573001234567.
			j.put("msisdn", "57"+numeroTextInput.getEditText().getText().toString());
			// The amount is sent as the raw field text, already range-checked in validateForm.
			j.put("amount", cantidadText.getText().toString());
			j.put("currency", transferRules.getCurrency());

			MFRoute.callTransfer(this, getActivity(), j);

		} catch (Exception e) {
			MFLog.e("Error callTransfer: " + e.toString());
		}
	}

	@Override
	public void onClick(View view) {
		if (view == transfButton) {
			if (transferRules!=null) {
				validateForm();
			}else{
				MFUtils.showMessage(getActivity(), getString(R.string.limites_no_procesados));
			}
		}
	}

	private final void focusOnView(final View view) {
		// Posting defers the scroll until after queued UI work, such as the preceding focus
		// request; it scrolls vertically to the target's bottom coordinate.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, view.getBottom());
			}
		});
	}

	/**
	 * Returns true when the field passes; with checkQuantity, text shorter than 10 characters also
	 * fails, so nine digits gives longitud_minima. The error is shown inline on the layout, and
	 * focus moves to the failing field.
	 */
	private boolean checkIsEmpty(TextInputLayout editText, boolean checkQuantity) {

		if (editText.getEditText().getText().toString().isEmpty()) {
			editText.setError(getString(R.string.campo_vacio));
			editText.setErrorEnabled(true);
			editText.getEditText().requestFocus();
			focusOnView(editText);
			return false;
		} else if (checkQuantity) {
			if (editText.getEditText().getText().toString().length()<10) {
				editText.setError(getString(R.string.longitud_minima));
				editText.setErrorEnabled(true);
				editText.getEditText().requestFocus();
				focusOnView(editText);
				return false;
			}
		}
		return true;
	}

	/**
	 * Same checks for a plain EditText, but errors appear as a message through MFUtils instead of
	 * inline on the field.
	 */
	private boolean checkIsEmpty(EditText editText, boolean checkQuantity) {

		if (editText.getText().toString().isEmpty()) {

			MFUtils.showMessage(getActivity(),getString(R.string.campo_vacio));

			editText.requestFocus();
			focusOnView(editText);
			return false;
		} else if (checkQuantity) {
			if (editText.getText().toString().length()<10) {

				MFUtils.showMessage(getActivity(), getString(R.string.longitud_minima));

				editText.requestFocus();
				focusOnView(editText);
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: number, confirmation, amount,
	 * equality of the two numbers, then the amount range; only then is the server asked.
	 */
	private void validateForm() {
		View view = numeroTextInput.getEditText();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// Clears errors from the previous attempt so only the current failure is shown.
		cleanInput(numeroTextInput);
		cleanInput(numero2TextInput);

		if (!checkIsEmpty(numeroTextInput, true))
			return;
		if (!checkIsEmpty(numero2TextInput, true))
			return;
		if (!checkIsEmpty(cantidadText, false))
			return;

		// Compares the exact texts, so any difference in characters counts as a mismatch.
		if (!numeroTextInput.getEditText().getText().toString().equals(numero2TextInput.getEditText().getText().toString())) {
			numeroTextInput.setError(getString(R.string.no_equals));
			numeroTextInput.setErrorEnabled(true);
			numero2TextInput.setError(getString(R.string.no_equals));
			numero2TextInput.setErrorEnabled(true);
			return;
		}

		long amount = new Integer(cantidadText.getText().toString());
		// Both bounds are inclusive: with min 1000 and max 50000, both 1000 and 50000 pass and 999
		// fails.
		if (amount<transferRules.getMinTransfer() || amount>transferRules.getMaxTransfer()) {

			MFUtils.showMessage(getActivity(),getString(R.string.introduce_cantidad_valida));
			return;
		}

		validateMSISDN();
	}

	private void cleanInput(TextInputLayout text) {
		text.setError(getString(R.string.no_equals));
		// Disabling the error hides whatever message was set.
		text.setErrorEnabled(false);
	}

	private void validateMSISDN() {
		try {
			MFRoute.callValidateMSISDN(this, getActivity(), "57"+numeroTextInput.getEditText().getText().toString());

		} catch (Exception e) {
			MFLog.e("Error validateMSISDN: " + e.toString());
		}
	}

	/**
	 * Operations other than the three named are ignored.
	 */
	@Override
	public void result(MFResponse response) {
		if (response.getOperation().equals("VALIDATE_MSISDN")) {
			processValidate(response);
		}else if (response.getOperation().equals("TRANSFER")) {
			processTransfer(response);
		}else if (response.getOperation().equals("TRANSFER_RULES")) {
			processRules(response);
		}
	}
	
	private void processRules(MFResponse response) {
		transferRules = MFOperationsParser.processTransferRules(response);
		
		if (transferRules != null) {
			String min  = MFUtils.formatAmount(transferRules.getMinTransfer());
			String max  = MFUtils.formatAmount(transferRules.getMaxTransfer());

			limiteText.setText("(Min " + min + " - Max " + max  + ")");		

			// Prefills the amount with the minimum, which always passes the range check.
			cantidadText.setText(String.valueOf(transferRules.getMinTransfer()));
		}
	}

	private void processTransfer(MFResponse response) {
		String result = MFOperationsParser.processTransfer(response);
		// The parser returns "OK" on success; any other string is shown to the user as the
		// message.
		if (result.equals("OK")){
			// Uses the device-wide system locale rather than the app's resources to pick the word
			// order.
			String lang = Resources.getSystem().getConfiguration().locale.getLanguage();

			String transferedMsg = "$"+ cantidadText.getText().toString() + " "+getString(R.string.se_ha_transferido)+" " + getString(R.string.al_numero)+" " +  numeroTextInput.getEditText().getText().toString();
			// Spanish puts the phrase before the amount; otherwise an amount of 5000 reads "$5000
			// <se_ha_transferido> <al_numero> 3001234567".
			if (lang.equals("es")){
				transferedMsg = getString(R.string.se_ha_transferido) +" " +  "$"+ cantidadText.getText().toString()+ " " +getString(R.string.al_numero)+" " +  numeroTextInput.getEditText().getText().toString();
			}

			MFUtils.showMessage(getActivity(), transferedMsg);
			// Only the two number fields are cleared; the amount keeps its value for the next
			// transfer.
			numeroTextInput.getEditText().setText("");
			numero2TextInput.getEditText().setText("");
		}else{
			MFUtils.showMessage(getActivity(), result);
		}
	}

	private void processValidate(MFResponse response) {
		// Two levels must both be zero: the response's error code and the parsed user error. Only
		// then is the transfer sent.
		if (response.getErrorCode()==0) {
			MFUserResponse userResponse = MFUserParser.processValidateMSISDN(response);
			if (userResponse.getError()==0) {
				callTransfer();
			}else{
				MFUtils.showMessage(getActivity(),userResponse.getMessage());
			}
		}else{
			MFUtils.showMessage(getActivity(), getString(R.string.error_al_procesar_la_operacion));
		}
	}

}
