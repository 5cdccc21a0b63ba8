/*
 * Holds eight independent text fields, type1 through type8, each with a plain getter and setter;
 * nothing here ties a field to a particular entry or checks that any is set.
 */
package com.priberio.lxwparent.model;

/** Per-membership frequency texts of the privileges. */
public class PayProductIntroBean {
    /**
     * All eight fields default to null, so a caller showing them must handle a missing one; there
     * is no indexed accessor, so each is selected by name.
     */
    public String type1;
    public String type2;
    public String type3;
    public String type4;
    public String type5;
    public String type6;
    public String type7;
    public String type8;

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType4() {
        return type4;
    }

    public void setType4(String type4) {
        this.type4 = type4;
    }

    public String getType5() {
        return type5;
    }

    public void setType5(String type5) {
        this.type5 = type5;
    }

    public String getType6() {
        return type6;
    }

    public void setType6(String type6) {
        this.type6 = type6;
    }

    public String getType7() {
        return type7;
    }

    public void setType7(String type7) {
        this.type7 = type7;
    }

    public String getType8() {
        return type8;
    }

    public void setType8(String type8) {
        this.type8 = type8;
    }
}
