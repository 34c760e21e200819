/*
 * Every link tapped in the WebView is handled off the page: a background task sends an HTTP HEAD
 * request and decides what to do from the Content-Type header. HTML or XML responses are handed to
 * an external viewer through ACTION_VIEW. Anything else is queued with the system DownloadManager
 * into the public Downloads folder, after a storage permission check on API 23 and later.
 * Addresses that do not parse as URLs go to whatever app handles their scheme. onPostExecute then
 * picks the toast from flags the task set on its worker thread.
 */
package dalviza.jogosdofuturo.classes;

import dalviza.jogosdofuturo.R;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebClientAllowFilesOnly extends WebViewClient {
    private Context context;
    /**
     * Stays null with the one-argument constructor, which is why onPageFinished checks it before
     * hiding it.
     */
    private View progressContainer;
    //Request code used when asking for permission to write to phone storage
    public final static int STORAGE_PERMISSION = 3;

    public WebClientAllowFilesOnly(Context context){
        this.context = context;
    }
    public WebClientAllowFilesOnly(Context context, View progressContainer){
        this.context = context;
        this.progressContainer = progressContainer;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.progressContainer != null){
            if (progressContainer.getVisibility()==View.VISIBLE) {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the address itself; the HEAD check decides
        // what happens instead.
        new DownloadFile().execute(url);
        return true;
    }
    /**
     * API 24+ form of the same callback, with the same handling as the string overload.
     */
    @TargetApi(24)
    @RequiresApi(value = 24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        new DownloadFile().execute(url);
        return true;
    }
    private class DownloadFile extends AsyncTask<String, Void, Boolean> {
        /**
         * Set on the worker thread and read in onPostExecute; when false, no toast is shown at
         * all.
         */
        boolean isToastNeeded = true;
        boolean isPermissionNeeded = false;

        @Override
        protected Boolean doInBackground(String... urlArray) {
            // Inverted sense: true means failure, so onPostExecute shows connerror for true and
            // downloadsucess for false.
            boolean exceptionOccured = true;
            try {
                URL url = new URL(urlArray[0]);
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
                // HEAD fetches only the headers, so the file body is never downloaded here; the
                // connect timeout is 15 seconds.
                Request request = new Request.Builder().url(url).head().build();
                Response response = client.newCall(request).execute();
                // If the server sends no Content-Type, the contains call below throws, and the
                // generic catch leaves exceptionOccured true, so the user sees the connection
                // error toast.
                String mimetype = response.header("Content-Type");
                String contentDisposition = response.header("Content-Disposition");
                response.close();
                // Substring tests, so "text/html; charset=utf-8" or "application/xml" open
                // externally, while "application/pdf" falls through to the download branch.
                if (mimetype.contains("text/html") || mimetype.contains("text/htm") || mimetype.contains("xml")
                        || mimetype.contains("htm")) {
                    Intent intentweb = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
                    context.startActivity(intentweb);
                    // The external app shows the page, so no toast follows.
                    isToastNeeded = false;
                }
                else {
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE); //Get permission
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { //Permission has not been granted and must be requested from user
                            // The cast requires the context to be an Activity; the answer goes to
                            // that activity with request code 3, and nothing here retries the
                            // download afterwards.
                            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    STORAGE_PERMISSION);
                            // Together with the throw below, this leaves exceptionOccured true,
                            // but onPostExecute skips the error toast because of this flag.
                            isPermissionNeeded = true;
                            throw new Exception(); //In order to avoid toasting connerror message
                        }
                    }
                    //If permission granted or code running below API 23:
                    DownloadManager.Request downloadrequest = new DownloadManager.Request(Uri.parse(url.toString()));
                    // guessFileName parses the raw Content-Disposition header; it may be null, and
                    // then the name comes from the URL and mimetype.
                    String nameoffile = URLUtil.guessFileName(url.toString(),contentDisposition,mimetype);
                    // The file gets a completion notification and is saved under the guessed name
                    // in the public Downloads directory.
                    downloadrequest.allowScanningByMediaScanner();
                    downloadrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadrequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nameoffile);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // enqueue only queues the request, so the success toast means "queued", not
                    // "finished".
                    downloadManager.enqueue(downloadrequest);
                    isToastNeeded = true;
                }
                exceptionOccured = false;
            } catch (MalformedURLException | IllegalArgumentException e) {
                // Not a web address (tel:, mailto:, ...): the app that handles it opens it, if any.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlArray[0])));
                } catch (ActivityNotFoundException none) {
                }
                // A scheme with no handler is silently dropped: ActivityNotFoundException is
                // swallowed and both flags suppress any toast.
                exceptionOccured = false;
                isToastNeeded = false;
            } catch (Exception e){
            }
            return exceptionOccured;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isToastNeeded) {
                if (result) {
                    if (!isPermissionNeeded) {
                        Toast.makeText(context, context.getString(R.string.connerror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The application context is used for this toast.
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.downloadsucess), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
