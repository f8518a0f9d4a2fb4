package app.about;

import android.content.Intent;

/**
 * Plain data read by AboutItemBuilder.addItem. iconRes and tintColor are resource ids, and a null
 * intent means the row gets no click listener.
 */
public class AboutItem
{
	/**
	 * The icon resource ID of this item. Null if no icon was set.
	 */
	public Integer iconRes;
	/**
	 * The text of this item.
	 */
	public String text;
	/**
	 * The intent, if this item has one. Null if no intent was set.
	 */
	public Intent intent;
	/**
	 * The color of this item's icon. If this value is null, the default color will be applied.
	 */
	public Integer tintColor;
}
