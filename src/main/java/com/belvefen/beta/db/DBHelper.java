/*
 * Creates the app's SQLite schema the first time the database file is opened and seeds it with one
 * shortcuts_table row per built-in function and a single bg_table row. The seeding walks
 * carStudioAppTexts and, for each index, pairs the label with the icon at the same index in
 * carStudioAppImages and the Intent that getCarStudioIntent returns for that index, storing the
 * Intent as a URI string and the icon as bytes. The static getCarStudioIntent and
 * getDefaultMusicPlayerIntent2 can also be called without an instance to build launch intents.
 */
package com.belvefen.beta.db;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.belvefen.beta.R;
import com.belvefen.beta.camera.CameraMainActivity;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.compass.CompassMainActivity;
import com.belvefen.beta.music.activity.MusicMainActivity;
import com.belvefen.beta.phone.PhoneRootActivity;
import com.belvefen.beta.radio.RadioMainActivity;
import com.belvefen.beta.settings.SettingsMainActivity;
import com.belvefen.beta.speed.SpeedMainActivity;
import com.belvefen.beta.usb.USBMainActivity;

import java.io.File;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    public final static String DB_NAME = "belvefen.db";
    /**
     * onUpgrade does nothing, so raising this number would leave existing tables as they are.
     */
    public final static int DB_VERSION = 1;
    private Context mContext;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS makes each statement a no-op when the table is already present.
        String CREATE_SHORTCUTS_TABLE = "CREATE TABLE IF NOT EXISTS shortcuts_table ( "
                + "id INTEGER PRIMARY KEY , " + "res_id INTEGER, "
                + "shortcuts_type INTEGER, " + "package_name text, "
                + "app_lable text, " + "app_main_activity text, "
                + "intent_uri text, " + "icon_bitmap BLOB)";
        String CREATE_PHONE_TABLE = "CREATE TABLE IF NOT EXISTS custom_phone_table ( "
                + "id INTEGER PRIMARY KEY , " + "phone_number text, "
                + "phone_contact_name text)";
        String CREATE_RECENT_TABLE = "CREATE TABLE IF NOT EXISTS recent_table ( "
                + "music_id long, "
                + "music_name text, "
                + "play_times long, "
                + "reverse text) ";
        String CREATE_BG_TABLE = "CREATE TABLE IF NOT EXISTS bg_table ( "
                + "bg_id integer"
                + ", land_bg BLOB" + ", port_bg BLOB)";
        // The table name is spelled CMAERARECORDS; queries against it must use that exact name.
        String CREATE_CAMERA_RECORDS_TABLE = "CREATE TABLE IF NOT EXISTS CMAERARECORDS ( _id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",longitude text, latitude text, address text, date text)";
        String CREATE_COMPASS_RECORDS_TABLE =
                "CREATE TABLE IF NOT EXISTS POINTERRECORDS ( _id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",longitude text, latitude text) ";

        database.execSQL(CREATE_SHORTCUTS_TABLE);
        database.execSQL(CREATE_PHONE_TABLE);
        database.execSQL(CREATE_RECENT_TABLE);
        database.execSQL(CREATE_BG_TABLE);
        database.execSQL(CREATE_CAMERA_RECORDS_TABLE);
        database.execSQL(CREATE_COMPASS_RECORDS_TABLE);

        // SQLiteOpenHelper runs onCreate only when the database file is new, so the seed rows are
        // written once, inside the same transaction as the table creation.
        initDBData(database, mContext);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Parallel to carStudioAppTexts and to the cases of getCarStudioIntent: index i in all three
     * describes the same function, so an entry added to one must be added to the others in the
     * same position.
     */
    public static final int carStudioAppImages[] = { R.drawable.radio_indicator,
                R.drawable.music_indicator, R.drawable.map_indicator,
                R.drawable.phone_indicator, R.drawable.camera_indicator,
                R.drawable.bt_disconnect, R.drawable.speed_indicator,
                R.drawable.tools_indicator, R.drawable.aux_indicator,
                R.drawable.compass_indicator, R.drawable.usb_indicator,
                R.drawable.sdcard_indictor, };

    public static final int carStudioAppTexts[] = { R.string.radio, R.string.music, R.string.map,
                R.string.phone, R.string.camera, R.string.bt_connect,
                R.string.speed, R.string.tools, R.string.aux, R.string.compass,
                R.string.usb, R.string.sdcard, };

    /**
     * The Intent stored for CarStudio function i. Entries 5, 8 and 11 get an empty Intent.
     */
    public static Intent getCarStudioIntent(Context context, int i) {
        // Any index outside 0..11 leaves intent null; initDBData calls toUri on it, so
        // carStudioAppTexts must not grow past 12 entries without a matching case.
        Intent intent = null;
            switch (i) {
                case 0:
                    intent = new Intent(context, RadioMainActivity.class);
                    break;
                case 1:
                    intent = new Intent(context, MusicMainActivity.class);
                    break;
                case 2:
                    intent = getGoogleMapIntent();
                    break;
                case 3:
                    intent = new Intent(context, PhoneRootActivity.class);
                    break;
                case 4:
                    intent = new Intent(context, CameraMainActivity.class);
                    break;
                case 5:
                    intent = new Intent();
                    break;
                case 6:
                    intent = new Intent(context, SpeedMainActivity.class);
                    break;
                case 7:
                    intent = new Intent(context, SettingsMainActivity.class);
                    break;
                case 8:
                    intent = new Intent();
                    break;
                case 9:
                    intent = new Intent(context, CompassMainActivity.class);
                    break;
                case 10:
                    intent = new Intent(context, USBMainActivity.class);
                    break;
                case 11:
                    intent = new Intent();
                    break;
            }
        return intent;
    }

    private void initDBData(SQLiteDatabase db, Context context) {
        // The index is both the row id and shortcuts_type.
        for (int i = 0; i < carStudioAppTexts.length; i++) {
            Intent intent = getCarStudioIntent(context, i);

            ContentValues values = new ContentValues();
            values.put("id", i);
            values.put("shortcuts_type", i);
            values.put("app_lable", context.getString(carStudioAppTexts[i]));
            // toUri(0) turns the Intent into a string that Intent.parseUri can turn back into an
            // equivalent Intent.
            values.put("intent_uri", intent.toUri(0));
            // The icon resource is decoded to a Bitmap and converted to a byte array by
            // BitmapCache.bitmap2bytes for the BLOB column.
            values.put(
                    "icon_bitmap",
                    BitmapCache.bitmap2bytes(BitmapFactory.decodeResource(
                            context.getResources(), carStudioAppImages[i])));
            // id is the primary key; SQLiteDatabase.insert returns -1 instead of throwing if a row
            // with that id already exists.
            db.insert("shortcuts_table", null, values);
        }
        
        ContentValues bg = new ContentValues();
        // Only bg_id is set, so land_bg and port_bg start as NULL.
        bg.put("bg_id", 1);
        db.insert("bg_table", null, bg);
    }

    private Intent getVoiceRecognitionIntent() {
        // Builds a free-form speech recognition request with a prompt shown to the user.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        return intent;
    }

    private static Intent getGoogleMapIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Explicit component in the Google Maps app; starting it fails with
        // ActivityNotFoundException on a device without that activity.
        ComponentName comp = new ComponentName("com.google.android.apps.maps",
                "com.google.android.maps.driveabout.app.DestinationActivity");
        intent.setComponent(comp);
        return intent;
    }

    private Intent getDefaultMusicPlayerIntent(Context con) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // Asks the package manager for activities that can view audio/mpeg data and takes the
        // launch intent of the first one whose APK lies under /system/app; if none qualifies, it
        // falls back to an intent with a fixed custom action.
        Uri uri = Uri.fromFile(new File("/mnt/sdcard"));
        intent.setDataAndType(uri, "audio/mpeg");
        PackageManager pm = con.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).activityInfo.applicationInfo.sourceDir
                        .startsWith("/system/app")) {
                    String packageName = list.get(i).activityInfo.packageName;
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        return launchIntent;
                    }
                }
            }
        }

        return new Intent("com.philips.carstudio.music");
    }

    public static Intent getDefaultMusicPlayerIntent2(Context con) {
        Intent returnIntent = null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = con.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        // Returns null when no launcher activity is found, and also when none of them matches
        // below, so callers must check for null.
        if (list == null || list.size() == 0) {
            return returnIntent;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).activityInfo.applicationInfo.sourceDir
                    .startsWith("/system/app")) {
                String packageName = list.get(i).activityInfo.packageName;
                // Only a preinstalled app under /system/app with one of these four package names
                // qualifies; the first match in query order wins, and its launch intent is
                // returned even if that is null.
                if (packageName != null
                        && (packageName.equals("com.android.music")
                                || packageName.equals("com.google.android.music")
                                || packageName.equals("com.android.google.music") || packageName
                                    .equals("com.google.music"))) {
                    return pm.getLaunchIntentForPackage(packageName);
                }
            }
        }
        return returnIntent;
    }

}
