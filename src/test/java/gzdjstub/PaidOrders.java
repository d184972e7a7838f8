package gzdjstub;

/**
 * Test-only: marks an order of the backend stand-in paid, as a completed WeChat payment would
 * leave it, and so its months. The stand-in itself never does; tests alone may.
 */
public final class PaidOrders {

    private PaidOrders() {
    }

    public static void markPaid(StubServer server, String orderId) {
        synchronized (server.lock()) {
            FeeModule fees = server.module(FeeModule.class);
            FeeModule.OrderRec o = fees.findOrder(orderId);
            if (o == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            o.paySuccess = true;
            for (FeeModule.RecordRec r : o.records) {
                FeeModule.MonthRec m = fees.findMonth(o.userCode, r.monthId);
                if (m != null) {
                    m.isPay = 1;
                }
            }
        }
    }
}
