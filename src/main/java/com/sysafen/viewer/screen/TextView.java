/*
 * Shows a text or markdown file in a MarkdownView whose WebSettings control the text zoom. show()
 * launches it with action "a" and path and name extras; any other launch reads a Uri, which
 * PathUtil must turn into a filesystem path, and the activity toasts and finishes if it cannot.
 * Files ending in ".txt" get a 125% zoom and all others 75%. The menu works as in the PDF screen:
 * filePath is checked first, then uriFile, to choose the String or Uri overloads of
 * openOtherApplication and share.
 */
package com.sysafen.viewer.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.mukesh.MarkdownView;
import com.sysafen.viewer.R;
import com.sysafen.viewer.util.Config;
import com.sysafen.viewer.util.PathUtil;

import java.io.File;
import java.net.URISyntaxException;

public class TextView extends AppCompatActivity {

    private MarkdownView mMarkdownView;
    /**
     * path is filled in both launch branches, while filePath is only copied from it in the "a"
     * branch.
     */
    private String name, path;
    private Uri uriFile = null;
    private String filePath = null;
    /**
     * Created only when the static PathUtil.getPath returns an empty path for the Uri.
     */
    private PathUtil pathUtil;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_viewer, menu);
        return true;
    }
    /**
     * For example "notes.txt" gives "txt" and then "text/plain"; the result is null when the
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
                myUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", file);
            } else {
                myUri = Uri.fromFile(file);
            }
            String type = getMimeType(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(myUri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No application can open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The type is guessed from the Uri's path part only, while the Uri itself is forwarded
     * unchanged.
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
            Toast.makeText(this, "No application can open this file", Toast.LENGTH_SHORT).show();
        }
    }
    //share or send file to application such as: facebook, telegram, zalo, viber,...
    public void share(String path) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = new File(path);
        Uri myUri = null;
        // A file that no longer exists only produces a toast and no chooser.
        if (fileWithinMyDir.exists()) {
            intentShareFile.setType("application/*");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                myUri = Uri.fromFile(fileWithinMyDir);
                intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
            } else {
                myUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", fileWithinMyDir);
                intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
            }
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Send " + fileWithinMyDir.getName());
            intentShareFile.putExtra(Intent.EXTRA_TEXT, "Send " + fileWithinMyDir.getName());

            startActivity(Intent.createChooser(intentShareFile, "Send " + fileWithinMyDir.getName()));
        } else {
            Toast.makeText(this,
                    "The path of the changed file or file has been deleted.Please check the file ",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shares the Uri from the launching intent as-is, with no existence check.
     */
    public void share(Uri path) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("application/*");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, path);
        startActivity(Intent.createChooser(intentShareFile, "Share file"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_view);


        mMarkdownView = findViewById(R.id.markdown_view);
        WebSettings settings = mMarkdownView.getSettings();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Unlike PdfView, this compares against "a", so every other action, ACTION_VIEW included,
        // takes the Uri branch.
        if (intent.getAction().equals("a")) {
            this.name = (String) intent.getSerializableExtra("name");
            this.path = (String) intent.getSerializableExtra("path");

            mMarkdownView.loadMarkdownFromFile(new File(this.path));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // enables activity to go hirerachially upward
            setTitle(this.name);
            // Only this branch sets filePath, so menu actions after a Uri launch go through
            // uriFile.
            this.filePath = path;
        }else {
            this.uriFile = uri;

            try {
                // The static resolver is tried first and the instance resolver after it; on
                // success the static call runs a second time to get the value.
                if (!TextUtils.isEmpty(PathUtil.getPath(this, uri))) {
                    path = PathUtil.getPath(this, uri);
                } else {
                    pathUtil = new PathUtil(this);
                    if (!TextUtils.isEmpty(pathUtil.getPath(uri))) {
                        path = pathUtil.getPath(uri);
                    }
                }
                // Covers both resolvers returning an empty path.
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(this, "This file can't be read", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                mMarkdownView.loadMarkdownFromFile(new File(path));


            } catch (URISyntaxException e) {
                // A malformed Uri also closes the screen, after a toast.
                e.printStackTrace();
                Toast.makeText(this, "This file can't be read", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // Zoom is a percentage; "notes.txt" renders at 125 and "README.md" at 75.
        if (path.endsWith(".txt")) {
            settings.setTextZoom(125);
        } else {
            settings.setTextZoom(75);
        }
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
     * Puts the same "name" and "path" extras as PdfView.show, and uses the action "a" that
     * onCreate checks for.
     */
    public static void show(Context context, String filePath, String fileName) {
        Intent intent = new Intent(context, TextView.class);
        Bundle bundle = new Bundle();
        intent.setAction("a");
        bundle.putSerializable("name", fileName);
        bundle.putSerializable("path", filePath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The interstitial load is attempted only when Config reports a connection, before the usual
     * back handling.
     */
    @Override
    public void onBackPressed() {
        //show Interstitial Ad
        if(Config.isNetworkConnected(this)) {
            Config.loadInterstitial(this);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            case R.id.menu_open_other:
                if(this.filePath != null) {
                    openOtherApplication(this.filePath);
                }else if(this.uriFile != null) {
                    openOtherApplication(this.uriFile);
                }
                // break hands the event on to the superclass handler, while share returns true
                // directly.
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
}
