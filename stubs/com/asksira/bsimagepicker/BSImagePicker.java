package com.asksira.bsimagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Stand-in for BSImagePicker, a bottom-sheet image picker. setArguments takes the settings Bundle;
 * show adds the picker to the activity, which opens the system picker for one image. The chosen
 * Uri goes, with the settings' "tag", to the activity's OnSingleImageSelectedListener; closing the
 * system picker with nothing chosen calls the activity's OnSelectImageCancelledListener with
 * isMultiSelect and the tag. The picker then removes itself. (The system picker draws its own
 * thumbnails, so the ImageLoaderDelegate is not asked for any.)
 */
public class BSImagePicker extends Fragment {
    static final int PICK_IMAGE = 0x1b;

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE) return;
        Bundle settings = getArguments() != null ? getArguments() : new Bundle();
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            if (activity instanceof OnSingleImageSelectedListener) ((OnSingleImageSelectedListener) activity).onSingleImageSelected(data.getData(), settings.getString("tag"));
        } else if (activity instanceof OnSelectImageCancelledListener) {
            ((OnSelectImageCancelledListener) activity).onCancelled(settings.getBoolean("isMultiSelect"), settings.getString("tag"));
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /** Loads an image into a thumbnail view. */
    public interface ImageLoaderDelegate {
        void loadImage(Uri uri, ImageView imageView);
    }

    /** Receives the chosen image and the request's tag. */
    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri, String tag);
    }

    /** Told that the picker closed with nothing chosen (whether it was a multiple selection, and the tag). */
    public interface OnSelectImageCancelledListener {
        void onCancelled(boolean multiSelect, String tag);
    }
}
