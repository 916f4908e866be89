// Stand-in for the web-novel sites the app reads, which can't be reached here: kakuyomu.jp,
// ncode.syosetu.com / novel18.syosetu.com with the api.syosetu.com novel API (novelapi and
// novel18api), and plain HTML novel sites for the generic crawler (syosetu.org and the like).
// It runs on this machine's loopback address (JDK com.sun.net.httpserver, no other libraries, so
// it also runs as `java stubs/sitestub/SiteServer.java PORT [DATA_DIR]`) and renders every
// answer from the novel files in a data folder (default stubs/sitestub/data), read again on each
// request: change a file and the pages change. Sites are told apart by the Host header, since the
// app keeps the real site URLs; NetworkUtil sends the app's OkHttp requests here when the system
// property novel.site.stub is set to this server's host:port (see address()).
//
// A novel file (*.txt, UTF-8) has header lines "key: value" (site: kakuyomu | narou | html; id;
// title; author; narou: "r18: yes" puts it on novel18, "short: yes" makes a short story; html:
// host), then its table of contents in order:
//   * Title        a chapter (level 1)
//   ** Title       a level-2 chapter (kakuyomu)
//   --- Title | yyyy-MM-dd HH:mm [| yyyy-MM-dd HH:mm]   an episode, posted [and revised] (JST);
//                  its text follows, one paragraph a line, up to the next "*" or "---" line.
// Episodes are numbered by their place in the file, so a new one is added at the end.
//
// It also stands in for the vertical reader's font server (fonts.example): each zip of the
// reader's font list holds one entry, the font file name the app extracts from it, whose bytes are
// this machine's IPA Gothic (or the file the system property novel.site.font names).
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SiteServer {
    private static final DateTimeFormatter DATA_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter PAGE_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    private static final int NAROU_PER_PAGE = 100;

    private final Path dataDir;
    private HttpServer server;

    public SiteServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** host:port, the value for -Dnovel.site.stub. */
    public String address() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        SiteServer s = new SiteServer(Paths.get(args.length > 1 ? args[1] : "stubs/sitestub/data"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("site stand-in on " + s.address() + " (data " + s.dataDir.toAbsolutePath()
                + "); point the app at it with -Dnovel.site.stub=" + s.address());
    }

    // ---- data

    static class Chapter {
        int level;
        String title;
    }

    static class Episode {
        int no;
        String title;
        LocalDateTime date;
        LocalDateTime revised;
        Chapter chapter;
        List<String> lines = new ArrayList<>();
    }

    static class Novel {
        Map<String, String> head = new HashMap<>();
        List<Object> toc = new ArrayList<>();  // Chapter and Episode in file order
        List<Episode> episodes = new ArrayList<>();

        String get(String key) {
            return head.getOrDefault(key, "");
        }

        boolean is(String key) {
            return get(key).equals("yes");
        }

        String host() {
            switch (get("site")) {
                case "kakuyomu": return "kakuyomu.jp";
                case "narou": return is("r18") ? "novel18.syosetu.com" : "ncode.syosetu.com";
                default: return get("host");
            }
        }

        /** Kakuyomu ids are fixed-width, so no id is a prefix of another. */
        String episodeId(Episode e) {
            return get("site").equals("kakuyomu") ? get("id") + String.format("%04d", e.no) : String.valueOf(e.no);
        }
    }

    static Novel read(Path file) throws IOException {
        Novel n = new Novel();
        Chapter chapter = null;
        Episode ep = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("--- ")) {
                String[] f = line.substring(4).split("\\|");
                ep = new Episode();
                ep.no = n.episodes.size() + 1;
                ep.title = f[0].trim();
                ep.date = LocalDateTime.parse(f[1].trim(), DATA_DATE);
                ep.revised = f.length > 2 ? LocalDateTime.parse(f[2].trim(), DATA_DATE) : null;
                ep.chapter = chapter;
                n.episodes.add(ep);
                n.toc.add(ep);
            } else if (line.startsWith("* ") || line.startsWith("** ")) {
                chapter = new Chapter();
                chapter.level = line.startsWith("** ") ? 2 : 1;
                chapter.title = line.substring(chapter.level + 1).trim();
                n.toc.add(chapter);
                ep = null;
            } else if (ep != null) {
                ep.lines.add(line);
            } else if (n.toc.isEmpty() && !line.startsWith("#") && line.contains(":")) {
                n.head.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
        }
        for (Episode e : n.episodes) {
            while (!e.lines.isEmpty() && e.lines.get(e.lines.size() - 1).trim().isEmpty()) {
                e.lines.remove(e.lines.size() - 1);
            }
        }
        return n;
    }

    private List<Novel> load() throws IOException {
        List<Novel> novels = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.txt")) {
            for (Path f : files) {
                novels.add(read(f));
            }
        }
        return novels;
    }

    // ---- serving

    static class Page {
        final int status;
        final String type;
        final byte[] body;

        Page(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Page page;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            page = route(host, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), load());
        } catch (Exception e) {
            page = new Page(500, "text/plain; charset=UTF-8", "stand-in error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", page.type);
        ex.sendResponseHeaders(page.status, page.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Page route(String host, String path, Map<String, String> q, List<Novel> novels) throws IOException {
        if (host.equals("fonts.example")) return font(path);
        if (host.equals("api.syosetu.com")) {
            if (path.matches("/novelapi/api/?")) return narouApi(novels, false, q);
            if (path.matches("/novel18api/api/?")) return narouApi(novels, true, q);
            return notFound("");
        }
        for (Novel n : novels) {
            if (!n.host().equals(host)) continue;
            String site = n.get("site");
            String pattern = site.equals("kakuyomu") ? "/works/([^/]+)(?:/episodes/([^/]+))?/?"
                    : site.equals("narou") ? "/([^/]+)(?:/(\\d+))?/?" : "/novel/([^/]+)(?:/(\\d+)\\.html)?/?";
            Matcher m = Pattern.compile(pattern).matcher(path);
            if (!m.matches() || !m.group(1).equalsIgnoreCase(n.get("id"))) continue;
            if (m.group(2) == null) {
                if (site.equals("kakuyomu")) return html(kakuyomuWork(n));
                if (site.equals("narou")) return narouToc(n, q.get("p"));
                return html(htmlIndex(n));
            }
            for (Episode e : n.episodes) {
                if (!n.episodeId(e).equals(m.group(2))) continue;
                if (site.equals("kakuyomu")) return html(kakuyomuEpisode(n, e));
                if (site.equals("narou") && !n.is("short")) return html(narouEpisode(n, e));
                if (site.equals("html")) return html(htmlEpisode(n, e));
            }
        }
        return notFound("");
    }

    private static Page html(String body) {
        return new Page(200, "text/html; charset=UTF-8", body);
    }

    private static Page notFound(String message) {
        return new Page(404, "text/html; charset=UTF-8",
                "<!DOCTYPE html><html><head><title>404 Not Found</title></head><body><h1>404 Not Found</h1><p>" + message + "</p></body></html>");
    }

    private static String h(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON string; <, > and & are escaped too, so it can stand inside a script element. */
    private static String j(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '<' || c == '>' || c == '&') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String head(String title) {
        return "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\"><title>" + h(title) + "</title></head>\n<body>\n";
    }

    /** The episode text, one p per line, an empty line as a p holding a br. */
    private static String paragraphs(Episode e, String idPrefix) {
        StringBuilder b = new StringBuilder();
        int i = 1;
        for (String line : e.lines) {
            b.append("<p id=\"").append(idPrefix).append(i++).append("\">")
                    .append(line.trim().isEmpty() ? "<br />" : h(line)).append("</p>\n");
        }
        return b.toString();
    }

    // ---- kakuyomu.jp

    /**
     * Work page: the table of contents as the Apollo state inside __NEXT_DATA__. Each chapter has a
     * Chapter and a TableOfContentsChapter (same id) listing the episodes right under it; episodes
     * before the first chapter get a TableOfContentsChapter without a chapter.
     */
    private static String kakuyomuWork(Novel n) {
        String w = n.get("id");
        List<Chapter> chapters = new ArrayList<>();
        List<List<Episode>> groups = new ArrayList<>();
        for (Object item : n.toc) {
            if (item instanceof Chapter || groups.isEmpty()) {
                chapters.add(item instanceof Chapter ? (Chapter) item : null);
                groups.add(new ArrayList<>());
            }
            if (item instanceof Episode) groups.get(groups.size() - 1).add((Episode) item);
        }
        StringBuilder state = new StringBuilder();
        StringBuilder tocRefs = new StringBuilder();
        int chapterNo = 0;
        for (int g = 0; g < groups.size(); g++) {
            Chapter c = chapters.get(g);
            String tocId = w + String.format("%04d", c == null ? 0 : ++chapterNo);
            StringBuilder epRefs = new StringBuilder();
            StringBuilder eps = new StringBuilder();
            for (Episode e : groups.get(g)) {
                String id = n.episodeId(e);
                epRefs.append(epRefs.length() == 0 ? "" : ",").append("{\"__ref\":").append(j("Episode:" + id)).append("}");
                eps.append(",\n").append(j("Episode:" + id)).append(":{\"__typename\":\"Episode\",\"id\":").append(j(id))
                        .append(",\"title\":").append(j(e.title)).append(",\"publishedAt\":")
                        .append(j(e.date.atZone(JST).toInstant().toString())).append("}");
            }
            tocRefs.append(tocRefs.length() == 0 ? "" : ",").append("{\"__ref\":").append(j("TableOfContentsChapter:" + tocId)).append("}");
            state.append(",\n").append(j("TableOfContentsChapter:" + tocId)).append(":{\"__typename\":\"TableOfContentsChapter\",\"id\":")
                    .append(j(tocId)).append(",\"chapter\":").append(c == null ? "null" : "{\"__ref\":" + j("Chapter:" + tocId) + "}")
                    .append(",\"episodeUnions\":[").append(epRefs).append("]}");
            if (c != null) {
                state.append(",\n").append(j("Chapter:" + tocId)).append(":{\"__typename\":\"Chapter\",\"id\":").append(j(tocId))
                        .append(",\"level\":").append(c.level).append(",\"title\":").append(j(c.title)).append("}");
            }
            state.append(eps);
        }
        String work = j("Work:" + w) + ":{\"__typename\":\"Work\",\"id\":" + j(w) + ",\"title\":" + j(n.get("title"))
                + ",\"authorName\":" + j(n.get("author")) + ",\"tableOfContents\":[" + tocRefs + "]}";
        String nextData = "{\"props\":{\"pageProps\":{\"__APOLLO_STATE__\":{" + work + state + "}}},\"page\":\"/works/[workId]\",\"query\":{\"workId\":" + j(w) + "}}";
        return head(n.get("title")) + "<h1 id=\"workTitle\">" + h(n.get("title")) + "</h1>\n<p id=\"workAuthor\">" + h(n.get("author")) + "</p>\n"
                + "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + nextData + "</script>\n</body></html>\n";
    }

    private static String kakuyomuEpisode(Novel n, Episode e) {
        return head(e.title + " - " + n.get("title"))
                + "<header><p class=\"widget-episodeTitle\">" + h(e.title) + "</p>"
                + (e.chapter == null ? "" : "<p class=\"chapterTitle\"><span>" + h(e.chapter.title) + "</span></p>") + "</header>\n"
                + "<div class=\"widget-episodeBody js-episode-body\">\n" + paragraphs(e, "p") + "</div>\n</body></html>\n";
    }

    // ---- syosetu.com (Narou)

    /**
     * Table of contents, NAROU_PER_PAGE episodes a page (?p=N); a short story shows its text here.
     */
    private static Page narouToc(Novel n, String p) {
        String code = n.get("id");
        if (n.is("short")) {
            return n.episodes.isEmpty() ? notFound("") : html(narouEpisode(n, n.episodes.get(0)));
        }
        int page = p == null ? 1 : Integer.parseInt(p);
        int from = (page - 1) * NAROU_PER_PAGE;
        if (page < 1 || (page > 1 && from >= n.episodes.size())) {
            return notFound("ページ番号が存在しません。");
        }
        StringBuilder b = new StringBuilder(head(n.get("title")));
        b.append("<div class=\"p-novel\">\n<h1 class=\"p-novel__title\">").append(h(n.get("title"))).append("</h1>\n")
                .append("<div class=\"p-novel__author\">作者：").append(h(n.get("author"))).append("</div>\n<div class=\"p-eplist\">\n");
        Chapter pending = null;
        for (Object item : n.toc) {
            if (item instanceof Chapter) {
                pending = (Chapter) item;
                continue;
            }
            Episode e = (Episode) item;
            if (e.no <= from || e.no > from + NAROU_PER_PAGE) continue;
            if (pending != null) {
                b.append("<div class=\"p-eplist__chapter-title\">").append(h(pending.title)).append("</div>\n");
                pending = null;
            }
            b.append("<div class=\"p-eplist__sublist\"><a href=\"/").append(code).append("/").append(e.no)
                    .append("/\" class=\"p-eplist__subtitle\">").append(h(e.title)).append("</a><div class=\"p-eplist__update\">")
                    .append(e.date.format(PAGE_DATE));
            if (e.revised != null) {
                b.append("<span title=\"").append(e.revised.format(PAGE_DATE)).append(" 改稿\">（<u>改</u>）</span>");
            }
            b.append("</div></div>\n");
        }
        b.append("</div>\n<div class=\"c-pager\">");
        if (page > 1) {
            b.append("<a href=\"/").append(code).append("/?p=").append(page - 1).append("\" class=\"c-pager__item c-pager__item--before\">前へ</a>");
        }
        if (from + NAROU_PER_PAGE < n.episodes.size()) {
            b.append("<a href=\"/").append(code).append("/?p=").append(page + 1).append("\" class=\"c-pager__item c-pager__item--next\">次へ</a>");
        }
        return html(b.append("</div>\n</div>\n</body></html>\n").toString());
    }

    private static String narouEpisode(Novel n, Episode e) {
        String code = n.get("id");
        return head(e.title + " - " + n.get("title"))
                + "<div class=\"c-announce\"><a href=\"/" + code + "/\">" + h(n.get("title")) + "</a><span>作者：</span><span>"
                + h(n.get("author")) + "</span>" + (e.chapter == null ? "" : "<span>" + h(e.chapter.title) + "</span>") + "</div>\n"
                + "<h1 class=\"p-novel__title\">" + h(e.title) + "</h1>\n"
                + "<div class=\"p-novel__body\">\n<div class=\"js-novel-text p-novel__text\">\n" + paragraphs(e, "L") + "</div>\n</div>\n</body></html>\n";
    }

    /**
     * api.syosetu.com: [{"allcount":n},{fields named by of}...] for the novels named by ncode
     * (codes joined by "-"), or all of that endpoint's novels; st and lim page the list.
     */
    private static Page narouApi(List<Novel> novels, boolean r18, Map<String, String> q) {
        // Any out value other than json gets a 400 here, unlike the real Narou API, which also
        // answers in other formats and sends YAML when out is absent.
        if (!"json".equals(q.get("out"))) {
            return new Page(400, "text/plain; charset=UTF-8", "this stand-in answers out=json only");
        }
        Set<String> codes = null;
        if (q.containsKey("ncode")) {
            codes = new HashSet<>();
            for (String c : q.get("ncode").split("-")) codes.add(c.toLowerCase());
        }
        List<Novel> hits = new ArrayList<>();
        // Hits keep the order in which the data folder lists its files. The real API sorts by its
        // order parameter and also filters by word, genre and the like, but every such parameter
        // is ignored here, as is gzip, so the answer is never compressed.
        for (Novel n : novels) {
            if (n.get("site").equals("narou") && n.is("r18") == r18 && (codes == null || codes.contains(n.get("id").toLowerCase()))) {
                hits.add(n);
            }
        }
        Set<String> of = q.containsKey("of") ? new HashSet<>(Arrays.asList(q.get("of").split("-"))) : null;
        int st = q.containsKey("st") ? Integer.parseInt(q.get("st")) : 1;
        int lim = Math.min(q.containsKey("lim") ? Integer.parseInt(q.get("lim")) : 20, 500);
        StringBuilder b = new StringBuilder("[{\"allcount\":").append(hits.size()).append("}");
        for (int i = st - 1; i >= 0 && i < hits.size() && i < st - 1 + lim; i++) {
            Novel n = hits.get(i);
            LocalDateTime first = null, last = null, updated = null;
            for (Episode e : n.episodes) {
                if (first == null || e.date.isBefore(first)) first = e.date;
                if (last == null || e.date.isAfter(last)) last = e.date;
                LocalDateTime u = e.revised != null && e.revised.isAfter(e.date) ? e.revised : e.date;
                if (updated == null || u.isAfter(updated)) updated = u;
            }
            // Only these eight of codes give fields here; the real API returns many more, such as
            // story and keyword. An of code outside this list drops out of the item here, so a
            // request naming only such codes gets an empty object.
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("t", "\"title\":" + j(n.get("title")));
            fields.put("n", "\"ncode\":" + j(n.get("id").toUpperCase()));
            fields.put("w", "\"writer\":" + j(n.get("author")));
            fields.put("ga", "\"general_all_no\":" + n.episodes.size());
            fields.put("gf", "\"general_firstup\":" + (first == null ? "null" : j(first.format(API_DATE))));
            fields.put("gl", "\"general_lastup\":" + (last == null ? "null" : j(last.format(API_DATE))));
            fields.put("nt", "\"noveltype\":" + (n.is("short") ? 2 : 1));
            fields.put("nu", "\"novelupdated_at\":" + (updated == null ? "null" : j(updated.format(API_DATE))));
            StringBuilder item = new StringBuilder();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                if (of == null || of.contains(f.getKey())) item.append(item.length() == 0 ? "" : ",").append(f.getValue());
            }
            b.append(",{").append(item).append("}");
        }
        return new Page(200, "application/json; charset=UTF-8", b.append("]").toString());
    }

    // ---- fonts.example (the zips of TategakiActivity's FontDefine list and the font file in each)

    private static final Map<String, String> FONTS = Map.of(
            "/fonts/NotoSansJP-Regular_v2.zip", "NotoSansJP-Regular_v2.ttf",
            "/fonts/NotoSerifJP-Regular_v2.zip", "NotoSerifJP-Regular_v2.otf",
            "/fonts/BIZ_UDGothic.zip", "BIZUDGothic-Regular.ttf",
            "/fonts/BIZ_UDMincho.zip", "BIZUDMincho-Regular.ttf",
            "/fonts/Kosugi_Maru.zip", "KosugiMaru-Regular.ttf",
            "/fonts/KleeOne-Regular.zip", "KleeOne-Regular.ttf");

    private static Page font(String path) throws IOException {
        if (!FONTS.containsKey(path)) return notFound("");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            zip.putNextEntry(new ZipEntry(FONTS.get(path)));
            zip.write(Files.readAllBytes(Paths.get(System.getProperty("novel.site.font", "/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf"))));
        }
        return new Page(200, "application/zip", b.toByteArray());
    }

    // ---- plain HTML novel (generic crawler; on syosetu.org the dates sit inside the links)

    private static String htmlIndex(Novel n) {
        boolean dateInLink = n.host().endsWith("syosetu.org");
        StringBuilder b = new StringBuilder(head(n.get("title")));
        b.append("<h1>").append(h(n.get("title"))).append("</h1>\n<p>作者：").append(h(n.get("author"))).append("</p>\n<table>\n");
        for (Object item : n.toc) {
            if (item instanceof Chapter) {
                b.append("<tr><td colspan=\"2\"><strong>").append(h(((Chapter) item).title)).append("</strong></td></tr>\n");
                continue;
            }
            Episode e = (Episode) item;
            String date = "<span class=\"date\">" + e.date.format(PAGE_DATE)
                    + (e.revised == null ? "" : " 改：" + e.revised.format(PAGE_DATE)) + "</span>";
            b.append("<tr><td><a href=\"./").append(e.no).append(".html\">").append(h(e.title))
                    .append(dateInLink ? " " + date + "</a></td>" : "</a></td><td>" + date + "</td>").append("</tr>\n");
        }
        return b.append("</table>\n</body></html>\n").toString();
    }

    private static String htmlEpisode(Novel n, Episode e) {
        StringBuilder b = new StringBuilder(head(e.title + " - " + n.get("title")));
        b.append("<p><a href=\"./\">").append(h(n.get("title"))).append("</a> 作：").append(h(n.get("author"))).append("</p>\n");
        if (e.chapter != null) b.append("<p>").append(h(e.chapter.title)).append("</p>\n");
        b.append("<h2>").append(h(e.title)).append("</h2>\n<div id=\"honbun\">\n").append(paragraphs(e, "")).append("</div>\n<p>");
        if (e.no > 1) b.append("<a href=\"./").append(e.no - 1).append(".html\">&lt;&lt; 前の話</a> ");
        b.append("<a href=\"./\">目次</a>");
        if (e.no < n.episodes.size()) b.append(" <a href=\"./").append(e.no + 1).append(".html\">次の話 &gt;&gt;</a>");
        return b.append("</p>\n</body></html>\n").toString();
    }
}
