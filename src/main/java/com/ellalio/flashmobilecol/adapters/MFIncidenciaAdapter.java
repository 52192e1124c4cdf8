/*
 * RecyclerView adapter that lists incident items in cards, each showing a title and a creation
 * date. A card click passes its MFIncidenciaItem to showDetalleIncidencia on the hosting activity.
 * The context given to the constructor must therefore be one of the two activity types tried in
 * the click handler.
 */
package com.ellalio.flashmobilecol.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFIncidenciaItem;
import com.ellalio.flashmobilecol.views.MFMainActivity;
import com.ellalio.flashmobilecol.views.incidencias.MFIncidenciasActivity;

import java.util.List;

public class MFIncidenciaAdapter extends RecyclerView.Adapter<MFIncidenciaAdapter.ItemAdapter> {

    List<MFIncidenciaItem> elements;
    private Context context;


    public MFIncidenciaAdapter(List<MFIncidenciaItem> elements, Context context){
        this.elements = elements;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public ItemAdapter onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_incidencia, viewGroup, false);
        return new ItemAdapter(view);
    }

    @Override
    public void onBindViewHolder(ItemAdapter holder, int position) {

        // The item is final so the click listener below captures this row's item directly instead
        // of looking up a position later.
        final MFIncidenciaItem i = elements.get(position);
        holder.idText.setText(i.getTitle());
        holder.fechaText.setText(i.getCreationDate());
        // The host is reached as the list's button does: MFIncidenciasActivity, else MFMainActivity.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the context is not an MFIncidenciasActivity, the cast throws
                // ClassCastException and the catch makes the MFMainActivity call instead; any
                // other context type throws again from inside the catch.
                try {
                    ((MFIncidenciasActivity) context).showDetalleIncidencia(i);
                }catch (Exception e){
                    ((MFMainActivity) context).showDetalleIncidencia(i);
                }
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The holder keeps the title text, the date text and the card view from item_incidencia; the
     * card is the click target.
     */
    public static class ItemAdapter extends  RecyclerView.ViewHolder{

        TextView idText;
        TextView fechaText;
        CardView cardView;

        ItemAdapter(View itemView) {
            super(itemView);
            idText = (TextView)itemView.findViewById(R.id.id_incidencia);
            fechaText = (TextView)itemView.findViewById(R.id.fecha_incidencia);
            cardView = (CardView)itemView.findViewById(R.id.card_view_incidencia);
        }
    }
}
