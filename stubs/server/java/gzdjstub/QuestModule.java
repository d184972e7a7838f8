package gzdjstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * quest.module: questionnaires (questList), newest first, searched by title and paged. Seed part
 * "quests" (seed-quest.json): questId, questTitle, orgName, createTime, questDesc and questUrl
 * (the questionnaire's page). learn.module shows a questionnaire as a course detail through
 * {@link #quest}.
 */
public class QuestModule extends Module {

    /** One questionnaire. */
    static class QuestRec {
        String questId;
        String questTitle;
        String orgName;
        Date createTime;
        String questDesc;
        String questUrl;
    }

    private List<QuestRec> mQuests;

    public QuestModule(StubServer server) {
        super(server, "quest");
        method("questList", this::questList);
    }

    @Override
    protected void load(JsonObject data) {
        mQuests = State.listOf(data.get("quests"), QuestRec.class);
        mQuests.sort(Comparator.comparing((QuestRec q) -> q.createTime).reversed());
    }

    /** The questionnaire of that id, or null. */
    QuestRec quest(String questId) {
        for (QuestRec q : mQuests) {
            if (q.questId.equals(questId)) {
                return q;
            }
        }
        return null;
    }

    private Envelope questList(Req req) {
        currentUser(req);
        List<QuestRec> hits = new ArrayList<>();
        for (QuestRec q : mQuests) {
            if (matches(q.questTitle, req.get("searchStr"))) {
                hits.add(q);
            }
        }
        return page(hits, req);
    }
}
