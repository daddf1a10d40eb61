/*
 * Fetches per-category question counts from the server and lists them so the user can pick one
 * category to download. onCreate starts downloadCategoryCount, which shows a progress dialog,
 * posts the count request off the UI thread, and on success fills the list through
 * downloadCategoryAdapter. The categoryCount field is written in the background step and read in
 * onPostExecute. Picking a row downloads nothing here: it returns the category number, name and
 * count to the calling activity and finishes.
 */
package com.valtato.perguntahenem;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadCategoryAskin extends ListActivity {
    TextView txtLabel, txtCount;
    AsyncProgressDialog progDialogCount;
    ArrayList<NameValuePair> parametrosCategoryPost = new ArrayList<NameValuePair>();
    HttpConnectionAskin connection = new HttpConnectionAskin();
    ListView lvDownloadCategory;
    Button btnDownloadAll;
    Context context = this;
    String[] categoryCount;
    /**
     * Display names in the order the server's counts are expected. Position plus one is the
     * category number sent back, and it matches the numbering DownloadListService maps to stored
     * names, from 1 for Matemática to 12 for Conhecimentos Gerais.
     */
    String[] categoryName = {"Matemática", "Português", "Inglês", "Biologia", "Química", "Física", "Geografia",
            "História", "Lógica", "Direito", "Informática", "Conhecimentos Gerais"};
    /**
     * Number of counts the server reply must contain. A reply with any other length is treated as
     * a failed request.
     */
    int categoryLength = categoryName.length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_background);
        lvDownloadCategory = getListView();

        new downloadCategoryCount().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class downloadCategoryCount extends AsyncTask<Integer, String, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            String url = "http://quiz-server.example/mobile/200/index200.php";
            ArrayList<NameValuePair> parametrosCategoryCount = new ArrayList<NameValuePair>();
            Boolean hasCount = false;

            try {
                parametrosCategoryCount.add(new BasicNameValuePair("quantidadeTodos", "forDownload"));
                // The reply is one string with the counts joined by "$$". Splitting on the escaped
                // pattern gives one array entry per category.
                String countString = connection.executaHttpPost(url, parametrosCategoryCount).trim();
                if (countString != null && countString.length()>0){
                    categoryCount = countString.split("\\$\\$");
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // A network error leaves categoryCount null, so it yields false, as does a reply with
            // the wrong number of parts.
            if (categoryCount != null && categoryCount.length == categoryLength){
                hasCount = true;
            }
            return hasCount;
        }

        @Override
        protected void onPreExecute() {
            progDialogCount = new AsyncProgressDialog(context, 0, 0);
            progDialogCount.show();
        }

        @Override
        protected void onPostExecute(Boolean check) {
            // On failure the activity closes itself after the toast. The dialog goes through
            // sheSaidDestroy in both branches.
            if (check){
                lvDownloadCategory.setAdapter(new downloadCategoryAdapter(categoryName, categoryCount));
            }else {
                Toast.makeText(context, "Você precisa se conectar à internet para baixar", Toast.LENGTH_LONG).show();
                finish();
            }

            progDialogCount.sheSaidDestroy();
        }
    }

    private class downloadCategoryAdapter extends BaseAdapter {
        String[] items, quant;

        downloadCategoryAdapter(String[] items, String[] count) {
            this.items = items;
            this.quant = count;
        }

        @SuppressWarnings("deprecation")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh and convertView is not reused. The txtCount, txtLabel and
            // btnDownloadAll fields only ever hold the last row built.
            View v = getLayoutInflater().inflate(R.layout.lista_download, parent, false);

            txtCount = (TextView) v.findViewById(R.id.txtDownloadCount);
            txtCount.setText(quant[position]);

            txtLabel = (TextView) v.findViewById(R.id.txtDownloadLabel);
            txtLabel.setText(items[position]);

            btnDownloadAll = (Button) v.findViewById(R.id.btnDownloadAll);
            btnDownloadAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    // position is final, so each row's listener keeps its own index. Row 0 sends
                    // category "1" and row 11 sends "12".
                    i.putExtra("category", String.valueOf(position+1));
                    i.putExtra("categoryName", items[position]);
                    i.putExtra("categoryCount", quant[position]);
                    // The choice goes back only as an activity result, so the caller must start
                    // this activity for a result to read it.
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            return v;
        }

        public String getItem(int position){
            return items[position];
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }
    }
}
