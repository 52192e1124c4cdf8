/*
 * Menu of history categories for the current user, with a header showing name, number, active plan
 * and saved avatar. Each of the five rows calls a method on the hosting MFMainActivity that opens
 * the matching history, so this fragment must be hosted by that activity. The plan label is
 * localized when a string resource named after the tariff exists; otherwise the raw tariff name is
 * shown. It implements MFDelegate but sends no requests and ignores results.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.managers.MFSuscriptionManager;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFSuscription;
import com.ellalio.flashmobilecol.models.MFUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class MFHistorialFragment extends Fragment implements View.OnClickListener, MFDelegate{
    private View view;
    private Activity context;
    private LinearLayout lllamadas,
                lnavegacion,
                lrecargas,
                lmensajes,
                lcompras;
    private TextView nameText,
                numeroText,
                planText;

    private MFUser user;
    private MFSuscription suscription;
    private CircleImageView avatarImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_historial, container, false);

        
        context = getActivity();

        getArguments();

        // Assumes a logged-in user and a loaded subscription, since both are used below without
        // null checks.
        user = MiFlashApp.getInstance().getUser_2();
        suscription = MFSuscriptionManager.getInstance().getSuscription();

        nameText = (TextView)view.findViewById(R.id.name_text);
        numeroText = (TextView)view.findViewById(R.id.numero_text);
        planText = (TextView)view.findViewById(R.id.plan_activo_text);
        avatarImage = (CircleImageView) view.findViewById(R.id.image_profile);


        nameText.setText(user.getName() + " " + user.getSurname());
        numeroText.setText(user.getMSISDN());

        String planActivo = suscription.getTariffName();
        // Replacing null lets the replaceAll and resource lookup below run without a
        // NullPointerException.
        if(planActivo == null){ planActivo = ""; }

        // Localized plan name, looked up by the tariff name with underscores
        String resourceName = planActivo.replaceAll(" ", "_");
        // For example, the tariff "Plan Basico" becomes "Plan_Basico" and is looked up as a string
        // resource of that name. getIdentifier returns 0 when no such resource exists.
        int resourceId = getResources().getIdentifier(resourceName, "string", getActivity().getPackageName());

        // When nothing is found, the raw tariff name is kept.
        if(resourceId > 0){
            planActivo = getString(resourceId);
        }
        // The plan name fills the plan_activo format string, and the result is rendered as HTML.
        planText.setText(Html.fromHtml(getString(R.string.plan_activo, planActivo)));

        lllamadas = (LinearLayout)view.findViewById(R.id.lllamadas);
        lnavegacion = (LinearLayout)view.findViewById(R.id.lnavegacion);
        lrecargas = (LinearLayout)view.findViewById(R.id.lrecargas_transf);
        lmensajes= (LinearLayout)view.findViewById(R.id.lmensajes);
        lcompras = (LinearLayout)view.findViewById(R.id.lcompras_planes_sis);

        lllamadas.setOnClickListener(this);
        lnavegacion.setOnClickListener(this);
        lrecargas.setOnClickListener(this);
        lmensajes.setOnClickListener(this);
        lcompras.setOnClickListener(this);

        showImageSaved();

        return view;
    }



    private void showImageSaved(){
        
        File imgFile = new  File(MiFlashApp.getInstance().getFileImage());


        if(imgFile.exists()){

            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            avatarImage.setImageBitmap(myBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch casts the host activity, which throws ClassCastException if the host is not
        // MFMainActivity.
        if(v == lllamadas){
            ((MFMainActivity)getActivity()).showHistorialLlamadas();
        }else if(v == lnavegacion){
            ((MFMainActivity)getActivity()).showHistoricalData();
        }else if(v == lrecargas){
            ((MFMainActivity)getActivity()).showHistoricalRecargas();
        }else if(v == lmensajes){
            ((MFMainActivity)getActivity()).showHistoricalSMS();
        }else if(v == lcompras){
            ((MFMainActivity)getActivity()).showHistoricalCompras();
        }
    }

    /**
     * No request is sent from here, so there is nothing to handle.
     */
    @Override
    public void result(MFResponse response) {
    }
}
