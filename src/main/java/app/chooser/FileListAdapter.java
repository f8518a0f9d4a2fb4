/*
 * Adapter that paints each list row as an icon plus a label taken from a FileItem, choosing the
 * file, folder or open-folder icon. The three icons are static: they are loaded once from the
 * first adapter's resources and shared by every later instance. getView reuses a recycled row view
 * when the ListView passes one in.
 */
package app.chooser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;

import java.util.List;

public class FileListAdapter<T> extends ArrayAdapter<T> {

    public LayoutInflater inflater;
    public static Drawable fileIcon = null;
    public static Drawable folderIcon = null;
    public static Drawable openFolderIcon = null;

    public FileListAdapter(Context context, int resourceId, List<T> items) {
        super(context, resourceId, items);
        // Only fileIcon is checked, since all three icons are assigned together here.
        if (null == fileIcon) {
            Resources r = context.getResources();
            fileIcon = r.getDrawable(R.drawable.ic_file);
            folderIcon = r.getDrawable(R.drawable.ic_folder);
            openFolderIcon = r.getDrawable(R.drawable.ic_folder_open);
        }
        inflater = LayoutInflater.from(context);
    }

    // This is called when the ListView wants to paint a row (row == Item)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflates only when no recycled row exists; a reused row gets both its icon and its
            // text set again below, so nothing carries over from its previous item.
            convertView = inflater.inflate(R.layout.choose_file_item, null);
        }

        TextView nameText = (TextView)convertView.findViewById(R.id.choose_file_name);
        ImageView iconImg = (ImageView)convertView.findViewById(R.id.choose_file_icon);
        nameText.setHighlightColor(Color.WHITE);
        // Items are cast to FileItem whatever T is, so the list must hold only FileItem objects.
        FileItem item = (FileItem)getItem(position);
        // Check if an item is a folder or a file and set the icon accordingly
        // If it's a folder, check if it's expanded or collapsed
        if (item.isFolder()) {
            // An expanded folder shows its full path and a collapsed one only its last path
            // segment, while files show the underscore-formatted displayName.
            if (item.expanded) {
                iconImg.setImageDrawable(openFolderIcon);
                nameText.setText(item.uri.getPath());
            }
            else {
                iconImg.setImageDrawable(folderIcon);
                nameText.setText(item.uri.getLastPathSegment());
            }
        }
        else {
            iconImg.setImageDrawable(fileIcon);
            nameText.setText(item.displayName);
        }
        return convertView;
    }
}
