/*
 * Background service that downloads the questions of one category from the server, one index at a
 * time, and stores each new one in the local database. onStartCommand reads the category and count
 * extras and starts DownloadListAsync. That task calls downloadConnection for every index from
 * count down to 0, and downloadConnection posts the request and hands the split reply to
 * downloadGrava, which saves it through dbAskinSet. Progress and completion go out as broadcasts
 * with action "PROGRESS" through one shared Intent, whose extras build up across sends.
 */
package com.valtato.perguntahenem;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadListService extends Service {
    String category;
    String downloadCategoryName;
    int count;
    Context context = this;
    DownloadListAsync downloadAll;
    Intent i;
    HttpConnectionAskin connection = new HttpConnectionAskin();

    public int onStartCommand(Intent intent, int flags, int startId) {
        i = new Intent();
        category = intent.getStringExtra("category");
        // A missing count extra gives 0, so the loop still requests index 0 once.
        count = intent.getIntExtra("count", 0);

        downloadAll = new DownloadListAsync();
        // On newer platforms, execute would queue this task behind other AsyncTasks on one serial
        // thread. The thread pool lets this long loop run alongside them.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
            downloadAll.execute(count);
        }else {
            downloadAll.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, count);
        }
        // If the process is killed, the system does not restart the service for this command.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels with interrupt. The loop also checks isCancelled after each index and stops
        // there.
        downloadAll.cancel(true);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public Boolean downloadConnection(int index){
        final String url = "http://quiz-server.example/mobile/200/index200.php";
        Boolean responseCheck = false;
        String responseConnect;
        String[] listItemFields;
        ArrayList<NameValuePair> parametrosAll = new ArrayList<NameValuePair>();
        try{
            parametrosAll.add(new BasicNameValuePair("questionIndex", String.valueOf(index)));
            parametrosAll.add(new BasicNameValuePair("categoria", category));

            responseConnect = connection.executaHttpPost(url, parametrosAll).trim();
            // An empty reply or "0" means there is no question at that index. The method then
            // returns false without touching the database.
            if (responseConnect != null && responseConnect.length()>0 && !responseConnect.equals("0")){
                listItemFields = responseConnect.split("\\$\\$");
                responseCheck = downloadGrava(listItemFields);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCheck;
    }

    /**
     * Expects at least seven fields: 0 to 5 are question text and 6 is the numeric category ID. A
     * short array or a non-numeric ID throws before this method's try, and downloadConnection
     * catches it and returns false.
     */
    public Boolean downloadGrava(String[] downloadFields){
        int downloadCategoryID = Integer.parseInt(downloadFields[6].trim());
        Boolean resultCheck = false;
        dbAskinSet dbDownloadSave;
        // Apostrophes become acute accents in all six text fields before storage.
        downloadFields[0] = downloadFields[0].replace("'", "´");
        downloadFields[1] = downloadFields[1].replace("'", "´");
        downloadFields[2] = downloadFields[2].replace("'", "´");
        downloadFields[3] = downloadFields[3].replace("'", "´");
        downloadFields[4] = downloadFields[4].replace("'", "´");
        downloadFields[5] = downloadFields[5].replace("'", "´");

        switch(downloadCategoryID){
            case 1:
                downloadCategoryName = "matematica";
                break;
            case 2:
                downloadCategoryName = "portugues";
                break;
            case 3:
                downloadCategoryName = "ingles";
                break;
            case 4:
                downloadCategoryName = "biologia";
                break;
            case 5:
                downloadCategoryName = "quimica";
                break;
            case 6:
                downloadCategoryName = "fisica";
                break;
            case 7:
                downloadCategoryName = "geografia";
                break;
            case 8:
                downloadCategoryName = "historia";
                break;
            case 9:
                downloadCategoryName = "logica";
                break;
            case 10:
                downloadCategoryName = "direito";
                break;
            case 11:
                downloadCategoryName = "informatica";
                break;
            case 12:
                downloadCategoryName = "conhecimentos";
                break;
            // Unknown IDs fall back to "conhecimentos", so every stored question gets a category
            // name.
            default:
                downloadCategoryName = "conhecimentos";
                break;
        }
        String downFlag = "1";
        String respFlag = "0";
        String[] downloadSave = {downloadFields[0], downloadFields[1], downloadFields[2], downloadFields[3],
                downloadFields[4], downloadFields[5], downloadCategoryName, downFlag, respFlag};

        try{
            dbDownloadSave = new dbAskinSet(context);
            dbDownloadSave.open();
            // Field 0 is the duplicate key. A question whose first field already exists is not
            // inserted, yet the method still returns true, so the question still counts toward
            // progress.
            int checkDownSize = dbDownloadSave.checkEntry(downloadFields[0]);
            if (checkDownSize <= 0){
                dbDownloadSave.createEntry(downloadSave);
            }
            dbDownloadSave.close();
            resultCheck = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultCheck;
    }

    private class DownloadListAsync extends AsyncTask<Integer, Integer, Void> {
        float downloadIndex;
        float downloadProgressCount = 0f;
        int downloadProgress = 0;
        int downloadMaxCount;
        int downloadCount = 0;
        Boolean downloadCheck = false;

        @Override
        protected Void doInBackground(Integer... params) {
            downloadMaxCount = params[0];
            downloadCount = params[0];
            // Percentage added per stored question: a count of 4 gives 25.
            downloadIndex = 100/(float)downloadMaxCount;

            while (downloadCount >= 0) {
                downloadCheck = downloadConnection(downloadCount);
                if (downloadCheck){
                    downloadProgressCount += downloadIndex;
                    // Progress is the rounded running sum. Sums of 33.33 and then 66.67 publish 33
                    // and then 67.
                    downloadProgress = Math.round(downloadProgressCount);
                    publishProgress(downloadProgress);
                }

                downloadCount--;

                if (isCancelled()){
                    break;
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            i.putExtra("progress", progress[0]);
            // The count extra carries the unrounded running percentage with one decimal, for
            // example "66.7".
            i.putExtra("count", String.format("%.1f", downloadProgressCount));
            i.setAction("PROGRESS");
            sendBroadcast(i);
        }

        protected void onPostExecute(Void result) {
            i.putExtra("finished", true);
            // Set here too: when no question was stored, onProgressUpdate never set the action
            i.setAction("PROGRESS");
            sendBroadcast(i);
            Toast.makeText(context, "Download concluído com sucesso", Toast.LENGTH_LONG).show();
        }

        /**
         * When the task is cancelled, AsyncTask skips onPostExecute, so no "finished" broadcast
         * and no toast are sent.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
