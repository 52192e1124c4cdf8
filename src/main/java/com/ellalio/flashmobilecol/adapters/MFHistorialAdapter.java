/*
 * RecyclerView adapter for a history list in which the first element acts as a header row and the
 * rest are data rows. onBindViewHolder styles row 0 with a header drawable, white text and the
 * datetime exactly as stored. Later rows get accent-coloured text, a parsed and reformatted date,
 * alternating backgrounds, and an icon chosen from the item's type and type2 fields. Because
 * holders are recycled, each branch sets the background, text colours, texts and icon visibility
 * again, so neither branch inherits the other's styling.
 */
package com.ellalio.flashmobilecol.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFHistoricalItem;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.Date;
import java.util.List;

public class MFHistorialAdapter extends RecyclerView.Adapter<MFHistorialAdapter.HistoricalAdapter> {

    List<MFHistoricalItem> elements;
    private Context context;

    public MFHistorialAdapter(List<MFHistoricalItem> elements, Context context){
        this.elements = elements;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public HistoricalAdapter onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_historical_voice, viewGroup, false);
        return new HistoricalAdapter(view);
    }

    @Override
    public void onBindViewHolder(HistoricalAdapter holder, int position) {


        // Position 0 is the header: its fields are shown as stored, without date parsing, and its
        // icon is hidden.
        if ( position == 0) {
            holder.contentLinear.setBackground(context.getResources().getDrawable(R.drawable.head_background));
            holder.fechaText.setText(elements.get(position).getDatetime());
            holder.numeroText.setText(elements.get(position).getNumber());
            holder.minutosText.setText(elements.get(position).getMin());
            holder.tipoLlamadaImage.setVisibility(View.GONE);
            holder.fechaText.setTextColor( ContextCompat.getColor(context, R.color.blanco) );
            holder.numeroText.setTextColor( ContextCompat.getColor(context, R.color.blanco) );
            holder.minutosText.setTextColor( ContextCompat.getColor(context, R.color.blanco) );

        }
        else {
            holder.fechaText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.numeroText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.minutosText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            // Data-row datetimes must match this pattern, which has milliseconds and a numeric
            // zone offset, for processDate to turn them into a time value that getDateToHistorical
            // formats for display.
            String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
            long end = MFUtils.processDate(elements.get(position).getDatetime(), FORMAT);
            String endConvert = MFUtils.getDateToHistorical(end, context);
            holder.fechaText.setText(endConvert);
            holder.numeroText.setText(elements.get(position).getNumber());
            holder.minutosText.setText(elements.get(position).getMin());
            // Data rows alternate by position: even positions (2, 4, …) are violet and odd ones
            // are white, so the first data row at position 1 is white.
            if ( position % 2 == 0 ){
                holder.contentLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.row_violeta));
            }else {
                holder.contentLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.blanco));
            }

            // Type 1 picks the red icon and any other type the green one; the next check hides the
            // icon when type is 0 or below. So type 2 shows green and type 0 shows nothing.
            if ( elements.get(position).getType() == 1 ){
                holder.tipoLlamadaImage.setImageResource(R.drawable.red_ico);
            }else{
                holder.tipoLlamadaImage.setImageResource(R.drawable.green_ico);
            }

            if ( elements.get(position).getType() > 0 ){
                holder.tipoLlamadaImage.setVisibility(View.VISIBLE);
            }else{
                holder.tipoLlamadaImage.setVisibility(View.GONE);
            }

            // A non-empty type2 overrides the type-based icon. "CREDIT_TRANSFER" always shows the
            // icon, red when the item is not the sender and green when it is; any other value
            // hides it.
            if (! elements.get(position).getType2().isEmpty() ){

                if ( elements.get(position).getType2().equals("CREDIT_TRANSFER")) {

                    holder.tipoLlamadaImage.setVisibility(View.VISIBLE);
                    if (!  elements.get(position).isSender() == true ){
                        holder.tipoLlamadaImage.setImageResource(R.drawable.red_ico);
                    }
                    else {
                        holder.tipoLlamadaImage.setImageResource(R.drawable.green_ico);
                    }
                }
                else {
                    holder.tipoLlamadaImage.setVisibility(View.GONE);
                }

            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The holder looks up the five views once per inflated row, so binding does no findViewById
     * calls.
     */
    public static class HistoricalAdapter extends  RecyclerView.ViewHolder{

        TextView fechaText;
        TextView numeroText;
        TextView minutosText;
        LinearLayout contentLinear;
        ImageView tipoLlamadaImage;

        HistoricalAdapter(View itemView) {
            super(itemView);
            fechaText = (TextView)itemView.findViewById(R.id.fecha_hora_text);
            numeroText = (TextView)itemView.findViewById(R.id.numero_text);
            minutosText = (TextView)itemView.findViewById(R.id.min_text);
            contentLinear = (LinearLayout)itemView.findViewById(R.id.lcontent);
            tipoLlamadaImage = (ImageView)itemView.findViewById(R.id.tipo_image);


        }
    }
}
