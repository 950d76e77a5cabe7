/*
 * Resolves names written as "R.type.name" to resource ids with getIdentifier in the context's
 * package, and builds strings, views, Properties and toasts on top of getResourceID. Toasts go
 * through runOnUIThread, which runs the code directly on the main thread and otherwise posts it to
 * a main-looper Handler created on first use.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.xxx.sdk.core.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Resources named as "R.type.name", resolved at run time with getIdentifier.
 */
public class ResourceUtils {

    private static Handler mainHandler;

    public static int getResourceID(Context ctx, String rName) {
        if (rName == null) {
            Log.e("XSDK", "resource name is null");
            return 0;
        }
        // The limit 3 keeps any further dots in the name: "R.string.a.b" gives type string and
        // name a.b. The first part is not checked.
        String[] parts = rName.split("\\.", 3);
        if (parts.length < 3) {
            Log.e("XSDK", "invalid resource name:" + rName);
            return 0;
        }
        // getIdentifier answers 0 when no such resource exists, which the callers treat as not
        // found.
        int id = ctx.getResources().getIdentifier(parts[2], parts[1], ctx.getPackageName());
        if (id == 0) {
            Log.e("XSDK", "resource not found:" + rName);
        }
        return id;
    }

    public static String getString(Context ctx, String rName) {
        int id = getResourceID(ctx, rName);
        if (id == 0) {
            return "";
        }
        return ctx.getString(id);
    }

    public static View getView(Activity activity, String rName) {
        return activity.findViewById(getResourceID(activity, rName));
    }

    public static View getViewByParent(View parent, String rName) {
        return parent.findViewById(getResourceID(parent.getContext(), rName));
    }

    /**
     * Loads a raw resource as UTF-8 Properties. Throws when it is missing or unreadable.
     */
    public static Properties getProperties(Context ctx, String rName) throws IOException {
        int id = getResourceID(ctx, rName);
        // With id 0, openRawResource throws Resources.NotFoundException, so a bad name surfaces as
        // an exception.
        InputStream in = ctx.getResources().openRawResource(id);
        try {
            Properties properties = new Properties();
            // Reading through a UTF-8 reader avoids load(InputStream), which reads ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            return properties;
        } finally {
            in.close();
        }
    }

    /**
     * Shows the text of the named string resource, or tip itself when it names no resource (e.g.
     * a message from the server).
     */
    public static void showTip(Context ctx, String tip) {
        String text = tip;
        // Only text that begins with R. is looked up; an R. name that cannot be resolved is shown
        // as written.
        if (tip != null && tip.startsWith("R.")) {
            int id = getResourceID(ctx, tip);
            if (id != 0) {
                text = ctx.getString(id);
            }
        }
        showTipStr(ctx, text);
    }

    public static void showTipStr(final Context ctx, final String text) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void runOnUIThread(Runnable r) {
        // Runs synchronously on the main thread, so the toast appears before showTip returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        // The class lock keeps two worker threads from each creating a Handler.
        synchronized (ResourceUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }
}
