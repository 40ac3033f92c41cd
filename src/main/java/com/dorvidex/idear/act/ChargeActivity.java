/*
 * Shows the checkout web page for one charge card. onCreate sets up a WebView with JavaScript
 * enabled and with script alerts shown as native dialogs. Once the core service is bound, it looks
 * up the card from the "ChargeCardId" extra and loads a checkout URL that carries the user id and
 * the card id. A progress dialog accompanies each page load and is dismissed when the page
 * finishes or fails; cancelling it closes the screen.
 */
package com.dorvidex.idear.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.R;
import com.dorvidex.idear.bo.ChargeCard;
import com.dorvidex.idear.service.CoreEvent;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    
    private ChargeCard chargeCard;
    private ProgressDialog mProgDialog;
    private WebView _webView;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.charge);

        _webView = findViewById(R.id.webView); 
        
        WebSettings webSettings = _webView.getSettings(); 
        webSettings.setJavaScriptEnabled(true); 
        
        _webView.setWebChromeClient(new WebChromeClient() { 
            // Returning true stops the WebView's own alert. The script stays blocked until
            // confirm() is called, so the dialog cannot be cancelled and OK always confirms.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) { 
                new AlertDialog.Builder(ChargeActivity.this) 
                    .setTitle("javaScript dialog") 
                    .setMessage(message) 
                    .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){ 
                        public void onClick(DialogInterface dialog, int which) { 
                            result.confirm(); 
                        }}) 
                    .setCancelable(false) 
                    .create() 
                    .show(); 
                return true; 
            }; 
        });
    }
    
    /**
     * Card and user both come from the core, so loading waits for this hook rather than onCreate.
     */
    protected void onServiceReady() {
        super.onServiceReady();
        
        chargeCard = getCore().getChargeCard(getIntent().getStringExtra("ChargeCardId"));
        render();
    }
    
    protected void onCoreEvent(CoreEvent event) {
        super.onCoreEvent(event);
    }
    
    private void render() {
        launchWeb();
    }
    
    private void launchWeb() {
        Helper.debug("launchWeb");
    	
    	// The query string is built by concatenation: userid first, then chargecardid.
    	String buf = "http://checkout.example:8080/PaypalCheckout/soap/ExpressCheckout?";
    	buf += "userid=" + getCore().getClientUser().getId();
    	buf += "&chargecardid=" + chargeCard.getId();
    	
    	 _webView.setWebViewClient(new WebViewClient() {
             public void onPageFinished(final WebView view, final String url) {
                 if (mProgDialog != null) mProgDialog.dismiss();
             }

             public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                 Helper.debug(view.toString());
                 Helper.debug(ChargeActivity.this.toString());
                 // Closes the previous load's dialog before opening a new one, so redirects don't
                 // stack dialogs.
                 if (mProgDialog != null && mProgDialog.isShowing() ) {
                     mProgDialog.dismiss();
                 }

                 // No dialog is opened once the activity is finishing, since its window is going
                 // away.
                 if (!ChargeActivity.this.isFinishing() ) {
                     mProgDialog = ProgressDialog.show(ChargeActivity.this, "", "Loading");
                     mProgDialog.setCancelable(true);
                     // Cancelling the loading dialog abandons the checkout and closes the screen.
                     mProgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                         public void onCancel(DialogInterface dialog) {
                             Helper.debug("onCancel");
                             dialog.dismiss();
                             _webView = null;
                             finish();
                         }} );
                 }
                 else {
                     Helper.debug("isFinishing");
                 }
             }

             // A failed load also clears the spinner, leaving the error page visible.
             public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                 if (mProgDialog != null) mProgDialog.dismiss();
             } 

          });

         _webView.loadUrl(buf);
         _webView.requestFocus(View.FOCUS_DOWN);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Helper.debug("onDestroy");
        // Ensures the loading dialog does not outlive the activity's window.
        if (mProgDialog != null) mProgDialog.dismiss(); 
    }
    
    @Override
    public void onClick(View view) {
        
    }

}
