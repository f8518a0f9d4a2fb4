/*
 * Builds one cellar list row by inflating a layout into this LinearLayout and filling its name,
 * region, rating, type icon and wine image from a WineRecord. The minus and plus buttons call the
 * static adjustQuantity, which reads the record, context and quantity view fields the constructor
 * sets. It changes the record's quantity, refreshes the "Nx" text and writes the value back
 * through a newly created WineCellar. Getters hand the menu icon, wine image and record to outside
 * code.
 */
package app.cellar.ui;

import app.util.AppUtils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;

import app.cellar.data.WineCellar;
import app.cellar.data.WineRecord;

/**
 * Class for the view of a cellar record
 */
public class CellarRecordView extends LinearLayout
{
	public Context context;
	public WineRecord wineRecord;
	public ImageView wineImageView;
	public ImageView menuImageView;
	public TextView quantityView;

	/**
	 * Constructor for the cellar view
	 *
	 * @param context the application context
	 * @param wineRecord the cellar wine record
	 * @param layoutHeight height of the view
	 */

	public CellarRecordView(final Context context, WineRecord wineRecord, int layoutHeight)
	{
		super(context);
		this.context = context;
		this.wineRecord = wineRecord;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root the inflater drops the XML root's layout params, so they are set in
		// code just below.
		final View inflated = inflater.inflate(R.layout.record_cellar_layout, null);

		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
		linearLayoutParams.setMargins(5, 5, 5, 5);
		inflated.setLayoutParams(linearLayoutParams);
		this.addView(inflated);

		// These lookups search the children added just above, so they must come after addView.
		TextView nameView = this.findViewById(R.id.textViewWineName);
		TextView cellarNameView = this.findViewById(R.id.textViewCellarName);
		TextView ratingView = this.findViewById(R.id.textViewRating);
		ImageView wineTypeImageView = this.findViewById(R.id.imageViewType);
		ImageView minImageView = this.findViewById(R.id.imageViewMin);
		ImageView plusImageView = this.findViewById(R.id.imageViewPlus);
		quantityView = this.findViewById(R.id.textViewQuantity);

		// The year is appended after a space only when it is non-zero.
		String wineName = wineRecord.code;
		if (wineRecord.year!=0)
			wineName += " " + wineRecord.year;
		nameView.setText(wineName);
		cellarNameView.setText(wineRecord.region);
		// Ratings are stored in tenths, so a rating of 45 shows as "4.5/5.0".
		ratingView.setText(wineRecord.rating/10f + "/5.0");
		Resources resources = context.getResources();
		// A typeIndex of 2 resolves to the drawable named type_2, so a resource must exist for
		// every index in use.
		wineTypeImageView.setImageDrawable(resources.getDrawable(resources.getIdentifier("type_" + wineRecord.typeIndex, "drawable", context.getPackageName())));

		// Disable color if no rating
		ImageView grapeImage = this.findViewById(R.id.imageViewGrape);
		// A zero rating counts as unrated, and saturation 0 draws the grape icon in grey.
		if (wineRecord.rating == 0) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			grapeImage.setColorFilter(filter);
		}

		wineImageView = this.findViewById(R.id.imageViewWineImage);
		// Load the wine image from a file or from a drawable resource
		if (wineRecord.name != null) {
			// Only names containing a dot go to loadBitmap; a null result leaves the image unset.
			if (wineRecord.name.contains(".")) {
				Bitmap bitmap = AppUtils.loadBitmap(context, wineRecord.name);
				if (bitmap != null)
					wineImageView.setImageBitmap(bitmap);
			}
			try {
				// For an unknown name getIdentifier returns 0 and getDrawable throws; the empty
				// catch absorbs that, keeping any bitmap set above. When both lookups succeed, the
				// drawable replaces the bitmap.
				Drawable drawable = resources.getDrawable(resources.getIdentifier(wineRecord.name, "drawable", context.getPackageName()));
				if (drawable != null)
					wineImageView.setImageDrawable(drawable);
			}
			catch (Exception exception) {}
		}
		// A width of 0 with weight 1 gives the image the row's leftover width, and a layoutHeight
		// of 200 makes it 180 tall.
		LinearLayout.LayoutParams imageLayout = new LayoutParams(0, layoutHeight - 20, 1F);
		imageLayout.setMargins(20, 0, 20, 0);
		imageLayout.gravity = Gravity.CENTER;
		wineImageView.setLayoutParams(imageLayout);
		wineImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		menuImageView = this.findViewById(R.id.imageViewMenu);
		quantityView.setText(wineRecord.quantity + "x");
		// Both buttons pass the enclosing row, since adjustQuantity is static.
		minImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				adjustQuantity(CellarRecordView.this,-1);
			}
		});
		plusImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				adjustQuantity(CellarRecordView.this,1);
			}
		});
	}

	/**
	 * Adjust the wine quantity by amount
	 * @param amount the amount to adjust
	 */
	public static void adjustQuantity(CellarRecordView cellarRecordView, int amount)
	{
		// A quantity of 0 with amount -1 gives -1, which is rejected, and nothing changes.
		final int quantity = cellarRecordView.wineRecord.quantity + amount;
		if (quantity >= 0) {
			cellarRecordView.wineRecord.quantity = quantity;
			cellarRecordView.quantityView.setText(cellarRecordView.wineRecord.quantity + "x");
			// Store the new quantity in the cellar
			Context context = cellarRecordView.context;
			// A fresh cellar is built on every press, and its list is loaded only when still null.
			WineCellar wineCellar = new WineCellar(context);
			WineRecord record = cellarRecordView.wineRecord;
			if (context != null) {
				if (wineCellar.wines == null)
					wineCellar.loadWines();
				// indexOf matches through WineRecord equality. If there is no match, the row still
				// shows the new count but nothing is saved.
				int index = wineCellar.wines.indexOf(record);
				if (index >= 0) {
					wineCellar.wines.get(index).quantity = record.quantity;
					wineCellar.saveWines();
				}
			}
		}
	}

	public ImageView getImageViewMenu()
	{
		return menuImageView;
	}

	public ImageView getWineImageView()
	{
		return wineImageView;
	}

	public WineRecord getWineRecord()
	{
		return wineRecord;
	}
}
