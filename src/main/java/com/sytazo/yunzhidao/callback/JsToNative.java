/*
 * Object exposed to a WebView's JavaScript, where every @JavascriptInterface method can be called
 * from the page. toast is handled here with the stored Context. Every other call is forwarded
 * one-to-one to the Callback given at construction.
 */
package com.sytazo.yunzhidao.callback;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JsToNative {

    private Context mContext;
    private Callback callback;
    /**
     * Both references are kept for the object's lifetime; a null callback fails only when a
     * forwarding method is called.
     */
    public JsToNative(Context mContext, Callback callback) {
        this.mContext=mContext;
        this.callback=callback;
    }

    /**
     * WebView calls bridge methods on its own background thread, not the UI thread, so Callback
     * implementations that touch views must post to the main thread.
     */
    @JavascriptInterface
    public void toast(String str){
        Toast.makeText(mContext,str,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void toN() {
        callback.toN();
    }

    @JavascriptInterface
    public void toIndex() {
        callback.toIndex();
    }

    @JavascriptInterface
    public void back(){
        callback.back();
    }

    @JavascriptInterface
    public void locale(){
        callback.locale();
    }

    @JavascriptInterface
    public void camera() {
        callback.camera();
    }

    @JavascriptInterface
    public void picture() {
        callback.picture();
    }

    @JavascriptInterface
    public void share(String title, String text, String imgUrl, String url){
        callback.share(title, text, imgUrl, url);
    }

    @JavascriptInterface
    public void wxPay(String price, String orderId) {
        callback.wxPay(price, orderId);
    }

    @JavascriptInterface
    public void decode() {
        callback.decode();
    }

    @JavascriptInterface
    public String getLogin() {
        return callback.getLogin();
    }

    @JavascriptInterface
    public void putLogin(String userName, String pwd) {
        callback.putLogin(userName, pwd);
    }

    @JavascriptInterface
    public String getVersion() {
        return callback.getVersion();
    }

    @JavascriptInterface
    public boolean isUpdate() {
        return callback.isUpdate();
    }
}
