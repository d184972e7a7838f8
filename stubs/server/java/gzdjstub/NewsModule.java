package gzdjstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * news.module: the party news list (newsList), newest first, paged, with a search on the title.
 * No login is needed. Seed part "news" (seed-news.json): "items", each with the DynamicNews wire
 * keys; thumbImg and detailUrl may be paths under the base URL (e.g. "files/news-1.html").
 */
public class NewsModule extends Module {

    /** One news article of the seed. */
    static class NewsRec {
        String newsId;
        String newsTitle;
        String channelName;
        String contentShort;
        String readCount;
        Date pubTime;
        String thumbImg;
        String detailUrl;
    }

    private List<NewsRec> mNews = new ArrayList<>();

    public NewsModule(StubServer server) {
        super(server, "news");
        method("newsList", this::newsList);
    }

    @Override
    protected void load(JsonObject data) {
        mNews = State.listOf(data.get("items"), NewsRec.class);
    }

    private Envelope newsList(Req req) {
        List<NewsRec> hits = new ArrayList<>();
        for (NewsRec n : mNews) {
            if (matches(n.newsTitle, req.get("searchStr"))) {
                hits.add(n);
            }
        }
        hits.sort(Comparator.comparing((NewsRec n) -> n.pubTime, Comparator.nullsLast(Comparator.reverseOrder())));
        List<Map<String, Object>> page = new ArrayList<>();
        for (NewsRec n : pageOf(hits, req)) {
            page.add(bean(n));
        }
        return ok(page, hits.size());
    }

    /** The fields of the app's DynamicNews, with absolute URLs. */
    private Map<String, Object> bean(NewsRec n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("newsId", n.newsId);
        m.put("newsTitle", n.newsTitle);
        m.put("channelName", n.channelName);
        m.put("contentShort", n.contentShort);
        m.put("readCount", n.readCount == null ? "0" : n.readCount);
        m.put("pubTime", formatDate(n.pubTime));
        m.put("thumbImg", url(n.thumbImg));
        m.put("detailUrl", url(n.detailUrl));
        return m;
    }
}
