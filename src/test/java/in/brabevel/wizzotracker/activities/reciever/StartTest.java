/*
 * Asks the package manager for the app's launch intent, built from the manifest, loads the
 * activity class it names, and builds that activity with Robolectric using the same intent. It
 * then expects SearchReciever, an action bar, a drawable already in the photo view and an options
 * menu that reports it should show. Finally it prints the title and class name.
 */
package in.brabevel.wizzotracker.activities.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.PopupMenu;

import in.brabevel.wizzotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher activity as the launcher does; the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensSearchRecieverWithItsLayoutAndMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the layout and action bar
        // exist before the checks.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(type, launch).setup().get();

        assertEquals(SearchReciever.class, type);
        assertNotNull(activity.getSupportActionBar());
        ImageView photo = (ImageView) activity.findViewById(R.id.imageView1);
        assertNotNull(photo.getDrawable());
        assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, photo).getMenu()));
        System.out.println("Started " + activity.getTitle() + ": " + type.getName());
    }
}
