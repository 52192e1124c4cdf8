/*
 * Shows one usage history (SMS, voice, data, top-ups or purchases) for the current user, chosen by
 * the "origin" integer in the fragment arguments. onCreateView fills the header with the user's
 * name, number and saved avatar, and loadContent then sends the matching MFRoute request with this
 * fragment as the delegate. When the reply arrives, result parses it with MFHistoricalParser, puts
 * a column-heading row at index 0 and sets a new MFHistorialAdapter. The top-up history also shows
 * a link row that opens a URL built from a string resource and the user's number.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFHistorialAdapter;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.managers.MFSuscriptionManager;
import com.ellalio.flashmobilecol.models.MFHistoricalItem;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFSuscription;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFHistoricalParser;
import com.ellalio.flashmobilecol.utils.MFLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class MFHistorialDetalle extends Fragment implements View.OnClickListener, MFDelegate{
    private String mftitle;
    private View view;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced as a whole by each result. It holds the heading row at index 0 followed by the
     * parsed rows.
     */
    private ArrayList <MFHistoricalItem> elements = new ArrayList<>();
    private Activity context;
    private MFHistorialAdapter adapter;
    private TextView titleText,
                    nameText,
                    numeroText,
                    leyendaText,
                    statusPSE;
    private CircleImageView avatarImage;
    private MFUser user;
    private MFSuscription suscription;
    /**
     * Stays -1 when there are no arguments, which matches no case in loadContent, so nothing is
     * requested and the list stays empty.
     */
    private int ORIGIN = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.activity_historial_llamadas, container, false);

        
        context = getActivity();

        Bundle args = getArguments();
        if(args != null) {
            mftitle = args.getString("title");
            // getInt returns 0 when the key is missing, and like -1 that matches no case.
            ORIGIN = args.getInt("origin");
        }

        statusPSE = (TextView)view.findViewById(R.id.status_pse);
        // Hidden until a top-up history reply arrives in result.
        statusPSE.setVisibility(View.GONE);
        statusPSE.setOnClickListener(this);

        titleText = (TextView)view.findViewById(R.id.mf_title_text);
        titleText.setText(mftitle);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Assumes a logged-in user, since the returned user is used below without a null check.
        user = MiFlashApp.getInstance().getUser_2();
        suscription = MFSuscriptionManager.getInstance().getSuscription();

        leyendaText = (TextView)view.findViewById(R.id.leyenda_historial_text);
        // Html.fromHtml renders the markup stored in the string resource.
        leyendaText.setText(Html.fromHtml(getString(R.string.leyenda_historial_llamadas)));
        leyendaText.setOnClickListener(this);

        nameText = (TextView)view.findViewById(R.id.name_text);
        numeroText = (TextView)view.findViewById(R.id.numero_text);
        avatarImage = (CircleImageView) view.findViewById(R.id.image_profile);

        // For example, name "Ana" and surname "Ruiz" show as "Ana Ruiz".
        nameText.setText(user.getName() + " " + user.getSurname());
        numeroText.setText(user.getMSISDN());

        showImageSaved();
        loadContent();

        return view;
    }

    // The origin passed in the arguments selects which history is requested
    private void loadContent(){
        try{
            // Each request passes this fragment as the delegate, and result tells the replies
            // apart by operation name.
            switch (ORIGIN){
                case 1: // SMS
                    MFRoute.callGetSMSTraffic(this, getActivity());
                    break;
                case 2: // voice
                    MFRoute.callGetVoiceTraffic(this, getActivity());
                    break;
                case 3: // data
                    MFRoute.callGetDataTraffic(this, getActivity());
                    break;
                case 4: // top-ups
                    MFRoute.callGetTopupHistory(this, getActivity());
                    break;
                case 5: // purchases
                    MFRoute.callGetAdminHistory(this, getActivity());
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            // A failure is only logged, so the list stays empty.
            MFLog.e("Error loadContent: " + e.toString());
        }
    }
    
    private void showImageSaved(){
        
        // When no file exists at the stored path, the avatar keeps the image from the layout.
        File imgFile = new  File(MiFlashApp.getInstance().getFileImage());


        if(imgFile.exists()){

            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            avatarImage.setImageBitmap(myBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == leyendaText){
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://www.operator.example"));
            startActivity(intent2);
        }else if(v == statusPSE){
            // The resource text and the user's number are joined with no separator.
            String urlPSE = getString(R.string.link_pse) + MiFlashApp.getInstance().getUser_2().getMSISDN();
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse(urlPSE));
            startActivity(intent2);
        }
    }

    @Override
    public void result(MFResponse response) {
        // The five branches differ only in the parser used, the three heading labels and, for
        // top-ups, the link row. The heading row reuses the datetime, number and min fields as
        // column titles.
        if(response.getOperation().equals("GET_VOICE_TRAFFIC")){

            // Voice and SMS share one parser, and only the third heading differs.
            elements = MFHistoricalParser.processVoiceSMS(response);
            MFHistoricalItem hist = new MFHistoricalItem();
            hist.setDatetime(getString(R.string.fecha_hora));
            hist.setNumber(getString(R.string.numero));
            hist.setMin(getString(R.string.minutos));
            // Inserting at index 0 makes the headings render first. For example, 7 parsed rows
            // give 8 rows in the list.
            elements.add(0, hist);
            // A new adapter is created for each reply instead of updating the old one.
            adapter = new MFHistorialAdapter(elements, getActivity());
            recyclerView.setAdapter(adapter );
        }else if(response.getOperation().equals("GET_SMS_TRAFFIC")){
            elements = MFHistoricalParser.processVoiceSMS(response);
            MFHistoricalItem hist = new MFHistoricalItem();
            hist.setDatetime(getString(R.string.fecha_hora));
            hist.setNumber(getString(R.string.numero));
            hist.setMin(getString(R.string.mensajes_sms));
            elements.add(0, hist);
            adapter = new MFHistorialAdapter(elements, getActivity());
            recyclerView.setAdapter(adapter );
        }else if(response.getOperation().equals("GET_DATA_TRAFFIC")){
            elements = MFHistoricalParser.processData(response);
            MFHistoricalItem hist = new MFHistoricalItem();
            hist.setDatetime(getString(R.string.fecha_hora));
            // For data, the number column is relabelled for the data row content.
            hist.setNumber(getString(R.string.datos));
            hist.setMin(getString(R.string.uso));
            elements.add(0, hist);
            adapter = new MFHistorialAdapter(elements, getActivity());
            recyclerView.setAdapter(adapter );
        }else if(response.getOperation().equals("GET_TOPUP_HISTORY_TRAFFIC")){
            // The top-up and purchase parsers also take the activity, unlike the traffic parsers.
            elements = MFHistoricalParser.processRecargas(response, getActivity());
            MFHistoricalItem hist = new MFHistoricalItem();
            hist.setDatetime(getString(R.string.fecha_hora));
            hist.setNumber(getString(R.string.accion));
            hist.setMin(getString(R.string.monto_transferir_balance));
            elements.add(0, hist);
            // Only the top-up history shows the link row.
            statusPSE.setVisibility(View.VISIBLE);
            adapter = new MFHistorialAdapter(elements, getActivity());
            recyclerView.setAdapter(adapter );
        }else if(response.getOperation().equals("GET_ADMIN_HISTORY_TRAFFIC")){
            elements = MFHistoricalParser.processCompras(response, getActivity());
            MFHistoricalItem hist = new MFHistoricalItem();
            hist.setDatetime(getString(R.string.fecha_hora));
            hist.setNumber(getString(R.string.accion));
            hist.setMin(getString(R.string.coste));
            elements.add(0, hist);
            adapter = new MFHistorialAdapter(elements, getActivity());
            recyclerView.setAdapter(adapter );
        }
    }
}
