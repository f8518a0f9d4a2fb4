/*
 * Click handler for about rows: it starts the item's intent through the builder's context and
 * swallows any exception from the launch, such as when no activity matches.
 */
package app.about;

import android.view.View;

public class IntentClickListener implements View.OnClickListener
{
    public final AboutItemBuilder builder;
    public final AboutItem item;

    public IntentClickListener(AboutItemBuilder builder, AboutItem item)
    {
        this.builder = builder;
        this.item = item;
    }
    @Override
    public void onClick(View v)
    {
        try {
            builder.context.startActivity(item.intent);
        } catch (Exception ignore) {}
    }
}
