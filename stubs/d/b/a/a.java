package d.b.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Stand-in for a bottom-sheet image picker (obfuscated name d.b.a.a). z0 takes the settings
 * Bundle; L0 adds the picker to the activity, which opens the system picker for one image. The
 * chosen Uri goes, with the settings' "tag", to the activity's d_2.u; closing the system picker
 * with nothing chosen calls the activity's b_2.h(isMultiSelect, tag). The picker then removes
 * itself. (The system picker draws its own thumbnails, so e_2.x is not asked for any.)
 */
public class a extends Fragment {
    static final int PICK_IMAGE = 0x1b;

    public void z0(Bundle settings) {
        setArguments(settings);
    }

    public void L0(FragmentManager manager, String tag) {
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
            if (activity instanceof d_2) ((d_2) activity).u(data.getData(), settings.getString("tag"));
        } else if (activity instanceof b_2) {
            ((b_2) activity).h(settings.getBoolean("isMultiSelect"), settings.getString("tag"));
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /** Loads an image into a thumbnail view. */
    public interface e_2 {
        void x(Uri uri, ImageView imageView);
    }

    /** Receives the chosen image and the request's tag. */
    public interface d_2 {
        void u(Uri uri, String tag);
    }

    /** Told that the picker closed with nothing chosen (whether it was a multiple selection, and the tag). */
    public interface b_2 {
        void h(boolean multiSelect, String tag);
    }
}
