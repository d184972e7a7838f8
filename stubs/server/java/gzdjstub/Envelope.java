package gzdjstub;

import java.util.Collection;

/**
 * The answer of every module method: {"retcode":0,"retmsg":"...","data":...,"totalRecord":N}.
 * A null data is left out of the JSON (the app's Void results); totalRecord is the size of the
 * whole list a page was taken from, and is left out where the data is not a list.
 */
public class Envelope {
    private int retcode;
    private String retmsg;
    private Object data;
    private Integer totalRecord;

    public Envelope(int retcode, String retmsg, Object data, Integer totalRecord) {
        this.retcode = retcode;
        this.retmsg = retmsg;
        this.data = data;
        this.totalRecord = totalRecord;
    }

    public static Envelope ok(Object data) {
        Integer total = data instanceof Collection ? ((Collection<?>) data).size() : null;
        return new Envelope(0, "成功", data, total);
    }

    public static Envelope ok(Collection<?> list, int total) {
        return new Envelope(0, "成功", list, total);
    }

    public static Envelope error(int code, String message) {
        return new Envelope(code, message, null, null);
    }

    /** Replaces the message (the app shows it as a toast on some calls). */
    public Envelope withMsg(String message) {
        retmsg = message;
        return this;
    }

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public Object getData() {
        return data;
    }

    public Integer getTotalRecord() {
        return totalRecord;
    }
}
