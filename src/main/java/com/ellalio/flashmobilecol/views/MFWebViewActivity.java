package com.ellalio.flashmobilecol.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.utils.MFLog;

import java.util.ArrayList;

public class MFWebViewActivity extends AppCompatActivity implements View.OnClickListener{

    private WebView webView;

    private String url;
    private String title;
    private ImageView atrasImage;
    private TextView tituloText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        Bundle extras = getIntent().getExtras();
        // Without extras, title and url stay null.
        if(extras != null){
            title = extras.getString("title");
            url = extras.getString("url");
        }

        getSupportActionBar().hide();

        tituloText = (TextView) findViewById(R.id.title_section);
        tituloText.setText(title);

        atrasImage = (ImageView) findViewById(R.id.menu_icon);
        atrasImage.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);

        webView.setWebViewClient(clientWeb);
        webView.setWebChromeClient(client);

        webView.getSettings().setJavaScriptEnabled(true);
        // Cache, history and form data are cleared on each creation, so every visit starts without
        // stored page state.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl(url);
    }

    private WebViewClient clientWeb = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

        }


        // Returning true for every URL stops the WebView from navigating by itself, so ordinary
        // pages are loaded explicitly through view.loadUrl.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){

            MFLog.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>" + url);
            if(url.startsWith("app://")){
                Uri uri = Uri.parse(url);

                String transactionId = uri.getQueryParameter("transactionId");
                String amount = uri.getQueryParameter("amount");
                String msisdn = uri.getQueryParameter("msisdn");
                String state = uri.getQueryParameter("state");
                String authority = uri.getAuthority();

                Intent result = new Intent();
                result.putExtra("authority", authority);
                result.putExtra("transactionId", transactionId);
                result.putExtra("amount", amount);
                result.putExtra("msisdn", msisdn);
                result.putExtra("state", state);
                // Result code 100 is how the caller tells this outcome apart from the default
                // cancel that the back icon produces.
                setResult(100, result);
                finish();

            }else if(url.startsWith("redirect:")){
                String browseurl = "https://portal.example/" + url.replace("redirect:", "");
                Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(browseurl));
                startActivity(intent);

            }else{
                if (checkExternalUrl(url)){
                    loadExternal(url);
                }else{
                    view.loadUrl(url);
                }
            }

            return true;
        }
    };

    // Pages that are opened in the external browser instead of the WebView
    private boolean checkExternalUrl(String url) {
        // A URL goes external if any listed entry appears anywhere inside it, for example a full
        // URL containing "helpcenter"; the first match ends the loop.
        boolean ok = false;

        ArrayList<String> externalPages = new ArrayList<String>();
        externalPages.add("privacy-full");
        externalPages.add("https://www.sandbox.paypal.com/es");
        externalPages.add("https://www.sandbox.paypal.com/en");
        externalPages.add("https://www.paypal.com/es");
        externalPages.add("https://www.paypal.com/en");
        externalPages.add("what-is-paypal");
        externalPages.add("legalhub-full");
        externalPages.add("webscr?cmd=_help");
        externalPages.add("helpcenter");
        externalPages.add("reseller.example");

        for (int i = 0; i<externalPages.size(); i++){
            if (url.indexOf(externalPages.get(i))!=-1){
                ok = true;
                break;
            }
        }


        return ok;
    }

    private void loadExternal(String url) {
        // The URL goes to whichever app handles ACTION_VIEW for it, normally a browser.
        Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Overrides nothing, so default chrome behaviour applies.
     */
    private WebChromeClient client = new WebChromeClient() {

    };

    @Override
    public void onClick(View view) {
        if (view==atrasImage) {
            // Finishing without setResult returns the default canceled result to the caller.
            finish();
        }
    }
}
