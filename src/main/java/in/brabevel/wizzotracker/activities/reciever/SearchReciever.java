/*
 * An Android screen that looks up a receiver by the consumer number typed into a lookup field,
 * fills the form from a Firebase Realtime Database node, and lets the user take a photo and pick
 * two dates before saving. On save, the photo goes as Base64 text into a local SQLite table and
 * the edited record goes to one of two Firebase paths. The search callback sets `receiverInfo` and
 * the static `isConsumer` flag. The camera result sets `bitmapEncodeImage`. `saveReceiverInfo` and
 * `showDate` read all three, so a search must finish before dates can be stored or a save can go
 * through.
 */
package in.brabevel.wizzotracker.activities.reciever;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.brabevel.wizzotracker.R;
import in.brabevel.wizzotracker.utils.AppConstants;
import in.brabevel.wizzotracker.utils.FirebaseDatabaseManager;
import in.brabevel.wizzotracker.utils.GPSTracker;
import in.brabevel.wizzotracker.utils.model.ReceiverInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SearchReciever extends AppCompatActivity {
    /**
     * Request code passed with the camera intent; `onActivityResult` only handles results that
     * carry this code.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Set by the search callback: true when a node exists for the key, false when none does. Save
     * uses it to choose the Firebase child path. Being static, it keeps its value across instances
     * of this activity.
     */
    static boolean isConsumer = true;
    /**
     * Base64 text of the last captured photo. The empty string means no photo, which save rejects.
     * It is reset to empty only after a successful SQLite insert.
     */
    static String bitmapEncodeImage = "";
    EditText name_edt, address_edt, tel_no_edt, cons_city_edt, lati_edt,
            longi_edt, cons_no_edt, adr, cno;
    Button rubber_tube_insp_date_edt, mandatory_check_date_edt;
    /**
     * Null until a search callback runs, and null again after a successful save. While it is null,
     * `showDate` and save refuse to proceed.
     */
    ReceiverInfo receiverInfo;
    /**
     * Which date button the dialog writes to. Any value other than the rubber-tube id, including
     * the initial 0, selects the mandatory-check button.
     */
    int selectedIdDate;
    ImageView imageView;
    SQLiteDatabase mydb;
    /**
     * `DatePicker` months are zero-based, so one is added before display; picking the third month
     * arrives as 2 and is shown as 3.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    showDate(year, month + 1, day);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_reciever);

        // `adr` and `address_edt` are found by the same id, so both refer to one field.
        adr = (EditText) findViewById(R.id.address_edt);
        // The consumer-number lookup field; its upper-cased text is the key for both the search
        // and the SQLite row.
        cno = (EditText) findViewById(R.id.editText);

        cons_no_edt = (EditText) findViewById(R.id.cons_no_edt);
        name_edt = (EditText) findViewById(R.id.name_edt);
        address_edt = (EditText) findViewById(R.id.address_edt);
        cons_city_edt = (EditText) findViewById(R.id.cons_city_edt);
        tel_no_edt = (EditText) findViewById(R.id.tel_no_edt);
        rubber_tube_insp_date_edt = (Button) findViewById(R.id.rubber_tube_insp_date_edt);
        mandatory_check_date_edt = (Button) findViewById(R.id.mandatory_check_date_edt);
        lati_edt = (EditText) findViewById(R.id.lati_edt);
        longi_edt = (EditText) findViewById(R.id.longi_edt);

        imageView = (ImageView) this.findViewById(R.id.imageView1);


    }

    /**
     * Starts an asynchronous lookup of the consumer number and returns before any field is filled;
     * the listener below does the filling.
     */
    public void search(View v) {
        receiverInfo = null;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        // The connectivity check only shows a toast; the lookup below still runs without a
        // network.
        if (netInfo != null) {
            if (!netInfo.isConnected()) {
                Toast.makeText(getApplicationContext(), "No internet!",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "No internet!",
                    Toast.LENGTH_SHORT).show();
        }


        if (cno.getText().toString().equals("") || cno.getText().toString().equals("null")) {
            return;
        }

        // Runs before `AppConstants.fdb` is read on the next statement.
        FirebaseDatabaseManager.loadDatabaseOne(this);

        // The key is upper-cased, so "ab12" and "AB12" reach the same node; save upper-cases the
        // consumer number the same way.
        DatabaseReference myRef = AppConstants.fdb
                .getReference("wiztracker_member").child("xx1").child("receivers")
                .child(cno.getText().toString().toUpperCase());

        // A single-value listener reads the node once and then detaches; the callback fires later
        // on the main thread.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means no node exists at the key. An empty `ReceiverInfo` is still
                // created so that dates and save can proceed, and `isConsumer` false routes the
                // save to the unsaved-user path.
                if (dataSnapshot.getValue() == null) {
                    Toast.makeText(getApplicationContext(), "CONSUMER NOT FOUND!!!", Toast.LENGTH_LONG).show();

                    receiverInfo = new ReceiverInfo();
                    String thisDate = new SimpleDateFormat("yyyy-MM-dd")
                            .format(new java.util
                                    .Date());
                    rubber_tube_insp_date_edt.setText(thisDate);
                    mandatory_check_date_edt.setText(thisDate);
                    isConsumer = false;
                } else {
                    isConsumer = true;
                    receiverInfo = dataSnapshot.getValue(ReceiverInfo.class);
                    name_edt.setText(receiverInfo.getName());
                    cons_no_edt.setText(receiverInfo.getCons_no());
                    address_edt.setText(receiverInfo.getAddress());
                    tel_no_edt.setText(receiverInfo.getMobile_no());
                    cons_city_edt.setText(receiverInfo.getCons_city());
                    rubber_tube_insp_date_edt.setText(receiverInfo.getRubber_tube_insp_date());
                    mandatory_check_date_edt.setText(receiverInfo.getMandatory_check_date());
                    lati_edt.setText(receiverInfo.getLatitude());
                    longi_edt.setText(receiverInfo.getLongitude());

                    // Both date buttons are then overwritten with today's date. Save reads the
                    // dates back from these buttons, so the stored dates become today's unless the
                    // user picks new ones.
                    String thisDate = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                    rubber_tube_insp_date_edt.setText(thisDate);
                    mandatory_check_date_edt.setText(thisDate);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "CONSUMER NOT FOUND!!!" + databaseError
                        .getMessage().toString(), Toast.LENGTH_LONG)
                        .show();

            }
        });
    }

    /**
     * Launches the system camera; the photo comes back through `onActivityResult` tagged with
     * `CAMERA_REQUEST`.
     */
    public void captureImagr(View v) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            // With no output location given, `ACTION_IMAGE_CAPTURE` returns a small thumbnail
            // `Bitmap` under the "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            imageView.setImageBitmap(photo);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect. `Base64.DEFAULT`
            // inserts line breaks in the output, and those line breaks are stored as-is in SQLite.
            photo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            bitmapEncodeImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

            Log.d("TAG==>", "get filw url");
            // Inserting into `MediaStore` writes a gallery copy of the photo; the steps below look
            // up that copy's file path and delete it.
            Uri tempUri = getImageUri(getApplicationContext(), photo);


            Log.d("TAG==>", "get  finalFile");
            // getRealPathFromURI depends on the DATA column, so it expects a MediaStore content
            // Uri; a failed insert or an empty DATA column leaves no file to delete.
            String realPath = tempUri == null ? null : getRealPathFromURI(tempUri);
            File finalFile = realPath == null ? null : new File(realPath);
            if (finalFile != null && finalFile.exists()) {
                Log.d("TAG==>", "get  exists");
                // The media scanner is notified only when the delete succeeds.
                if (finalFile.delete()) {
                    System.out.println("file Deleted :" + finalFile);
                    callBroadCast(finalFile);
                } else {
                    System.out.println("file not Deleted :" + finalFile);
                }
            }
        }
    }

    /**
     * Returns the content Uri string from `MediaStore.Images.Media.insertImage` parsed as a Uri,
     * or null when the insert returns no path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Queries every column for the Uri and returns the DATA column of the first row, which holds a
     * file-system path for `MediaStore` image entries.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * On API 14 and above, asks `MediaScannerConnection` to scan the external storage root path
     * and logs the result. Below API 14, it broadcasts a media-mounted intent for that root and a
     * scan request for the given file.
     */
    public void callBroadCast(File finalFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("-->", " >= 14");
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                }
            });
        } else {
            Log.e("-->", " < 14");
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(finalFile)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Reads a fix from `GPSTracker`, puts it into the two coordinate fields, and copies it into
     * `receiverInfo` when one exists. A latitude or longitude of exactly 0 is treated as a failed
     * fix; for example, latitude 0.0 with any longitude shows the error toast and changes nothing.
     */
    public void fetchLocation() {
        GPSTracker gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            if ((latitude != 0) && (longitude != 0)) {
                lati_edt.setText("" + latitude);
                longi_edt.setText("" + longitude);

                if (receiverInfo != null) {
                    receiverInfo.setLatitude(String.valueOf(latitude));
                    receiverInfo.setLongitude(String.valueOf(longitude));
                }
            } else {
                Toast.makeText(getApplicationContext(), "Location error.. Please try again",
                        Toast.LENGTH_LONG).show();

            }
        } else {
            gps.showSettingsAlert();
        }
    }

    /**
     * The order is: refresh the location, require a searched record, require a photo, insert the
     * image row, then push the record. Without a searched record nothing is written at all.
     */
    public void saveReceiverInfo(View v) {
        fetchLocation();


        if (receiverInfo == null) {
            Toast.makeText(getApplicationContext(), "Some data is missing !", Toast.LENGTH_SHORT).show();

        } else {
            if (bitmapEncodeImage.equals("")) {
                Toast.makeText(getApplicationContext(), "Image field is required!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Each save opens the database, creates the table if needed, inserts one row and
                // closes it. The table has no key, so saving the same consumer twice adds a second
                // row.
                mydb = openOrCreateDatabase(AppConstants.DBNAME, MODE_PRIVATE, null);
                mydb.execSQL("CREATE TABLE IF NOT EXISTS image_info (cons_no TEXT, image TEXT)");
                mydb.execSQL("INSERT INTO image_info (cons_no,  image) " +
                        "values(?,  ?)", new Object[]{cno.getText().toString().toUpperCase(), bitmapEncodeImage});
                Log.d("insert", "working");
                mydb.close();
                // The photo is cleared only after the insert succeeds; on failure it stays, so the
                // user can retry without retaking it.
                bitmapEncodeImage = "";
                imageView.setImageResource(R.drawable.camera);
            } catch (Exception e) {
                if (mydb != null && mydb.isOpen()) {
                    mydb.close();
                }
                Toast.makeText(getApplicationContext(), "Table update failed", Toast.LENGTH_SHORT).show();
            }

            // The catch above does not return, so the Firebase update below runs even when the
            // SQLite insert failed.
            if (isConsumer) {
                // The coordinates come either from the fetched node or from `fetchLocation`; if
                // both are null, nothing is pushed and a location error is shown.
                if (receiverInfo.getLatitude() != null && receiverInfo.getLongitude() != null) {
                    receiverInfo.setCons_no(cons_no_edt.getText().toString().toUpperCase());
                    receiverInfo.setName(name_edt.getText().toString());
                    receiverInfo.setAddress(address_edt.getText().toString());
                    receiverInfo.setMobile_no(tel_no_edt.getText().toString());
                    receiverInfo.setCons_city(cons_city_edt.getText().toString());

                    // Splits the button text on "-" and pads a one-character month or day with a
                    // zero; for example, parts "5" and "9" become "05" and "09". This needs text
                    // with at least three dash-separated parts, which the buttons hold after a
                    // search or a date pick.
                    String[] arr = rubber_tube_insp_date_edt.getText().toString().split("-");
                    if (arr[1].length() == 1) {
                        arr[1] = "0" + arr[1];
                    }
                    if (arr[2].length() == 1) {
                        arr[2] = "0" + arr[2];
                    }
                    String rubber_tube_insp_date = arr[0] + "-" + arr[1] + "-" + arr[2];

                    String[] arrr = mandatory_check_date_edt.getText().toString().split("-");
                    if (arrr[1].length() == 1) {
                        arrr[1] = "0" + arrr[1];
                    }
                    if (arrr[2].length() == 1) {
                        arrr[2] = "0" + arrr[2];
                    }
                    String mandatory_check_date = arrr[0] + "-" + arrr[1] + "-" + arrr[2];

                    receiverInfo.setRubber_tube_insp_date(rubber_tube_insp_date);
                    receiverInfo.setMandatory_check_date(mandatory_check_date);
                    // `setValue` replaces the whole node under the consumer number with the
                    // current object's fields.
                    DatabaseReference myRef = FirebaseDatabase.getInstance(AppConstants.firebaseApp).getReference("wiztracker_member").child("xx1").child("reciever_location_updated");
                    myRef.child(receiverInfo.getCons_no()).setValue(receiverInfo);

                    Toast.makeText(getApplicationContext(), "Receiver Updated", Toast.LENGTH_LONG)
                            .show();
                    // Clearing the form and nulling `receiverInfo` forces a new search before the
                    // next save.
                    cno.setText("");
                    adr.setText("");
                    cons_no_edt.setText("");
                    name_edt.setText("");
                    address_edt.setText("");
                    tel_no_edt.setText("");
                    cons_city_edt.setText("");
                    rubber_tube_insp_date_edt.setText("");
                    mandatory_check_date_edt.setText("");
                    lati_edt.setText("");
                    longi_edt.setText("");
                    receiverInfo = null;
                } else {
                    Toast.makeText(getApplicationContext(), " Location error", Toast.LENGTH_LONG).show();
                }


            } else {


                // For a consumer number with no node, only that number is copied into the object.
                // The name, address, phone and city fields are not read from the form on this
                // path.
                if (receiverInfo.getLatitude() != null && receiverInfo.getLongitude() != null) {
                    receiverInfo.setCons_no(cno.getText().toString().toUpperCase());

                    String[] arr = rubber_tube_insp_date_edt.getText().toString().split("-");
                    if (arr[1].length() == 1) {
                        arr[1] = "0" + arr[1];
                    }
                    if (arr[2].length() == 1) {
                        arr[2] = "0" + arr[2];
                    }
                    String rubber_tube_insp_date = arr[0] + "-" + arr[1] + "-" + arr[2];

                    String[] arrr = mandatory_check_date_edt.getText().toString().split("-");
                    if (arrr[1].length() == 1) {
                        arrr[1] = "0" + arrr[1];
                    }
                    if (arrr[2].length() == 1) {
                        arrr[2] = "0" + arrr[2];
                    }
                    String mandatory_check_date = arrr[0] + "-" + arrr[1] + "-" + arrr[2];

                    receiverInfo.setRubber_tube_insp_date(rubber_tube_insp_date);
                    receiverInfo.setMandatory_check_date(mandatory_check_date);
                    // Records for consumer numbers that had no node go under a separate child path
                    // from existing consumers.
                    DatabaseReference myRef = FirebaseDatabase.getInstance(AppConstants.firebaseApp).getReference("wiztracker_member").child("xx1").child("reciever_location_updated_unsaved_user");
                    myRef.child(receiverInfo.getCons_no()).setValue(receiverInfo);

                    Toast.makeText(getApplicationContext(), "Receiver Updated", Toast.LENGTH_LONG)
                            .show();
                    cno.setText("");
                    adr.setText("");
                    cons_no_edt.setText("");
                    name_edt.setText("");
                    address_edt.setText("");
                    tel_no_edt.setText("");
                    cons_city_edt.setText("");
                    rubber_tube_insp_date_edt.setText("");
                    mandatory_check_date_edt.setText("");
                    lati_edt.setText("");
                    longi_edt.setText("");
                    receiverInfo = null;
                } else {
                    Toast.makeText(getApplicationContext(), " Location error", Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * Records which button the dialog should fill, then shows the managed date dialog with id 999.
     */
    public void setdaterubber_tubefun(View v) {
        selectedIdDate = R.id.rubber_tube_insp_date_edt;
        showDialog(999);

    }

    public void setdaterubber_mandatory_check(View v) {
        selectedIdDate = R.id.mandatory_check_date_edt;
        showDialog(999);

    }


    /**
     * Does not set `selectedIdDate`, so the picked date goes to whichever button was chosen last,
     * or to the mandatory-check button if none was.
     */
    public void setDate(View view) {
        showDialog(999);
    }

    /**
     * Today's date, captured when the dialog is first created; it serves as the picker's initial
     * value.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Managed dialogs created through `showDialog` are built once per id and then reused. The
     * initial date and the `showDate` call below therefore happen only on the first opening.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);


            // Writes today's date into the selected button before the picker even appears.
            showDate(year, month + 1, day);

            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Shows the date unpadded on the button and stores a zero-padded copy in `receiverInfo`. For
     * example, month 5 and day 9 show as "Y-5-9" on the button but are stored as "Y-05-09".
     */
    private void showDate(int year, int month, int day) {
        if (receiverInfo != null) {
            if (selectedIdDate == R.id.rubber_tube_insp_date_edt) {
                rubber_tube_insp_date_edt.setText(new StringBuilder().append(year).append("-")
                        .append(month).append("-").append(day));


                // pad month and day to two digits
                String[] arr = rubber_tube_insp_date_edt.getText().toString().split("-");
                if (arr[1].length() == 1) {
                    arr[1] = "0" + arr[1];
                }
                if (arr[2].length() == 1) {
                    arr[2] = "0" + arr[2];
                }
                String rubber_tube_insp_date = arr[0] + "-" + arr[1] + "-" + arr[2];

                receiverInfo.setRubber_tube_insp_date(rubber_tube_insp_date);


            } else {
                mandatory_check_date_edt.setText(new StringBuilder().append(year).append("-")
                        .append(month).append("-").append(day));


                String[] arrr = mandatory_check_date_edt.getText().toString().split("-");
                if (arrr[1].length() == 1) {
                    arrr[1] = "0" + arrr[1];
                }
                if (arrr[2].length() == 1) {
                    arrr[2] = "0" + arrr[2];
                }
                String mandatory_check_date = arrr[0] + "-" + arrr[1] + "-" + arrr[2];
                receiverInfo.setMandatory_check_date(mandatory_check_date);


            }
        }

        else {

            // Without a searched record, neither the button nor the record is changed.
            Toast.makeText(getApplicationContext(), "Please fetch a consumer!!!", Toast.LENGTH_LONG).show();
        }
    }
}
