/*
 * A compound LinearLayout that inflates a data-usage card and fills it in from setContent. Each
 * constructor stores the context and calls init, which inflates the layout into this view and
 * caches its child views, so setContent only works after construction. setContent shows one of two
 * panels: an unlimited panel, or a progress panel with used and available amounts rounded to whole
 * numbers, a bar and a used percentage.
 */
package com.ellalio.flashmobilecol.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;

public class MFAccountView extends LinearLayout
{
    private TextView texto, utilizadosText, disponiblesText, daysLeftText, porciento;
    private ProgressBar progressBar;
    /**
     * Keeps the constructor's context for the string and color lookups in setContent.
     */
    private Context contexto;
    private LinearLayout linearIlimitado, linearSeek;
    private TextView unlimitedText;

    public MFAccountView(Context context) {
        super(context);
        contexto = context;
        init();
    }

    public MFAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto = context;
        init();
    }

    public MFAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contexto = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MFAccountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        contexto = context;
        init();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, which is why
     * findViewById on this view can find them; every constructor calls it, so the fields are set
     * whichever one was used.
     */
    private void init(){
        inflate(contexto, R.layout.layout_dato_stat, this);

        texto = findViewById(R.id.name_text);
        utilizadosText = findViewById(R.id.utilizados_text);
        disponiblesText = findViewById(R.id.disponibles_text);
        daysLeftText = findViewById(R.id.days_left_text);
        progressBar = findViewById(R.id.progress_data);
        linearIlimitado = findViewById(R.id.linear_ilimitados);
        linearSeek = findViewById(R.id.linear_contenido);
        porciento = findViewById(R.id.tanto_consumido_text);
        unlimitedText = findViewById(R.id.unlimited_text);
    }

    public void setContent(String name, double disponible, double utilizado, long vigencia, boolean isUnlimited){
        texto.setText(name);
        daysLeftText.setText(contexto.getString(R.string.restan_dias, vigencia));

        // A used value of exactly -1 marks usage that is not measured: the progress panel is
        // removed from layout and the unlimited panel is shown instead. The unlimited label is
        // only replaced when isUnlimited is true; otherwise it keeps the text it already had.
        if(    //se valida si se muestran datos ilimitados
                utilizado == -1){
            linearSeek.setVisibility(View.GONE);
            linearIlimitado.setVisibility(View.VISIBLE);

            if(isUnlimited)
                unlimitedText.setText(getContext().getString(R.string.always).toUpperCase());
        }
        else{
            linearSeek.setVisibility(View.VISIBLE);
            linearIlimitado.setVisibility(View.GONE);

            // "%.0f" rounds to the nearest whole number in the default locale, so 12.6 becomes
            // "13".
            String utilizadoStr = String.format("%.0f", utilizado);
            String disponibleStr = String.format("%.0f", disponible);

            utilizadosText.setText(contexto.getString(R.string.utilizados_mb, utilizadoStr));
            disponiblesText.setText(contexto.getString(R.string.disponibles_mb, disponibleStr));

            // The bar uses truncated ints, so 12.6 used and 87.9 available give max 99 and
            // progress 12, which can differ slightly from the rounded labels.
            progressBar.setMax((int)utilizado + (int)disponible);
            progressBar.setProgress((int) utilizado);

            // The percentage divides the unrounded used value by the truncated total: 12.6 * 100 /
            // 99 = 12.73, shown as "13%".
            porciento.setText(String.format("%.0f", (utilizado * 100) / (double)((int)utilizado + (int)disponible))+"%");

            // The color is only ever set to white here; at 10 or below the percentage text keeps
            // its current color.
            if(utilizado > 10)
                porciento.setTextColor(ContextCompat.getColor(contexto, R.color.blanco));
        }
    }
}
