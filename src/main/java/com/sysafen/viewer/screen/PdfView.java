/*
 * Shows a PDF with the PDFView library, loaded either from a Uri delivered by an ACTION_VIEW
 * intent or from a path and name passed as extras by show(). onCreate records the source in
 * uriFile or filePath. The menu handlers check filePath first and then uriFile to pick the String
 * or Uri overload of openOtherApplication and share. Page changes update an on-screen
 * "current/total" counter. Leaving through back or up may first load an interstitial through
 * Config when the network is connected.
 */
package com.sysafen.viewer.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.sysafen.viewer.R;
import com.sysafen.viewer.util.Config;
import com.sysafen.viewer.util.DatabaseManager;

import java.io.File;

/**
 * The activity registers itself on the PDFView builder in onCreate as both the load listener and
 * the page-change listener.
 */
public class PdfView extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private PDFView pdfView;
    /**
     * Fully qualified because this package has its own class named TextView, which the simple name
     * would resolve to.
     */
    private android.widget.TextView txtPageNumber;
    private DatabaseManager db;
    /**
     * After onCreate, only one of uriFile and filePath is non-null, depending on which launch
     * branch ran.
     */
    private Uri uriFile = null;
    private String filePath = null;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_viewer, menu);
        return true;
    }
    /**
     * Takes the extension from the URL string and maps it through MimeTypeMap; for example
     * "/docs/report.pdf" gives "pdf" and then "application/pdf". The result is null when the
     * extension has no known type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public void openOtherApplication(String path) {
        try {
            File file = new File(path);
            Uri myUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                myUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            } else {
                myUri = Uri.fromFile(file);
            }
            String type = getMimeType(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(myUri, type);
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(intent);
        } catch (Exception e) {
            Log.e("Error Open Other", e.getMessage());
            Toast.makeText(this, "No application can open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards the Uri unchanged and guesses the MIME type only from its path part, so a content
     * URI whose path has no extension gets a null type.
     */
    public void openOtherApplication(Uri path) {
        try {
            File file = new File(path.getPath());
            String type = getMimeType(file.getAbsolutePath());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(intent);
        } catch (Exception e) {
            Log.e("Error Open Other", e.getMessage());
            Toast.makeText(this, "No application can open this file", Toast.LENGTH_SHORT).show();
        }
    }
    //share or send file to application such as: facebook, telegram, zalo, viber,...
    public void share(String path) {
        // Checks that the file exists before building anything; a missing file only shows a toast
        // and opens no chooser.
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = new File(path);
        Uri myUri = null;
        if (fileWithinMyDir.exists()) {
            intentShareFile.setType("application/*");

            // Uses the same SDK split as openOtherApplication: a raw file URI below N, a
            // FileProvider URI from N on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                myUri = Uri.fromFile(fileWithinMyDir);
                intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
            } else {
                myUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", fileWithinMyDir);
                intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
            }
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Send " + fileWithinMyDir.getName());
            intentShareFile.putExtra(Intent.EXTRA_TEXT, "Send " + fileWithinMyDir.getName());

            // createChooser makes the app picker appear on every share.
            startActivity(Intent.createChooser(intentShareFile, "Send " + fileWithinMyDir.getName()));
        } else {
            Toast.makeText(this,
                    "The path of the changed file or file has been deleted.Please check the file ",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shares the Uri received from the viewing intent as the stream, with no existence check.
     */
    public void share(Uri path) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);

            intentShareFile.setType("application/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, path);
            startActivity(Intent.createChooser(intentShareFile, "Share file"));
    }
    /**
     * Builds the viewer from the launching intent: ACTION_VIEW carries the document as data, and
     * any other action, such as the "a" that show() sets, is read as an in-app launch with extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);


        this.db = new DatabaseManager(this);

        this.pdfView = findViewById(R.id.pdfView);
        this.txtPageNumber = findViewById(R.id.txtPageNumber);

        Intent intent = getIntent();
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            this.uriFile = uri;
            pdfView.fromUri(uri)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(this)
                    .onPageChange(this)
                    .scrollHandle(null)
                    .load();
        }else {
            // The extras are stored with putSerializable by show() and are read back the same way,
            // then cast to String.
            this.filePath = (String) intent.getSerializableExtra("path");
            String fileName = (String) intent.getSerializableExtra("name");
            pdfView.fromFile(new File(this.filePath))
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(this)
                    .onPageChange(this)
                    .scrollHandle(null)
                    .load();
            // A title is set only in the path branch; a Uri launch keeps the activity's default
            // title.
            this.setTitle(fileName);
        }

        // Show  back-button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // enables activity to go hirerachially upward
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The ad load is attempted only when Config reports a connection; super.onBackPressed then
     * closes the activity either way.
     */
    @Override
    public void onBackPressed() {
        //show Interstitial Ad
        if (Config.isNetworkConnected(this)) {
            Config.loadInterstitial(this);
        }
        super.onBackPressed();
    }

    /**
     * Setting the action "a" sends onCreate to the extras branch, because it is not ACTION_VIEW.
     */
    public static void show(Context context, String filePath, String fileName) {
        Intent intent = new Intent(context, PdfView.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", filePath);
        bundle.putSerializable("name", fileName);
        intent.setAction("a");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Runs the ad check through onBackPressed before finishing.
                onBackPressed();
                finish();
                return true;
            case R.id.menu_open_other:
                if(this.filePath != null) {
                    openOtherApplication(this.filePath);
                }else if(this.uriFile != null) {
                    openOtherApplication(this.uriFile);
                }
                // break falls through to the superclass handler and returns its result, whereas
                // share returns true directly.
                break;
            case R.id.menu_share_file:
                if(this.filePath != null) {
                    share(this.filePath);
                }else if(this.uriFile != null) {
                    share(this.uriFile);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        this.txtPageNumber.setVisibility(View.VISIBLE);
        // page is zero-based, so the first of 12 pages shows "1/12".
        this.txtPageNumber.setText((page + 1) + "/" + pageCount);
    }
}
