/*
 * Stand-in for Android's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), whose
 * native PDF engine does not run under Robolectric on these machines. A Robolectric shadow,
 * registered for every run in robolectric.properties. Opening a document reads the PDF file
 * itself with PDFBox (a file that is not a PDF fails as with the real renderer, IOException);
 * the page count and each page's size in points (its MediaBox, sides swapped for a quarter-turn
 * rotation) come from the file. Rendering draws the page as a plain white page where the page
 * falls on the bitmap; no page content is drawn.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer renderer;
    private ParcelFileDescriptor input;
    private int[] widths, heights;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        FileChannel file = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) file.size());
        while (bytes.hasRemaining() && file.read(bytes, bytes.position()) > 0) { }
        try (PDDocument doc = Loader.loadPDF(bytes.array())) {
            widths = new int[doc.getNumberOfPages()];
            heights = new int[widths.length];
            for (int i = 0; i < widths.length; i++) {
                PDPage page = doc.getPage(i);
                boolean quarter = page.getRotation() % 180 != 0;
                widths[i] = (int) (quarter ? page.getMediaBox().getHeight() : page.getMediaBox().getWidth());
                heights[i] = (int) (quarter ? page.getMediaBox().getWidth() : page.getMediaBox().getHeight());
            }
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted", e);
        }
        this.input = input;
    }

    @Implementation
    protected int getPageCount() {
        return widths.length;
    }

    /**
     * Any valid page opens at any time here. The real renderer throws IllegalStateException when
     * another page is still open or it is already closed.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= widths.length) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    /** Closing the renderer closes its input, as the real one does. */
    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** A page of the document: its size from the file, rendered as a plain white page. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index, width, height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            ShadowPdfRenderer doc = Shadow.extract(renderer);
            this.index = index;
            this.width = doc.widths[index];
            this.height = doc.heights[index];
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /** Without a transform the page fills the bitmap; with one, it lands where it maps. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The bitmap's config and renderMode go unchecked here. The real render throws
            // IllegalArgumentException for a bitmap that is not ARGB_8888 or for an invalid mode.
            RectF page = new RectF(0, 0, width, height);
            if (transform != null) {
                transform.mapRect(page);
            } else {
                page.set(0, 0, destination.getWidth(), destination.getHeight());
            }
            Canvas canvas = new Canvas(destination);
            if (destClip != null) {
                canvas.clipRect(destClip);
            }
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            canvas.drawRect(page, white);
        }

        @Implementation
        protected void close() {
        }
    }
}
