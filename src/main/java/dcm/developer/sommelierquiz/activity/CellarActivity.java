/*
 * Builds the cellar screen from the records that WineCellar loads, with one CellarRecordView per
 * wine, and narrows which rows show by the type and year filters kept in WineFilterSettings.
 * allItems holds every row, and refreshList copies the rows that match into visibleItems and
 * cellarList; the search box and the sort action then work only on visibleItems. The type buttons,
 * the filter icon and FilterActivity all change the same filterState, which is saved on each
 * change and loaded again in onCreate. filterIcon and cellarList must be assigned before
 * refreshList first runs, because it writes to both.
 */
package dcm.developer.sommelierquiz.activity;

import app.util.AppUtils;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import android.view.MenuInflater;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.cloud.CloudRecordStore;
import app.cellar.data.WineCellar;
import app.cellar.data.WineFilterSettings;
import app.cellar.data.WineRecord;
import app.quiz.ui.BaseQuizActivity;
import app.quiz.ui.CellarMenuListener;
import app.quiz.ui.DialogDismissListener;
import app.zoom.ZoomImageView;
import app.cellar.ui.CellarRecordView;

import dcm.developer.sommelierquiz.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the wine cellar as a list of record views that can be filtered by wine type and year,
 * sorted and opened as images. It also imports a single wine when launched with a VIEW intent on a
 * content or file URI.
 */
public class CellarActivity extends BaseQuizActivity {

    /**
     * Container the visible rows are added to; refreshList, search and sort each clear it before
     * adding rows back.
     */
    public LinearLayout cellarList;
    /**
     * Every row built in onCreate, in reverse of load order; refreshList always filters from this
     * list, so a row dropped by a filter can come back.
     */
    public ArrayList<CellarRecordView> allItems;
    /**
     * Rows that passed the last refreshList; search and sort read this list, so rows hidden by a
     * filter stay hidden there too.
     */
    public ArrayList<CellarRecordView> visibleItems;
    /**
     * Row whose popup menu was last opened, set by showContextMenu and by the row's menu icon.
     */
    public CellarRecordView selectedItem;
    public ImageView filterIcon;
    /**
     * Type button now drawn with the selected background, or null when no type filter is picked by
     * button.
     */
    public Button selectedFilter;
    /**
     * Type and year filters; a negative value means that filter is off.
     */
    public WineFilterSettings filterState;
    public Context context;
    public WineCellar wineDatabase;
    public SearchView searchView;
    public MenuItem searchItem;

    public CellarActivity() {
        super(R.id.navigation_cellar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        selectedItem = null;
        context = this;
        filterState = new WineFilterSettings();
        // Loaded before the list and buttons are built, so the saved filters apply to the first
        // refreshList.
        filterState.load(this);
        // Kept so the button whose index equals the saved type is highlighted once the buttons
        // exist.
        int typeSelected = filterState.typeFilter;

        LinearLayout mainView = findViewById(R.id.layout_main);
        // Clears the base layout and inflates cellar_layout into it; the findViewById calls below
        // find views from that layout.
        mainView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.cellar_layout, null);
        mainView.addView(view);

        filterIcon = findViewById(R.id.icon_filter);
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icon acts as a toggle: with a filter active it clears both type and year and
                // un-highlights the type button; with none active it opens FilterActivity and
                // closes this screen.
                if (filterState.isActive()) {
                    filterState.yearFilter = -1;
                    filterState.typeFilter = -1;
                    filterState.save(context);

                    if (selectedFilter != null) {

                        selectedFilter.setBackground(getResources().getDrawable(
                                R.drawable.rect_shape_style_wine));
                        selectedFilter = null;
                    }
                    refreshList();

                } else {
                    Intent intent = new Intent(CellarActivity.this, FilterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        wineDatabase = new WineCellar(this);
        wineDatabase.loadWines();
        ArrayList<WineRecord> cellarWines = wineDatabase.wines;

        cellarList = findViewById(R.id.cellarList);
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();

        // The row height is a third of the main view; before layout the view reports 0, so a
        // quarter of the screen height is used instead, e.g. 1920 px gives rows of 480 px.
        int height = mainView.getHeight();
        height = height / 3;
        if (height == 0) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenHeight = displaymetrics.heightPixels;
            height = screenHeight / 4;
        }

        // Walks the loaded wines from last to first, so with 3 wines the rows are built for
        // indices 2, 1, 0 and the last loaded wine is shown at the top.
        for (int i = cellarWines.size() - 1; i >= 0; i--) {

            WineRecord wineRecord = cellarWines.get(i);
            final CellarRecordView recordView = new CellarRecordView(this, wineRecord, height);
            recordView.setClickable(true);
            recordView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(CellarActivity.this, v);
                    // Returning false does not mark the long click as handled.
                    return false;
                }
            });

            recordView.getImageViewMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records this row before opening its menu; showContextMenu sets the same
                    // field again.
                    selectedItem = recordView;
                    showContextMenu(CellarActivity.this, recordView);
                }
            });

            recordView.getWineImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean validName = (recordView.getWineRecord().name != null
                                    && !recordView.getWineRecord().name.isEmpty());

                    boolean validProducer = (recordView.getWineRecord().producer != null
                            && !recordView.getWineRecord().producer.isEmpty());

                    // Both name and producer set opens the two-image dialog starting with the
                    // name; only one set shows that single image; neither set does nothing.
                    if (validName && validProducer) {

                        showImagePairDialog(recordView.getWineRecord().name,
                                recordView.getWineRecord().producer);

                    } else if (validName) {
                        showImageDialog(recordView.getWineRecord().name);

                    } else if (validProducer) {
                        showImageDialog(recordView.getWineRecord().producer);
                    }
                }
            });

            this.allItems.add(recordView);
            // Refreshes after each added row, so the list shown already applies the current
            // filters.
            this.refreshList();
        }

        final View.OnTouchListener buttonClickListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the finger lifting; returning false lets the button go on with its
                // normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Button button = (Button) v;
                    selectFilterButton(button);
                }
                return false;
            }
        };

        LinearLayout layout = findViewById(R.id.filterLayout);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.setMargins(4, 4, 4, 4);
        Resources res = this.getResources();
        Drawable drawable = res.getDrawable(R.drawable.rect_shape_style_wine);

        String[] wineTypesArray = res.getStringArray(R.array.spinnerWineType);

        for (int index = 0; index < wineTypesArray.length; index++) {
            Button button = new Button(this);
            // The tag is the index in spinnerWineType, which refreshList compares with
            // WineRecord.typeIndex.
            button.setTag(index);
            button.setBackground(drawable);
            button.setText(wineTypesArray[index]);
            button.setAllCaps(false);
            button.setLayoutParams(buttonParam);
            button.setOnTouchListener(buttonClickListener);
            layout.addView(button);

            // Selected
            if (typeSelected == index) {
                // selectedFilter is still null here, so this always takes the select branch, which
                // saves the same type again and refreshes the list.
                selectFilterButton(button);
            }
        }

        FloatingActionButton addButton = findViewById(R.id.floatingActionButtonAddWine);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null opens AddWineActivity with no record to edit.
                openAddWine(null);
            }
        });

        // Launched by an intent?
        final Intent intent = getIntent();
        String action = intent.getAction();

        if (action != null) {

            // compareTo returning 0 means the two strings are equal.
            if (action.compareTo(Intent.ACTION_VIEW) == 0) {

                String scheme = intent.getScheme();
                if (scheme != null) {

                    if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {

                        Uri fileUri = intent.getData();
                        // A null URI short-circuits to failure without an import attempt.
                        boolean success = fileUri != null && importWineFromUri(fileUri);

                        if (success)
                            Toast.makeText(this,
                                    getResources().getString(R.string.file_import_succeeded) + " " + fileUri.getPath(),
                                    Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(this,
                                    getResources().getString(R.string.file_import_failed) + " " + fileUri.getPath(),
                                    Toast.LENGTH_LONG).show();

                    } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {

                        Uri fileUri = intent.getData();
                        // For file URIs the path is opened straight from the file system, not
                        // through the ContentResolver.
                        boolean success = fileUri != null && importWineFromFile(fileUri.getPath());

                        if (success)
                            Toast.makeText(this,
                                    getResources().getString(R.string.file_import_succeeded) + " " + fileUri.getPath(),
                                    Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(this,
                                    getResources().getString(R.string.file_import_failed) + " " + fileUri.getPath(),
                                    Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a view that is not a CellarRecordView. The popup is anchored on the row's
     * menu icon, and MenuPopupHelper is used instead of popup.show() so that setForceShowIcon can
     * show the menu icons.
     */
    public static void showContextMenu(CellarActivity activity, View view){

        if(view instanceof CellarRecordView) {

            final CellarRecordView recordView = (CellarRecordView) view;
            activity.selectedItem = recordView;

            PopupMenu popup = new PopupMenu(activity, recordView.getImageViewMenu());
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.context_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new CellarMenuListener(activity));
            MenuPopupHelper popupMenu = new MenuPopupHelper(activity, popup.getMenu(), recordView.getImageViewMenu(),
                    false, R.attr.popupMenuStyle, 0);
            popupMenu.setForceShowIcon(true);
            popupMenu.show();
        }
    }

    /**
     * Reads only the first line of the stream and parses it as one wine. An empty stream adds
     * nothing and still returns true; a null parse result or any exception returns false. The
     * stream is closed in finally on both paths.
     */
    private boolean importWineFromUri(Uri uri) {

        try {
            Log.d("ImportWineFromCsv", "Uri: " + uri);
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null)
                return false;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = reader.readLine();
                if (line != null) {
                    WineRecord importWine = WineRecord.parseWine(line, null);
                    if (importWine == null)
                        throw new IOException("Null import wine record");
                    wineDatabase.addWine(importWine);
                }
            } finally {
                inputStream.close();
            }
            return true;

        } catch (Exception e) {
            Log.d("ImportWineFromCsv", "Import fail: " + e);
            return false;
        }
    }

    /**
     * Does the same single-line import as importWineFromUri, but from a file path; a missing file
     * throws inside the try, so the method returns false.
     */
    public final boolean importWineFromFile(String fileName) {

        try {
            Log.d("ImportWineFromCsv", "Uri: " + fileName);
            File file = new File(fileName);
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
                String line = reader.readLine();
                if (line != null) {
                    WineRecord importWine = WineRecord.parseWine(line, null);
                    if (importWine == null)
                        throw new IOException("Null import wine record");
                    wineDatabase.addWine(importWine);
                }
            } finally {
                fileInputStream.close();
            }
            return true;

        } catch (Exception e) {
            Log.d("ImportWineFromCsv", "Import fail: " + e);
            return false;
        }
    }

    /**
     * Toggles the type filter. A different button becomes the selected one and sets typeFilter to
     * its tag. Tapping the selected button again clears it and sets typeFilter to -1. For example,
     * tapping button 2 gives typeFilter 2, and tapping it again gives -1. Every path saves
     * filterState and rebuilds the list.
     */
    public final void selectFilterButton(Button button) {

        Resources res = getResources();
        if (button != selectedFilter) {

            int buttonTag = (int) button.getTag();
            filterState.typeFilter = buttonTag;
            filterState.save(this);

            // Resets the background of the button selected before, so at most one button looks
            // selected.
            if (selectedFilter != null) {
                selectedFilter.setBackground(res.getDrawable(
                        R.drawable.rect_shape_style_wine));
            }
            selectedFilter = button;
            selectedFilter.setBackground(res.getDrawable(
                    R.drawable.rect_shape_style_wine_sel));
            refreshList();

        } else {
            selectedFilter.setBackground(res.getDrawable(
                    R.drawable.rect_shape_style_wine));
            selectedFilter = null;
            filterState.typeFilter = -1;
            filterState.save(this);
            refreshList();
        }
    }

    /**
     * Opens a fullscreen dialog with a zoomable image for pictureName. Names containing a dot are
     * first loaded as a bitmap through loadBitmap. A drawable resource with the same name is then tried
     * and, if found, replaces that bitmap.
     */
    public final void showImageDialog(String pictureName) {


        // The dialog is fullscreen with a transparent window background, so only the layout's own
        // content shows over the screen.
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View view = layoutInflaterAndroid.inflate(R.layout.image_dialog_layout, null);
        final Dialog mAlertDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mAlertDialog.setContentView(view);

        View dismissDialog = view.findViewById(R.id.imageClose);
        dismissDialog.setOnClickListener(new DialogDismissListener(mAlertDialog));

        LinearLayout layout = view.findViewById(R.id.imageLayout);
        ZoomImageView imageView = new ZoomImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(10, 10, 10, 10);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        // The bitmap path is tried only for names with a dot.
        if (pictureName.contains(".")) {

            Bitmap signatureImage = AppUtils.loadBitmap(this, pictureName);
            if (signatureImage != null)
                imageView.setImageBitmap(signatureImage);
        }

        try {
            Resources resources = getResources();
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws, which
            // the catch swallows; the bitmap set above, if any, is then kept.
            int resourceId = resources.getIdentifier(pictureName, "drawable", getPackageName());
            Drawable drawable = resources.getDrawable(resourceId);
            if (drawable != null)
                imageView.setImageDrawable(drawable);

        } catch (Exception e) {
            // No drawable resource with this name
        }

        if (mAlertDialog.getWindow() != null)
            mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mAlertDialog.show();
    }

    /**
     * Shows only name1. The previous and next arrows both close the dialog and reopen it with the
     * names swapped, so ("A", "B") shows A, and either arrow then shows B, then A again.
     */
    public final void showImagePairDialog(final String name1, final String name2) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View view = layoutInflaterAndroid.inflate(R.layout.multi_image_dialog_layout, null);
        final Dialog mAlertDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mAlertDialog.setContentView(view);

        ImageView dismissDialog = view.findViewById(R.id.imageClose);
        // Each control is null-checked, so a layout without a close or arrow view still opens.
        if (dismissDialog != null) {
            dismissDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
        }

        ImageView nextDialog = view.findViewById(R.id.imageNext);
        ImageView prevDialog = view.findViewById(R.id.imagePrev);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                showImagePairDialog(name2, name1);
            }
        };
        if (prevDialog != null) {
            prevDialog.setOnClickListener(listener);
        }

        if (nextDialog != null) {
            nextDialog.setOnClickListener(listener);
        }

        String nameToShow = name1;
        LinearLayout layout = view.findViewById(R.id.imageLayout);
        ZoomImageView imageView = new ZoomImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(10, 10, 10, 10);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        if (nameToShow.contains(".")) {

            Bitmap signatureImage = AppUtils.loadBitmap(this, nameToShow);
            if (signatureImage != null)
                imageView.setImageBitmap(signatureImage);
        }

        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier(nameToShow, "drawable", getPackageName());
            Drawable drawable = resources.getDrawable(resourceId);
            if (drawable != null)
                imageView.setImageDrawable(drawable);

        } catch (Exception e) {
            // No drawable resource with this name
        }

        Window window = mAlertDialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mAlertDialog.show();
    }

    public final void openAddWine(WineRecord wineRecord) {

        Intent intent = new Intent(this, AddWineActivity.class);

        if(wineRecord != null){

            // The record is passed as its toString() text under "wine_record", not as an object.
            intent.putExtra("wine_record", wineRecord.toString());
        }

        startActivity(intent);
        // This screen is closed, so it is built again when the cellar is opened the next time.
        finish();
    }

    /**
     * Rebuilds the visible list from allItems in allItems order, so a reversed order from the sort
     * action is lost here. The type and year filters must both match.
     */
    public final void refreshList() {

        boolean filterActive = this.filterState.isActive();

        // The icon is drawn in the darker colour while any filter is active, as a cue that tapping
        // it clears the filters.
        if (filterActive) {
            Resources resources = this.getResources();
            filterIcon.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark));

        } else {
            Resources resources = this.getResources();
            filterIcon.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        }

        cellarList.removeAllViews();
        // visibleItems is rebuilt together with the container, so search and sort see the same
        // rows as the screen.
        this.visibleItems.clear();

        for (CellarRecordView recordView : this.allItems) {

            // A negative filter value means that filter is not set
            WineRecord wineRecord = recordView.getWineRecord();
            boolean matches = false;
            int typeFilter = this.filterState.typeFilter;
            // Example: typeFilter 1 and yearFilter -1 keeps every wine with typeIndex 1 from any
            // year; typeFilter -1 and yearFilter 2015 keeps only 2015 wines of any type.
            if (typeFilter < 0 || wineRecord.typeIndex == typeFilter) {
                int yearFilter = this.filterState.yearFilter;
                if (yearFilter < 0 || wineRecord.year == yearFilter) {
                    matches = true;
                }
            }

            if (matches) {

                this.visibleItems.add(recordView);
                cellarList.addView(recordView);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The larger menu is possible only when CloudRecordStore.imageUrl is a non-empty string.
        boolean proUser = (CloudRecordStore.imageUrl != null
                && !CloudRecordStore.imageUrl.isEmpty());

        if(proUser){

            int points = 0;
            int offPoints = 0;

            // Each counter is read as a serialized int; if a read fails the exception is printed
            // and that counter stays 0.
            try {
                FileInputStream fis2 = openFileInput("statistics\\points.ser");
                ObjectInputStream is2 = new ObjectInputStream(fis2);
                points = (int) is2.readObject();
                is2.close();
                fis2.close();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            try {
                FileInputStream fis2 = openFileInput("statistics\\pointsOffLine.ser");
                ObjectInputStream is2 = new ObjectInputStream(fis2);
                offPoints = (int) is2.readObject();
                is2.close();
                fis2.close();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            points += offPoints;

            // Online and offline points are added before the check, e.g. 800 + 250 = 1050 selects
            // menu_cellar_dona; exactly 1000 does not.
            if (points > 1000) {

                getMenuInflater().inflate(R.menu.menu_cellar_dona, menu);

            } else{

                getMenuInflater().inflate(R.menu.menu_cellar, menu);
            }

        } else {

            getMenuInflater().inflate(R.menu.menu_cellar, menu);
        }

        // Both menu resources must define action_search with a SearchView action view, or the
        // calls below fail.
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Shows the visible rows whose wine or cellar name holds the query; an empty query shows them all.
                String text = query.toLowerCase();
                cellarList.removeAllViews();
                // Matches against the code and region fields, lower-cased on both sides; rows are
                // re-added in visibleItems order.
                for (CellarRecordView recordView : visibleItems) {
                    WineRecord wineRecord = recordView.getWineRecord();
                    if (wineRecord.code.toLowerCase().contains(text) || wineRecord.region.toLowerCase().contains(text))
                        cellarList.addView(recordView);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Cases that return true stop here; those that break fall through to the superclass
        // handler.
        switch (item.getItemId()) {
            case R.id.action_info:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_sort:
                cellarList.removeAllViews();
                // Reverses visibleItems in place, so tapping sort again restores the earlier
                // order.
                Collections.reverse(this.visibleItems);
                for(CellarRecordView recordView : this.visibleItems){

                    cellarList.addView(recordView);
                }
                break;

            case R.id.action_filter:
                // Like the filter icon, this closes the cellar screen while FilterActivity is
                // open.
                startActivity(new Intent(this, FilterActivity.class));
                finish();
                break;

            case R.id.action_dona:
                showDonaDialog(true);
                return true;

            case R.id.action_exit:
                exitToHomeScreen();
                break;

            case R.id.action_settings:
                startLogin();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
