package androidx.core.widget;

import android.widget.TextView;

/** Stand-in for AndroidX core's TextViewCompat: the framework's text appearance. */
public class TextViewCompat {

    public static void setTextAppearance(TextView textView, int style) {
        textView.setTextAppearance(style);
    }
}
