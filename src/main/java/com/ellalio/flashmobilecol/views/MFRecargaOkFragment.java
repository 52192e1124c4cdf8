/*
 * Shows the receipt of a successful top-up. The number, transaction id and amount come from the
 * fragment arguments under the keys MFRecargaFragment.showResultOK fills. The date and time shown
 * are the device clock at view creation, not the transaction time. Continuing returns the host
 * MFMainActivity to its balance screen, and sharing sends a text summary through any app that
 * accepts ACTION_SEND.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.utils.MFUtils;

public class MFRecargaOkFragment extends Fragment implements View.OnClickListener {

    private View view;
    private Activity context;
    private TextView fechaText,horaText,numeroText,transaccionText,cantidadText;
    private Button continuarButton;
    private Button compartirButton;
    private String numeroString;
    private String transaccionString;
    private String cantidadString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_recarga_ok, container, false);
        this.context = getActivity();

        Bundle args = this.getArguments();
        // Without arguments the three strings stay null, and the receipt shows empty number and
        // transaction fields.
        if (args != null) {
            this.numeroString = args.getString("msisdn");
            this.transaccionString = args.getString("transaction_id");
            this.cantidadString = args.getString("amount");
        }

	    this.fechaText = (TextView) view.findViewById(R.id.fecha_text);
        this.horaText = (TextView) view.findViewById(R.id.hora_text);
        this.numeroText = (TextView) view.findViewById(R.id.numero_flash_text);
        this.transaccionText = (TextView) view.findViewById(R.id.transaccion_text);
        this.cantidadText = (TextView) view.findViewById(R.id.cargo_total_text);

	    // Both values are read separately when the view is created, so recreating the view later
	    // shows a new time.
	    String fecha = MFUtils.getDateFormatted(System.currentTimeMillis(), "dd MMM yyyy");
        String hour = MFUtils.getDateFormatted(System.currentTimeMillis(), "hh:mm aa");

        this.fechaText.setText(fecha);
        this.horaText.setText(hour);
        this.numeroText.setText(this.numeroString);
        this.transaccionText.setText(this.transaccionString);
        this.cantidadText.setText(getString(R.string.cargo_total, this.cantidadString));

        this.continuarButton = (Button) view.findViewById(R.id.entrar_button);
        this.continuarButton.setOnClickListener(this);

        this.compartirButton = (Button) view.findViewById(R.id.compartir_button);
        this.compartirButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the host activity to be MFMainActivity.
        if (v == this.continuarButton) {
            ((MFMainActivity)getActivity()).showSaldo();
        } else if (v == this.compartirButton) {
            createShare();
        }
    }

    /**
     * The message is formatted from the same three argument strings in the order amount, number,
     * transaction id, which must match the placeholders in share_transaction.
     */
    private void createShare() {
        final String message = getString(R.string.share_transaction, this.cantidadString, this.numeroString, this.transaccionString);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        startActivity(intent);
    }

}
