/*
 * ArrayAdapter for the side menu that builds each row from an MFMenu, showing its icon and name.
 * Expandable entries also get a submenu of two or three clickable sub-entries. Expansion state
 * lives in the MFMenu item itself: getView reads isExpanded to colour the row, show the submenu
 * and rotate the arrow, so the owner toggles that flag and then refreshes the list. Sub-entry taps
 * send the chosen child MFMenu to the MFListenerOnClick passed in.
 */
package com.ellalio.flashmobilecol.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClick;
import com.ellalio.flashmobilecol.models.MFMenu;

import java.util.ArrayList;

public class MFMenuAdapter extends ArrayAdapter<MFMenu> {

    private final Activity context;
    private final ArrayList<MFMenu> elements;
    private MFListenerOnClick listener;

    public MFMenuAdapter(Activity context, ArrayList<MFMenu> elements, MFListenerOnClick listener) {
        super(context, R.layout.row_menu, elements);
        this.context = context;
        this.elements = elements;
        this.listener = listener;
    }

    @Override
    public View getView(int pos, View v, ViewGroup container){

        MFMenu it =  elements.get(pos);
        // Each row is inflated anew, so its views carry nothing over from an earlier position.
        View rowView = View.inflate(context, R.layout.row_menu, null);

        LinearLayout submenu = (LinearLayout)rowView.findViewById(R.id.submenu);
        LinearLayout cell = (LinearLayout)rowView.findViewById(R.id.lmenu);
        ImageView tick = (ImageView)rowView.findViewById(R.id.tick);
        TextView subtexto = (TextView)rowView.findViewById(R.id.subtexto);
        TextView subtexto2 = (TextView)rowView.findViewById(R.id.subtexto_2);
        TextView subtexto3 = (TextView)rowView.findViewById(R.id.subtexto_3);


        // Expandable entries need at least two submenu items, because indexes 0 and 1 are read
        // without a check.
        if (it.isCanExpand()){
            tick.setVisibility(View.VISIBLE);
            subtexto.setText(it.getSubMenu().get(0).getName());
            // The parent MFMenu is stored as the view's tag, so each listener reads it back from
            // the clicked view and picks the child by a fixed index.
            subtexto.setTag(it);
            subtexto2.setText(it.getSubMenu().get(1).getName());
            subtexto2.setTag(it);

            subtexto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MFMenu menu = (MFMenu)v.getTag();
                    listener.onClick(menu.getSubMenu().get(0));
                }
            });

            subtexto2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MFMenu menu = (MFMenu)v.getTag();
                    listener.onClick(menu.getSubMenu().get(1));
                }
            });

            // A third submenu entry is optional; hide the row when it is missing
            try{
                subtexto3.setText(it.getSubMenu().get(2).getName());
                subtexto3.setTag(it);
                subtexto3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MFMenu menu = (MFMenu)v.getTag();
                        listener.onClick(menu.getSubMenu().get(2));
                    }
                });
                subtexto3.setVisibility(View.VISIBLE);
            } catch (Exception e){
                subtexto3.setVisibility(View.GONE);
            }



        }else{
            tick.setVisibility(View.GONE);
        }

        if (it.isExpanded()){
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.violeta));
            submenu.setVisibility(View.VISIBLE);

            // The arrow is turned 180 degrees while the entry is expanded and back to 0 when it is
            // collapsed.
            tick.setRotation(180);
        }else{
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            submenu.setVisibility(View.GONE);
            tick.setRotation(0);
        }


        TextView txtTitle = (TextView) rowView.findViewById(R.id.nombre);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        txtTitle.setText(it.getName());

        // The value from getIcon is used as a drawable resource id.
        imageView.setImageResource(it.getIcon());


        return rowView;
    }
}
