/*
 * Holds one price option: an int product id, a current amount as a double, an old amount as an int
 * and three display strings, each with a plain getter and setter.
 */
package com.priberio.lxwparent.model;

/** One membership price option. */
public class MemberPriceBean {
    public int productId;
    /**
     * money is a double while oldMoney is an int, so comparing or subtracting them mixes
     * floating-point and whole values; formatting for display is left to callers.
     */
    public double money;
    public String vipdesc;
    public int oldMoney;
    public String moneyDesc;
    public String remark;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getVipdesc() {
        return vipdesc;
    }

    public void setVipdesc(String vipdesc) {
        this.vipdesc = vipdesc;
    }

    public int getOldMoney() {
        return oldMoney;
    }

    public void setOldMoney(int oldMoney) {
        this.oldMoney = oldMoney;
    }

    public String getMoneyDesc() {
        return moneyDesc;
    }

    public void setMoneyDesc(String moneyDesc) {
        this.moneyDesc = moneyDesc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
