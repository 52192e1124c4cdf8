/*
 * RecyclerView adapter that lists MFIncidencia entries, showing each title and creation date in
 * the item_incidencia layout. Row taps are not handled here. They are forwarded, with the tapped
 * view and the position, to an MFRecycledViewOnClick supplied by the owner, which maps the
 * position back into its own list.
 */
package com.ellalio.flashmobilecol.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFRecycledViewOnClick;
import com.ellalio.flashmobilecol.models.MFIncidencia;

import java.util.List;

public class MFIncidenciasAdapter extends RecyclerView.Adapter<MFIncidenciasAdapter.ItemAdapter> {

    List<MFIncidencia> elements;
    private Context context;
    private MFRecycledViewOnClick listener;
    public MFIncidenciasAdapter(List<MFIncidencia> elements, Context context, MFRecycledViewOnClick listener){
        this.elements = elements;
        this.context = context;
        this.listener = listener;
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
    public void onBindViewHolder(ItemAdapter holder, final int position) {

        MFIncidencia i = elements.get(position);
        holder.nameText
                .setText(i.getTitle());

        holder.fechaText.setText(i.getCreationDate());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null listener is allowed and leaves the rows without any tap action.
                if( listener != null)
                    listener.onClick(v,position);
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Uses the same layout as MFIncidenciaAdapter's holder, but the click target is the lcontent
     * container rather than a card.
     */
    public static class ItemAdapter extends  RecyclerView.ViewHolder{

        LinearLayout container;
        TextView nameText;
        TextView fechaText;

        ItemAdapter(View itemView) {
            super(itemView);
            container = (LinearLayout)itemView.findViewById(R.id.lcontent);
            nameText = (TextView)itemView.findViewById(R.id.id_incidencia);
            fechaText = (TextView)itemView.findViewById(R.id.fecha_incidencia);
        }
    }
}
