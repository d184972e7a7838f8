package gzdjstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * fee.module: party dues. Each user's months (monthId as MMyyyy, an amount, isPay 1 once paid),
 * orders of unpaid months placed for WeChat pay, the order's state (nothing here marks an order
 * paid: only the seed's history is), cancelling an unpaid order and the user's orders, newest first.
 */
public class FeeModule extends Module {

    /** The dues of one month of one user. */
    static class MonthRec {
        String userCode;
        String feeType;
        String monthId;
        BigDecimal money;
        int isPay;
    }

    /** One month paid by an order (the app's Bill.Record). */
    static class RecordRec {
        String monthId;
        BigDecimal amount;
    }

    /** An order (the app's Bill) and its owner. */
    static class OrderRec {
        String orderId;
        String userCode;
        Date orderTime;
        BigDecimal amount;
        boolean paySuccess;
        List<RecordRec> records;
    }

    private String mAppId;
    private String mPartnerId;
    private String mApiKey;
    private List<MonthRec> mMonths;
    /** Newest first. */
    private List<OrderRec> mOrders;

    public FeeModule(StubServer server) {
        super(server, "fee");
        method("feeList", this::feeList);
        method("placeOrder", this::placeOrder);
        method("queryOrder", this::queryOrder);
        method("cancelOrder", this::cancelOrder);
        method("orderList", this::orderList);
    }

    @Override
    protected void load(JsonObject data) {
        mAppId = text(data.get("appId"));
        mPartnerId = text(data.get("partnerId"));
        mApiKey = text(data.get("apiKey"));
        mMonths = State.listOf(data.get("months"), MonthRec.class);
        mOrders = State.listOf(data.get("orders"), OrderRec.class);
        mOrders.sort(Comparator.comparing((OrderRec o) -> o.orderTime).reversed());
    }

    private Envelope feeList(Req req) {
        UserRec u = currentUser(req);
        String start = req.get("startMonth", null);
        String end = req.get("endMonth", null);
        for (String bound : new String[]{start, end}) {
            if (bound != null && !bound.matches("\\d{6}")) {
                return error("查询年月格式错误");
            }
        }
        List<MonthRec> hits = new ArrayList<>();
        for (MonthRec m : mMonths) {
            String yyyyMM = m.monthId.substring(2) + m.monthId.substring(0, 2);
            if (m.userCode.equals(u.userCode)
                    && (!req.has("feeType") || req.get("feeType").equals(m.feeType))
                    && (start == null || yyyyMM.compareTo(start) >= 0)
                    && (end == null || yyyyMM.compareTo(end) <= 0)) {
                hits.add(m);
            }
        }
        hits.sort(Comparator.comparing(m -> m.monthId.substring(2) + m.monthId.substring(0, 2)));
        return ok(hits);
    }

    private Envelope placeOrder(Req req) {
        UserRec u = currentUser(req);
        OrderRec o;
        if (req.has("monthIds")) {
            o = new OrderRec();
            o.orderId = newId("DD");
            o.userCode = u.userCode;
            o.amount = BigDecimal.ZERO;
            o.records = new ArrayList<>();
            for (String monthId : req.get("monthIds").split(",")) {
                MonthRec m = findMonth(u.userCode, monthId.trim());
                if (m == null) {
                    return error("缴费月份不存在：" + monthId);
                }
                RecordRec r = new RecordRec();
                r.monthId = m.monthId;
                r.amount = m.money;
                o.records.add(r);
                o.amount = o.amount.add(m.money);
            }
        } else {
            o = userOrder(u, req.need("orderId", "请选择缴费月份"));
            if (o.paySuccess) {
                return error("订单已支付");
            }
        }
        for (RecordRec r : o.records) {
            if (findMonth(u.userCode, r.monthId).isPay == 1) {
                return error("所选月份已缴费：" + r.monthId);
            }
        }
        if (!mOrders.contains(o)) {
            o.orderTime = now();
            mOrders.add(0, o);
        }
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("orderId", o.orderId);
        bill.put("appid", mAppId);
        bill.put("partnerid", mPartnerId);
        // Unlike WeChat Pay's app flow, where the prepay id comes back from WeChat's unified order
        // API, this stub makes one up locally with newId, so the bill only imitates the shape of a
        // real one.
        bill.put("prepayid", newId("wx"));
        bill.put("noncestr", state().randomDigits(16));
        bill.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        bill.put("packageValue", "Sign=WXPay");
        bill.put("sign", sign(bill));
        return ok(bill);
    }

    private Envelope queryOrder(Req req) {
        OrderRec o = userOrder(currentUser(req), req.need("orderId", "缺少订单号"));
        return o.paySuccess ? ok().withMsg("支付成功") : error("订单尚未支付");
    }

    private Envelope cancelOrder(Req req) {
        OrderRec o = userOrder(currentUser(req), req.need("orderId", "缺少订单号"));
        if (o.paySuccess) {
            return error("订单已支付，不能取消");
        }
        mOrders.remove(o);
        return ok().withMsg("订单已取消");
    }

    private Envelope orderList(Req req) {
        UserRec u = currentUser(req);
        List<OrderRec> hits = new ArrayList<>();
        for (OrderRec o : mOrders) {
            if (o.userCode.equals(u.userCode)) {
                hits.add(o);
            }
        }
        return page(hits, req);
    }

    /** The user's own order of that id; else an error. */
    private OrderRec userOrder(UserRec u, String orderId) {
        OrderRec o = findOrder(orderId);
        if (o == null || !o.userCode.equals(u.userCode)) {
            throw fail("订单不存在");
        }
        return o;
    }

    OrderRec findOrder(String orderId) {
        for (OrderRec o : mOrders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    MonthRec findMonth(String userCode, String monthId) {
        for (MonthRec m : mMonths) {
            if (m.userCode.equals(userCode) && m.monthId.equals(monthId)) {
                return m;
            }
        }
        return null;
    }

    /** WeChat's app pay sign: MD5 of the sorted fields and the key, upper case. */
    private String sign(Map<String, Object> bill) {
        String plain = "appid=" + bill.get("appid") + "&noncestr=" + bill.get("noncestr")
                + "&package=" + bill.get("packageValue") + "&partnerid=" + bill.get("partnerid")
                + "&prepayid=" + bill.get("prepayid") + "&timestamp=" + bill.get("timestamp")
                + "&key=" + mApiKey;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
