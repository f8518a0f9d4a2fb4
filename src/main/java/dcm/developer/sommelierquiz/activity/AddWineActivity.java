/*
 * An Android screen for adding a new wine or editing one that arrives as a serialized string in
 * the "wine_record" intent extra. onCreate builds the form and, when a record was parsed, fills
 * every field from it. The two image slots are filled through BSImagePicker: openImagePicker
 * records the target slot in pendingImageSlot, and onSingleImageSelected stores the decoded bitmap
 * in that slot and sets its change flag. saveWine checks the form, builds a fresh WineRecord,
 * writes any changed images, then adds the record to WineCellar or replaces the old one before
 * going back to CellarActivity. onStop saves the flags that the restore check at the start of
 * onCreate reads on a later launch.
 */
package dcm.developer.sommelierquiz.activity;

import com.asksira.bsimagepicker.BSImagePicker;
import app.util.AppUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import com.asksira.bsimagepicker.Utils;

import dcm.developer.sommelierquiz.R;

import app.quiz.ui.AddWineCancelListener;
import app.quiz.ui.AddWineSaveListener;
import app.cellar.data.WineCellar;
import app.cellar.data.WineRecord;
import app.statistics.SimpleDate;
import app.statistics.TimeStamp;

import java.util.ArrayList;

/**
 * Acts as the picker's delegate through three callbacks: loadImage draws thumbnails,
 * onSingleImageSelected receives the chosen image, and onCancelled receives a dismissal.
 */
public class AddWineActivity extends AppCompatActivity implements BSImagePicker.ImageLoaderDelegate, BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnSelectImageCancelledListener {

    /**
     * Marks the first button of each strip as the starting selection. In the year strip, position
     * 0 holds the nd button, so a new wine starts with no year.
     */
    public static final int defaultIndex = 0;
    public ImageView imageView1;
    public ImageView imageView2;
    public RatingBar ratingBar;

    public EditText wineNameField;
    public EditText cellarNameField;
    public EditText alcoholField;
    public EditText quantityField;
    public ArrayList<Button> wineTypeButtons;
    public ArrayList<Button> yearButtons;

    public Button selectedTypeButton;
    public Button selectedYearButton;

    /**
     * Only onSingleImageSelected sets these flags, and onCreate resets them. saveWine writes a new
     * image file for a slot only when its flag is true and its bitmap is non-null.
     */
    public boolean imageChanged1;
    public boolean imageChanged2;
    public int pendingImageSlot; // 1 oppure 2
    public WineCellar wineCellar;

    /**
     * Stays null when adding a wine. When editing, it holds the record parsed from the intent, and
     * saveWine replaces it with the record it builds.
     */
    public WineRecord wineRecord;

    /**
     * These are relative paths that saveWine builds under cellar\wines_img. They are then stored
     * in the record's name field for slot 1 and its producer field for slot 2.
     */
    public String imagePath1;
    public String imagePath2;

    /**
     * Each bitmap holds its slot's current image, whether loaded from the record in onCreate or
     * picked by the user. It is null when the slot has none.
     */
    public Bitmap bitmap1;
    public Bitmap bitmap2;

    /**
     * The slot is stored before the picker opens because the result callback onSingleImageSelected only receives the
     * uri and a tag. Any value other than 1 is treated as slot 2.
     */
    public static void openImagePicker(AddWineActivity activity, int imageSlot) {
        activity.pendingImageSlot = imageSlot;
        BSImagePicker aPicker = new BSImagePicker();
        // The sheet height and grid spacing are given in dp and converted to pixels before they go
        // into the picker's arguments.
        int bottomSheetDialogHeight = 360;
        int gridViewSpacing = 2;

        int peekHeightPx = Utils.dp2px(bottomSheetDialogHeight);

        int gridSpacingPx = Utils.dp2px(gridViewSpacing);

        if (gridSpacingPx < 0) {
            throw new IllegalArgumentException("Grid spacing must be >= 0");
        }
        if (peekHeightPx < 0) {
            throw new IllegalArgumentException("Peek Height must be >= 0");
        }

        // The picker reads its configuration from these argument keys. Single selection with
        // dismissOnSelect gives exactly one onSingleImageSelected call per pick.
        Bundle settings = new Bundle();
        settings.putString("providerAuthority", "dcm.developer.sommelierquiz.provider");
        // The picker passes this tag back to onSingleImageSelected, which ignores it and uses
        // pendingImageSlot instead.
        settings.putString("tag", "A request ID");
        settings.putBoolean("isMultiSelect", false);
        settings.putBoolean("dismissOnSelect", true);
        settings.putInt("maximumDisplayingImages", 24);
        settings.putInt("minimumMultiSelectCount", 1);
        settings.putInt("maximumMultiSelectCount", Integer.MAX_VALUE);
        settings.putBoolean("showCameraTile", true);
        settings.putBoolean("showGalleryTile", true);
        settings.putInt("peekHeight", peekHeightPx);
        settings.putInt("spanCount", 3);
        settings.putInt("gridSpacing", gridSpacingPx);
        settings.putInt("multiSelectBarBgColor", android.R.color.white);
        settings.putInt("multiSelectTextColor", R.color.primary_text);
        settings.putInt("multiSelectDoneTextColor", R.color.multiselect_done);
        settings.putBoolean("showOverSelectMessage", true);
        settings.putInt("overSelectTextColor", R.color.error_text);
        settings.putBoolean("isOpenFrontCamera", false);

        aPicker.setArguments(settings);
        // The sheet is shown through the framework FragmentManager rather than the support one.
        aPicker.show(activity.getFragmentManager(), "picker");

    }

    /**
     * Parses the quantity text and adds k to it. Empty, non-numeric or out-of-range text counts as
     * 0. The step is skipped when k is not positive and the count is already 0, so the minus
     * button never drops below 0. For example, "3" with k = -1 gives 2, "0" with k = -1 stays 0,
     * and "abc" with k = +1 gives 1.
     */
    public static void changeQuantity(AddWineActivity activity, int k) {
        String strQta = activity.quantityField.getText().toString();

        int quantita = 0;
        if(!strQta.isEmpty())
        {
            try{
                quantita = Integer.valueOf(strQta);
            }catch(Exception e)
            {
                quantita = 0;
            }
        }
        if(k>0 || quantita>0)
            quantita+=k;

        activity.quantityField.setText(String.valueOf(quantita));
    }

    /**
     * Scrolls the year and type strips so the selected buttons are in view. Button positions exist
     * only after layout, and before that getLeft returns 0. This runs on every focus change, both
     * gaining and losing focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //iniziare lo scrolling view anni posizionandolo sull'anno selezionato

        findViewById(R.id.scroll_years).scrollTo(selectedYearButton.getLeft(), 0);
        findViewById(R.id.scroll_kind).scrollTo(selectedTypeButton.getLeft(), 0);
    }

    public final void saveWine()
    {
        // After a save wineRecord is never null again, so a second call in the same activity,
        // for example after the duplicate dialog, takes the edit branch and looks up this new
        // record in the cellar instead of adding it. Missing fields put the old record back.
        WineRecord oldWineRecord = wineRecord;
        wineRecord = new WineRecord();

        // Semicolons are stripped from both names before the empty check, so a name made only of
        // ';' characters and spaces counts as missing.
        String wineName = wineNameField.getText().toString().trim();
        wineName = wineName.replace(";","");

        String cellarName = cellarNameField.getText().toString().trim();
        cellarName = cellarName.replace(";","");

        boolean fieldsOK = true;

        boolean bWineNameEmpty = wineName.isEmpty();
        boolean bCellarNameEmpty = cellarName.isEmpty();

        // The list of missing fields is built only in the failure branch at the end.
        String missingFields = "";
        if(bWineNameEmpty)
        {
            fieldsOK = false;
        }
        if(bCellarNameEmpty)
        {
            fieldsOK = false;
        }

        if(fieldsOK)
        {
            //nome vino e cantina
            wineRecord.code = wineName;
            wineRecord.region = cellarName;

            //rating
            float fRating = ratingBar.getRating();
            // Stars are kept as whole tenths: 3.5 stars becomes 35, and onCreate divides by 10 to
            // show it again.
            wineRecord.rating = (int) (fRating * 10);

            //tipo vino
            wineRecord.typeName = selectedTypeButton.getText().toString();
            // The tag is the button's position in the spinnerWineType array, set when onCreate
            // builds the buttons. The cast unboxes that Integer.
            wineRecord.typeIndex = (int) selectedTypeButton.getTag();

            //parsing numerico percentuale alcoolica
            String strAlcohol = alcoholField.getText().toString().trim();
            if(!strAlcohol.isEmpty())
            {
                // Stores tenths of a percent, rounded: "12.5" becomes 125, kept in price. Text that
                // is no number, such as a lone dot, leaves price at 0. onCreate shows 125 as 12.5
                // and leaves the field empty when price is 0.
                try{
                    int percentualeAlco = Math.round(Float.valueOf(strAlcohol) * 10);
                    wineRecord.price = percentualeAlco;
                }catch(NumberFormatException e){}
            }

            //anno vino
            String year = "";
            // An empty year or the nd button stores year 0. Any other button text is a four-digit
            // year produced in onCreate, so it parses as a number.
            if(selectedYearButton != null)
                year = selectedYearButton.getText().toString();
            if(!year.isEmpty() && !year.equals(getResources().getString(R.string.nd)))
                wineRecord.year = Integer.valueOf(year);
            else
                wineRecord.year = 0;

            // When the field is empty, quantity keeps the value the new WineRecord was created
            // with.
            String strQuantita = quantityField.getText().toString().trim();
            if(!strQuantita.isEmpty())
            {
                wineRecord.quantity = Integer.valueOf(strQuantita);
            }

            //salvataggio immagini
            if(imageChanged1 && bitmap1 != null)
            {
                // TimeStamp.currentKey provides a fresh key, so the path takes the form
                // cellar\wines_img\<key>_img_1.ser. AppUtils.saveBitmap writes the bitmap there,
                // and the path goes into the record's name field.
                String imgKey = TimeStamp.currentKey();
                imagePath1 = "cellar\\wines_img\\" +
                        imgKey + "_img_1.ser";

                AppUtils.saveBitmap(this,bitmap1,imagePath1);
                wineRecord.name = imagePath1;
            }

            if(imageChanged2 && bitmap2 != null)
            {
                // This mirrors slot 1, but the file ends in _img_2.ser and the path goes into the
                // producer field.
                String imgKey = TimeStamp.currentKey();
                imagePath2 = "cellar\\wines_img\\" +
                        imgKey + "_img_2.ser";

                AppUtils.saveBitmap(this,bitmap2,imagePath2);
                wineRecord.producer = imagePath2;
            }


            // New wine: when addWine returns false, a dialog opens whose Yes and No buttons are
            // handled by AddWineSaveListener and AddWineCancelListener. The return keeps this
            // screen open and skips returnToCellar.
            if(oldWineRecord == null) {

                if (!wineCellar.addWine(wineRecord)) {

                      //vino già presente
                    Resources res = getResources();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                    builder.setTitle(res.getString(R.string.wine_already_present))
                            .setIcon(R.drawable.ic_warning)
                            .setMessage(res.getString(R.string.impossible_save_wine))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes),
                                    new AddWineSaveListener(this))
                            .setNegativeButton(getString(R.string.no),
                                    new AddWineCancelListener(this))
                            .show();
                    return;
                }
            }
            else
            {
                //modifica
                //se non ho modificato l'immagine, la conservo
                if(!imageChanged1 || bitmap1 == null) wineRecord.name = oldWineRecord.name;
                if(!imageChanged2 || bitmap2 == null) wineRecord.producer = oldWineRecord.producer;

                WineCellar cellar = wineCellar;
                // Without a cellar context nothing is written, but returnToCellar still runs
                // below.
                if(cellar.context != null)
                {
                    // The wine list is loaded on first use so that oldWineRecord can be looked up
                    // in it.
                    if(cellar.wines == null)
                        cellar.loadWines();

                    // The old record's position is found with indexOf, which uses WineRecord's
                    // equality.
                    int index = cellar.wines.indexOf(oldWineRecord);
                    if(index >= 0)
                    {
                        //elimino le immagini precedenti se sono state sostituite
                        if(oldWineRecord.name != null && !oldWineRecord.name.equals(wineRecord.name))
                            AppUtils.deleteFile(cellar.context.getFilesDir().getAbsolutePath() + "/" + oldWineRecord.name);
                        if(oldWineRecord.producer != null && !oldWineRecord.producer.equals(wineRecord.producer))
                            AppUtils.deleteFile(cellar.context.getFilesDir().getAbsolutePath() + "/" + oldWineRecord.producer);

                        // Replacing the record at the same index keeps the cellar's order.
                        // saveWines then persists the whole list.
                        cellar.wines.remove(index);
                        cellar.wines.add(index, wineRecord);
                        cellar.saveWines();
                    }
                    else
                    {
                        // When the old record isn't found in the list, the edited one is added as
                        // new, and the result of addWine is not checked.
                        cellar.addWine(wineRecord);
                    }
                }
            }

            returnToCellar();
        }
        else
        {
            //mostra un dialogo che indica quali campi mancano
            wineRecord = oldWineRecord;
            Resources res = getResources();
            // The message lists one bullet per empty field, using the wine_name and cellar_name
            // strings.
            missingFields = res.getString(R.string.missing_fields) + ":\n";

            if(bWineNameEmpty)
                missingFields+="\n• " + res.getString(R.string.wine_name);
            if(bCellarNameEmpty)
                missingFields+="\n• " + res.getString(R.string.cellar_name);

            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
            // Change alert's title and message.
            builder.setTitle(res.getString(R.string.missing_fields))
                    .setIcon(R.drawable.ic_warning)
                    .setMessage(missingFields)
                    .setPositiveButton(getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * Asks before leaving. Yes runs saveWine, which may instead show its own dialog and stay on
     * this screen. No leaves without saving. The dialog appears even if nothing was changed.
     */
    public final void confirmExit()
    {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
        // Change alert's title and message.
        builder.setIcon(R.drawable.ic_warning)
                .setTitle(res.getString(R.string.unsaved_changes))
                .setMessage(res.getString(R.string.save_data_before_exit))

                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveWine();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                returnToCellar();
                            }
                        })
                .show();
    }

    /**
     * The back key never closes the screen directly. Every exit goes through the save prompt.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Starts a new CellarActivity and finishes this one, so this screen is not kept on the back
     * stack.
     */
    public final void returnToCellar()
    {
        startActivity(new Intent(this, CellarActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Sends the user to StartActivity when this class matches the name from AppUtils.getLastActivity and
        // StartActivity's static data is null while hadQuizData or hadRanking reports true. There is no return
        // after finish, so the layout below is still built.
        if ((getLocalClassName().equals(AppUtils.getLastActivity(this))) &&
                ((StartActivity.quizData == null && AppUtils.hadQuizData(this))
                        || (StartActivity.ranking == null && AppUtils.hadRanking(this)))) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }

        // The extra is present only when editing. An empty string is treated like a missing one,
        // and parseWine receives null as its second argument.
        Intent intent = getIntent();
        String serialWineRecord = intent.getStringExtra("wine_record");

        if(serialWineRecord != null && !serialWineRecord.isEmpty())
        {
            wineRecord = WineRecord.parseWine(serialWineRecord, null);
        }

        //configura la action bar con l'icona dell'app
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);
        setContentView(R.layout.add_wine_layout);

        imageView1 = (ImageView) findViewById(R.id.imageViewWine1);
        imageView2 = (ImageView) findViewById(R.id.imageViewWine2);
        ratingBar = (RatingBar) findViewById(R.id.ratingBarMark);

        wineNameField = (EditText) findViewById(R.id.editTextWineName);
        cellarNameField = (EditText) findViewById(R.id.editTextCellarName);
        alcoholField =(EditText) findViewById(R.id.editTextAlcool);
        quantityField =(EditText) findViewById(R.id.editTextQuantity);

        ImageView imgMin = (ImageView) findViewById(R.id.imageViewMin);
        ImageView imgPlus = (ImageView) findViewById(R.id.imageViewPlus);

        LinearLayout layoutWineType = (LinearLayout) findViewById(R.id.layout_wine_type);
        LinearLayout layoutYears = (LinearLayout) findViewById(R.id.layout_years);

        // On ACTION_UP, the highlight moves from the old type button to the touched one. Returning
        // false lets the button's own touch handling continue.
        View.OnTouchListener onTouchWineBtnListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if(action == MotionEvent.ACTION_UP)
                {
                    Button tmpButton = (Button)view;
                    if(tmpButton!=selectedTypeButton) {
                        Resources res = getResources();
                        selectedTypeButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine));
                        selectedTypeButton = tmpButton;
                        selectedTypeButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine_sel));
                    }
                }
                return false;
            }
        };

        // Works like the type listener, but moves selectedYearButton.
        View.OnTouchListener onTouchYearBtnListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if(action == MotionEvent.ACTION_UP)
                {
                    Button tmpButton = (Button)view;
                    if(tmpButton!=selectedYearButton) {
                        Resources res = getResources();
                        selectedYearButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine));
                        selectedYearButton = tmpButton;
                        selectedYearButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine_sel));
                    }
                }
                return false;
            }
        };

        //inizializzo bottoni tipo vino
        wineTypeButtons = new ArrayList<Button>();
        String[] wineTypes = getResources().getStringArray(R.array.spinnerWineType);
        int index = 0;
        Resources res = getResources();
        Drawable background = res.getDrawable(R.drawable.rect_shape_style_wine);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(4,4,4,4);

        for(String wineType : wineTypes)
        {
            Button btn = new Button(this);
            btn.setBackground(background);
            btn.setLayoutParams(lp);
            btn.setText(wineType);
            btn.setTag(index++);
            btn.setAllCaps(false);

            btn.setOnTouchListener(onTouchWineBtnListener);

            wineTypeButtons.add(btn);
            layoutWineType.addView(btn);
        }

        // With defaultIndex 0, the first wine type starts highlighted.
        selectedTypeButton = wineTypeButtons.get(defaultIndex);
        selectedTypeButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine_sel));

        yearButtons = new ArrayList<Button>();

        //inizializzo bottone anno vino
        Button yearBtn = new Button(this);
        yearBtn.setText(res.getString(R.string.nd));
        yearBtn.setBackground(background);
        yearBtn.setLayoutParams(lp);

        yearBtn.setOnTouchListener(onTouchYearBtnListener);
        yearButtons.add(yearBtn);
        layoutYears.addView(yearBtn);

        // Adds 101 buttons, from the current year Y down to Y - 100, after the nd button, for 102
        // year buttons in all.
        int anno = SimpleDate.today().year;
        for(int i=0; i <= 100; i++)
        {
            yearBtn = new Button(this);
            yearBtn.setText((anno-i) + "");
            yearBtn.setBackground(background);
            yearBtn.setLayoutParams(lp);

            yearBtn.setOnTouchListener(onTouchYearBtnListener);

            yearButtons.add(yearBtn);
            layoutYears.addView(yearBtn);
        }

        selectedYearButton = yearButtons.get(defaultIndex);
        selectedYearButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine_sel));

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker(AddWineActivity.this,1);
            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker(AddWineActivity.this,2);
            }
        });

        // minus button listener
        imgMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeQuantity(AddWineActivity.this, -1);
            }
        });
        // plus button listener
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeQuantity(AddWineActivity.this, +1);
            }
        });


        // The cellar is created for every session, but only saveWine uses it.
        wineCellar = new WineCellar(this);
        imageChanged1 = false;
        imageChanged2 = false;

        // Edit mode: copies each stored value back into the form. The reverse conversions match
        // saveWine, with rating divided by 10 and price divided by 10.
        if(wineRecord!=null)
        {
            //scrivo tutti i valori nella activity per la modifica
            //imposto immagini

            try {
                // A path containing "." is loaded as a saved file. When there is no dot, or
                // loading returns null, the same string is looked up as a drawable resource name.
                // Any exception in this block skips the remaining image steps, but the rest of the
                // form is still filled.
                if (wineRecord.name != null && !wineRecord.name.isEmpty()) {

                    if (wineRecord.name.contains(".")) {
                        bitmap1 = AppUtils.loadBitmap(this, wineRecord.name);
                        if (bitmap1 != null) {

                            imageView1.setImageBitmap(bitmap1);
                        }
                    }

                    if (bitmap1 == null) {
                        //immagine predefinita
                        Resources res2 = getResources();
                        int resID = res2.getIdentifier(wineRecord.name, "drawable", getPackageName());
                        bitmap1 = BitmapFactory.decodeResource(res2, resID);
                        if(bitmap1!=null)
                            imageView1.setImageBitmap(bitmap1);
                    }
                }

                if (wineRecord.producer != null && !wineRecord.producer.isEmpty()) {

                    if (wineRecord.producer.contains(".")) {
                        bitmap2 = AppUtils.loadBitmap(this, wineRecord.producer);

                        if (bitmap2 != null) {

                            imageView2.setImageBitmap(bitmap2);
                        }
                    }

                    if(bitmap2 == null) {
                        //immagine predefinita
                        Resources res2 = getResources();
                        int resID = res2.getIdentifier(wineRecord.producer, "drawable", getPackageName());
                        bitmap2 = BitmapFactory.decodeResource(res2, resID);
                        if(bitmap2!=null)
                            imageView2.setImageBitmap(bitmap2);
                    }
                }
            }
            catch(Exception ex){}

            ratingBar.setRating(wineRecord.rating / 10f);
            wineNameField.setText(wineRecord.code);
            cellarNameField.setText(wineRecord.region);
            // typeIndex has to be a valid position in the type array, or get throws
            // IndexOutOfBoundsException.
            Button tmpButton = wineTypeButtons.get(wineRecord.typeIndex);
            if(tmpButton!=selectedTypeButton) {
                selectedTypeButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine));
                selectedTypeButton = tmpButton;
                selectedTypeButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine_sel));
            }

            // A price of 0 leaves the alcohol field empty. For example, 125 is shown as 12.5.
            int alcohol = wineRecord.price;
            if(alcohol!=0)
                alcoholField.setText(String.valueOf(alcohol / 10.0f));

            // Quantity is always written, including 0.
            quantityField.setText(String.valueOf(wineRecord.quantity));

            //anno vino
            int year = wineRecord.year;
            String strYear = year + "";

            for(Button btn : yearButtons)
            {
                if(btn.getText().equals(strYear))
                {
                    if(btn!=selectedYearButton) {
                        selectedYearButton.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine));
                        selectedYearButton = btn;
                        btn.setBackground(res.getDrawable(R.drawable.rect_shape_style_wine_sel));
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_wine, menu);
        return true;
    }

    /**
     * Save runs saveWine and consumes the event. Home opens the exit prompt and then still falls
     * through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            saveWine();
            return true;
        }

        if (id == android.R.id.home) {
            confirmExit();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records whether StartActivity's static data and a signed-in user existed, along with this
     * screen's name. The check at the start of onCreate compares against these values on the next
     * launch.
     */
    @Override
    public void onStop() {
        super.onStop();

        AppUtils.setHadQuizData(this,StartActivity.quizData != null);
        AppUtils.setHadRanking(this,StartActivity.ranking != null);
        AppUtils.setHadUser(this, FirebaseAuth.getInstance().getCurrentUser() != null);
        AppUtils.setLastActivity(this, getLocalClassName());
    }

    /**
     * The picker calls this for each thumbnail and preview it needs to show.
     */
    @Override
    public void loadImage(Uri uri, ImageView imageView) {
        // carica l'immagine nella view adattandola al suo scale type
        imageView.setImageURI(uri);
    }

    /**
     * Decoding failures are logged and leave bitmap null. The target slot comes from
     * pendingImageSlot, and the tag parameter is not used.
     */
    @Override
    public void onSingleImageSelected(Uri uri, String tag) {
        Bitmap bitmap = null;

        try
        {
            bitmap = AppUtils.decodeImage(uri, this);
        }catch(Exception ex)
        {
            Log.d(getClass().getName(), "Error while loading image: " + ex);
        }

        if(pendingImageSlot == 1)
        {
            // The flag is set even when loading failed and bitmap is null. saveWine then writes no
            // file for this slot and keeps the record's old image.
            imageChanged1 = true;
            bitmap1 = bitmap;
            imageView1.setImageBitmap(bitmap);
        }
        else
        {
            imageChanged2 = true;
            bitmap2 = bitmap;
            imageView2.setImageBitmap(bitmap);
        }
    }

    /**
     * A dismissal changes nothing: the slot's image, its flag and pendingImageSlot all keep their
     * values.
     */
    @Override
    public void onCancelled(boolean
                          selected, String message) {
        //nothing to do
    }
}
