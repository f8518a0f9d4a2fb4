package app.filter.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;

/**
 * Selectable view showing an icon, a label and a check mark for a filter
 */

public class SelectableFilterView extends LinearLayout
{
	/**
	 * Kept apart from View state: the overrides never call super, so drawable states don't follow
	 * this flag.
	 */
	public boolean selected;
	public int filter;
	public TextView label;
	public ImageView checkMark;
	public ImageView icon;

	/**
	 * Constructor for the selectable filter view
	 *
	 * @param context the application context
	 * @param labelText the label text
	 * @param drawable the icon drawable
	 * @param iconSize the icon size, the check mark takes half of it
	 * @param filter the filter index
	 */
	public SelectableFilterView(Context context, String labelText, Drawable drawable, int iconSize, int filter)
	{
		// LinearLayout defaults to horizontal, so the children run icon, label, spacer, check
		// mark.
		super(context);
		this.filter = filter;
		this.setClickable(true);
		int backgroundColor = this.getResources().getColor(R.color.colorPrimary);
		LinearLayout.LayoutParams thisLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		thisLayout.setMargins(0,2,0,0);
		this.setLayoutParams(thisLayout);
		this.setBackgroundColor(backgroundColor);

		LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewLayout.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		label = new TextView(context);
		label.setText(labelText);
		label.setLayoutParams(textViewLayout);
		label.setBackgroundColor(backgroundColor);

		// The icon is an iconSize square; the mark below uses half of it with integer
		// division, so 65 gives 32.
		LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconLayout.gravity = Gravity.CENTER;
		icon = new ImageView(context);
		icon.setLayoutParams(iconLayout);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setImageDrawable(drawable);
		icon.setBackgroundColor(backgroundColor);

		// Checkmark view
		LinearLayout.LayoutParams markLayout = new LinearLayout.LayoutParams(iconSize/2, iconSize / 2);
		markLayout.setMargins(0, 0, 5, 0);
		markLayout.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		checkMark = new ImageView(context);
		checkMark.setImageResource(R.drawable.ic_check_color);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 1 is the identity matrix, so the mark keeps its own colours.
		matrix.setSaturation(1);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
		checkMark.setColorFilter(colorFilter);
		checkMark.setLayoutParams(markLayout);
		checkMark.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		checkMark.setBackgroundColor(backgroundColor);
		// INVISIBLE rather than GONE, so the row keeps its layout whether or not it is selected.
		checkMark.setVisibility(INVISIBLE);

		// Width 0 with weight 1 takes all spare width and pushes the check mark to the end.
		LinearLayout.LayoutParams spacerLayout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		spacerLayout.weight = 1;
		View spacer = new View(context);
		spacer.setLayoutParams(spacerLayout);

		this.addView(icon);
		this.addView(label);
		this.addView(spacer);
		this.addView(checkMark);
	}

	/**
	 * Toggle the selected state of the view
	 */
	public void toggle()
	{
		// Goes through setSelected so the check mark stays in step with the flag.
		this.setSelected(!selected);
	}

	public int getFilter()
	{
		return filter;
	}

	@Override
	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		this.checkMark.setVisibility(selected ? VISIBLE : INVISIBLE);
	}
}
