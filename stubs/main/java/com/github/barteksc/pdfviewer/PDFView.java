package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer, 2.x), whose renderer is
 * a native library that does not load here. A plain View: load() opens the file, counts its pages
 * (the "/Type /Page" objects) and takes the page size from the first /MediaBox (0 x 0 when there
 * is none), and reports them to the OnRenderListener. Nothing is drawn.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s*\\]");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Nothing is rendered, so there is no zoom to fit.
     */
    public void fitToWidth() {
    }

    public class Configurator {

        private final File file;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * The page shown first; nothing is shown here.
         */
        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /**
         * Swiping turns pages of the rendered document; nothing is rendered here.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /**
         * Works synchronously here: the file is read and the listener is called before load()
         * returns. The library decodes in the background and calls back only after the first pages
         * are drawn.
         */
        public void load() {
            String content;
            try {
                content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                // as the library does without an error listener: logged, nothing reported
                Log.e("PDFView", "load failed", e);
                return;
            }
            int pages = 0;
            Matcher page = PAGE.matcher(content);
            while (page.find()) {
                pages++;
            }
            float width = 0;
            float height = 0;
            Matcher box = MEDIA_BOX.matcher(content);
            if (box.find()) {
                width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
            if (onRenderListener != null) {
                onRenderListener.onInitiallyRendered(pages, width, height);
            }
        }
    }
}
