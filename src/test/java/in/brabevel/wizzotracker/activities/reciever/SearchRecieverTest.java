/*
 * Drives the SearchReciever screen under Robolectric against the in-memory Firebase database and a
 * fake MediaStore provider. Each test types a consumer number, presses form buttons found by their
 * label, and supplies a camera result and a simulated GPS fix where needed. It then checks form
 * fields, toasts, and what was written to Firebase or the local SQLite file. setUp clears static
 * state before the activity is built, since statics outlive a single test.
 */
package in.brabevel.wizzotracker.activities.reciever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import in.brabevel.wizzotracker.R;
import in.brabevel.wizzotracker.utils.AppConstants;
import in.brabevel.wizzotracker.utils.FirebaseDatabaseManager;
import in.brabevel.wizzotracker.utils.model.ReceiverInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchRecieverTest {
    /**
     * Uses the format the date fields are expected to show after any search, found or new, such as
     * 2024-03-07.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private SearchReciever activity;

    @Before
    public void setUp() {
        // This field is static on the activity, so a photo encoded in an earlier test would
        // otherwise satisfy the image check that saveRefusesMissingDataPhotoOrLocation expects to
        // fail.
        SearchReciever.bitmapEncodeImage = "";
        Gallery.refuses = false;
        Gallery.pathless = false;
        // Registered before the activity is built, so any MediaStore insert, open or query it
        // makes reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(SearchReciever.class).setup().get();
        // Runs after building so AppConstants.fdb is set for reference(); the database classes
        // give out one instance per app, which the test shares.
        FirebaseDatabaseManager.loadDatabaseOne(activity);
    }

    @Test
    public void storedReceiverIsFoundByItsNumberInLowerCase() {
        // store writes K100 in upper case, and the lower-case search is expected to find it and
        // fill the form, with today in both date fields.
        store("K100", "Asha", "1.5");
        search("k100");
        assertEquals("Asha", text(R.id.name_edt));
        assertEquals("K100", text(R.id.cons_no_edt));
        assertEquals("Pune", text(R.id.cons_city_edt));
        assertEquals("1.5", text(R.id.lati_edt));
        assertEquals(today, text(R.id.rubber_tube_insp_date_edt));
        assertEquals(today, text(R.id.mandatory_check_date_edt));
    }

    @Test
    public void unknownNumberIsANewConsumerAndNoNetworkOnlyWarns() {
        // With no active network a warning toast is expected, yet the lookup still runs and ends
        // in the not-found toast with an empty name.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("nobody1");
        assertTrue(ShadowToast.showedToast("No internet!"));
        assertEquals("CONSUMER NOT FOUND!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.name_edt));
        assertEquals(today, text(R.id.rubber_tube_insp_date_edt));
    }

    @Test
    public void emptyOrNullBoxReadsNothing() {
        // An empty box and the literal text null are both expected to be ignored: no toast appears
        // and the date field is not filled.
        search("");
        search("null");
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", text(R.id.rubber_tube_insp_date_edt));
    }

    @Test
    public void photoShowsAndIsStoredAsBase64OnSave() {
        Bitmap photo = takePhoto();
        assertSame(photo, ((BitmapDrawable) image().getDrawable()).getBitmap());
        // The gallery file written while handling the photo is expected to be gone again, after
        // one path went to the media scanner.
        assertFalse(Gallery.file.exists());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());

        search("new9");
        fix(18.5, 73.75);
        press(R.string.save);
        // The row key is the upper-cased search text, so new9 becomes NEW9.
        Cursor row = activity.openOrCreateDatabase(AppConstants.DBNAME, 0, null)
                .rawQuery("SELECT image FROM image_info WHERE cons_no = ?", new String[]{"NEW9"});
        assertTrue(row.moveToFirst());
        byte[] png = Base64.decode(row.getString(0), Base64.DEFAULT);
        // Every PNG file starts with 0x89 followed by PNG, so the stored Base64 must decode to PNG
        // data.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertNotSame(photo, ((BitmapDrawable) image().getDrawable()).getBitmap());
    }

    @Test
    public void photoIsKeptWhenTheGalleryRefusesItOrGivesNoPath() {
        // insert now returns null, and the photo must still reach the image view.
        Gallery.refuses = true;
        Bitmap photo = takePhoto();
        assertSame(photo, ((BitmapDrawable) image().getDrawable()).getBitmap());

        Gallery.refuses = false;
        // The gallery row's path is now null; the photo must still show, its file stays, and the
        // encoded image is kept for saving.
        Gallery.pathless = true;
        photo = takePhoto();
        assertSame(photo, ((BitmapDrawable) image().getDrawable()).getBitmap());
        assertTrue(Gallery.file.exists());
        assertFalse(SearchReciever.bitmapEncodeImage.isEmpty());
    }

    @Test
    public void pickedDatesShowOnTheirButtonsAndAreSavedPadded() {
        activity.findViewById(R.id.rubber_tube_insp_date_edt).performClick();
        // Before any search the date buttons are expected to warn yet still open a picker, which
        // is closed here.
        assertEquals("Please fetch a consumer!!!", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        search("new7");
        // DatePickerDialog months are zero-based, so 2 is March and 10 is November; the button
        // shows 2024-3-7 unpadded, but the saved value is 2024-03-07.
        pickDate(R.id.rubber_tube_insp_date_edt, 2024, 2, 7);
        pickDate(R.id.mandatory_check_date_edt, 2025, 10, 21);
        assertEquals("2024-3-7", text(R.id.rubber_tube_insp_date_edt));
        assertEquals("2025-11-21", text(R.id.mandatory_check_date_edt));

        takePhoto();
        fix(18.5, 73.75);
        press(R.string.save);
        // A number with no stored receiver is saved under this other branch; name was never set,
        // so its key is absent.
        Map<?, ?> saved = read("reciever_location_updated_unsaved_user/NEW7");
        assertEquals("2024-03-07", saved.get("rubber_tube_insp_date"));
        assertEquals("2025-11-21", saved.get("mandatory_check_date"));
        assertEquals("18.5", saved.get("latitude"));
        assertNull(saved.get("name"));
    }

    @Test
    public void foundConsumerIsSavedWithItsEditsAndTheFix() {
        // K200 is stored without coordinates, so the saved record must take them from the fix
        // while keeping Pune from the stored record.
        store("K200", "Ravi", null);
        search("k200");
        ((TextView) activity.findViewById(R.id.name_edt)).setText("Ravi Kumar");
        ((TextView) activity.findViewById(R.id.cons_no_edt)).setText("k200");
        takePhoto();
        fix(12.5, 77.25);
        press(R.string.save);

        assertEquals("Receiver Updated", ShadowToast.getTextOfLatestToast());
        Map<?, ?> saved = read("reciever_location_updated/K200");
        assertEquals("Ravi Kumar", saved.get("name"));
        assertEquals("K200", saved.get("cons_no"));
        assertEquals("Pune", saved.get("cons_city"));
        assertEquals(today, saved.get("rubber_tube_insp_date"));
        assertEquals("12.5", saved.get("latitude"));
        assertEquals("77.25", saved.get("longitude"));
        // Both the search box and the form are expected to be cleared after a successful save.
        assertEquals("", text(R.id.editText));
        assertEquals("", text(R.id.name_edt));
    }

    @Test
    public void saveRefusesMissingDataPhotoOrLocation() {
        // The checks are expected in this order: missing data with location off, then the photo,
        // then a usable fix.
        shadowOf(locations()).setLocationEnabled(false);
        press(R.string.save);
        assertEquals("Some data is missing !", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button posts its click to the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        search("new8");
        press(R.string.save);
        assertEquals("Image field is required!", ShadowToast.getTextOfLatestToast());

        takePhoto();
        press(R.string.save);
        assertEquals(" Location error", ShadowToast.getTextOfLatestToast());
        assertNull(read("reciever_location_updated_unsaved_user/NEW8"));

        // A fix at exactly 0, 0 is expected to count as no location.
        fix(0, 0);
        press(R.string.save);
        assertTrue(ShadowToast.showedToast("Location error.. Please try again"));
    }

    /**
     * Writes a ReceiverInfo under receivers/consNo with latitude copied into longitude; a null
     * latitude leaves both keys out of the stored node.
     */
    private void store(String consNo, String name, String latitude) {
        ReceiverInfo info = new ReceiverInfo();
        info.setCons_no(consNo);
        info.setName(name);
        info.setCons_city("Pune");
        info.setLatitude(latitude);
        info.setLongitude(latitude);
        reference("receivers/" + consNo).setValue(info);
    }

    private Map<?, ?> read(String path) {
        // A one-element array lets the anonymous listener hand back the value; this works only
        // because the database calls onDataChange before addListenerForSingleValueEvent returns.
        final Object[] node = new Object[1];
        reference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                node[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Gives null when nothing is stored at the path; a leaf string would throw
        // ClassCastException here.
        return (Map<?, ?>) node[0];
    }

    private DatabaseReference reference(String path) {
        // Every test path sits under this root, which the activity is expected to share, since the
        // tests read what it writes.
        return AppConstants.fdb.getReference("wiztracker_member/xx1/" + path);
    }

    private void search(String number) {
        ((TextView) activity.findViewById(R.id.editText)).setText(number);
        press(R.string.search);
    }

    /** Clicks the form's button that shows the given word. */
    private void press(int word) {
        // Only siblings of the search box are scanned, and every matching button is clicked, so
        // two buttons with the same label would both fire.
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.editText).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            View view = form.getChildAt(i);
            if (view instanceof Button && activity.getString(word).contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
    }

    private void pickDate(int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // After OK is pressed, the looper is idled so the date listener has run before the caller
        // checks the button text.
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the camera's part: the picture comes back as the result's "data" extra. */
    private Bitmap takePhoto() {
        image().performClick();
        // Takes the recorded launch from the shadow, so each call consumes one photo request,
        // which must be an image-capture intent.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The same object is returned so callers can compare it by identity with what the image
        // view shows.
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return photo;
    }

    private void fix(double latitude, double longitude) {
        LocationManager manager = locations();
        // Location and the GPS provider are switched on first, so the simulated fix becomes GPS's
        // last known location and reaches any registered listener.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).simulateLocation(location);
    }

    private LocationManager locations() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private ImageView image() {
        return (ImageView) activity.findViewById(R.id.imageView1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays the gallery's part, which Robolectric lacks: one picture kept in a real file. */
    public static class Gallery extends ContentProvider {
        static File file;
        /**
         * Static so tests can change the provider's answers: refuses makes insert return null, and
         * pathless makes query report a null path.
         */
        static boolean refuses, pathless;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return refuses ? null : ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each open makes a new temporary file and replaces file, so file refers only to
                // the latest picture.
                file = File.createTempFile("gallery", ".jpg");
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{pathless ? null : file.getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
