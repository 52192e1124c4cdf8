package com.ellalio.flashmobilecol.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellalio.flashmobilecol.R;

/**
 * Tells the user that the SIM is already registered. It has nothing to do but show that.
 */
public class MFSIMRegistrada extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sim_registrada, container, false);
    }

}
