package com.drarara.android.tv.tasks;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.drarara.android.tv.fragments.TVWelcomeFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Logger;

/**
 * An asynchronous task for executing the creation operation of a drawable containing a QR code
 */
public class QrCodeTask extends AsyncTask {

    private static final Logger logger = Logger.getLogger(QrCodeTask.class.getName());
    /**
     * QR_URL_TAG is a placeholder that is replaced by the text to encode. The request is for a
     * 200x200 image. The chart host is the setting com.drarara.chartHost.
     */
    private static final String CHART_API_URL = "/chart?cht=qr&chs=200x200&chl=QR_URL_TAG&chld=H|0";
    private static final String CHART_API_URL_TAG = "QR_URL_TAG";

    private TVWelcomeFragment fragment;

    public QrCodeTask(TVWelcomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Only the first parameter, a String, is used, and an empty array throws because only URL and
     * I/O failures are caught.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return QrCodeTask.createQrCode((String) params[0]);
    }

    /**
     * Runs on the UI thread. A null result comes from any caught failure and shows the error state
     * instead of the image.
     */
    @Override
    protected void onPostExecute(Object result) {
        Drawable qrCode = (Drawable)result;
        if (qrCode != null) {
            fragment.setQrCodeImage(qrCode);
            fragment.showQrCode();
        } else {
            fragment.showQrCodeError();
        }
    }


    /**
     * The first argument is inserted into the chart URL, encoded. The response stream is decoded
     * into a Drawable, and null is returned on a malformed URL or I/O error.
     */
    private static Drawable createQrCode(String ... urls) {
        Drawable res = null;
        try {
            String chartApiUrl = System.getProperty("com.drarara.chartHost", "http://chart.apis.google.com")
                    + CHART_API_URL.replace(CHART_API_URL_TAG, URLEncoder.encode(urls[0], "UTF-8"));
            URL url = new URL(chartApiUrl);
            InputStream qrStream = (InputStream)url.getContent();
            try {
                res = Drawable.createFromStream(qrStream, "src");
            } finally {
                if (qrStream != null) {
                    qrStream.close();
                }
            }
        } catch (MalformedURLException e) {
            logger.warning("Failed to create the QR code image. The URL was malformed.");
            e.printStackTrace();
        } catch (IOException e) {
            logger.warning("Failed to create the QR code image.");
            e.printStackTrace();
        }
        return res;
    }
}
