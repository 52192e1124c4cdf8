/*
 * Displays the result of a device status query. The status string passed to newInstance is stored
 * in the arguments and read back in onCreateView. There it is turned into readable text by
 * MFUtils.processDeviceStatusMessage and inserted into the estado_consulta format string. The
 * Continue button returns to the previous screen through the hosting MFMainActivity's back
 * handling.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.utils.MFUtils;

public class MFDevicesInfoFragment extends Fragment
        implements View.OnClickListener {

    // Variables
    private View view;
    private Activity context;

    // Elementos UI
    private TextView contentText;
    private Button continuarButton;

    // *****************************************************************

    public MFDevicesInfoFragment() {
        // Required empty public constructor
    }

    public static MFDevicesInfoFragment newInstance(String status) {
        Bundle args = new Bundle();
        MFDevicesInfoFragment fragment = new MFDevicesInfoFragment();
        // The "content" key must match the one read in onCreateView. Arguments survive fragment
        // recreation, which constructor parameters would not.
        args.putString("content", status);
        fragment.setArguments(args);
        return fragment;
    }

    // *****************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_devices_info, container, false);
        context = getActivity();

        // Widgets
        contentText = (TextView) view.findViewById(R.id.content_text);
        continuarButton = (Button) view.findViewById(R.id.registrar_button);

        // Botones
        continuarButton.setOnClickListener(this);

        // Status
        String status = getArguments().getString("content");
        // getArguments() holds the status only when the fragment was built with newInstance, so
        // that factory is the way to create this screen.
        contentText.setText(getString(R.string.estado_consulta, MFUtils.processDeviceStatusMessage(getActivity(), status)));

        return view;
    }

    // *****************************************************************

    @Override
    public void onClick(View view) {
        if (view == continuarButton) {
            // Volver
            MFMainActivity activity = (MFMainActivity) getActivity();
            // getActivity() returns null once the fragment is detached, so a late click does
            // nothing instead of failing.
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }
}
