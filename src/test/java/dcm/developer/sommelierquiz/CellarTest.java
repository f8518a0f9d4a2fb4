/*
 * Robolectric tests of the cellar screens: CellarActivity's list, FilterActivity and the
 * AddWineActivity form. Intents the screens start are taken from TestWorld.nextStarted and opened,
 * so each hop runs as in the app. Before each test the cellar, filter and points files are deleted
 * and the cloud is reset, so a first open shows the default wines with no filter. Rows are read
 * from the list's laid-out children by name text, and saved data is read back through a fresh
 * WineCellar, not the activity's memory.
 */
package dcm.developer.sommelierquiz;

import app.util.AppUtils;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.cellar.data.WineCellar;
import app.cellar.data.WineRecord;
import app.cellar.ui.CellarRecordView;
import app.cloud.CloudRecordStore;
import dcm.developer.sommelierquiz.activity.AboutActivity;
import dcm.developer.sommelierquiz.activity.AddWineActivity;
import dcm.developer.sommelierquiz.activity.CellarActivity;
import dcm.developer.sommelierquiz.activity.FilterActivity;

@RunWith(RobolectricTestRunner.class)
public class CellarTest {
    /**
     * The list shows the cellar file in reverse, newest first: the file holds Barolo, Soave,
     * Prosecco, which is why saved index 0 is Barolo. A year is appended to the name when the
     * record has one.
     */
    private static final List<String> DEFAULTS = List.of("Prosecco", "Soave 2021", "Barolo 2016");
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These names contain a literal backslash; deleting them leaves no stored wines, filter or
        // points.
        for (String file : new String[]{"cellar\\wines.ser", "statistics\\wines_filter.ser", "statistics\\points.ser"})
            context.deleteFile(file);
        // A null image URL keeps the donate menu item hidden until a test sets it.
        CloudRecordStore.imageUrl = null;
        TestWorld.resetCloud();
    }

    private CellarActivity open(Intent intent) {
        return (CellarActivity) TestWorld.open(intent);
    }

    private CellarActivity open() {
        return open(new Intent(context, CellarActivity.class));
    }

    private static List<String> rows(CellarActivity cellar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cellar.cellarList.getChildCount(); i++)
            names.add(text(cellar.cellarList.getChildAt(i), R.id.textViewWineName));
        return names;
    }

    private static CellarRecordView row(CellarActivity cellar, String name) {
        // A name that is not shown gives index -1, and getChildAt then returns no view.
        return (CellarRecordView) cellar.cellarList.getChildAt(rows(cellar).indexOf(name));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void touch(View view) {
        // A raw down/up pair reaches views that react in their touch listeners, which performClick
        // would not trigger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private ArrayList<WineRecord> saved() {
        WineCellar cellar = new WineCellar(context);
        cellar.loadWines();
        return cellar.wines;
    }

    private String savedText() throws Exception {
        return AppUtils.readStream(context.openFileInput("cellar\\wines.ser"));
    }

    /**
     * Line fields, as the tests use them: wine name, cellar name, two image names or "null", type
     * index, rating times ten, alcohol times ten, year, quantity.
     */
    private void save(String lines) throws Exception {
        FileOutputStream out = context.openFileOutput("cellar\\wines.ser", Context.MODE_PRIVATE);
        out.write(lines.getBytes());
        out.close();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void firstOpenListsTheDefaultWines() {
        CellarActivity cellar = open();
        assertEquals(DEFAULTS, rows(cellar));
        CellarRecordView barolo = row(cellar, "Barolo 2016");
        assertEquals("Cantina sociale", text(barolo, R.id.textViewCellarName));
        assertEquals("4.5/5.0", text(barolo, R.id.textViewRating));
        assertEquals("2x", text(barolo, R.id.textViewQuantity));
        assertNotNull(barolo.getWineImageView().getDrawable());
    }

    @Test
    public void typeButtonTogglesItsTypeAndIsSaved() {
        CellarActivity cellar = open();
        // Buttons in the filter bar are tagged with their type index; tag 1 is the white type, as
        // Soave's type 1 shows.
        View white = cellar.findViewById(R.id.filterLayout).findViewWithTag(1);
        touch(white);
        assertEquals(List.of("Soave 2021"), rows(cellar));
        // A fresh activity shows the same single row because the toggled type is written to the
        // filter file.
        assertEquals(List.of("Soave 2021"), rows(open()));
        touch(white);
        assertEquals(DEFAULTS, rows(cellar));
        // A second touch turns the type off again, leaving no active filter.
        assertFalse(cellar.filterState.isActive());
    }

    @Test
    public void filterScreenSetsATypeAndAYearAndTheIconClearsThem() {
        open().filterIcon.performClick();
        // The filter icon starts FilterActivity; the captured intent is opened to drive it.
        FilterActivity filter = (FilterActivity) TestWorld.open(TestWorld.nextStarted());
        touch(filter.wineTypeViews.get(0));
        for (View year : filter.yearButtons)
            if (((TextView) year).getText().toString().equals("2016")) touch(year);
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        // Apply starts a new cellar screen, which reads the type and year just stored.
        CellarActivity cellar = open(TestWorld.nextStarted());
        assertEquals(List.of("Barolo 2016"), rows(cellar));
        // With a filter active, the icon clears it instead of opening the filter screen.
        cellar.filterIcon.performClick();
        assertEquals(DEFAULTS, rows(cellar));
    }

    @Test
    public void filterAbortKeepsTheStoredFilter() {
        open().filterIcon.performClick();
        FilterActivity filter = (FilterActivity) TestWorld.open(TestWorld.nextStarted());
        touch(filter.wineTypeViews.get(0));
        shadowOf(filter).clickMenuItem(R.id.action_abort);
        // Abort discards the type touched on the filter screen, so the reopened list still shows
        // all defaults.
        assertEquals(DEFAULTS, rows(open(TestWorld.nextStarted())));
    }

    @Test
    public void searchMatchesWineOrCellarName() throws Exception {
        save("Barolo;Cantina Alta;null;null;0;45;140;2016;2\nSoave;Cantina Bassa;null;null;1;38;120;2021;3");
        CellarActivity cellar = open();
        // Matching ignores case and covers both names: "bar" finds Barolo by wine name and "BASSA"
        // finds Soave by cellar name.
        cellar.searchView.setQuery("bar", false);
        assertEquals(List.of("Barolo 2016"), rows(cellar));
        cellar.searchView.setQuery("BASSA", false);
        assertEquals(List.of("Soave 2021"), rows(cellar));
        // An empty query removes the text filter.
        cellar.searchView.setQuery("", false);
        assertEquals(2, rows(cellar).size());
    }

    @Test
    public void sortReversesTheRows() {
        CellarActivity cellar = open();
        shadowOf(cellar).clickMenuItem(R.id.action_sort);
        // Sorting flips the newest-first order into file order.
        assertEquals(List.of("Barolo 2016", "Soave 2021", "Prosecco"), rows(cellar));
    }

    @Test
    public void photoOpensFullScreenAndTheArrowsSwitch() throws Exception {
        // Both image fields are drawable names; the row's photo opens the first full screen.
        save("Barolo;Cantina;wine_barolo;wine_soave;0;45;140;2016;2");
        open().cellarList.getChildAt(0).findViewById(R.id.imageViewWineImage).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.wine_barolo, shownImage(first));
        // The next arrow closes this dialog and opens a new one showing the second image.
        first.findViewById(R.id.imageNext).performClick();
        assertFalse(first.isShowing());
        assertEquals(R.drawable.wine_soave, shownImage(ShadowDialog.getLatestDialog()));
    }

    private static int shownImage(Dialog dialog) {
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(R.id.imageLayout)).getChildAt(0);
        // The image view's drawable reports which resource it was created from, which identifies
        // the picture shown.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Picks an item of the row's popup menu by its title. */
    private static void rowMenu(CellarRecordView row, int title) {
        row.getImageViewMenu().performClick();
        // The row's menu is shown as a popup window whose content is a list; the item whose text
        // equals the title string is clicked.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(row.getContext().getString(title)))
                list.performItemClick(null, i, i);
    }

    // the menu's Edit: editRewritesTheWineInItsPlace
    @Test
    public void rowMenuDeletesTheWineAndItsImages() throws Exception {
        // An empty file at the path named in Barolo's image field lets the test check that
        // deleting the wine also removes its image.
        context.openFileOutput("cellar\\wines_img\\1_img_1.ser", Context.MODE_PRIVATE).close();
        File image = new File(context.getFilesDir(), "cellar\\wines_img\\1_img_1.ser");
        save("Barolo;Cantina;cellar\\wines_img\\1_img_1.ser;null;0;45;140;2016;2\nSoave;Cantina;null;null;1;38;120;2021;3");
        CellarActivity cellar = open();
        rowMenu(row(cellar, "Barolo 2016"), R.string.delete);
        assertEquals(List.of("Soave 2021"), rows(cellar));
        assertEquals(1, saved().size());
        assertFalse(image.exists());
    }

    @Test
    public void plusAndMinusChangeTheSavedCount() {
        CellarRecordView barolo = row(open(), "Barolo 2016");
        // Two bottles become three, and the count is written at once, as the fresh activity below
        // shows.
        barolo.findViewById(R.id.imageViewPlus).performClick();
        assertEquals("3x", text(barolo, R.id.textViewQuantity));
        assertEquals("3x", text(row(open(), "Barolo 2016"), R.id.textViewQuantity));
        // Four minus clicks from 3 would reach -1, yet the saved quantity is 0: it does not go
        // below zero.
        for (int i = 0; i < 4; i++) barolo.findViewById(R.id.imageViewMin).performClick();
        assertEquals(0, saved().get(0).quantity);
    }

    private AddWineActivity form(Intent intent) {
        // The form is built from the captured intent, so it receives exactly the extras the cellar
        // screen passed.
        return Robolectric.buildActivity(AddWineActivity.class, intent).setup().get();
    }

    @Test
    public void addSavesTheFormWithAPickedPhoto() throws Exception {
        open().findViewById(R.id.floatingActionButtonAddWine).performClick();
        AddWineActivity form = form(TestWorld.nextStarted());
        ((EditText) form.findViewById(R.id.editTextWineName)).setText("Chianti");
        ((EditText) form.findViewById(R.id.editTextCellarName)).setText("Cantina Alta");
        ((RatingBar) form.findViewById(R.id.ratingBarMark)).setRating(4f);
        ((EditText) form.findViewById(R.id.editTextAlcool)).setText("13.5");
        // One plus from the form's starting quantity gives the 1 checked after saving.
        form.findViewById(R.id.imageViewPlus).performClick();
        // The third type button gives type index 2.
        touch(form.wineTypeButtons.get(2));
        for (View year : form.yearButtons)
            if (((TextView) year).getText().toString().equals("2019")) touch(year);

        Uri photo = Uri.parse("content://media/photo/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The resolver returns these PNG bytes for the photo URI, standing in for a picked gallery
        // image.
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        form.findViewById(R.id.imageViewWine1).performClick();
        // Settling lets the click's work finish before the picker request is read.
        TestWorld.settle(50);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Replying OK with the URI makes the form copy the image into the files directory under
        // the record's image name.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(CellarActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
        WineRecord chianti = saved().get(3);
        assertEquals("Chianti;Cantina Alta", chianti.code + ";" + chianti.region);
        // Four stars are stored as 40 and alcohol 13.5 as 135; the new record is appended at file
        // index 3 and so is listed first.
        assertEquals(List.of(2, 40, 2019, 135, 1), List.of(chianti.typeIndex, chianti.rating, chianti.year, chianti.price, chianti.quantity));
        assertTrue(new File(context.getFilesDir(), chianti.name).exists());
        assertEquals(List.of("Chianti 2019", "Prosecco", "Soave 2021", "Barolo 2016"), rows(open()));
    }

    @Test
    public void editRewritesTheWineInItsPlace() {
        // Edit opens the form filled from the record: a stored alcohol of 120 shows as "12.0".
        rowMenu(row(open(), "Soave 2021"), R.string.edit);
        AddWineActivity form = form(TestWorld.nextStarted());
        assertEquals("Soave", ((EditText) form.findViewById(R.id.editTextWineName)).getText().toString());
        assertEquals("12.0", ((EditText) form.findViewById(R.id.editTextAlcool)).getText().toString());
        assertEquals("2021", form.selectedYearButton.getText().toString());
        ((EditText) form.findViewById(R.id.editTextQuantity)).setText("7");
        shadowOf(form).clickMenuItem(R.id.action_save);
        // The record is replaced at its index, the count stays 3 and the image name is kept.
        assertEquals(List.of(3, 7), List.of(saved().size(), saved().get(1).quantity));
        assertEquals("wine_soave", saved().get(1).name);
    }

    @Test
    public void saveChecksTheFieldsAndAsksBeforeLeaving() {
        AddWineActivity form = form(new Intent(context, AddWineActivity.class));
        ((EditText) form.findViewById(R.id.editTextCellarName)).setText("Cantina sociale");
        // With no wine name, the alert names the missing field and no screen is started.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(message().contains(context.getString(R.string.wine_name)));
        assertNull(TestWorld.nextStarted());

        // the wine is there already: Yes adds the bottles to it
        ((EditText) form.findViewById(R.id.editTextWineName)).setText("Barolo");
        ((EditText) form.findViewById(R.id.editTextQuantity)).setText("4");
        for (View year : form.yearButtons)
            if (((TextView) year).getText().toString().equals("2016")) touch(year);
        // The name and year match the stored Barolo, so the form asks before saving; Yes adds 4 to
        // its 2 bottles, giving 6.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(context.getString(R.string.impossible_save_wine), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's handler posts its work; settling runs it before the file is read.
        TestWorld.settle(0);
        assertEquals(6, saved().get(0).quantity);

        form = form(new Intent(context, AddWineActivity.class));
        // Back on an untouched new form still asks about saving; No leaves for the cellar screen.
        form.onBackPressed();
        assertEquals(context.getString(R.string.save_data_before_exit), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestWorld.settle(0);
        assertEquals(CellarActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
    }

    @Test
    public void alcoholThatIsNoNumberIsLeftOut() {
        // "12.5" is stored as 125, while "." is not a number and leaves the field at 0; the two
        // wines land at indexes 3 and 4 after the defaults.
        String[][] wines = {{"Gavi", "12.5"}, {"Arneis", "."}};
        for (String[] wine : wines) {
            AddWineActivity form = form(new Intent(context, AddWineActivity.class));
            ((EditText) form.findViewById(R.id.editTextWineName)).setText(wine[0]);
            ((EditText) form.findViewById(R.id.editTextCellarName)).setText("Cantina Alta");
            ((EditText) form.findViewById(R.id.editTextAlcool)).setText(wine[1]);
            shadowOf(form).clickMenuItem(R.id.action_save);
        }
        assertEquals(List.of(125, 0), List.of(saved().get(3).price, saved().get(4).price));
    }

    @Test
    public void importAddsTheFirstLineAndABadLineLeavesTheCellar() throws Exception {
        open();
        File good = new File(context.getCacheDir(), "wine.csv");
        FileOutputStream out = new FileOutputStream(good);
        // Only the first line is a full record; the second line is passed over without failing the
        // import.
        out.write("Amarone;Cantina Alta;null;null;0;50;160;2015;1\nignored;line".getBytes());
        out.close();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(good), "text/csv")
                .setPackage(context.getPackageName());
        Intent resolved = new Intent(view).setComponent(
                context.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        open(resolved);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.file_import_succeeded)));
        assertEquals("Amarone", saved().get(3).code);

        String before = savedText();
        Uri bad = Uri.parse("content://files/bad.csv");
        // A line with too few fields fails the whole import, and the stored file text stays
        // exactly as it was.
        shadowOf(context.getContentResolver()).registerInputStream(bad, new ByteArrayInputStream("Amarone;2015".getBytes()));
        open(new Intent(Intent.ACTION_VIEW, bad, context, CellarActivity.class));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.file_import_failed)));
        assertEquals(before, savedText());
    }

    @Test
    public void menuOpensInfoExitsSettingsAndDonateOverAThousandPoints() throws Exception {
        CellarActivity cellar = open();
        shadowOf(cellar).clickMenuItem(R.id.action_info);
        assertEquals(AboutActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
        // Exit starts the home screen and finishes the cellar.
        shadowOf(cellar).clickMenuItem(R.id.action_exit);
        assertTrue(TestWorld.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(cellar.isFinishing());
        shadowOf(open()).clickMenuItem(R.id.action_settings);
        assertNotNull(TestWorld.nextStarted());

        CloudRecordStore.imageUrl = "https://example.com/donate.png";
        ObjectOutputStream points = new ObjectOutputStream(context.openFileOutput("statistics\\points.ser", Context.MODE_PRIVATE));
        // The points file holds one serialized Integer; 1001 is over the threshold of 1000.
        points.writeObject(1001);
        points.close();
        cellar = open();
        // A PopupMenu supplies an empty Menu, so onCreateOptionsMenu can be called directly and
        // its items inspected.
        Menu menu = new PopupMenu(cellar, cellar.filterIcon).getMenu();
        cellar.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_dona));
    }

    @Test
    public void filterKeepsRowsOfTheChosenTypeAndYear() {
        CellarActivity cellar = open();
        // Year 0 matches only Prosecco, which has no year.
        cellar.filterState.yearFilter = 0;
        cellar.refreshList();
        assertEquals(List.of("Prosecco"), rows(cellar));
        cellar.filterState.yearFilter = 2021;
        // Year 2021 with type 0 matches nothing, since the one 2021 wine, Soave, is type 1.
        cellar.filterState.typeFilter = 0;
        cellar.refreshList();
        assertEquals(List.of(), rows(cellar));
    }
}
