package com.branonor.gzdj.app.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The dues of one month (monthId as MMyyyy); isPay is 1 once paid. selected is kept on the client only.
 */
public class Payment implements Serializable {
    private String monthId;
    private BigDecimal money;
    private int isPay;
    private boolean selected;

    public String getMonthId() {
        return monthId;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public int getIsPay() {
        return isPay;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
