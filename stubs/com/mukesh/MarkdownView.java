// Stand-in for the com.mukesh MarkdownView library, which no registry here serves: a WebView that
// renders a markdown file to HTML with commonmark.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MarkdownView extends WebView {

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadMarkdownFromFile(File file) {
        try {
            String markdown = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } catch (IOException e) {
            Log.e("MarkdownView", "Cannot read " + file, e);
        }
    }
}
