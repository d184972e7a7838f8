package gzdjstub;

import com.google.gson.JsonObject;

/**
 * doc.module: documents, attachments, templates and hand-in receipts; also the
 * /meac-dcs/doc.action actions (getFileInfo, preview), registered with action().
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class DocModule extends Module {

    public DocModule(StubServer server) {
        super(server, "doc");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
