/*
 * ArrayAdapter that shows saved payment cards as rows, each with a radio button, a truncated card
 * number, the card type and a delete icon. The selected row is tracked only as an index set from
 * outside, and getView checks the radio button for that one position. The caller must therefore
 * call notifyDataSetChanged after changing the index. Tapping delete passes the row's position to
 * MFRecargaRecurrenteFragment.callRemoveCreditcard, which carries out the removal.
 */
package com.ellalio.flashmobilecol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFPaymentMethod;
import com.ellalio.flashmobilecol.views.MFRecargaRecurrenteFragment;

import java.util.List;

public class MFCardAdapter extends ArrayAdapter<MFPaymentMethod> {

    Context context;
    private MFRecargaRecurrenteFragment fragment;
    private List<MFPaymentMethod> saveItems;
    /**
     * The value -1 means no card is selected, so no radio button is checked.
     */
    int selectedIndex = -1;

    public void setSelectedIndex(int pSelectedIndex) {
        selectedIndex = pSelectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    public MFCardAdapter(Context context, int resourceId, List<MFPaymentMethod> saveItems, MFRecargaRecurrenteFragment fragment) {
        super(context,resourceId, saveItems);
        this.context = context;
        this.fragment = fragment;
        this.saveItems = saveItems;
    }



    @Override
    public int getCount() {
        // Count and items come from the saveItems reference passed in, the same list given to the
        // ArrayAdapter superclass, so edits to that list show after notifyDataSetChanged.
        return saveItems.size();
    }

    @Override
    public MFPaymentMethod getItem(int position) {
        return saveItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so no checked state or
        // listener carries over from an earlier position.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tarjeta, null);

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);

        if(selectedIndex == position) {
            radioButton.setChecked(true);

        } else {
            radioButton.setChecked(false);

        }

        MFPaymentMethod item = getItem(position);
        if (item != null) {
            TextView name = (TextView) view.findViewById(R.id.name_text);
            ImageView deleteImage = (ImageView) view.findViewById(R.id.eliminar_image);
            TextView tipoTarjeta = (TextView) view.findViewById(R.id.texto_tipo);

                name.setText(item.getTruncatedNumber());
                tipoTarjeta.setText(item.getNameType());


            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured when the row was bound; after the list changes,
                    // the adapter must be refreshed so each icon points at the right card.
                    fragment.callRemoveCreditcard(position);
                }
            });

        }
        return view;
    }
}
