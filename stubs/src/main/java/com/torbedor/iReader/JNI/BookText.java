// Stands in for the native layout engine (com.torbedor.iReader.JNI): reads a TXT or EPUB file into
// chapters of plain text. TXT: the charset from a BOM, else strict UTF-8, else GB18030; chapters
// start at "第…章/节/回/卷" headings; one the store sold names its store id in a header line "书号：N"
// near its start. EPUB: container.xml, the OPF spine in order, the text of each
// XHTML file, titles from the NCX or the nav document. Encrypted (DRM) EPUBs are refused. A serial
// store book (zyepub) is an EPUB shell: its OPF names the store id (dc:identifier) and the chapters
// (spine, NCX titles); chapter n's text comes as the file "n.zyechap" beside the book once the app
// has downloaded it; a chapter without its file (or with an empty one) is absent.
package com.torbedor.iReader.JNI;

import android.text.Html;
import android.util.Xml;

import com.torbedor.iReader.JNI.engine.ZLError;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class BookText {
    static final int TYPE_TXT = 1;
    static final int TYPE_EPUB = 5;
    static final int TYPE_ZYEPUB = 24;
    /** Formats only the native engine reads (store DRM, comics, other e-book formats). */
    private static final String[] FOREIGN = {"ebk2", "ebk3", "umd", "chm", "mobi", "opub", "pdf", "cbz", "zip", "rar"};
    private static final Pattern HEADING = Pattern.compile(
            "^[ \\t\\u3000]*第[0-9０-９零〇一二三四五六七八九十百千万两]{1,9}[章节回卷][^\\n]{0,30}$", Pattern.MULTILINE);
    /** The store id's header line of a TXT the store sold, looked for in its first characters. */
    private static final Pattern STORE_ID = Pattern.compile("^书号：(\\d{1,9})$", Pattern.MULTILINE);
    /** Text without headings is cut into parts of about this many characters. */
    private static final int PART = 20000;

    int type;
    String title;
    String author = "";
    /** The store id of a serial book, or of a TXT the store sold. */
    int bookId;
    /** Chapters of a serial book whose file is not here yet. */
    final java.util.Set<Integer> absent = new java.util.HashSet<>();
    final List<String> titles = new ArrayList<>();
    final List<String> texts = new ArrayList<>();

    /** Thrown with a ZLError code. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Reads the whole book, or with metaOnly only its type, title and author. */
    static BookText read(String path, boolean metaOnly) throws Failure {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new Failure(ZLError.CODE_FILE, "cannot read " + path);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String foreign : FOREIGN) {
            if (foreign.equals(ext)) {
                throw new Failure(ZLError.CODE_FORMAT, "format not supported: " + ext);
            }
        }
        BookText book = new BookText();
        book.title = dot < 0 ? name : name.substring(0, dot);
        try {
            if ("epub".equals(ext) || "zyepub".equals(ext)) {
                book.type = "epub".equals(ext) ? TYPE_EPUB : TYPE_ZYEPUB;
                book.readEpub(file, metaOnly);
            } else {
                book.type = TYPE_TXT;
                String text = decode(Files.readAllBytes(file.toPath()));
                Matcher id = STORE_ID.matcher(text).region(0, Math.min(text.length(), 256));
                book.bookId = id.find() ? Integer.parseInt(id.group(1)) : 0;
                if (!metaOnly) {
                    book.splitTxt(text);
                }
            }
        } catch (Failure e) {
            throw e;
        } catch (Exception e) {
            throw new Failure(ZLError.CODE_FILE, e.toString());
        }
        if (!metaOnly && book.texts.isEmpty()) {
            throw new Failure(ZLError.CODE_EMPTY, "no text in " + path);
        }
        return book;
    }

    static String decode(byte[] b) {
        if (b.length >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) {
            return new String(b, 3, b.length - 3, StandardCharsets.UTF_8);
        }
        if (b.length >= 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
        }
        if (b.length >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, Charset.forName("GB18030"));
        }
    }

    private void splitTxt(String text) {
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        Matcher m = HEADING.matcher(text);
        int start = 0;
        String heading = null;
        while (m.find()) {
            addChapter(heading, text.substring(start, m.start()));
            heading = m.group().trim();
            start = m.start();
        }
        addChapter(heading, text.substring(start));
    }

    /** A chapter without heading (the text before the first one, or a book without any) keeps the book's title. */
    private void addChapter(String heading, String text) {
        text = clean(text);
        if (text.isEmpty()) {
            return;
        }
        if (heading != null || text.length() <= PART) {
            titles.add(heading != null ? heading : title);
            texts.add(text);
            return;
        }
        for (int from = 0, part = 1; from < text.length(); part++) {
            int to = Math.min(text.length(), from + PART);
            int cut = text.lastIndexOf('\n', to);
            if (to < text.length() && cut > from) {
                to = cut + 1;
            }
            titles.add(title + " (" + part + ")");
            texts.add(text.substring(from, to).trim());
            from = to;
        }
    }

    /** Paragraphs one a line, blank lines dropped. */
    static String clean(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            String t = line.replaceAll("^[ \\t\\u3000\\u00a0]+|[ \\t\\u3000\\u00a0]+$", "");
            if (!t.isEmpty()) {
                out.append(out.length() > 0 ? "\n" : "").append(t);
            }
        }
        return out.toString();
    }

    private void readEpub(File file, boolean metaOnly) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            if (zip.getEntry("META-INF/encryption.xml") != null) {
                throw new Failure(ZLError.CODE_FORMAT, "encrypted epub");
            }
            String opf = null;
            for (String[] tag : xml(zip, "META-INF/container.xml")) {
                if ("rootfile".equals(tag[0]) && opf == null) {
                    opf = attr(tag, "full-path");
                }
            }
            if (opf == null) {
                throw new Failure(ZLError.CODE_FILE, "no rootfile in container.xml");
            }
            String base = opf.substring(0, opf.lastIndexOf('/') + 1);
            Map<String, String> hrefs = new HashMap<>();
            List<String> spine = new ArrayList<>();
            String ncx = null;
            String nav = null;
            List<String[]> tags = xml(zip, opf);
            for (int i = 0; i < tags.size(); i++) {
                String[] tag = tags.get(i);
                String next = i + 1 < tags.size() && "#text".equals(tags.get(i + 1)[0]) ? tags.get(i + 1)[1].trim() : "";
                if ("title".equals(tag[0]) && !next.isEmpty()) {
                    title = next;
                } else if ("creator".equals(tag[0]) && author.isEmpty()) {
                    author = next;
                } else if ("identifier".equals(tag[0]) && next.matches("\\d{1,9}")) {
                    bookId = Integer.parseInt(next);
                } else if ("item".equals(tag[0])) {
                    hrefs.put(attr(tag, "id"), attr(tag, "href"));
                    String props = attr(tag, "properties");
                    if (props != null && props.contains("nav")) {
                        nav = attr(tag, "href");
                    }
                } else if ("spine".equals(tag[0])) {
                    ncx = attr(tag, "toc");
                } else if ("itemref".equals(tag[0])) {
                    spine.add(attr(tag, "idref"));
                }
            }
            if (metaOnly) {
                return;
            }
            Map<String, String> labels = new HashMap<>();
            String tocFile = ncx != null && hrefs.containsKey(ncx) ? hrefs.get(ncx) : nav;
            if (tocFile != null) {
                String target = null;
                StringBuilder label = new StringBuilder();
                for (String[] tag : xml(zip, resolve(base, tocFile))) {
                    if ("navPoint".equals(tag[0]) || "a".equals(tag[0])) {
                        label.setLength(0);
                        target = attr(tag, "href");
                    } else if ("#text".equals(tag[0])) {
                        label.append(tag[1].trim());
                    } else if ("content".equals(tag[0]) || ("/a".equals(tag[0]) && target != null)) {
                        String src = "content".equals(tag[0]) ? attr(tag, "src") : target;
                        String file1 = resolve(tocFile.contains("/") ? base + tocFile.substring(0, tocFile.lastIndexOf('/') + 1) : base, src);
                        if (src != null && label.length() > 0 && !labels.containsKey(file1)) {
                            labels.put(file1, label.toString());
                        }
                        target = null;
                    }
                }
            }
            for (String id : spine) {
                String href = hrefs.get(id);
                if (href == null) {
                    continue;
                }
                String path = resolve(base, href);
                if (type == TYPE_ZYEPUB) {
                    File chapter = chapterFile(file, texts.size());
                    boolean here = chapter.length() > 0;
                    if (!here) {
                        absent.add(texts.size());
                    }
                    String label = labels.get(path);
                    titles.add(label != null ? label : title + " (" + (texts.size() + 1) + ")");
                    texts.add(here ? clean(decode(Files.readAllBytes(chapter.toPath()))) : "");
                    continue;
                }
                ZipEntry entry = zip.getEntry(path);
                if (entry == null) {
                    continue;
                }
                String text = htmlToText(decode(readAll(zip.getInputStream(entry))));
                if (text.isEmpty()) {
                    continue;
                }
                String label = labels.get(path);
                if (label == null) {
                    label = text.substring(0, text.indexOf('\n') < 0 ? text.length() : text.indexOf('\n'));
                }
                titles.add(label.length() > 40 ? label.substring(0, 40) : label);
                texts.add(text);
            }
        }
    }

    /** The file of a serial book's chapter (index from 0) beside the book. */
    static File chapterFile(File book, int chapter) {
        return new File(book.getParentFile(), (chapter + 1) + ".zyechap");
    }

    static String htmlToText(String html) {
        String body = html.replaceAll("(?is)<head[\\s>].*?</head>|<script.*?</script>|<style.*?</style>", "");
        return clean(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' '));
    }

    /** "dir/" + "../x.html#f" = "x.html" */
    private static String resolve(String dir, String href) {
        if (href == null) {
            return null;
        }
        int hash = href.indexOf('#');
        String path = dir + (hash < 0 ? href : href.substring(0, hash));
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if ("..".equals(p) && !parts.isEmpty()) {
                parts.remove(parts.size() - 1);
            } else if (!p.isEmpty() && !".".equals(p) && !"..".equals(p)) {
                parts.add(p);
            }
        }
        return String.join("/", parts);
    }

    private static String attr(String[] tag, String name) {
        for (int i = 1; i + 1 < tag.length; i += 2) {
            if (name.equals(tag[i])) {
                return tag[i + 1];
            }
        }
        return null;
    }

    /**
     * The XML entry as a list of start tags {name, attr, value, ...}, end tags {"/name"} and texts
     * {"#text", text}, names without namespace prefix.
     */
    private static List<String[]> xml(ZipFile zip, String name) throws Exception {
        List<String[]> out = new ArrayList<>();
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return out;
        }
        XmlPullParser p = Xml.newPullParser();
        try {
            p.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (Exception ignored) {
            // a strict parser still reads well-formed files
        }
        try (InputStream in = zip.getInputStream(entry)) {
            p.setInput(in, null);
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    String[] tag = new String[1 + 2 * p.getAttributeCount()];
                    tag[0] = local(p.getName());
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        tag[1 + 2 * i] = local(p.getAttributeName(i));
                        tag[2 + 2 * i] = p.getAttributeValue(i);
                    }
                    out.add(tag);
                } else if (ev == XmlPullParser.END_TAG) {
                    out.add(new String[]{"/" + local(p.getName())});
                } else if (ev == XmlPullParser.TEXT) {
                    out.add(new String[]{"#text", p.getText()});
                }
            }
        }
        return out;
    }

    private static String local(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
