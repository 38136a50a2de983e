/*
 * Tests the backup screen end to end. Each test first seeds a weight row, a diary row and two
 * preference files, then opens CopiaSeguridad from the options dialog. It drives the create and
 * restore buttons through the document picker, answering with a temporary file. Creating must pack
 * the preference XMLs and database files into a zip, and must fail when those folders are gone.
 * Restoring must bring back the saved values, switch every reminder status off and clear scheduled
 * alarms. An unrelated archive or a non-zip file must fail and leave the data untouched.
 */
package net.quadero.dietadash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kotlin.io.FilesKt;

/** Backup and restore through CopiaSeguridad's buttons and the document picker's result. */
public class CopiaSeguridadTest extends AppTestBase {
    /**
     * Each test gets its own folder for the zip and text files handed to the picker, and the
     * folder is deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Stores a weight, a diary entry and preferences, then opens CopiaSeguridad as the options dialog does. */
    private static CopiaSeguridad open() {
        // Rows go in through AdminSQL before the main screen starts, so both database files the
        // backup is expected to pack already hold data.
        execute("peso_estadisticas", "insert into peso_estadisticas(fecha,peso) values(?,?)", "01/01/2025", "80.5");
        execute("mi_diario", "insert into mi_diario(titulo,fecha,contenido) values(?,?,?)", "Hoy", "01/01/2025", "Bien");
        // commit() writes synchronously, so the XML files exist in shared_prefs before the backup
        // reads that folder; apply() could still be writing.
        prefs("dbAjustes").edit().putString("altura", "170").commit();
        prefs("dbNotificaciones").edit().putBoolean("desayunoStatus", true).commit();
        Activity main = startMain().get();
        click(option(main, R.id.masOpciones_lnl_copiaSeguridad));
        // The options entry starts CopiaSeguridad by intent, and Robolectric only records it, so
        // the test builds the activity from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CopiaSeguridad.class, intent).setup().get();
    }

    /** Taps a button, answers the picker it started with the file and waits for the given status. */
    private static void pick(Activity activity, int button, String action, File file, int status) throws Exception {
        // An exception that escapes the coroutine would end the app's process.
        Throwable[] crash = new Throwable[1];
        // The current thread's handler is replaced, so a crash during idling is stored in crash[0]
        // and asserted null once the status settles.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        click(activity.findViewById(button));
        // The button must have started the picker for a result; its action separates create
        // (ACTION_CREATE_DOCUMENT) from restore (ACTION_OPEN_DOCUMENT).
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        // The picker's answer is a RESULT_OK intent whose data is the file's URI, which the
        // activity then writes to or reads from.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TextView estado = activity.findViewById(R.id.CopiaSeguridadTvEstado);
        String expected = context().getString(status);
        // The work finishes off the main thread, so the status text is polled for up to five
        // seconds; the assertion after it reports the last text if it never matched.
        idleUntil(() -> estado.getText().toString().equals(expected));
        assertEquals(expected, estado.getText().toString());
        assertNull(crash[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CopiaSeguridadLnlEstado).getVisibility());
        // Only the two msg2 strings count as success and must be green (imc_verde). Any other
        // status, for example crearCopia_msg3, must be imc_rojo_fuerte.
        boolean ok = status == R.string.copiaSeguridad_crearCopia_msg2 || status == R.string.copiaSeguridad_restaurarCopia_msg2;
        assertEquals(context().getColor(ok ? R.color.imc_verde : R.color.imc_rojo_fuerte), estado.getCurrentTextColor());
    }

    @Test
    public void createWritesZipOfPreferencesAndDatabases() throws Exception {
        CopiaSeguridad activity = open();
        File zip = tmp.newFile("copia.zip");
        pick(activity, R.id.CopiaSeguridadBtnCrear, Intent.ACTION_CREATE_DOCUMENT, zip, R.string.copiaSeguridad_crearCopia_msg2);
        // Entries are looked up by path, so the archive must keep the shared_prefs/ and databases/
        // prefixes of the app's data folder.
        try (ZipFile entries = new ZipFile(zip)) {
            for (String name : new String[]{"shared_prefs/dbAjustes.xml", "shared_prefs/dbNotificaciones.xml",
                    "databases/peso_estadisticas", "databases/mi_diario"}) {
                assertNotNull(name, entries.getEntry(name));
            }
        }

        // With no data folders nothing is packed: the failure is shown and nothing is left behind.
        File dataDir = context().getFilesDir().getParentFile();
        for (String folder : new String[]{"shared_prefs", "databases"}) FilesKt.deleteRecursively(new File(dataDir, folder));
        pick(activity, R.id.CopiaSeguridadBtnCrear, Intent.ACTION_CREATE_DOCUMENT, tmp.newFile("vacia.zip"), R.string.copiaSeguridad_crearCopia_msg3);
        // After the failed attempt, no backup.zip may remain in the files folder.
        assertFalse(new File(context().getFilesDir(), "backup.zip").exists());
    }

    @Test
    public void restoreBringsBackDataAndSwitchesRemindersOff() throws Exception {
        CopiaSeguridad activity = open();
        File zip = tmp.newFile("copia.zip");
        // The backup is taken from the seeded state, so the later changes (weight 95, emptied
        // diary, altura 999) must all be undone by restoring it.
        pick(activity, R.id.CopiaSeguridadBtnCrear, Intent.ACTION_CREATE_DOCUMENT, zip, R.string.copiaSeguridad_crearCopia_msg2);

        execute("peso_estadisticas", "update peso_estadisticas set peso=?", "95");
        execute("mi_diario", "delete from mi_diario");
        prefs("dbAjustes").edit().putString("altura", "999").commit();
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // An alarm for AlertReceiver with request code 3 is scheduled so its removal by the
        // restore can be seen. The size check confirms it is registered, so an empty list
        // afterwards means it was cancelled.
        Intent alert = new Intent(context(), AlertReceiver.class).putExtra("idNotificacion", 3);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(context(), 3,
                alert, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        pick(activity, R.id.CopiaSeguridadBtnRestaurar, Intent.ACTION_OPEN_DOCUMENT, zip,
                R.string.copiaSeguridad_restaurarCopia_msg2);
        // query() reads every column as text, so the restored weight compares as the string
        // "80.5".
        assertEquals(Arrays.asList(Arrays.asList("80.5")), query("peso_estadisticas", "select peso from peso_estadisticas"));
        assertEquals(Arrays.asList(Arrays.asList("Hoy", "Bien")), query("mi_diario", "select titulo,contenido from mi_diario"));
        File prefsFile = new File(context().getFilesDir().getParentFile(), "shared_prefs/dbAjustes.xml");
        String xml = new String(Files.readAllBytes(prefsFile.toPath()));
        // The file is read directly rather than through prefs(), whose cached values in this
        // process need not match a file replaced on disk.
        assertTrue(xml, xml.contains(">170<") && !xml.contains("999"));
        for (String status : new String[]{"recordDias", "diarioComidas", "registroPeso", "desayuno", "mediaManana",
                "comida", "merienda", "cena"}) {
            // The default is true, so each of the eight keys must exist and be false; only
            // desayunoStatus was seeded, so the other seven must be written by the restore.
            assertFalse(status, prefs("dbNotificaciones").getBoolean(status + "Status", true));
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // An archive without shared_prefs, databases or dbimg, or a file that is no archive, fails and keeps the data.
        File other = tmp.newFile("otro.zip");
        // The archive holds a single entry under a folder the restore does not recognise.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
            out.putNextEntry(new ZipEntry("otra/nota.txt"));
            out.write(1);
        }
        File texto = tmp.newFile("nota.txt");
        Files.write(texto.toPath(), "nota".getBytes());
        // Both bad inputs go through the same activity; after each one the weight must still be
        // 80.5 and the preferences file must still exist.
        for (File file : new File[]{other, texto}) {
            pick(activity, R.id.CopiaSeguridadBtnRestaurar, Intent.ACTION_OPEN_DOCUMENT, file,
                    R.string.copiaSeguridad_restaurarCopia_msg3);
            assertEquals(Arrays.asList(Arrays.asList("80.5")), query("peso_estadisticas", "select peso from peso_estadisticas"));
            assertTrue(prefsFile.exists());
        }
    }
}
