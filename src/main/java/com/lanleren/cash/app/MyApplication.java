/*
 * onCreate stores the instance and sets up the image loader with logo placeholders and memory and
 * disk caching, so getInstance and getLoader are usable only after the application has started.
 * The request queue, session and database are created on first use and then reused, and every
 * queued request gets a tag. handleVolleyError turns a Volley failure into one short toast. rating
 * and ipAddress are plain in-memory values with no persistence.
 */
package com.lanleren.cash.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lanleren.cash.R;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application singleton: one request queue, one session, one database and one image loader
 * for the whole app.
 */
public class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set in onCreate. getInstance returns null before that runs.
     */
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;
    private SessionManager sessionManager;
    private SQLiteDb sqLiteDb;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private boolean rating;
    private String ipAddress;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The same options are the loader's defaults and are also returned by getOptions, so every
        // caller gets the same placeholders. RGB_565 uses 2 bytes per pixel instead of the 4 that
        // ARGB_8888 needs.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo)
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        loader = ImageLoader.getInstance();
        loader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context, so the queue does not keep any activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class name, so every request gets a tag. For
        // example, addToRequestQueue(req, "") tags it MyApplication.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Takes the first matching type in order and shows one toast on the application context, so it
     * still works after the calling activity has gone. An error of no listed type, such as a plain
     * VolleyError, gets the generic message.
     */
    public void handleVolleyError(VolleyError error) {
        String message;
        // NoConnectionError is a NetworkError, so it is tested first.
        if (error instanceof NoConnectionError) {
            message = "No internet connection. Please check your network.";
        } else if (error instanceof TimeoutError) {
            message = "The server took too long to answer. Please try again.";
        } else if (error instanceof AuthFailureError) {
            message = "The server refused the request.";
        } else if (error instanceof ServerError) {
            message = "Server error. Please try later.";
        } else if (error instanceof NetworkError) {
            message = "Network error. Please try again.";
        } else if (error instanceof ParseError) {
            message = "Unable to read the server's answer.";
        } else {
            message = "Something went wrong. Please try again.";
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Synchronized lazy creation, so callers on different threads share one instance. getSqLiteDb
     * works the same way.
     */
    public synchronized SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(this);
        }
        return sessionManager;
    }

    public synchronized SQLiteDb getSqLiteDb() {
        if (sqLiteDb == null) {
            sqLiteDb = new SQLiteDb(this);
        }
        return sqLiteDb;
    }

    public ImageLoader getLoader() {
        return loader;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    /**
     * Kept only in memory, so it is false again after the process restarts. ipAddress likewise
     * starts as null.
     */
    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
