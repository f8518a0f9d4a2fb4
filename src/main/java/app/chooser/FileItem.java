/*
 * Wraps a Uri with a display label and an expanded flag. The label comes from the given name, or
 * from the Uri's last path segment when none is given. A path ending in '/' counts as a folder,
 * and items sort by label ignoring case.
 */
package app.chooser;

import android.net.Uri;

import java.util.Comparator;

public class FileItem implements Comparator {
    public Uri uri;
    public String displayName;
    public boolean expanded;

    public FileItem(Uri uri, String displayName) {
        this.uri = uri;
        if( null == displayName) {
            displayName = uri.getLastPathSegment();
        }
        // Double underscores are replaced before single ones, so "a__b_c" becomes "a: b c"; the
        // reverse order would turn "__" into two spaces.
        displayName = displayName.replace("__",": ");
        displayName = displayName.replace("_"," ");
        this.displayName = displayName;
        this.expanded = false;
    }

    public boolean isFolder() {
        String path = uri.getPath();
        return ( (null != path) && path.endsWith("/") );
    }

    @Override
    public int compare(Object fileItem1, Object fileItem2){
        return ((FileItem)fileItem1).displayName.compareToIgnoreCase(((FileItem)fileItem2).displayName);
    }

    @Override
    public String toString() {
        return displayName;
    }
}
