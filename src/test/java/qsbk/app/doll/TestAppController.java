package qsbk.app.doll;

/**
 * The host's part under Robolectric: Fresco's SoLoader reads nativeLibraryDir, which a device's installer sets.
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        // Set before super.onCreate so the path is in place when initialization reads it.
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
