/*
 * A compound LinearLayout row that inflates a card layout and shows one line of text beside a
 * radio button. Each constructor stores the context and calls init, which caches the child views.
 * setContent only changes the text, and getRadioButton hands the button to callers so they can
 * check it or listen to it.
 */
package com.ellalio.flashmobilecol.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;

public class MFCreditCardView extends LinearLayout
{
    private TextView textoText;
    private Context contexto;
    private ImageView eliminarImage;
    private RadioButton radioButton;

    public RadioButton getRadioButton()
    {
        return radioButton;
    }

    public MFCreditCardView(Context context) {
        super(context);
        contexto = context;
        init();
    }

    public MFCreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto = context;
        init();
    }

    public MFCreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contexto = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MFCreditCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        contexto = context;
        init();
    }

    /**
     * Runs from every constructor, so the cached views are in place before setContent or
     * getRadioButton is called.
     */
    private void init(){
        inflate(contexto, R.layout.layout_tarjeta, this);
        textoText = findViewById(R.id.name_text);
        eliminarImage = findViewById(R.id.eliminar_image);
        radioButton = findViewById(R.id.radioButton);
    }

    /**
     * Sets the text exactly as given; nothing else in the row changes.
     */
    public void setContent(String texto){
        textoText.setText(texto);
    }
}
