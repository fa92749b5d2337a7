package com.seltaren.ijinglelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.HashMap;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * The host's part, under Robolectric: what a device and its user do for the app. It grants the permissions the app asks
 * for, holds a Google account, binds the billing stand-in for the Play billing intent, lets MediaPlayer and
 * MediaMetadataRetriever answer with the duration and tags of the real audio file, and runs the main looper.
 */
public final class Host {

    public static final String ACCOUNT = "studio@example.com";

    private Host() {
    }

    /** The billing stand-in as a user who owns these products (only tests own anything). */
    public static class Owner extends StandInBillingService {
        private final Set<String> skus = new HashSet<>();

        public Owner(String... skus) {
            Collections.addAll(this.skus, skus);
        }

        @Override
        protected Set<String> ownedSkus() {
            return skus;
        }
    }

    /** Prepares the device before the app starts, with the billing stand-in that owns nothing. */
    public static Application prepare() {
        return prepare(new StandInBillingService());
    }

    public static Application prepare(StandInBillingService billing) {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // As on a device, the public folders (Music...) lie in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), billing.onBind(bind));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs(path(source)), 0));
        return app;
    }

    /**
     * Each test is a new start of the app's process: the static fields of the app and of the stand-ins get back the
     * values they had after the first Application.onCreate (Robolectric keeps classes loaded between tests).
     */
    private static void freshProcess() {
        try {
            if (FRESH.isEmpty()) {
                File root = new File(Host.class.getClassLoader()
                        .getResource("com/seltaren/ijinglelibrary/ijingleProMain.class").toURI()).getParentFile();
                root = root.getParentFile().getParentFile().getParentFile();
                for (String pkg : APP_PACKAGES) snapshot(root, new File(root, pkg));
                return;
            }
            for (Map.Entry<Field, Object> e : FRESH.entrySet()) {
                e.getKey().set(null, copy(e.getValue()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Map<Field, Object> FRESH = new HashMap<>();
    private static final String[] APP_PACKAGES = {"com/seltaren", "com/selnolix", "com/backendless", "com/dropbox",
            "com/facebook", "com/android/vending", "org/xiph", "net/sourceforge"};

    private static void snapshot(File root, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                snapshot(root, f);
                continue;
            }
            String name = root.toURI().relativize(f.toURI()).getPath();
            if (!name.endsWith(".class")) continue;
            Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true,
                    Host.class.getClassLoader());
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || field.isSynthetic()) continue;
                field.setAccessible(true);
                FRESH.put(field, copy(field.get(null)));
            }
        }
    }

    /** A new collection with the same elements, so that what a test adds is not kept for the next. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object v) throws Exception {
        if (v instanceof Map) {
            Map m = (Map) v.getClass().getDeclaredConstructor().newInstance();
            m.putAll((Map) v);
            return m;
        }
        if (v instanceof Collection) {
            Collection c = (Collection) v.getClass().getDeclaredConstructor().newInstance();
            c.addAll((Collection) v);
            return c;
        }
        return v;
    }

    /** Lets MediaMetadataRetriever read the duration and tags of this audio file, as a device's media scanner would. */
    public static void addMedia(File file) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs(path)));
        String[] tags = id3(file);
        if (tags[0] != null) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, tags[0]);
        if (tags[1] != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, tags[1]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, tags[1]);
        }
        if (tags[2] != null) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, tags[2]);
    }

    /**
     * Lets MediaPlayer stream http URLs as a device does, from servers on this machine only: the stream plays for the
     * duration of the audio served there; any other URL is not fetched and plays for no time.
     */
    public static void streamFromThisMachine() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs(fetched(path(source))), 0));
    }

    private static String fetched(String url) {
        if (!url.startsWith("http://127.0.0.1:")) return url;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            File f = File.createTempFile("stream", ".audio");
            f.deleteOnExit();
            java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return f.getPath();
        } catch (java.io.IOException e) {
            return url;
        }
    }

    /** Puts this audio file in the device's media store, which then holds it alone; gives its Uri there. */
    public static Uri addToMediaStore(File file) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(columns);
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = columns[i].equals(MediaStore.MediaColumns.DATA) ? file.getAbsolutePath() : file.getName();
                }
                c.addRow(row);
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return java.net.URLConnection.guessContentTypeFromName(file.getName());
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return Uri.parse("content://media/external/audio/media/1");
    }

    /** Installs a file picker app on the device that answers GET_CONTENT for audio. */
    public static void addAudioPicker(String pkg, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = pkg;
        picker.activityInfo.name = pkg + ".Picker";
        picker.activityInfo.applicationInfo = info.applicationInfo;
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(0xff3a7bd5));
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), picker);
    }

    /** Runs the main looper in 50 ms steps, giving background tasks time, until the condition holds. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the main looper for at most this many milliseconds of its clock, in 20 ms steps each given as much real time
     * (for the players' timer threads), until the condition holds.
     */
    public static boolean runFor(long looperMs, BooleanSupplier done) {
        for (long t = 0; !done.getAsBoolean(); t += 20) {
            if (t >= looperMs) return false;
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Advances the main looper's clock by this many milliseconds. */
    public static void idle(long ms) {
        runUntil(() -> false, 0);
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static String path(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The playing time of a WAV, MP3 or Ogg Vorbis file, read from the file. */
    static int durationMs(String path) {
        try (RandomAccessFile f = new RandomAccessFile(new File(path.replaceFirst("^file://", "")), "r")) {
            byte[] head = new byte[64];
            f.readFully(head, 0, (int) Math.min(64, f.length()));
            String magic = new String(head, 0, 4, StandardCharsets.ISO_8859_1);
            if (magic.equals("RIFF")) {
                int rate = le(head, 24, 4), channels = le(head, 22, 2), bits = le(head, 34, 2);
                return (int) ((f.length() - 44) * 1000L / ((long) rate * channels * bits / 8));
            }
            if (magic.equals("OggS")) {
                int rate = le(head, 28 + 12, 4);
                byte[] tail = new byte[(int) Math.min(65307, f.length())];
                f.seek(f.length() - tail.length);
                f.readFully(tail);
                for (int i = tail.length - 14; i >= 0; i--) {
                    if (tail[i] == 'O' && tail[i + 1] == 'g' && tail[i + 2] == 'g' && tail[i + 3] == 'S') {
                        long granule = ((long) le(tail, i + 10, 4) << 32) | (le(tail, i + 6, 4) & 0xffffffffL);
                        return (int) (granule * 1000 / rate);
                    }
                }
                return 0;
            }
            Bitstream bits = new Bitstream(new java.io.FileInputStream(path));
            float ms = 0;
            for (Header h = bits.readFrame(); h != null; h = bits.readFrame()) {
                ms += h.ms_per_frame();
                bits.closeFrame();
            }
            bits.close();
            return (int) ms;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Title, artist and album from an ID3v2 tag, or nulls. */
    private static String[] id3(File file) {
        String[] tags = new String[3];
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] h = new byte[10];
            f.readFully(h);
            if (h[0] != 'I' || h[1] != 'D' || h[2] != '3') return tags;
            int size = (h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f);
            byte[] tag = new byte[size];
            f.readFully(tag);
            for (int i = 0; i + 10 < size && tag[i] != 0; ) {
                String id = new String(tag, i, 4, StandardCharsets.ISO_8859_1);
                int len = h[3] == 4 ? (tag[i + 4] & 0x7f) << 21 | (tag[i + 5] & 0x7f) << 14 | (tag[i + 6] & 0x7f) << 7
                        | (tag[i + 7] & 0x7f) : ((tag[i + 4] & 0xff) << 24 | (tag[i + 5] & 0xff) << 16
                        | (tag[i + 6] & 0xff) << 8 | (tag[i + 7] & 0xff));
                int slot = id.equals("TIT2") ? 0 : id.equals("TPE1") ? 1 : id.equals("TALB") ? 2 : -1;
                if (slot >= 0 && len > 1) {
                    String cs = tag[i + 10] == 0 ? "ISO-8859-1" : tag[i + 10] == 3 ? "UTF-8" : "UTF-16";
                    tags[slot] = new String(tag, i + 11, len - 1, cs).replace("\0", "").trim();
                }
                i += 10 + len;
            }
        } catch (Exception e) {
            // no tags
        }
        return tags;
    }

    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[off + i] & 0xff);
        return v;
    }
}
