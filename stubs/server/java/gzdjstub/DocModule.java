package gzdjstub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * doc.module: the documents sent to an organisation (list with search and paging, detail,
 * attachments), the hand-in receipt (its template and the receipts handed in); and the
 * /meac-dcs/doc.action actions: getFileInfo (the preview state of a stored attachment), preview
 * (a page image: a plain placeholder, one solid shape per page, since no renderer is rebuilt)
 * and the receipt pages the documents link to (ackList, ackStat).
 * Seed part "doc" (seed-doc.json): docs, attachments (file: a file under files/), receipts.
 */
public class DocModule extends Module {
    /** Lines of a text attachment on one preview page. */
    private static final int TEXT_LINES_PER_PAGE = 40;
    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    /** A document, sent to the users of one organisation. */
    static class DocRec {
        String docId;
        String orgId;
        String docTitle;
        String docContent;
        Date createTime;
        Date deadLine;
        int ackFlag;
        List<FieldRec> fields;
        List<String> attachIds;
    }

    /** A field of a document's receipt template. */
    static class FieldRec {
        String fieldCode;
        String fieldName;
    }

    /** An attachment: attachPath is its path on the server, file its file under files/. */
    static class AttachRec {
        String attachId;
        String attachName;
        String attachPath;
        String file;
    }

    /** A receipt handed in by one user for one document: one value per field code. */
    static class ReceiptRec {
        String docId;
        String userCode;
        String userName;
        String orgId;
        String orgName;
        Date ackTime;
        Map<String, String> values;
    }

    private List<DocRec> mDocs;
    private List<AttachRec> mAttachments;
    private List<ReceiptRec> mReceipts;

    public DocModule(StubServer server) {
        super(server, "doc");
        method("docList", this::docList);
        method("docDetail", this::docDetail);
        method("docAttach", this::docAttach);
        method("docTemplate", this::docTemplate);
        method("docAck", this::docAck);
        action("getFileInfo", this::getFileInfo);
        action("preview", this::preview);
        action("ackList", this::ackList);
        action("ackStat", this::ackStat);
    }

    @Override
    protected void load(JsonObject data) {
        mDocs = State.listOf(data.get("docs"), DocRec.class);
        for (DocRec d : mDocs) {
            d.fields = d.fields == null ? new ArrayList<>() : d.fields;
            d.attachIds = d.attachIds == null ? new ArrayList<>() : d.attachIds;
        }
        mAttachments = State.listOf(data.get("attachments"), AttachRec.class);
        mReceipts = State.listOf(data.get("receipts"), ReceiptRec.class);
    }

    private Envelope docList(Req req) {
        UserRec u = currentUser(req);
        List<DocRec> hits = new ArrayList<>();
        for (DocRec d : mDocs) {
            if (d.orgId.equals(u.orgId) && matches(d.docTitle, req.get("searchStr"))) {
                hits.add(d);
            }
        }
        hits.sort(Comparator.comparing((DocRec d) -> d.createTime).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DocRec d : pageOf(hits, req)) {
            rows.add(docBean(d, u));
        }
        return ok(rows, hits.size());
    }

    private Envelope docDetail(Req req) {
        UserRec u = currentUser(req);
        return ok(docBean(visibleDoc(u, req), u));
    }

    private Envelope docAttach(Req req) {
        DocRec d = visibleDoc(currentUser(req), req);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : d.attachIds) {
            AttachRec a = attachment(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("attachId", a.attachId);
            m.put("attachName", a.attachName);
            m.put("attachPath", a.attachPath);
            m.put("downPath", url("files/" + a.file));
            rows.add(m);
        }
        return ok(rows);
    }

    /** The receipt's fields, filled with what the user handed in before (if anything). */
    private Envelope docTemplate(Req req) {
        UserRec u = currentUser(req);
        DocRec d = receiptDoc(u, req);
        ReceiptRec mine = receipt(d.docId, u.userCode);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (FieldRec f : d.fields) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("fieldCode", f.fieldCode);
            m.put("fieldName", f.fieldName);
            m.put("value", mine == null ? "" : mine.values.get(f.fieldCode));
            rows.add(m);
        }
        return ok(rows);
    }

    /** Stores the user's receipt (one value per field code), replacing an earlier one. */
    private Envelope docAck(Req req) {
        UserRec u = currentUser(req);
        DocRec d = receiptDoc(u, req);
        ReceiptRec r = new ReceiptRec();
        r.values = new LinkedHashMap<>();
        for (FieldRec f : d.fields) {
            String value = req.get(f.fieldCode);
            if (value == null || value.trim().isEmpty()) {
                throw fail("请填写" + f.fieldName);
            }
            r.values.put(f.fieldCode, value.trim());
        }
        r.docId = d.docId;
        r.userCode = u.userCode;
        r.userName = u.userName;
        r.orgId = u.orgId;
        r.orgName = u.orgName;
        r.ackTime = now();
        mReceipts.remove(receipt(d.docId, u.userCode));
        mReceipts.add(r);
        return ok().withMsg("上报成功");
    }

    /** The preview state of a stored attachment, found by its path on the server. */
    private Object getFileInfo(Req req) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        AttachRec a = null;
        for (AttachRec x : mAttachments) {
            if (x.attachPath.equals(req.get("filePath"))) {
                a = x;
            }
        }
        File f = a == null ? null : new File(state().getFilesDir(), a.file);
        m.put("success", f != null && f.isFile());
        if (f != null && f.isFile()) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("docReady", true);
            info.put("docPage", pageCount(f));
            info.put("fileId", a.attachId);
            m.put("docInfo", info);
        }
        return m;
    }

    /** One page of an attachment as a PNG: a solid rectangle whose shade tells the page. */
    private Object preview(Req req) throws IOException {
        AttachRec a = attachment(req.need("fileId", "缺少文件"));
        File f = new File(state().getFilesDir(), a.file);
        int page = req.getInt("page", 0);
        if (!f.isFile() || page < 1 || page > pageCount(f)) {
            throw fail("页面不存在");
        }
        return new Raw("image/png", placeholderPng(120, 160, 200 - 30 * ((page - 1) % 6)));
    }

    /** The receipt list page of a document: who handed in what. */
    private Object ackList(Req req) {
        DocRec d = doc(req.need("docId", "缺少公文"));
        StringBuilder sb = new StringBuilder("<tr><th>单位</th><th>填报人</th><th>时间</th>");
        for (FieldRec f : d.fields) {
            sb.append("<th>").append(html(f.fieldName)).append("</th>");
        }
        sb.append("</tr>");
        for (ReceiptRec r : mReceipts) {
            if (r.docId.equals(d.docId)) {
                sb.append("<tr><td>").append(html(r.orgName)).append("</td><td>").append(html(r.userName))
                        .append("</td><td>").append(formatDate(r.ackTime)).append("</td>");
                for (FieldRec f : d.fields) {
                    sb.append("<td>").append(html(r.values.get(f.fieldCode))).append("</td>");
                }
                sb.append("</tr>");
            }
        }
        return htmlPage("回执列表", d, sb.toString());
    }

    /** The handling statistics: the document's organisation and those under it, with their receipts. */
    private Object ackStat(Req req) {
        DocRec d = doc(req.need("docId", "缺少公文"));
        StringBuilder sb = new StringBuilder("<tr><th>单位</th><th>回执份数</th><th>状态</th></tr>");
        for (OrgRec o : state().orgs()) {
            if (o.orgId.equals(d.orgId) || d.orgId.equals(o.parentId)) {
                int count = 0;
                for (ReceiptRec r : mReceipts) {
                    if (r.docId.equals(d.docId) && o.orgId.equals(r.orgId)) {
                        count++;
                    }
                }
                sb.append("<tr><td>").append(html(o.orgName)).append("</td><td>").append(count)
                        .append("</td><td>").append(count > 0 ? "已回执" : "未回执").append("</td></tr>");
            }
        }
        return htmlPage("下级单位办理统计", d, sb.toString());
    }

    // ---- helpers ----

    private Map<String, Object> docBean(DocRec d, UserRec u) {
        OrgRec org = state().org(u.orgId);
        String ackUrl = d.ackFlag == 1 ? url("meac-dcs/doc.action?method=ackList&docId=" + d.docId) : "";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("docId", d.docId);
        m.put("docTitle", d.docTitle);
        m.put("docContent", d.docContent);
        m.put("createTime", formatDate(d.createTime));
        m.put("deadLine", formatDate(d.deadLine));
        m.put("ackFlag", d.ackFlag);
        m.put("feedFlag", receipt(d.docId, u.userCode) == null ? 0 : 1);
        m.put("attachFlag", d.attachIds.isEmpty() ? 0 : 1);
        m.put("ackUrl", ackUrl);
        // An organisation with organisations under it (a party committee) sees their handling.
        m.put("showStat", org != null && "1".equals(org.orgType) ? 1 : 0);
        m.put("statUrl", url("meac-dcs/doc.action?method=ackStat&docId=" + d.docId));
        m.put("replyUrl", ackUrl);
        return m;
    }

    private DocRec doc(String docId) {
        for (DocRec d : mDocs) {
            if (d.docId.equals(docId)) {
                return d;
            }
        }
        throw fail("公文不存在");
    }

    /** The document the request names, if it was sent to the user's organisation. */
    private DocRec visibleDoc(UserRec u, Req req) {
        DocRec d = doc(req.need("docId", "缺少公文"));
        if (!d.orgId.equals(u.orgId)) {
            throw fail("公文不存在");
        }
        return d;
    }

    private DocRec receiptDoc(UserRec u, Req req) {
        DocRec d = visibleDoc(u, req);
        if (d.ackFlag != 1) {
            throw fail("该公文无需回执");
        }
        return d;
    }

    private AttachRec attachment(String attachId) {
        for (AttachRec a : mAttachments) {
            if (a.attachId.equals(attachId)) {
                return a;
            }
        }
        throw fail("附件不存在");
    }

    private ReceiptRec receipt(String docId, String userCode) {
        for (ReceiptRec r : mReceipts) {
            if (r.docId.equals(docId) && r.userCode.equals(userCode)) {
                return r;
            }
        }
        return null;
    }

    /** Pages of a PDF (its page objects), else of a text file (TEXT_LINES_PER_PAGE lines a page). */
    private static int pageCount(File f) throws IOException {
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        int pages = 0;
        if (text.startsWith("%PDF")) {
            Matcher m = PDF_PAGE.matcher(text);
            while (m.find()) {
                pages++;
            }
        } else {
            pages = (text.split("\n", -1).length + TEXT_LINES_PER_PAGE - 1) / TEXT_LINES_PER_PAGE;
        }
        return Math.max(1, pages);
    }

    private static Raw htmlPage(String title, DocRec d, String rows) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + html(d.docTitle) + "</h3><table border=\"1\">" + rows + "</table></body></html>";
        return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A white RGB PNG with one solid grey rectangle of that shade, 12 px in from each edge. */
    private static byte[] placeholderPng(int width, int height, int shade) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    boolean in = x >= 12 && x < width - 12 && y >= 12 && y < height - 12;
                    int v = in ? shade : 255;
                    z.write(v);
                    z.write(v);
                    z.write(v);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
