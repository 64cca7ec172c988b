package com.telvevo.app.model;

/**
 * One contributor and the number of rules they gave.
 */
public class Contribution {

    public String name;
    public int count;

    public Contribution(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
