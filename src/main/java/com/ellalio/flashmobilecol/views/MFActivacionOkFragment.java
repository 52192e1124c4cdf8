/*
 * Fragment that inflates the activation-ok layout. When its button is tapped, it starts
 * MFRegistroActivity in a new task and clears the existing one, so Back cannot return to the
 * earlier screens.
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

import com.ellalio.flashmobilecol.R;

public class MFActivacionOkFragment extends Fragment implements View.OnClickListener {

    private View view;
    private Activity context;

    private Button continuarButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_activacion_ok, container, false);
        context = getActivity();

        // The button uses the registrar_button id; onClick identifies it by comparing against this
        // reference.
        continuarButton = (Button) view.findViewById(R.id.registrar_button);
        continuarButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        //region REGISTRAR_BUTTON
        if(v == continuarButton) {
            Intent intent = new Intent(getActivity(), MFRegistroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        //endregion
    }

}
