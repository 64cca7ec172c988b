package com.telvevo.app.entries;

/**
 * One row of the details screen: the kind of value (which picks the icon), its label and the value.
 */
public class DetailsItem {

    public static final int LABEL = 0;
    public static final int TIME = 1;
    public static final int SIZE = 2;
    public static final int PATH = 3;
    public static final int DES = 4;
    public static final int PKG = 5;
    public static final int CLASS = 6;

    private int type;
    private String name;
    private String des = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
