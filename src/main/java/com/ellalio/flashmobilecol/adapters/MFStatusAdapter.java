/*
 * RecyclerView adapter with one row per MFStatusPortabilidad element, using the
 * item_status_portabilidad layout. Binding clears both value texts and applies alternating row
 * backgrounds. No field of the element is read, so rows show only the striping.
 */
package com.ellalio.flashmobilecol.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFStatusPortabilidad;

import java.util.List;

public class MFStatusAdapter extends RecyclerView.Adapter<MFStatusAdapter.StatusAdapter> {

    List<MFStatusPortabilidad> elements;
    private Context context;

    public MFStatusAdapter(List<MFStatusPortabilidad> elements, Context context){
        this.elements = elements;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public StatusAdapter onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_status_portabilidad, viewGroup, false);
        return new StatusAdapter(view);
    }

    @Override
    public void onBindViewHolder(StatusAdapter holder, int position) {



        // Both texts are reset to empty on every bind, so a recycled holder shows nothing left
        // from its earlier row.
        holder.value1Text.setText("");
        holder.value2Text.setText("");

        // Even positions, starting at 0, are violet and odd ones are white.
        if ( position % 2 == 0 ){
            holder.contentLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.row_violeta));
        }else {
            holder.contentLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.blanco));
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The holder keeps the two value texts and the row container, looked up once when the row view
     * is inflated.
     */
    public static class StatusAdapter extends  RecyclerView.ViewHolder{

        TextView value1Text;
        TextView value2Text;
        LinearLayout contentLinear;

        StatusAdapter(View itemView) {
            super(itemView);
            value1Text = (TextView)itemView.findViewById(R.id.value_1_text);
            value2Text = (TextView)itemView.findViewById(R.id.value_2_text);
            contentLinear = (LinearLayout)itemView.findViewById(R.id.lcontent);
        }
    }
}
