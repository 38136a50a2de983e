/*
 * Checks the reminders feature: the settings screen reached from nav_notificaciones, the alarms it
 * schedules, what AlertReceiver posts when fired, the day streak, and the move of old preference
 * files into the dbNotificaciones preferences. Each reminder has a numeric id that serves as the
 * alarm PendingIntent's request code and as the idNotificacion intent extra, and its settings are
 * stored under the keys name+"Status", name+"Hora" and name+"Msg". Alarms are found through the
 * shadow AlarmManager and notifications through the shadow NotificationManager. Firing is done by
 * calling onReceive directly with an intent built like the alarm's own.
 */
package net.quadero.dietadash;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Reminders: settings screen, alarms firing, day streak and the old-preferences migration. */
public class RecordatoriosTest extends AppTestBase {
    /**
     * The SharedPreferences name that holds every reminder switch, time, message and streak value.
     */
    private static final String DB = "dbNotificaciones";

    /**
     * Runs before each test so the switches can schedule exact alarms;
     * permissionPanelsAndStoredValues calls it again mid-test to undo its own denial.
     */
    @Before
    public void allowNotificationsAndExactAlarms() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(context().getSystemService(AlarmManager.class));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(context().getSystemService(NotificationManager.class));
    }

    /**
     * Returns null when no alarm with that request code is scheduled, which lets assertNull prove
     * that an alarm was cancelled.
     */
    private static ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) if (shadowOf(a.operation).getRequestCode() == id) return a;
        return null;
    }

    /**
     * Gives the next moment at hour:minute with seconds and milliseconds zeroed: at 08:00, next(7,
     * 0) is tomorrow at 07:00 and next(9, 0) is today at 09:00; a time equal to now also moves to
     * tomorrow.
     */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    /**
     * Formats today shifted by offset whole days of 86,400,000 ms, so day(-1) is yesterday as
     * dd/MM/yyyy.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static MainActivity openSettings() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.nav_notificaciones));
        return main;
    }

    /**
     * Calls the receiver synchronously with only the id extra, so the notification and any new
     * alarm are in place as soon as it returns.
     */
    private static void fire(int id) {
        new AlertReceiver().onReceive(context(), new Intent(context(), AlertReceiver.class).putExtra("idNotificacion", id));
    }

    /**
     * Defaults of 0 and "" stand for a streak that has never been written.
     */
    private static int count() {
        return prefs(DB).getInt("recordDiasContador", 0);
    }

    private static String last() {
        return prefs(DB).getString("recordDiasUltimaFecha", "");
    }

    private static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void switchSchedulesAndCancelsTheAlarm() {
        MainActivity main = openSettings();
        // With nothing stored yet the breakfast time shows its default of 07:00.
        assertEquals("07:00", shown(main, R.id.fragment_notificaciones_desayuno_configHora));
        click(main.findViewById(R.id.fragment_notificaciones_desayuno_statusNotificacion));
        assertTrue(prefs(DB).getBoolean("desayunoStatus", false));
        // Breakfast is reminder id 4, and the scheduled intent carries that same id back to the
        // receiver.
        ScheduledAlarm a = alarm(4);
        assertEquals(next(7, 0), a.getTriggerAtMs());
        assertEquals(4, shadowOf(a.operation).getSavedIntent().getIntExtra("idNotificacion", 0));

        // A second click turns the switch off, stores false and cancels alarm 4.
        click(main.findViewById(R.id.fragment_notificaciones_desayuno_statusNotificacion));
        assertFalse(prefs(DB).getBoolean("desayunoStatus", true));
        assertNull(alarm(4));
    }

    @Test
    public void permissionPanelsAndStoredValues() {
        // Denied before the screen opens, so the permission notice replaces the settings panel and
        // the permission request is launched.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = openSettings();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_notificaciones_lnlAvisoPermisos).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_notificaciones_lnlTodas).getVisibility());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        prefs(DB).edit().putString("cenaHora", "21:15").putString("cenaMsg", "Sopa").commit();
        // A new MainActivity is opened after the grant so the screen reads both the permission and
        // the cena values written above.
        allowNotificationsAndExactAlarms();
        main = openSettings();
        assertEquals(View.GONE, main.findViewById(R.id.fragment_notificaciones_lnlAvisoPermisos).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_notificaciones_lnlTodas).getVisibility());
        assertEquals("21:15", shown(main, R.id.fragment_notificaciones_cena_configHora));
        assertEquals("Sopa", shown(main, R.id.fragment_notificaciones_cena_msgNotificacion));
    }

    @Test
    public void eachSwitchStoresItsKeyAndAlarm() {
        MainActivity main = openSettings();
        String[] keys = {"diarioComidas", "registroPeso", "mediaManana", "comida", "merienda", "cena"};
        // Keys, ids and times are paired by index; times are written as HHMM, so 1530 splits into
        // 1530 / 100 = 15 and 1530 % 100 = 30.
        int[] ids = {2, 3, 5, 6, 7, 8}, hours = {1530, 1930, 1000, 1400, 1800, 2200};
        for (int i = 0; i < ids.length; i++) {
            click(main.findViewById(main.getResources().getIdentifier("fragment_notificaciones_" + keys[i] + "_statusNotificacion", "id", main.getPackageName())));
            assertTrue(keys[i], prefs(DB).getBoolean(keys[i] + "Status", false));
            assertEquals(keys[i], next(hours[i] / 100, hours[i] % 100), alarm(ids[i]).getTriggerAtMs());
        }
        // The total stays at six alarms after this click, so the streak switch stores its flag
        // without scheduling an alarm; breakfast is never switched on here.
        click(main.findViewById(R.id.fragment_notificaciones_recordDias_statusNotificacion));
        assertTrue(prefs(DB).getBoolean("recordDiasStatus", false));
        assertEquals(6, alarms().getScheduledAlarms().size());
    }

    @Test
    public void hourDialogChecksAndReschedules() {
        MainActivity main = openSettings();
        click(main.findViewById(R.id.fragment_notificaciones_desayuno_statusNotificacion));
        click(main.findViewById(R.id.fragment_notificaciones_desayuno_configHora));
        // One wrong value per pass: a one-digit hour gets the digits error, while hour 24 and
        // minute 60 get the wrong-data error, and the dialog stays open each time.
        for (String[] w : new String[][]{{"7", "00"}, {"24", "00"}, {"08", "60"}}) {
            setHour(w[0], w[1]);
            assertEquals(context().getString(w[0].length() == 1 ? R.string.fragment_notificaciones_alarma_error_digitos_hora
                    : R.string.fragment_notificaciones_alarma_datos_no_correctos), ShadowToast.getTextOfLatestToast());
            assertTrue(lastDialog().isShowing());
        }
        // A valid time closes the dialog, stores and shows 08:05 and moves alarm 4 to the next
        // 08:05.
        setHour("08", "05");
        assertFalse(lastDialog().isShowing());
        assertEquals("08:05", prefs(DB).getString("desayunoHora", ""));
        assertEquals("08:05", shown(main, R.id.fragment_notificaciones_desayuno_configHora));
        assertEquals(next(8, 5), alarm(4).getTriggerAtMs());
    }

    private static void setHour(String hour, String minutes) {
        ((EditText) lastDialog().findViewById(R.id.fragmento_notificaciones_mod_hora)).setText(hour);
        ((EditText) lastDialog().findViewById(R.id.fragmento_notificaciones_mod_minutos)).setText(minutes);
        click(lastDialog().findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk));
    }

    @Test
    public void messageDialogStoresAndShowsTheText() {
        MainActivity main = openSettings();
        click(main.findViewById(R.id.fragment_notificaciones_comida_msgNotificacion));
        ((EditText) lastDialog().findViewById(R.id.fragment_notificaciones_mod_msg_editMsgEt)).setText("Ensalada");
        click(lastDialog().findViewById(R.id.fragment_notificaciones_mod_msg_btnOk));
        assertEquals("Ensalada", prefs(DB).getString("comidaMsg", ""));
        assertEquals("Ensalada", shown(main, R.id.fragment_notificaciones_comida_msgNotificacion));
    }

    @Test
    public void scheduledAlarmNotifiesAndReschedules() {
        MainActivity main = openSettings();
        click(main.findViewById(R.id.fragment_notificaciones_desayuno_statusNotificacion));
        // The PendingIntent's saved intent is what the alarm would deliver, so this runs the same
        // path as a real trigger.
        new AlertReceiver().onReceive(context(), shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
        Notification n = notifications().getNotification(4);
        assertEquals(context().getString(R.string.desayuno), text(n, EXTRA_TITLE));
        assertEquals(context().getString(R.string.alert_receiver_descripcion_desayuno), text(n, EXTRA_TEXT));
        // Each reminder posts on its own channel, "dietadash_dbalarm_" plus its id, and the
        // channel exists after the first firing.
        assertEquals("dietadash_dbalarm_4", n.getChannelId());
        assertNotNull(context().getSystemService(NotificationManager.class).getNotificationChannel("dietadash_dbalarm_4"));
        // After notifying, the receiver schedules the alarm again for the next 07:00.
        assertEquals(next(7, 0), alarm(4).getTriggerAtMs());
    }

    @Test
    public void mealAlarmsUseTheirTitleAndMessage() {
        // Only cena gets a custom message; texts has three entries because id 8 expects "Sopa" and
        // never reads texts[3].
        prefs(DB).edit().putString("cenaMsg", "Sopa").commit();
        int[] titles = {R.string.media_manana, R.string.comida, R.string.merienda, R.string.cena};
        int[] texts = {R.string.alert_receiver_descripcion_media_manana, R.string.alert_receiver_descripcion_comida, R.string.alert_receiver_descripcion_merienda};
        for (int id = 5; id <= 8; id++) {
            fire(id);
            Notification n = notifications().getNotification(id);
            assertEquals(context().getString(titles[id - 5]), text(n, EXTRA_TITLE));
            assertEquals(id == 8 ? "Sopa" : context().getString(texts[id - 5]), text(n, EXTRA_TEXT));
            assertEquals("dietadash_dbalarm_" + id, n.getChannelId());
            assertNotNull(alarm(id));
        }
    }

    @Test
    public void progressAlarmsNotifyOnlyWhenTodayIsMissing() {
        // A weight and a meal are logged for today before the progress reminders fire.
        execute("peso_estadisticas", "insert into peso_estadisticas(fecha, peso) values(?, ?)", today("dd/MM/yyyy - HH:mm"), "72.50");
        execute("comidas", "insert into comidas(fecha) values(?)", day(0));
        // Ids 0, 1 and 9 are fired too; since only two alarms exist afterwards, none of the five
        // posts anything and only 2 and 3 leave an alarm.
        for (int id : new int[]{0, 1, 2, 3, 9}) fire(id);
        assertEquals(0, notifications().size());
        // Today is already logged: nothing is shown, but 2 and 3 are set again for their next hour.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(next(15, 30), alarm(2).getTriggerAtMs());
        assertEquals(next(19, 30), alarm(3).getTriggerAtMs());

        // Today's weight row is still present, yet alarm 3 now notifies, so its check is not "any
        // row dated today"; the row inserted last carries yesterday's date.
        execute("peso_estadisticas", "insert into peso_estadisticas(fecha, peso) values(?, ?)", day(-1) + " - 10:00", "72.00");
        execute("comidas", "update comidas set fecha = ?", day(-1));
        fire(2);
        fire(3);
        assertEquals(context().getString(R.string.alert_receiver_titulo_diario_comidas), text(notifications().getNotification(2), EXTRA_TITLE));
        assertEquals(context().getString(R.string.alert_receiver_titulo_mi_progreso), text(notifications().getNotification(3), EXTRA_TITLE));
        assertNotNull(alarm(2));
        assertNotNull(alarm(3));
    }

    @Test
    public void secondDayInARowPostsTheStreak() {
        // The streak was last counted yesterday with 1, so starting the app raises it to 2, dates
        // it today and posts notification 1 on the record_dias channel.
        prefs(DB).edit().putBoolean("recordDiasStatus", true).putInt("recordDiasContador", 1).putString("recordDiasUltimaFecha", day(-1)).commit();
        startMain();
        assertEquals(2, count());
        assertEquals(day(0), last());
        Notification n = notifications().getNotification(1);
        assertTrue(text(n, EXTRA_TEXT).contains("2"));
        assertEquals("record_dias", n.getChannelId());
    }

    @Test
    public void streakStartsKeepsAndRestarts() {
        // With the switch on and no stored date, the streak starts at 1 dated today.
        prefs(DB).edit().putBoolean("recordDiasStatus", true).commit();
        startMain();
        assertEquals(1, count());
        assertEquals(day(0), last());

        // A second start on the same day keeps whatever count is stored, here 3.
        prefs(DB).edit().putInt("recordDiasContador", 3).commit();
        startMain();
        assertEquals(3, count());

        // A last date two days back breaks the run, so the count starts over at 1; none of these
        // starts posts a notification.
        prefs(DB).edit().putString("recordDiasUltimaFecha", day(-2)).commit();
        startMain();
        assertEquals(1, count());
        assertEquals(day(0), last());
        assertEquals(0, notifications().size());
    }

    @Test
    public void splashMigratesOldReminderPreferences() {
        // Seven alarms, ids 2 to 8, are scheduled first; with no old preference files the splash
        // leaves both the new preferences and those alarms alone.
        for (int id = 2; id <= 8; id++) new AlertReceiver().nuevaNotificacion(context(), 7, 0, id);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(prefs(DB).getAll().isEmpty());
        assertEquals(7, alarms().getScheduledAlarms().size());

        // The old files hold a streak flag of 1, a count of 5 and yesterday's date, plus a
        // breakfast flag.
        prefs("notificaciones_generales").edit().putInt("record_dias", 1).putInt("record_dias_seguidos", 5)
                .putString("record_dias_ultima_fecha", day(-1)).commit();
        prefs("notificaciones_comidas").edit().putInt("desayuno", 1).commit();
        // Migration copies the streak values, deletes both old preference files and cancels every
        // scheduled alarm.
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(prefs(DB).getBoolean("recordDiasStatus", false));
        assertEquals(5, count());
        assertEquals(day(-1), last());
        File dir = new File(context().getApplicationInfo().dataDir, "shared_prefs");
        assertFalse(new File(dir, "notificaciones_generales.xml").exists());
        assertFalse(new File(dir, "notificaciones_comidas.xml").exists());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
