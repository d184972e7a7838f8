/*
 * Shows a short toast for a failure. An ApiException shows its own message, while any other
 * throwable shows the network_error string. The one-argument form uses the application context
 * from MyApp.
 */
package com.branonor.gzdj.app.http;

import android.content.Context;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.config.MyApp;

public class ExceptionHandler {

    public static void handle(Throwable e) {
        handle(e, MyApp.getContext());
    }

    public static void handle(Throwable e, Context context) {
        if (e instanceof ApiException) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }


}
