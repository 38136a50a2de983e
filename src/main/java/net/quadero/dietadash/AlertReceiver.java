package net.quadero.dietadash;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Handles the alarms set by nuevaNotificacion. Each alarm shows at most one notification and, once
 * shown, sets the alarm again for the next day.
 */
public class AlertReceiver extends BroadcastReceiver {
    public void nuevaNotificacion(Context context, int hora, int minutos, int idNotificacion) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlertReceiver.class);
        i.putExtra("idNotificacion", idNotificacion);
        // The request code is idNotificacion, so each id has one PendingIntent. Scheduling the
        // same id again replaces its earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, idNotificacion, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hora);
        calendar.set(Calendar.MINUTE, minutos);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time that is now or already past today moves to tomorrow. For example, a call at 15:30
        // for 15:30 fires the next day at 15:30, not immediately.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // From API 31, without permission to schedule exact alarms, no alarm is set and this id
        // will not fire again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which is outside 2 to 8, so nothing happens.
        int idNotificacion = intent.getIntExtra("idNotificacion", 0);

        SharedPreferences dbNotificaciones = context.getSharedPreferences("dbNotificaciones", Context.MODE_PRIVATE);
        // Stored hours and these defaults must be "HH:mm", because they are split on ':' further
        // down.
        String ajustesDiarioComidasHora = dbNotificaciones.getString("diarioComidasHora", "15:30");
        String ajustesRegistroPesoHora = dbNotificaciones.getString("registroPesoHora", "19:30");

        String ajustesDesayunoHora = dbNotificaciones.getString("desayunoHora", "07:00");
        String ajustesDesayunoMsg = dbNotificaciones.getString("desayunoMsg", "");
        String ajustesMediaMananaHora = dbNotificaciones.getString("mediaMananaHora", "10:00");
        String ajustesMediaMananaMsg = dbNotificaciones.getString("mediaMananaMsg", "");
        String ajustesComidaHora = dbNotificaciones.getString("comidaHora", "14:00");
        String ajustesComidaMsg = dbNotificaciones.getString("comidaMsg", "");
        String ajustesMeriendaHora = dbNotificaciones.getString("meriendaHora", "18:00");
        String ajustesMeriendaMsg = dbNotificaciones.getString("meriendaMsg", "");
        String ajustesCenaHora = dbNotificaciones.getString("cenaHora", "22:00");
        String ajustesCenaMsg = dbNotificaciones.getString("cenaMsg", "");

        // Only ids 2 to 8 are handled; any other id is ignored.
        if (idNotificacion >= 2 && idNotificacion <= 8) {

            // Each id gets its own channel.
            String CHANNEL_ID = "dietadash_dbalarm_" + idNotificacion;
            String titulo = "";
            String descripcion = "";
            String horaActual = "";
            boolean iniciarNotificacion = false;

            // Today's date is compared as text, so stored dates must use this same dd/MM/yyyy
            // form.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String fechaActual = sdf.format(new Date());

            switch (idNotificacion) {
                case 2:
                    titulo = context.getResources().getString(R.string.alert_receiver_titulo_diario_comidas);
                    descripcion = context.getResources().getString(R.string.alert_receiver_descripcion_diario_comidas);
                    horaActual = ajustesDiarioComidasHora;
                    try (AdminSQL adminSQL2 = new AdminSQL(context, "comidas", null, 1)) {
                        SQLiteDatabase bbdd2 = adminSQL2.getWritableDatabase();
                        // Notifies only when no row in comidas has today's date.
                        String seleccionarComidasDiaSql = "select id from comidas where fecha='" + fechaActual + "' limit 1";
                        Cursor cu4 = bbdd2.rawQuery(seleccionarComidasDiaSql, null);

                        iniciarNotificacion = cu4.getCount() == 0;
                        cu4.close();
                    }
                    break;
                case 3:
                    titulo = context.getResources().getString(R.string.alert_receiver_titulo_mi_progreso);
                    descripcion = context.getResources().getString(R.string.alert_receiver_descripcion_mi_progreso);
                    horaActual = ajustesRegistroPesoHora;
                    try (AdminSQL adminSQL3 = new AdminSQL(context, "peso_estadisticas", null, 1)) {
                        SQLiteDatabase bbdd3 = adminSQL3.getWritableDatabase();
                        String seleccionarUltimaEntradaPesoSql = "select fecha from peso_estadisticas order by id desc limit 1";
                        Cursor cu5 = bbdd3.rawQuery(seleccionarUltimaEntradaPesoSql, null);

                        // Sin registros de peso también se avisa
                        if (cu5.moveToFirst()) {
                            // Only the text before " - " is compared with today. If the stored
                            // value has no " - ", the whole string is compared.
                            String[] arrayFechaPeso = cu5.getString(0).split(" - ");
                            iniciarNotificacion = !arrayFechaPeso[0].equals(fechaActual);
                        } else {
                            iniciarNotificacion = true;
                        }
                        cu5.close();
                    }
                    break;
                case 4:
                    titulo = context.getResources().getString(R.string.desayuno);
                    // An empty custom message falls back to the default text.
                    descripcion = ajustesDesayunoMsg.equals("") ? context.getResources().getString(R.string.alert_receiver_descripcion_desayuno) : ajustesDesayunoMsg;
                    horaActual = ajustesDesayunoHora;
                    iniciarNotificacion = true;
                    break;
                case 5:
                    titulo = context.getResources().getString(R.string.media_manana);
                    descripcion = ajustesMediaMananaMsg.equals("") ? context.getResources().getString(R.string.alert_receiver_descripcion_media_manana) : ajustesMediaMananaMsg;
                    horaActual = ajustesMediaMananaHora;
                    iniciarNotificacion = true;
                    break;
                case 6:
                    titulo = context.getResources().getString(R.string.comida);
                    descripcion = ajustesComidaMsg.equals("") ? context.getResources().getString(R.string.alert_receiver_descripcion_comida) : ajustesComidaMsg;
                    horaActual = ajustesComidaHora;
                    iniciarNotificacion = true;
                    break;
                case 7:
                    titulo = context.getResources().getString(R.string.merienda);
                    descripcion = ajustesMeriendaMsg.equals("") ? context.getResources().getString(R.string.alert_receiver_descripcion_merienda) : ajustesMeriendaMsg;
                    horaActual = ajustesMeriendaHora;
                    iniciarNotificacion = true;
                    break;
                case 8:
                    titulo = context.getResources().getString(R.string.cena);
                    descripcion = ajustesCenaMsg.equals("") ? context.getResources().getString(R.string.alert_receiver_descripcion_cena) : ajustesCenaMsg;
                    horaActual = ajustesCenaHora;
                    iniciarNotificacion = true;
                    break;
            }

            // For example, "07:00" gives hora 7 and minutos 0. A value without ':' or with
            // non-digits throws here.
            String[] arrayHora = horaActual.split(":");
            int hora = Integer.parseInt(arrayHora[0]);
            int minutos = Integer.parseInt(arrayHora[1]);

            // Nothing is shown when today is already logged, but the alarm is still set for the
            // next day.
            if (!iniciarNotificacion) {
                nuevaNotificacion(context, hora, minutos, idNotificacion);
                return;
            }

            // Channels exist from API 26. Creating a channel again with the same id does not
            // change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = AlertReceiverNotificationChannelHelper.create(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);

            }
            // Every reminder opens MainActivity through the same request code 0.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(titulo)
                    .setContentText(descripcion)
                    .setSmallIcon(R.drawable.ic_baseline_edit_note_24)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Without the permission, nothing is shown and the alarm is not renewed.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.notify(idNotificacion, builder.build());
                    Log.d("PROBANDO-APP", "Iniciando notificacion id: " + idNotificacion + " | Hora: " + hora + ":" + minutos);
                    // The current settings are read on each run, so a changed hour takes effect
                    // from the next alarm. The same hour lands tomorrow, because it has just
                    // passed.
                    nuevaNotificacion(context, hora, minutos, idNotificacion);
                    Log.d("PROBANDO-APP", "Relanzando notificacion id: " + idNotificacion + " | Hora: " + hora + ":" + minutos);
                }
            } else {
                // Below API 33 the check is on ACCESS_NOTIFICATION_POLICY; otherwise it behaves as
                // above.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.notify(idNotificacion, builder.build());
                    Log.d("PROBANDO-APP", "Iniciando notificacion id: " + idNotificacion + " | Hora: " + hora + ":" + minutos);
                    nuevaNotificacion(context, hora, minutos, idNotificacion);
                    Log.d("PROBANDO-APP", "Relanzando notificacion id: " + idNotificacion + " | Hora: " + hora + ":" + minutos);
                }
            }
        }

    }
}
