/*
 * Confirmation screen shown after a recovery request succeeds. It sets the title font and offers
 * two ways out. The start button only closes this screen, which shows whatever activity is
 * underneath. The registration row opens registration and closes this screen.
 */
package com.ellalio.flashmobilecol.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.utils.MFUtils;

public class MFForgotPasswordResultActivity extends FragmentActivity implements View.OnClickListener {

    //------------------------------------------------------------------------------------------------
    // #Region Vars
    //------------------------------------------------------------------------------------------------

    private LinearLayout registroLinear;
    private Button iniciaButton;
    private TextView titleText;

    //------------------------------------------------------------------------------------------------
    // #Region Override method
    //------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_pass_result);

        registroLinear = (LinearLayout) findViewById(R.id.linear_registro);
        iniciaButton = (Button) findViewById(R.id.inicia_button);
        titleText = (TextView) findViewById(R.id.title_text);

        iniciaButton.setOnClickListener(this);
        registroLinear.setOnClickListener(this);

        // Runs after the lookups because it uses titleText.
        customFonts();
    }

    private void customFonts(){
        titleText.setTypeface(MFUtils.getFontTitle(this));
    }

    @Override
    public void onClick(View v) {
        if(v == iniciaButton){
            // No new activity is started; closing reveals the screen beneath.
            finish();
        }else if(v == registroLinear){
            Intent intent = new Intent(this, MFRegistroActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
