/*
 * Downloads the first URL given to execute into a PDF named after the constructor's name on
 * external storage, then shows a toast with the outcome. doInBackground returns null on success or
 * cancellation and an error string otherwise, and onPostExecute shows that string, or a fixed
 * success message when it is null. Progress percentages are published only when the server reports
 * a length, and onProgressUpdate does nothing with them.
 */
package com.zalteno.silverstar.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private String name;
    int progress = 0;
    NotificationManager notificationManager;
    Notification notification;
    public DownloadTask(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is read; calling execute with no arguments makes this index
            // throw, and the catch below turns it into the toast text.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            // The target path is fixed under /sdcard, so an existing download with the same name
            // is overwritten.
            output = new FileOutputStream("/sdcard/" + name + ".pdf");

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    // The output stream is not closed here; the finally block closes it and
                    // disconnects before the task returns.
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                {
                    // total is a long, so total * 100 cannot overflow for large files; for example
                    // 2048 bytes of 8192 gives 25.
                    publishProgress((int) (total * 100 / fileLength));

                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Every failure, including a bad URL or unwritable path, becomes its toString and is
            // shown verbatim by onPostExecute.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(String result) {

        // A null result means the file was saved.
        Toast.makeText(context, result == null ? "تم التحميل بنجاح" : result, Toast.LENGTH_SHORT).show();

        super.onPostExecute(result);
    }
}
