package com.branonor.gzdj.app.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * An order of party dues: the months it pays, its amount and whether it has been paid.
 */
public class Bill {
    private String orderId;
    private Date orderTime;
    private BigDecimal amount;
    private boolean paySuccess;
    private List<Record> records;

    public String getOrderId() {
        return orderId;
    }

    public Date getOrderTime() {
        return orderTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * One month paid by the order.
     */
    public static class Record {
        private String monthId;
        private BigDecimal amount;

        public String getMonthId() {
            return monthId;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }
}
