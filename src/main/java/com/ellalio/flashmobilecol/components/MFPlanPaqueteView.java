/*
 * A selectable plan or package card. init inflates the layout, caches the views and hides the
 * selection marker. activate and deactivate show or hide the marker and swap the background,
 * keeping the state in selected, which isActive reports. setContent resolves a localized name,
 * formats the price, trims the description and shows the validity. reference is an int that
 * callers store and read back.
 */
package com.ellalio.flashmobilecol.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.utils.MFUtils;

public class MFPlanPaqueteView extends LinearLayout
{
    private TextView cantidadText, descripcionText, vigenciaText, selectedText, nameText;
    private LinearLayout linearContenido, linearTitle;
    private boolean selected = false;
    private Context contexto;
    private ImageView selectedImage;
    /**
     * Set and read only by callers through setReference and getReference; nothing else in this
     * class reads it.
     */
    private int reference;

    public MFPlanPaqueteView(Context context) {
        super(context);
        contexto = context;
        init();
    }

    public MFPlanPaqueteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto = context;
        init();
    }

    public MFPlanPaqueteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contexto = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MFPlanPaqueteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        contexto = context;
        init();
    }

    private void init(){
        inflate(contexto, R.layout.layout_plan_paquete, this);

        selectedText = findViewById(R.id.selected_text);
        selectedImage = findViewById(R.id.selected_image);
        nameText = findViewById(R.id.name_text);
        cantidadText = findViewById(R.id.precio_text);
        descripcionText = findViewById(R.id.descripcion_text);
        vigenciaText = findViewById(R.id.tiempo_text);
        linearTitle = findViewById(R.id.linear_title);
        linearContenido = findViewById(R.id.linear_contenido);

        // Matches selected's initial false, so a new card starts out unselected on screen.
        selectedText.setVisibility(GONE);
        selectedImage.setVisibility(GONE);
    }

    public void activate()
    {
        selected = true;
        linearContenido.setBackgroundResource(R.drawable.rounded_white_selected);
        selectedText.setVisibility(VISIBLE);
        selectedImage.setVisibility(VISIBLE);
    }

    public void deactivate()
    {
        selectedText.setVisibility(GONE);
        selectedImage.setVisibility(GONE);
        linearContenido.setBackgroundResource(R.drawable.rounded_white);
        selected = false;
    }

    public boolean isActive()
    {
        return selected;
    }

    public void setContent(String nombrePaquete, String precio, String descripcion, String tiempo){

        // Spaces become underscores and the result is looked up as a string resource in the app's
        // package, so "Plan Basico" is looked up as "Plan_Basico". getIdentifier returns 0 when no
        // such resource exists, and the raw name is shown instead.
        String nombreId = nombrePaquete.replaceAll(" ", "_");
        int resName = contexto.getResources().getIdentifier(nombreId, "string", contexto.getPackageName());
        if(resName > 0)
            nameText.setText(contexto.getString(resName));
        else
            nameText.setText(nombrePaquete);

        // precio must parse as a double; Double.parseDouble throws NumberFormatException on
        // non-numeric text and NullPointerException on null.
        String formattedAmount = MFUtils.formatAmount(Double.parseDouble(precio));

        cantidadText.setText(contexto.getString(R.string.moneda) + formattedAmount);

        // Removes one trailing "+ " (a plus followed by a space), so "1GB + " becomes "1GB"; a
        // trailing "+" without the space is kept.
        if(descripcion.endsWith("+ "))
            descripcion = descripcion.substring(0, descripcion.length() - 2);

        // The description is rendered as HTML, so any tags in it format the text instead of
        // appearing literally.
        descripcionText.setText(Html.fromHtml(descripcion));
        vigenciaText.setText(contexto.getString(R.string.vigencia, tiempo));
    }

    public void setReference(int ref){
        reference = ref;
    }

    public int getReference(){
        return reference;
    }
}
