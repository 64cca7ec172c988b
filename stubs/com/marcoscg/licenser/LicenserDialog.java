/*
 * Stand-in for the Licenser library (com.marcoscg.licenser), which no registry serves: only the
 * members the app calls. It lists the libraries, each with the notice title, its name, address and
 * licence, in an AlertDialog.
 */
package com.marcoscg.licenser;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LicenserDialog {

    private final AlertDialog.Builder builder;
    private final List<Library> libraries = new ArrayList<>();
    private String noticeTitle = "";

    public LicenserDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public LicenserDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public LicenserDialog setCustomNoticeTitle(String title) {
        noticeTitle = title;
        return this;
    }

    public LicenserDialog setLibrary(Library library) {
        libraries.add(library);
        return this;
    }

    public LicenserDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public void show() {
        StringBuilder text = new StringBuilder();
        for (Library library : libraries) {
            text.append(noticeTitle).append(' ').append(library.name).append('\n')
                    .append(library.url).append('\n').append(library.license.title).append("\n\n");
        }
        builder.setMessage(text.toString().trim()).show();
    }
}
