/*
 * Stand-in for the Licenser library (com.marcoscg.licenser), which no registry serves: one library
 * with its name, address and licence.
 */
package com.marcoscg.licenser;

public class Library {

    final String name;
    final String url;
    final License license;

    public Library(String name, String url, License license) {
        this.name = name;
        this.url = url;
        this.license = license;
    }
}
