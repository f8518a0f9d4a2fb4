/*
 * Builds an about page as a vertical list of rows. The constructor inflates the page layout once.
 * Each addItem call turns one AboutItem into a horizontal row holding an optional tinted icon and
 * a text, appends the row and a separator to the page's providers panel, and returns the builder
 * so calls can be chained. Rows that carry an intent get an IntentClickListener that launches it.
 * Set rtl before adding the rows it should affect, because it is read only while a row is built.
 */
package app.about;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import dcm.developer.sommelierquiz.R;

/**
 * Use this builder when you want to build your about page.
 */
public class AboutItemBuilder
{
    /**
     * Used for inflation, theme lookups and resources, and read by IntentClickListener to start an
     * item's intent.
     */
    public final Context context;
    public final LayoutInflater inflater;

    /**
     * Root of the inflated page; rows go into its about_providers child, so callers show this view
     * once the items are added.
     */
    public final View pageView;
    public ImageView icon;

    public int index = 0;

    /**
     * When true, a row puts its text before its icon and aligns to the end; it is read once per
     * addItem call.
     */
    public boolean rtl = false;

    /**
     * Instantiates a new AboutItemBuilder.
     *
     * @param context The application context.
     */
    public AboutItemBuilder(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the page is attached nowhere until the caller adds pageView
        // to a container.
        pageView = inflater.inflate(R.layout.about_page, null);
    }

    /**
     * Adds an about item to the about page.
     *
     * @param item AboutItem to add
     * @return see {@link AboutItemBuilder}.
     */
    public AboutItemBuilder addItem(AboutItem item)
    {
        // Looked up on every call; rows and their separators are appended in call order.
        LinearLayout providersPanel = (LinearLayout) pageView.findViewById(R.id.about_providers);
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Every row shows the pressed highlight, even one with no intent to launch.
        itemLayout.setClickable(true);
        if (item.intent != null)
        {
            itemLayout.setOnClickListener(new IntentClickListener(this, item));
        }
        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute to a drawable resource id, which gives rows the platform's
        // standard pressed background.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        itemLayout.setBackgroundResource(outValue.resourceId);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.about_text_padding);
        itemLayout.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayout.setLayoutParams(layoutParams);

        TextView textView = new TextView(context);
        TextViewCompat.setTextAppearance(textView, R.style.about_elementTextAppearance);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(textParams);

        // handle icons
        ImageView icon = null;
        if (item.iconRes != null)
        {
            icon = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.about_icon_size);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            int iconPadding = context.getResources().getDimensionPixelSize(R.dimen.about_icon_padding);
            icon.setPadding(iconPadding, 0, iconPadding, 0);
            // Below API 21 the drawable is loaded through VectorDrawableCompat with the icon's theme.
            if (Build.VERSION.SDK_INT < 21)
                icon.setImageDrawable(VectorDrawableCompat.create(icon.getResources(), item.iconRes, icon.getContext().getTheme()));
            else
                icon.setImageResource(item.iconRes);

            // mutate gives this view its own drawable state, so the tint does not change other
            // views that load the same icon resource.
            Drawable wrappedDrawable = icon.getDrawable().mutate();
            // In night mode the theme's accent color is used and the item's own tintColor is
            // ignored.
            if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            {
                String iconColorString = Build.VERSION.SDK_INT >= 21 ? "colorAccent" : "colorAccent";
                TypedValue typedValue = new TypedValue();
                // From API 21 the framework attribute is used; below that the attribute is looked
                // up by name in the app's own package.
                int id = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorAccent : context.getResources().getIdentifier(iconColorString, "attr", context.getPackageName());
                context.getTheme().resolveAttribute(id, typedValue, true);
                DrawableCompat.setTint(wrappedDrawable, typedValue.data);
            }
            else
            {
                // tintColor holds a color resource id, not a color value, so it is resolved
                // through getColor.
                if (item.tintColor != null) DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(item.tintColor));
                else
                    DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(R.color.about_item_icon_color));
            }
        }
        else
        {
            // A row without an icon pads its text on every side instead, using the icon padding
            // size.
            int textPadding = context.getResources().getDimensionPixelSize(R.dimen.about_icon_padding);
            textView.setPadding(textPadding, textPadding, textPadding, textPadding);
        }
        textView.setText(item.text);
        // For example, with rtl set, a row with an icon is laid out as text then icon; otherwise
        // it is icon then text.
        if (rtl)
        {
            itemLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            textParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            itemLayout.addView(textView);
            if (item.iconRes != null)
            {
                itemLayout.addView(icon);
            }
        }
        else
        {
            itemLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            textParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            if (item.iconRes != null)
            {
                itemLayout.addView(icon);
            }
            itemLayout.addView(textView);
        }
        providersPanel.addView(itemLayout);
        // A separator follows every row, including the last one added.
        providersPanel.addView(inflater.inflate(R.layout.about_page_separator, null),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.about_separator_height)));
        return this;
    }
}
