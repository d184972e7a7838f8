package gzdjstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * bbs.module: the forums. Boards belong to a bbs type (Branch, Dept) and an organisation, and a
 * user sees the boards of his organisation and of the ones above it. Posts and replies are listed
 * newest first; the managers of a board (userType 2 for Branch, 3 for Dept, of the board's
 * organisation) toggle hot and good and delete posts and replies. Seed part "bbs": boards,
 * threads, replies.
 */
public class BbsModule extends Module {

    /** A board of the seed. */
    static class BoardRec {
        String boardId;
        String boardName;
        String bbsType;
        String orgId;
    }

    /** A post; the author is userCode. */
    static class ThreadRec {
        String postId;
        String boardId;
        String userCode;
        String title;
        String threadContent;
        Date createTime;
        int viewCount;
        int isHot;
        int isGood;
    }

    /** A reply; postId is the post it answers. */
    static class ReplyRec {
        String replyId;
        String postId;
        String userCode;
        String replyContent;
        Date replyTime;
    }

    private List<BoardRec> mBoards;
    private List<ThreadRec> mThreads;
    private List<ReplyRec> mReplies;

    public BbsModule(StubServer server) {
        super(server, "bbs");
        method("boardList", this::boardList);
        method("threadList", this::threadList);
        method("threadDetail", this::threadDetail);
        method("threadReplyList", this::threadReplyList);
        method("replyThread", this::replyThread);
        method("addThread", this::addThread);
        method("setHot", this::setHot);
        method("setGood", this::setGood);
        method("deleteThread", this::deleteThread);
        method("deleteReply", this::deleteReply);
    }

    @Override
    protected void load(JsonObject data) {
        mBoards = State.listOf(data.get("boards"), BoardRec.class);
        mThreads = State.listOf(data.get("threads"), ThreadRec.class);
        mReplies = State.listOf(data.get("replies"), ReplyRec.class);
        mThreads.sort((a, b) -> b.createTime.compareTo(a.createTime));
        mReplies.sort((a, b) -> b.replyTime.compareTo(a.replyTime));
    }

    private Envelope boardList(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (BoardRec b : boards(req, currentUser(req))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("boardId", b.boardId);
            m.put("boardName", b.boardName);
            out.add(m);
        }
        return ok(out);
    }

    private Envelope threadList(Req req) {
        UserRec u = currentUser(req);
        List<BoardRec> boards = boards(req, u);
        String boardId = req.get("boardId", null);
        String key = req.get("searchStr", "").trim();
        boolean own = "true".equals(req.get("ownFlag"));
        List<ThreadRec> hits = new ArrayList<>();
        for (ThreadRec t : mThreads) {
            if (boards.contains(board(t.boardId)) && (boardId == null || boardId.equals(t.boardId))
                    && (!own || u.userCode.equals(t.userCode))
                    && (matches(t.title, key) || matches(t.threadContent, key))) {
                hits.add(t);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (ThreadRec t : pageOf(hits, req)) {
            out.add(threadBean(t));
        }
        return ok(out, hits.size());
    }

    private Envelope threadDetail(Req req) {
        currentUser(req);
        ThreadRec t = thread(req);
        t.viewCount++;
        return ok(threadBean(t));
    }

    private Envelope threadReplyList(Req req) {
        UserRec u = currentUser(req);
        String threadId = req.get("threadId", null);
        String type = req.get("bbsType", null);
        boolean own = "true".equals(req.get("ownFlag"));
        List<ReplyRec> hits = new ArrayList<>();
        for (ReplyRec r : mReplies) {
            ThreadRec t = findThread(r.postId);
            if (t != null && (threadId == null || threadId.equals(r.postId))
                    && (!own || u.userCode.equals(r.userCode))
                    && (type == null || type.equals(board(t.boardId).bbsType))) {
                hits.add(r);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (ReplyRec r : pageOf(hits, req)) {
            ThreadRec t = findThread(r.postId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("postId", r.postId);
            m.put("replyId", r.replyId);
            m.put("threadTitle", t.title);
            putAuthor(m, r.userCode);
            m.put("replyContent", r.replyContent);
            m.put("replyTime", formatDate(r.replyTime));
            out.add(m);
        }
        return ok(out, hits.size());
    }

    private Envelope replyThread(Req req) {
        UserRec u = currentUser(req);
        ThreadRec t = thread(req);
        ReplyRec r = new ReplyRec();
        r.replyId = newId("r");
        r.postId = t.postId;
        r.userCode = u.userCode;
        r.replyContent = req.need("replyContent", "回复内容不能为空");
        r.replyTime = now();
        mReplies.add(0, r);
        return ok().withMsg("回复成功");
    }

    private Envelope addThread(Req req) {
        UserRec u = currentUser(req);
        BoardRec b = board(req.need("boardId", "请选择版块"));
        if (b == null) {
            return error("版块不存在");
        }
        ThreadRec t = new ThreadRec();
        t.title = req.need("threadTitle", "标题不能为空");
        t.threadContent = req.need("threadContent", "内容不能为空");
        t.postId = newId("t");
        t.boardId = b.boardId;
        t.userCode = u.userCode;
        t.createTime = now();
        mThreads.add(0, t);
        return ok().withMsg("发帖成功");
    }

    private Envelope setHot(Req req) {
        ThreadRec t = managed(req);
        t.isHot ^= 1;
        return ok();
    }

    private Envelope setGood(Req req) {
        ThreadRec t = managed(req);
        t.isGood ^= 1;
        return ok();
    }

    private Envelope deleteThread(Req req) {
        ThreadRec t = managed(req);
        mThreads.remove(t);
        mReplies.removeIf(r -> r.postId.equals(t.postId));
        return ok();
    }

    private Envelope deleteReply(Req req) {
        ThreadRec t = managed(req);
        String replyId = req.need("replyId", "请选择回复");
        for (Iterator<ReplyRec> it = mReplies.iterator(); it.hasNext(); ) {
            ReplyRec r = it.next();
            if (r.replyId.equals(replyId) && r.postId.equals(t.postId)) {
                it.remove();
                return ok();
            }
        }
        return error("回复不存在或已删除");
    }

    /** The boards of the request's bbsType (any when missing) visible to its organisation. */
    private List<BoardRec> boards(Req req, UserRec u) {
        OrgRec org = state().orgByCode(req.get("orgCode", u.orgCode));
        String type = req.get("bbsType", null);
        List<BoardRec> out = new ArrayList<>();
        for (BoardRec b : mBoards) {
            if (type != null && !type.equals(b.bbsType)) {
                continue;
            }
            for (OrgRec o = org; o != null; o = state().org(o.parentId)) {
                if (o.orgId.equals(b.orgId)) {
                    out.add(b);
                    break;
                }
            }
        }
        return out;
    }

    private BoardRec board(String boardId) {
        for (BoardRec b : mBoards) {
            if (b.boardId.equals(boardId)) return b;
        }
        return null;
    }

    private ThreadRec findThread(String postId) {
        for (ThreadRec t : mThreads) {
            if (t.postId.equals(postId)) return t;
        }
        return null;
    }

    /** The post the request's threadId names; an error when it is gone. */
    private ThreadRec thread(Req req) {
        ThreadRec t = findThread(req.need("threadId", "请选择帖子"));
        if (t == null) {
            throw fail("帖子不存在或已删除");
        }
        return t;
    }

    /** The request's post, when its user manages the post's board. */
    private ThreadRec managed(Req req) {
        UserRec u = currentUser(req);
        ThreadRec t = thread(req);
        BoardRec b = board(t.boardId);
        String managerType = "Dept".equals(b.bbsType) ? "3" : "2";
        if (!managerType.equals(u.userType) || !b.orgId.equals(u.orgId)) {
            throw fail("没有管理权限");
        }
        return t;
    }

    private Map<String, Object> threadBean(ThreadRec t) {
        int replies = 0;
        for (ReplyRec r : mReplies) {
            if (r.postId.equals(t.postId)) replies++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("postId", t.postId);
        m.put("boardName", board(t.boardId).boardName);
        m.put("title", t.title);
        m.put("threadContent", t.threadContent);
        putAuthor(m, t.userCode);
        m.put("createTime", formatDate(t.createTime));
        m.put("viewCount", t.viewCount);
        m.put("replyCount", replies);
        m.put("isHot", t.isHot);
        m.put("isGood", t.isGood);
        return m;
    }

    private void putAuthor(Map<String, Object> m, String userCode) {
        UserRec u = state().userByCode(userCode);
        m.put("userName", u == null ? "" : u.userName);
        m.put("headImg", url(u == null ? "" : u.headImg));
    }
}
