/*
 * Html calls handleTag only for tags it does not handle itself. This handler acts on an opening li
 * and on a closing ul or ol, and ignores every other tag.
 */
package com.cylatra.tipapp.builderblock.widget.dialog;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags that Html leaves out in legacy mode: each list item starts a new line
 * with a bullet, and a list ends with a line break.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li") && opening) {
            // A newline is added only when there is text already and it does not end in one, so
            // the first item gets no blank line above it.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
            output.append("\u2022 ");
        } else if ((tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) && !opening) {
            output.append('\n');
        }
    }
}
