/*
 * Stand-in for the Licenser library (com.marcoscg.licenser), which no registry serves: the
 * licences the app names.
 */
package com.marcoscg.licenser;

public enum License {
    APACHE("Apache License 2.0"),
    MIT("MIT License");

    final String title;

    License(String title) {
        this.title = title;
    }
}
