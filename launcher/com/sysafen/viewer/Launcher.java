/*
 * A Robolectric test run as a launcher for one file named by the file system property. It
 * registers the three extensions the viewer handles in the MIME map and asks the package manager
 * which activity takes an ACTION_VIEW intent of that type. It then builds that activity through
 * setup and prints its title, page counter and rendered text. Views that a screen lacks are
 * skipped, so the same code reports on both the PDF and the text screens.
 */
package com.sysafen.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Does the host's part for a file given as -Dfile=...: starts the screen that the manifest picks
 * for its type with ACTION_VIEW and its file Uri, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void open() throws Exception {
        // Without -Dfile the property is null, and new File(null) throws a NullPointerException
        // that fails the run.
        File file = new File(System.getProperty("file")).getAbsoluteFile();
        MimeTypeMap types = MimeTypeMap.getSingleton();
        shadowOf(types).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(types).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(types).addExtensionMimeTypeMapping("md", "text/markdown");
        String name = file.getName();
        // The extension is whatever follows the last dot, lowercased: "Notes.MD" gives "md" and so
        // text/markdown. A name with no dot yields the whole name, which is not mapped, so the
        // type is null.
        String type = types.getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
        // Matches the intent against the filters in the app's manifest; null means no activity
        // accepts this data and type.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (screen == null) {
            System.out.println("No screen opens " + name + " (" + type + ")");
            return;
        }
        intent.setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
        // setup() drives create, start and resume, so the layout and its loaded content exist
        // before they are read. asSubclass throws if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        System.out.println("Screen: " + screen.activityInfo.name + "\nTitle: " + activity.getTitle());
        TextView counter = activity.findViewById(R.id.txtPageNumber);
        if (counter != null) {
            System.out.println("Page: " + (counter.getVisibility() == View.VISIBLE ? counter.getText() : "(hidden)"));
        }
        WebView text = activity.findViewById(R.id.markdown_view);
        if (text != null) {
            System.out.println("Text zoom: " + text.getSettings().getTextZoom() + "\n"
                    + shadowOf(text).getLastLoadDataWithBaseURL().data);
        }
    }
}
