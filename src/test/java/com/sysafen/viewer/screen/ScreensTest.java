/*
 * Robolectric tests that open the app's two viewer screens, TextView and PdfView of this package,
 * the way other apps and the app itself do. They check each screen's title, action bar, rendered
 * text, page counter and menu intents. A plain host activity starts screens through their static
 * show(), and start() builds either the activity the host recorded or one for a given Uri.
 * received() fakes attachments behind content Uris, and pdf() writes real documents with PDFBox
 * for the PDF screen to count.
 */
package com.sysafen.viewer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.sysafen.viewer.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and its own queue
     * of started activities.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    private File file(String name, String text) throws Exception {
        // Writes the text into the host's files directory, replacing any earlier file of that
        // name, and returns the file.
        return Files.writeString(new File(host.getFilesDir(), name).toPath(), text).toFile();
    }

    private File pdf(int pages) throws Exception {
        File file = new File(host.getCacheDir(), "doc.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(file);
        }
        return file;
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // With no intent, takes the intent that show() started on the host. getNextStartedActivity
        // removes that intent, so each show() pairs with exactly one start.
        return Robolectric.buildActivity(screen, intent != null ? intent : shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private Uri received(String name, byte[] content) {
        Uri uri = Uri.parse("content://mail.attachments/files/" + name);
        // Each open gets a fresh stream over the same bytes, so the content can be read more than
        // once; only a stream is registered for this Uri.
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        return uri;
    }

    private static void assertShows(AppCompatActivity screen, String title) {
        assertEquals(title, screen.getTitle().toString());
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    private static void assertRendered(Activity screen, String html, int zoom) {
        WebView view = screen.findViewById(R.id.markdown_view);
        // contains() is used because the rendered HTML ends with a newline that the expected
        // strings leave out.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains(html));
        assertEquals(zoom, view.getSettings().getTextZoom());
    }

    private static String counter(Activity screen) {
        // Fully qualified because TextView in this package is the viewer screen, not the widget.
        android.widget.TextView view = screen.findViewById(R.id.txtPageNumber);
        // Any state other than VISIBLE, whether invisible or gone, reads as hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
    }

    @Test
    public void textShowRendersTheFileUnderItsName() throws Exception {
        TextView.show(host, file("readme.md", "# Hello\n\n*world*").getPath(), "Readme");
        TextView screen = start(TextView.class, null);
        assertShows(screen, "Readme");
        // The markdown heading and emphasis come out as h1 and em.
        assertRendered(screen, "<h1>Hello</h1>\n<p><em>world</em></p>", 75);
    }

    @Test
    public void textFromAContentUriWithoutPathIsCopiedAndRendered() {
        Uri uri = received("notes.txt", "plain **text**".getBytes());
        // A .txt file is rendered as markdown too, so **text** turns into strong.
        assertRendered(start(TextView.class, new Intent(Intent.ACTION_VIEW, uri)), "<p>plain <strong>text</strong></p>", 125);
        Uri lost = Uri.parse("content://com.sysafen.viewer.fileprovider/files/lost.md");
        // This Uri has the app's provider authority but no file behind it, so the screen can't
        // read it; it finishes and shows the toast.
        assertTrue(start(TextView.class, new Intent(Intent.ACTION_VIEW, lost)).isFinishing());
        assertEquals("This file can't be read", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfShowCountsPagesAndFollowsPageChanges() throws Exception {
        PdfView.show(host, pdf(3).getPath(), "Report");
        PdfView screen = start(PdfView.class, null);
        assertShows(screen, "Report");
        assertEquals("1/3", counter(screen));
        // Pages come zero-based from the listener, so page 2 of 3 shows as 3/3.
        screen.onPageChanged(2, 3);
        assertEquals("3/3", counter(screen));
    }

    @Test
    public void pdfFromAContentUriLoads() throws Exception {
        Uri uri = received("in.pdf", Files.readAllBytes(pdf(2).toPath()));
        assertEquals("1/2", counter(start(PdfView.class, new Intent(Intent.ACTION_VIEW, uri))));
    }

    @Test
    public void fileThatIsNoPdfLeavesTheCounterHidden() throws Exception {
        // PDFBox can't parse this text, so the listeners never fire and the counter stays hidden.
        PdfView.show(host, file("fake.pdf", "not a pdf").getPath(), "fake.pdf");
        assertEquals("hidden", counter(start(PdfView.class, null)));
    }

    private Intent select(Activity screen, int item) {
        // A menu item that carries only the id. Whatever the screen starts in response is recorded
        // on its shadow, and null comes back when it starts nothing.
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        return shadowOf(screen).getNextStartedActivity();
    }

    private TextView showText(String name) throws Exception {
        // FileProvider keeps the roots it first read, but each test has new app folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        TextView.show(host, file(name, "# Notes").getPath(), name);
        return start(TextView.class, null);
    }

    private String read(Uri uri) throws Exception {
        // The authority shows that the Uri came from the app's FileProvider rather than being a
        // bare file Uri.
        assertEquals("com.sysafen.viewer.fileprovider", uri.getAuthority());
        try (InputStream in = host.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void openWithHandsOnAFileProviderUri() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("md", "text/markdown");
        Intent intent = select(showText("notes.md"), R.id.menu_open_other);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/markdown", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("# Notes", read(intent.getData()));
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        // Share starts a chooser, and the ACTION_SEND intent it offers travels in its
        // EXTRA_INTENT.
        Intent send = select(showText("notes.md"), R.id.menu_share_file).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Send notes.md", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("# Notes", read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void shareOfADeletedFileShowsTheToast() throws Exception {
        TextView screen = showText("gone.md");
        // Deleting the file after the screen opened leaves the screen holding a stale path, so
        // sharing starts nothing and only shows the toast.
        new File(host.getFilesDir(), "gone.md").delete();
        assertEquals(null, select(screen, R.id.menu_share_file));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The path of the changed file"));
    }

    @Test
    public void receivedUriIsPassedOnAsItCame() throws Exception {
        Uri uri = received("in.pdf", Files.readAllBytes(pdf(1).toPath()));
        PdfView screen = start(PdfView.class, new Intent(Intent.ACTION_VIEW, uri));
        // A screen opened from a received Uri hands on that same Uri, not a FileProvider one.
        assertEquals(uri, select(screen, R.id.menu_open_other).getData());
        Intent chooser = select(screen, R.id.menu_share_file);
        assertEquals("Share file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(uri, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        PdfView.show(host, pdf(1).getPath(), "doc.pdf");
        PdfView screen = start(PdfView.class, null);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
