/*
 * New-incident form whose category list arrives asynchronously. onCreateView asks for the
 * categories, and the TICKET_CATS answer fills both categories and their display labels and resets
 * the choice. The category field opens a single-choice dialog over those labels. Sending checks
 * category, title and description in that order and then builds the TICKET_CREATE body.
 * categorySelected links the dialog, the checks and the body, indexing both lists, so the labels
 * must keep the order of categories.
 */
package com.ellalio.flashmobilecol.views.incidencias;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFTicketCategory;
import com.ellalio.flashmobilecol.parsers.MFIncidenciasParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * New-incident form: a category from the server's list, a title and a description. It is sent as
 * TICKET_CREATE; on success a confirmation shows and the form goes back to the list under it.
 * Reads the argument "title" for its heading.
 */
public class MDIncidenciasNuevaFragment extends Fragment implements View.OnClickListener, MFDelegate {

    private View view;
    private TextView titleText;
    private TextInputLayout categoriaInput, tituloInput, descripcionInput;
    private Button enviarButton;
    private ArrayList<MFTicketCategory> categories = new ArrayList<MFTicketCategory>();
    /**
     * Empty until the categories arrive, so the dialog opened before then offers no choices.
     */
    private CharSequence categoriesElements[] = new CharSequence[0];
    /**
     * Index into categories of the picked category, -1 until one is picked.
     */
    private int categorySelected = -1;

    /**
     * A public constructor with no arguments lets the framework recreate the fragment; data goes
     * in through setArguments.
     */
    public MDIncidenciasNuevaFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nueva_incidencia, container, false);

        titleText = (TextView) view.findViewById(R.id.nueva_incidencia_title);
        Bundle args = getArguments();
        // With no arguments, or no "title" among them, the layout's own heading text stays.
        if (args != null && args.getString("title") != null) {
            titleText.setText(args.getString("title"));
        }

        categoriaInput = (TextInputLayout) view.findViewById(R.id.categoria_wrapper);
        // The category is picked from a dialog, not typed.
        categoriaInput.getEditText().setOnClickListener(this);
        tituloInput = (TextInputLayout) view.findViewById(R.id.titulo_incidencia_wrapper);
        descripcionInput = (TextInputLayout) view.findViewById(R.id.descripcion_incidencia_wrapper);
        enviarButton = (Button) view.findViewById(R.id.enviar_button);
        enviarButton.setOnClickListener(this);

        // The list is requested again on every view creation, and its answer clears any category
        // already picked.
        loadCategories();

        return view;
    }

    private void loadCategories() {
        try {
            MFRoute.callTicketsCategories(this, getActivity());
        } catch (Exception e) {
            MFLog.e("Error callTicketsCategories: " + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == enviarButton) {
            validateForm();
        } else if (v == categoriaInput.getEditText()) {
            showDialog();
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.selecciona_categoria));
        // categorySelected marks the current choice; at -1 no item is checked.
        builder.setSingleChoiceItems(categoriesElements, categorySelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The dialog index is kept as it is, because the same position in categories gives
                // the id sent later.
                categorySelected = index;
                categoriaInput.getEditText().setText(categoriesElements[index].toString());
                categoriaInput.setErrorEnabled(false);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void validateForm() {
        categoriaInput.setErrorEnabled(false);
        tituloInput.setErrorEnabled(false);
        descripcionInput.setErrorEnabled(false);

        // Checks stop at the first gap: with a category picked but an empty title, only the title
        // field is flagged.
        if (categorySelected == -1) {
            categoriaInput.setErrorEnabled(true);
            categoriaInput.setError(getString(R.string.selecciona_categoria));
            return;
        }
        if (tituloInput.getEditText().getText().toString().isEmpty()) {
            tituloInput.setErrorEnabled(true);
            tituloInput.setError(getString(R.string.campo_vacio));
            return;
        }
        if (descripcionInput.getEditText().getText().toString().isEmpty()) {
            descripcionInput.setErrorEnabled(true);
            descripcionInput.setError(getString(R.string.campo_vacio));
            return;
        }

        callCreateTicket();
    }

    private void callCreateTicket() {
        try {
            JSONObject json = new JSONObject();
            // processCategories puts the index back to -1 whenever the list is replaced, so a
            // picked index always points into the current categories.
            json.put("categoryId", categories.get(categorySelected).getId());
            json.put("title", tituloInput.getEditText().getText().toString());
            json.put("description", descripcionInput.getEditText().getText().toString());
            // The channel value is fixed for every ticket sent from this form.
            json.put("channel", "APP");
            // Signed out, the ticket is sent without a token.
            MFRoute.callCreateTicket(this, getActivity(), json, MiFlashApp.getInstance().getUser_2() != null);
        } catch (Exception e) {
            MFLog.e("Error callCreateTicket: " + e.toString());
        }
    }

    @Override
    public void result(MFResponse response) {
        // Any other operation name is ignored.
        if (response.getOperation().equals("TICKET_CATS")) {
            processCategories(response);
        } else if (response.getOperation().equals("TICKET_CREATE")) {
            processCreate(response);
        }
    }

    private void processCategories(MFResponse response) {
        categories = MFIncidenciasParser.processCategories(response);
        // The labels are built from the same list in the same order, so index i in the dialog is
        // category i.
        categoriesElements = MFUtils.prepareTicketsCategories(categories);
        categorySelected = -1;
        categoriaInput.getEditText().setText("");
    }

    /**
     * On success the form leaves the back stack and the list under it, if any, loads again so the
     * new ticket shows.
     */
    private void processCreate(MFResponse response) {
        if (response.getErrorCode() == 0) {
            MFUtils.showMessage(getActivity(), getString(R.string.incidencia_creada));
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Popping first makes findFragmentById return the screen that was under the form.
            // Opened from the incident list, that is MFIncidenciasListFragment and it reloads;
            // opened from anywhere else, nothing reloads.
            fragmentManager.popBackStackImmediate();
            Fragment f = fragmentManager.findFragmentById(R.id.content);
            if (f instanceof MFIncidenciasListFragment) {
                ((MFIncidenciasListFragment) f).loadContent();
            }
        } else {
            // Any non-zero error code shows the generic message rather than the server's own text.
            MFUtils.showMessage(getActivity(), getString(R.string.error_al_procesar_la_operacion));
        }
    }

}
