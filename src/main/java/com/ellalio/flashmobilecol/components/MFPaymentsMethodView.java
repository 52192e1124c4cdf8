/*
 * A selectable payment-method row that inflates its layout, shows a name built from an
 * MFPaymentMethod and reports clicks to a listener. init wires both the radio button and the
 * remove image to this view's onClick, which forwards the stored data object to the listener
 * supplied through setContent or setContent2. activate and deactivate only set the radio button's
 * checked state.
 */
package com.ellalio.flashmobilecol.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFListenerPaymentOnClick;
import com.ellalio.flashmobilecol.models.MFPaymentMethod;

public class MFPaymentsMethodView extends LinearLayout implements View.OnClickListener
{
    private TextView nameText;
    private Context contexto;
    private MFPaymentMethod data;
    private ImageView closeImage;
    private RadioButton radioButton;
    private MFListenerPaymentOnClick listener;

    public MFPaymentsMethodView(Context context) {
        super(context);
        contexto = context;
        init();
    }

    public MFPaymentsMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto = context;
        init();
    }

    public MFPaymentsMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contexto = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MFPaymentsMethodView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        contexto = context;
        init();
    }

    private void init(){
        inflate(contexto, R.layout.layout_payments_method, this);
        nameText = findViewById(R.id.text_name);
        radioButton = findViewById(R.id.radio_item);
        closeImage = findViewById(R.id.remove_image);

        // Both views share one handler, so the listener cannot tell which was clicked; it receives
        // only the data object.
        closeImage.setOnClickListener(this);
        radioButton.setOnClickListener(this);
    }

    public void deactivate()
    {
        radioButton.setChecked(false);
    }

    public void activate()
    {
        radioButton.setChecked(true);
    }

    /**
     * Builds the label as "type - number", so type T and number N give "T - N"; when the type is
     * empty only N is shown. The visibilities set by the layout are left as they are.
     */
    public void setContent(MFPaymentMethod data, MFListenerPaymentOnClick listener)
    {
        this.listener = listener;
        this.data = data;

        String name = data.getNameType() + " - " + data.getTruncatedNumber();

        if (data.getNameType().isEmpty())
            name = data.getTruncatedNumber();

        nameText.setText(name);
    }

    /**
     * Uses the same label rule as setContent, but removes the radio button from layout and shows
     * the remove image, turning the row into one meant for removal.
     */
    public void setContent2(MFPaymentMethod data, MFListenerPaymentOnClick listener)
    {
        this.listener = listener;
        this.data = data;

        radioButton.setVisibility(GONE);
        closeImage.setVisibility(VISIBLE);

        String name = data.getNameType() + " - " + data.getTruncatedNumber();

        if (data.getNameType().isEmpty())
            name = data.getTruncatedNumber();

        nameText.setText(name);
    }

    public MFPaymentMethod getObject() {
        return data;
    }

    /**
     * Until a setContent method has stored a listener, clicks are ignored.
     */
    @Override
    public void onClick(View v) {

        if(listener != null)
            listener.onClick(data);
    }
}
