/*
 * Part of the backend stand-in (the real backend can't be had here): writes an issue package in
 * the reader's format (README, "Issue packages") from an issue's texts: a PDF with one page per
 * text, the summary's articles as HTML, the box files of the pages and, as plain placeholders,
 * the files their audio, slideshow and HTML5 boxes open.
 */
package backend;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class IssuePackage {
    public static final int PAGE_WIDTH = 600;
    public static final int PAGE_HEIGHT = 800;

    private IssuePackage() {
    }

    /**
     * Writes the package into a folder. Each article is {mid, title, html}; boxes maps a page
     * index to the boxes of its box file (MLBoxType, MLBoxRect, ...).
     */
    public static void write(File folder, String title, String subtitle, List<String> pages,
                             List<Map<String, String>> articles, Map<Integer, List<Map<String, Object>>> boxes) throws IOException {
        File item = new File(folder, "content");
        Gson gson = new Gson();
        write(new File(folder, "manifest.json"), gson.toJson(map("items", list(map("path", "content")))));
        item.mkdirs();
        Files.write(new File(item, "document.pdf").toPath(), pdf(pages).getBytes(StandardCharsets.ISO_8859_1));
        List<Object> pageList = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            Map<String, Object> page = map("width", PAGE_WIDTH);
            page.put("height", PAGE_HEIGHT);
            if (boxes != null && boxes.containsKey(i)) {
                String boxFile = "boxes/page" + (i + 1) + ".json";
                page.put("boxes", boxFile);
                Map<String, Object> boxData = map("MLPageWidth", PAGE_WIDTH);
                boxData.put("MLPageHeight", PAGE_HEIGHT);
                boxData.put("MLPageBoxes", boxes.get(i));
                write(new File(item, boxFile), gson.toJson(boxData));
                for (Map<String, Object> box : boxes.get(i)) {
                    writeBoxFiles(item, box);
                }
            }
            pageList.add(page);
        }
        Map<String, Object> document = map("title", title);
        document.put("subtitle", subtitle);
        document.put("file", "document.pdf");
        document.put("pages", pageList);
        write(new File(item, "document.json"), gson.toJson(document));
        if (articles != null && !articles.isEmpty()) {
            List<Object> summary = new ArrayList<>();
            for (Map<String, String> article : articles) {
                String file = "articles/" + article.get("mid") + ".html";
                write(new File(item, file), "<html><head><meta charset=\"utf-8\"></head><body><h1>" + article.get("title")
                        + "</h1>" + article.get("html") + "</body></html>");
                Map<String, Object> entry = map("mid", article.get("mid"));
                entry.put("title", article.get("title"));
                entry.put("file", file);
                summary.add(entry);
            }
            write(new File(item, "summary.json"), gson.toJson(map("articles", summary)));
        }
    }

    /**
     * The files a box opens, where the reader looks for them: an audio box's second of silence
     * (content/boxes/URL), a slideshow's two slides (in the folder content/boxes/URL), an HTML5
     * box's zip holding its index.html and its stylesheet in a folder entry, and a box's own icon
     * (resources/..., as MLBoxHtml5Zip and MLIconExternalImage name them).
     */
    private static void writeBoxFiles(File item, Map<String, Object> box) throws IOException {
        File file = new File(item, "content/boxes/" + box.get("MLBoxContentURL"));
        if (box.get("MLIconExternalImage") != null) {
            png(resource(item, (String) box.get("MLIconExternalImage")), 0x6A1B9A, 60, 60);
        }
        if (box.get("MLBoxHtml5Zip") != null) {
            File zip = resource(item, (String) box.get("MLBoxHtml5Zip"));
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("style/"));
                out.putNextEntry(new ZipEntry("style/quiz.css"));
                out.write("h1 { color: #1565C0; }".getBytes(StandardCharsets.UTF_8));
                out.putNextEntry(new ZipEntry("index.html"));
                out.write(("<html><head><link rel=\"stylesheet\" href=\"style/quiz.css\"></head><body><h1>" + box.get("MLBoxContentURL")
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        } else if ("slideshow".equals(box.get("MLBoxType"))) {
            png(new File(file, "slide1.png"), 0x1565C0, PAGE_WIDTH / 2, PAGE_HEIGHT / 2);
            png(new File(file, "slide2.png"), 0xEF6C00, PAGE_WIDTH / 2, PAGE_HEIGHT / 2);
        } else if ("audio".equals(box.get("MLBoxType"))) {
            // a WAV file: 8 kHz, 8-bit mono, one second at the mid level (silence)
            ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000);
            while (wav.hasRemaining()) {
                wav.put((byte) 0x80);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), wav.array());
        }
    }

    /** A file under the package's resources, named as the reader reads it: the part after "resources/". */
    private static File resource(File item, String path) {
        File file = new File(item, "resources/" + path.substring(path.lastIndexOf("resources/") + "resources/".length()));
        file.getParentFile().mkdirs();
        return file;
    }

    /** A plain placeholder image: one solid colour. */
    private static void png(File file, int colour, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(colour));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ImageIO.write(image, "png", file);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static List<Object> list(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A PDF with one page per text: a tinted panel and the text in Helvetica. */
    static String pdf(List<String> pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        int font = 3 + 2 * pages.size();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] /Contents "
                    + (4 + 2 * i) + " 0 R /Resources << /Font << /F1 " + font + " 0 R >> >> >>");
            String text = pages.get(i).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            float shade = 0.75f + 0.05f * (i % 4);
            String stream = String.format(Locale.US, "%.2f 0.88 1 rg 40 40 %d %d re f 0 0 0 rg BT /F1 32 Tf 70 %d Td (%s) Tj ET",
                    shade, PAGE_WIDTH - 80, PAGE_HEIGHT - 80, PAGE_HEIGHT - 140, text);
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString();
    }
}
