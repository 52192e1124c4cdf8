package com.ellalio.flashmobilecol.views;

import com.ellalio.flashmobilecol.views.incidencias.MDIncidenciasNuevaFragment;

/**
 * The new-incident form under the name views/MFIncidenciasActivity uses; the form itself is
 * MDIncidenciasNuevaFragment.
 */
public class MFNuevaIncidenciaFragment extends MDIncidenciasNuevaFragment {

    public static MFNuevaIncidenciaFragment newInstance() {
        return new MFNuevaIncidenciaFragment();
    }

}
