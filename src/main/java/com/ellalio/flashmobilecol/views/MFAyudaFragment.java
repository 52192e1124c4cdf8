/*
 * Shows the help screen by inflating the help layout; clicks and server replies do nothing,
 * because the onClick and result bodies are empty.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;

public class MFAyudaFragment extends Fragment
        implements View.OnClickListener, MFDelegate
{
    // Variables
    private View view;
    /**
     * Set from getActivity() in onCreateView.
     */
    private Activity context;

    @Override
    public void onClick(View view)
    {
    }

    // **************************************************************

    @Override
    public void result(MFResponse response)
    {

    }

    //**************************************************************
    //region Activity Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_ayuda, container, false);
        context = getActivity();

        //Get args
        Bundle args = getArguments();

        customFonts();

        return view;
    }
    // **************************************************************
    private void customFonts() {
    }
    //endregion

}
