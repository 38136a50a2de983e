/*
 * Lets the user turn on, time and word a set of daily reminders, and schedules each one as a
 * single exact alarm. Settings live in the "dbNotificaciones" shared preferences, where each
 * reminder has a status flag and may also have an "H:MM" time and a message text. onCreateView
 * first checks the notification permission and shows either a warning block or the reminder list.
 * It then loads every stored value into the views and wires click handlers. Switch handlers call
 * nuevaNotificacion or cancelarNotificacion with a fixed id from 2 to 8, and time editors
 * reschedule through nuevaNotificacion when the switch is on. After each saved change the fragment
 * replaces itself with a new instance so that onCreateView reads the preferences again.
 */
package net.quadero.dietadash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Calendar;

/**
 * Declares no fields. All state is either in the preferences file or in views and locals built
 * inside one onCreateView call, so each replacement instance starts from the stored data alone.
 */
public class FragmentNotificaciones extends Fragment {

    /**
     * Builds a broadcast PendingIntent for AlertReceiver, using idNotificacion both as the request
     * code and as an extra, then sets one exact RTC_WAKEUP alarm at the next local occurrence of
     * hora:minutos. Because the request code differs per id, the ids 2 to 8 give independent
     * alarms. Calling it again with the same id replaces that id's pending alarm instead of adding
     * a second one, which is how the time editors move an alarm. FLAG_UPDATE_CURRENT refreshes the
     * extras, and FLAG_IMMUTABLE is required for PendingIntents on newer API levels.
     */
    private void nuevaNotificacion(int hora, int minutos, int idNotificacion){
        // La idNotificacion identifica la alarma y se envía al AlertReceiver.

        if (getActivity() != null) {
            // Se crea la instancia de AlarmManager para programar la notificacion.
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            // Se crea el Intent que se enviará al AlertReceiver.
            Intent intent = new Intent(getActivity(), AlertReceiver.class);

            // Se indica el ID de la notificacion a crear.
            intent.putExtra("idNotificacion", idNotificacion);

            // Se crea el PendingIntent que será el propio intent apuntando al AlertReceiver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),idNotificacion,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Se obtiene el calendario y su instancia
            Calendar calendario = Calendar.getInstance();

            // Se le indica la hora y minutos de la notificación
            calendario.set(Calendar.HOUR_OF_DAY,hora);
            // Calendar.getInstance starts from the current date and time in the default time zone,
            // so HOUR_OF_DAY takes a 24-hour local value and the date stays today until the check
            // below.
            calendario.set(Calendar.MINUTE,minutos);
            // Seconds and milliseconds are cleared so the alarm fires at the start of the minute,
            // and so the past-time check compares whole minutes. For example, with "15:30" at
            // 16:00 today, 15:30:00 is not later than now, so one day is added and the alarm is
            // set for 15:30 tomorrow. A time exactly equal to now also moves to tomorrow because
            // the test is <=.
            calendario.set(Calendar.SECOND, 0);
            calendario.set(Calendar.MILLISECOND, 0);

            // Si la hora indicada ya pasó hoy, la alarma se programa para el día siguiente.
            if (calendario.getTimeInMillis() <= System.currentTimeMillis())
                calendario.add(Calendar.DAY_OF_MONTH,1);

            // From API 31 the exact-alarm access is checked first. If it is missing, no alarm is
            // set at all. From API 33 onCreateView shows a dialog that sends the user to the
            // settings screen where that access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    // Se programa la alarma exacta con la fecha/hora indicada y el pendingIntent
                    // al que hay que llamar cuando la alarma ha ocurrido.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), pendingIntent);
                }
            } else {
                // Below API 31 no exact-alarm access exists to check, so the alarm is set
                // directly. setExactAndAllowWhileIdle lets it fire while the device is idle, and
                // RTC_WAKEUP uses wall-clock time and wakes the device.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * Removes the pending alarm for one id by rebuilding a PendingIntent that matches the one made
     * in nuevaNotificacion. It matches because the same receiver class and the same request code
     * are used; extras do not take part in PendingIntent matching, so the request code alone
     * separates the reminders. If no alarm is set for the id, cancelling has no effect.
     */
    private void cancelarNotificacion(int idNotificacion){
        // Cancelar la notificación es muy facil: Se necesita el AlarmManager y el mismo PendingIntent usado para crear la alarma

        if (getActivity() != null) {
            // Se crea la instancia de AlarmManager para cancelar la notificacion.
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            // Se crea el Intent que se enviará al AlertReceiver.
            Intent intent = new Intent(getActivity(), AlertReceiver.class);

            // Se indica el ID de la notificacion a cancelar.
            intent.putExtra("idNotificacion", idNotificacion);

            // Se crea el PendingIntent que será el propio intent apuntando al AlertReceiver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), idNotificacion, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Only the scheduled alarm is removed here; nothing in this method touches a
            // notification that has already been posted.
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Inflates the screen, picks which block to show from the permission state, loads every
     * reminder's stored status, time and message into its row, and attaches the switch, time and
     * message handlers. Each handler closes over locals read here, so the values they use are
     * fixed until the next reload. When no activity is attached, nothing is wired and a new
     * instance is committed instead.
     */
    @SuppressLint({"MissingPermission", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Se obtiene la vista
        View vista = inflater.inflate(R.layout.fragment_notificaciones,container,false);
        // The warning block and the list block are toggled together so that, once the permission
        // check has run, exactly one of them is visible.
        LinearLayout lnlAvisoPermisos = vista.findViewById(R.id.fragment_notificaciones_lnlAvisoPermisos);
        LinearLayout lnlTodasLasNotificaciones = vista.findViewById(R.id.fragment_notificaciones_lnlTodas);

        // Everything below needs the activity for preferences, system services and dialogs, so it
        // runs only while one is attached.
        if (getActivity() != null) {

            // Launcher para lanzar la peticion de permiso
            ActivityResultLauncher<String> launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // This callback runs after the user answers the permission prompt launched below.
                // On a grant, the fragment is rebuilt rather than updated in place, so the next
                // onCreateView takes the granted branch, shows the list and, on API 33 and above,
                // checks exact-alarm access as well.
                if (isGranted) {
                    Log.d("PROBANDO-APP", "El permiso fue concedido");

                    // Se vuelve a cargar el propio Fragment.
                    Fragment fragmentNotificaciones = new FragmentNotificaciones();
                    // Replaces whatever is in nav_host_fragment with the new instance; commit is
                    // queued and runs after this callback returns.
                    getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
                } else {
                    // On a denial the prompt is not repeated here. Because the list stays hidden,
                    // none of its handlers can be used, and the next time the view is built the
                    // check and the prompt run again.
                    Log.d("PROBANDO-APP", "El permiso fue denegado");
                    // Keeps the warning visible and the list hidden.
                    lnlAvisoPermisos.setVisibility(View.VISIBLE);
                    lnlTodasLasNotificaciones.setVisibility(View.GONE);
                }
            });

            // Se debe obtener el permiso para lanzar las notificaciones correspondientes a cada alarma.
            // Si el SDK es igual o mayor al 33 pedir Permiso de notificaciones.
            // Si no es así, pedir permiso de acceso a la politica de notificaciones.

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33, posting notifications needs POST_NOTIFICATIONS at runtime, so that
                // permission decides which block is shown.
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    // Permission held: hide the warning and show the reminder list.
                    lnlAvisoPermisos.setVisibility(View.GONE);
                    lnlTodasLasNotificaciones.setVisibility(View.VISIBLE);
                    // Taken here because canScheduleExactAlarms exists only from API 31, and this
                    // branch only runs on 33 or higher.
                    AlarmManager mAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                    // Without exact-alarm access, nuevaNotificacion sets nothing, so switches
                    // would store "on" with no alarm behind them. The dialog asks the user to
                    // grant that access.
                    if (!mAlarmManager.canScheduleExactAlarms()) {
                        // No_Permiso (pedirlo.)
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
                        alertDialog.setTitle(R.string.fragment_notificaciones_permisos_popup_api34_titulo);
                        alertDialog.setMessage(R.string.fragment_notificaciones_permisos_popup_api34);
                        // Not cancelable, so the dialog can only be closed with one of its two
                        // buttons, not by tapping outside or pressing back.
                        alertDialog.setCancelable(false);
                        // Declining only closes the dialog. Alarms stay unset until access is
                        // granted, and the dialog appears again on the next rebuild of this view.
                        alertDialog.setNegativeButton(R.string.fragment_notificaciones_permisos_popup_no, (dialog, which) -> {

                        });
                        // Opens the system screen where exact-alarm access is granted. No reload
                        // is triggered on return, so the list keeps the state it already had.
                        alertDialog.setPositiveButton(R.string.fragment_notificaciones_permisos_popup_si, (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                            startActivity(intent);
                        });
                        // The dialog is shown over the list, which is already visible, so the user
                        // can still see the reminders behind it.
                        alertDialog.show();
                    }
                } else {
                    // POST_NOTIFICATIONS not held: the warning is shown and the list hidden before
                    // the prompt, so a denial leaves the screen as it is.
                    lnlAvisoPermisos.setVisibility(View.VISIBLE);
                    lnlTodasLasNotificaciones.setVisibility(View.GONE);
                    // SDK 33. Se muestra el aviso de que se necesita activar el permiso de
                    // notificaciones y se pide el permiso.
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }else{
                // SDK menor de 33
                // Si el usuario tiene concedido el permiso
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED){
                    // Below API 33 the ACCESS_NOTIFICATION_POLICY permission decides which block
                    // is shown.
                    lnlAvisoPermisos.setVisibility(View.GONE);
                    lnlTodasLasNotificaciones.setVisibility(View.VISIBLE);
                }else{
                    // No_Permiso (pedirlo.)
                    lnlAvisoPermisos.setVisibility(View.VISIBLE);
                    // The list is hidden before the request; the same launcher and callback handle
                    // the answer for both API paths.
                    lnlTodasLasNotificaciones.setVisibility(View.GONE);
                    // Requests ACCESS_NOTIFICATION_POLICY through the launcher, so a grant reloads
                    // the fragment and a denial keeps the warning, as in the API 33 branch.
                    launcher.launch(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
                }
            }

            // SWITCHES

            SwitchMaterial recordDias_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_recordDias_statusNotificacion);

            // Each reminder row has a switch. Rows other than recordDias also have a time label,
            // and the five meal rows (desayuno, mediaManana, comida, merienda, cena) also have a
            // message label.
            TextView diarioComidas_textView_hora = vista.findViewById(R.id.fragment_notificaciones_diarioComidas_configHora);
            SwitchMaterial diarioComidas_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_diarioComidas_statusNotificacion);

            TextView registroPeso_textView_hora = vista.findViewById(R.id.fragment_notificaciones_registroPeso_configHora);
            SwitchMaterial registroPeso_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_registroPeso_statusNotificacion);

            TextView desayuno_textView_hora = vista.findViewById(R.id.fragment_notificaciones_desayuno_configHora);
            TextView desayuno_textView_description = vista.findViewById(R.id.fragment_notificaciones_desayuno_msgNotificacion);
            SwitchMaterial desayuno_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_desayuno_statusNotificacion);

            TextView mediaManana_textView_hora = vista.findViewById(R.id.fragment_notificaciones_mediaManana_configHora);
            TextView mediaManana_textView_description = vista.findViewById(R.id.fragment_notificaciones_mediaManana_msgNotificacion);
            SwitchMaterial mediaManana_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_mediaManana_statusNotificacion);

            TextView comida_textView_hora = vista.findViewById(R.id.fragment_notificaciones_comida_configHora);
            TextView comida_textView_description = vista.findViewById(R.id.fragment_notificaciones_comida_msgNotificacion);
            SwitchMaterial comida_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_comida_statusNotificacion);

            TextView merienda_textView_hora = vista.findViewById(R.id.fragment_notificaciones_merienda_configHora);
            TextView merienda_textView_description = vista.findViewById(R.id.fragment_notificaciones_merienda_msgNotificacion);
            SwitchMaterial merienda_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_merienda_statusNotificacion);

            TextView cena_textView_hora = vista.findViewById(R.id.fragment_notificaciones_cena_configHora);
            TextView cena_textView_description = vista.findViewById(R.id.fragment_notificaciones_cena_msgNotificacion);
            SwitchMaterial cena_switchMaterial = vista.findViewById(R.id.fragment_notificaciones_cena_statusNotificacion);

            // SharedPreference para cargar las notificaciones definidas anteriormente.
            SharedPreferences dbNotificaciones = getActivity().getSharedPreferences("dbNotificaciones", Context.MODE_PRIVATE);
            // Every flag defaults to false, so a fresh install shows all switches off and no
            // alarms are set. Each time default is a fixed "HH:MM" string. The handlers split
            // these on ':' and use parts 0 and 1, so every stored time must keep that form.
            boolean statusRecordDias = dbNotificaciones.getBoolean("recordDiasStatus", false);
            // diarioComidas has a status and a time but no message key; its alarm uses id 2.
            boolean statusDiarioComidas = dbNotificaciones.getBoolean("diarioComidasStatus",false);
            String diarioComidasHora = dbNotificaciones.getString("diarioComidasHora","15:30");

            // registroPeso has a status and a time but no message key; its alarm uses id 3.
            boolean statusRegistroPeso = dbNotificaciones.getBoolean("registroPesoStatus",false);
            String registroPesoHora = dbNotificaciones.getString("registroPesoHora","19:30");

            // Each meal reads a status, a time and a message. An empty message means no custom
            // text was saved, and the row keeps the text from its layout.
            boolean statusDesayuno = dbNotificaciones.getBoolean("desayunoStatus",false);
            String desayunoHora = dbNotificaciones.getString("desayunoHora","07:00");
            String desayunoMsg = dbNotificaciones.getString("desayunoMsg","");

            boolean statusMediaManana = dbNotificaciones.getBoolean("mediaMananaStatus",false);
            String mediaMananaHora = dbNotificaciones.getString("mediaMananaHora","10:00");
            String mediaMananaMsg = dbNotificaciones.getString("mediaMananaMsg","");

            boolean statusComida = dbNotificaciones.getBoolean("comidaStatus",false);
            String comidaHora = dbNotificaciones.getString("comidaHora","14:00");
            String comidaMsg = dbNotificaciones.getString("comidaMsg","");

            boolean statusMerienda = dbNotificaciones.getBoolean("meriendaStatus",false);
            String meriendaHora = dbNotificaciones.getString("meriendaHora","18:00");
            String meriendaMsg = dbNotificaciones.getString("meriendaMsg","");

            boolean statusCena = dbNotificaciones.getBoolean("cenaStatus",false);
            String cenaHora = dbNotificaciones.getString("cenaHora","22:00");
            String cenaMsg = dbNotificaciones.getString("cenaMsg","");

            // setChecked does not fire the OnClickListener attached further down, so loading the
            // saved state never schedules or cancels alarms. Only user clicks do.
            recordDias_switchMaterial.setChecked(statusRecordDias);
            diarioComidas_switchMaterial.setChecked(statusDiarioComidas);
            registroPeso_switchMaterial.setChecked(statusRegistroPeso);
            desayuno_switchMaterial.setChecked(statusDesayuno);
            mediaManana_switchMaterial.setChecked(statusMediaManana);
            comida_switchMaterial.setChecked(statusComida);
            merienda_switchMaterial.setChecked(statusMerienda);
            cena_switchMaterial.setChecked(statusCena);

            // The labels show the stored strings as they are, and the time editors later read
            // their start values back from these labels.
            diarioComidas_textView_hora.setText(diarioComidasHora);
            registroPeso_textView_hora.setText(registroPesoHora);
            desayuno_textView_hora.setText(desayunoHora);
            mediaManana_textView_hora.setText(mediaMananaHora);
            comida_textView_hora.setText(comidaHora);
            merienda_textView_hora.setText(meriendaHora);
            cena_textView_hora.setText(cenaHora);

            // An empty stored message leaves the layout's own text in place instead of showing a
            // blank row.
            if (!desayunoMsg.equals(""))
                desayuno_textView_description.setText(desayunoMsg);

            if (!mediaMananaMsg.equals(""))
                mediaManana_textView_description.setText(mediaMananaMsg);

            if (!comidaMsg.equals(""))
                comida_textView_description.setText(comidaMsg);

            if (!meriendaMsg.equals(""))
                merienda_textView_description.setText(meriendaMsg);

            if (!cenaMsg.equals(""))
                cena_textView_description.setText(cenaMsg);

            // CONFIG SWITCHS

            // Notificacion recordatorio días
            recordDias_switchMaterial.setOnClickListener(view -> {
                // This handler writes only the status flag and reloads; it calls neither
                // nuevaNotificacion nor cancelarNotificacion, so no alarm id is tied to this
                // switch here.
                SharedPreferences.Editor editor = dbNotificaciones.edit();
                editor.putBoolean("recordDiasStatus", recordDias_switchMaterial.isChecked());
                editor.apply();

                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // Rebuilds the screen so the flag is read back from preferences.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // Notificacion diarioComidas
            diarioComidas_switchMaterial.setOnClickListener(view -> {
                // Se separan los digitos de la hora y minuto
                String[] arrHoraFinal = diarioComidasHora.split(":");
                // Splits the stored time, e.g. "15:30" gives ["15","30"], so hora is 15 and
                // minutos is 30. diarioComidasHora is the value read when this view was built; the
                // reload after each time edit keeps it current.
                int hora = Integer.parseInt(arrHoraFinal[0]);
                int minutos = Integer.parseInt(arrHoraFinal[1]);

                SharedPreferences.Editor editor = dbNotificaciones.edit();
                // By the time a switch's click listener runs, the switch has already toggled, so
                // isChecked gives the new state chosen by the user.
                if (diarioComidas_switchMaterial.isChecked()) {
                    editor.putBoolean("diarioComidasStatus",true);
                    // Id 2 belongs to diarioComidas; the same id must be used when cancelling and
                    // rescheduling, or a second alarm would appear instead of a replacement.
                    nuevaNotificacion(hora,minutos,2);
                }else{
                    editor.putBoolean("diarioComidasStatus",false);
                    // Cancelling with the same id 2 removes the alarm that nuevaNotificacion set
                    // for this row.
                    cancelarNotificacion(2);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the new instance created next already reads the new flag.
                editor.apply();

                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // The new instance re-reads the flag and time, so the switch and the captured time
                // stay in step with storage.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // Notificacion registroPeso
            registroPeso_switchMaterial.setOnClickListener(view -> {
                // Se separan los digitos de la hora y minuto
                String[] arrHoraFinal = registroPesoHora.split(":");
                // Same split as above, for registroPesoHora, e.g. "19:30" gives 19 and 30.
                int hora = Integer.parseInt(arrHoraFinal[0]);
                int minutos = Integer.parseInt(arrHoraFinal[1]);

                SharedPreferences.Editor editor = dbNotificaciones.edit();
                // isChecked is already the new state here, so true means the user just turned the
                // reminder on.
                if (registroPeso_switchMaterial.isChecked()) {
                    editor.putBoolean("registroPesoStatus",true);
                    // Id 3 is reserved for registroPeso in both scheduling and cancelling.
                    nuevaNotificacion(hora,minutos,3);
                }else{
                    editor.putBoolean("registroPesoStatus",false);
                    // Removes the alarm with id 3.
                    cancelarNotificacion(3);
                }
                editor.apply();

                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // Reload so the row shows the stored state.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // Notificacion desayuno
            desayuno_switchMaterial.setOnClickListener(view -> {
                // Se separan los digitos de la hora y minuto
                String[] arrHoraFinal = desayunoHora.split(":");
                // Splits desayunoHora, e.g. the default "07:00" gives 7 and 0.
                int hora = Integer.parseInt(arrHoraFinal[0]);
                int minutos = Integer.parseInt(arrHoraFinal[1]);

                SharedPreferences.Editor editor = dbNotificaciones.edit();
                // Same pattern as the rows above: the flag and the alarm follow the switch's new
                // state.
                if (desayuno_switchMaterial.isChecked()) {
                    editor.putBoolean("desayunoStatus", true);
                    // Id 4 is desayuno's alarm id.
                    nuevaNotificacion(hora, minutos, 4);
                }else{
                    editor.putBoolean("desayunoStatus",false);
                    // Removes the alarm with id 4.
                    cancelarNotificacion(4);
                }
                editor.apply();

                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // Reload so the switch and the captured time are read again.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // Notificacion média mañana
            mediaManana_switchMaterial.setOnClickListener(view -> {
                // Se separan los digitos de la hora y minuto
                String[] arrHoraFinal = mediaMananaHora.split(":");
                // Splits mediaMananaHora, e.g. the default "10:00" gives 10 and 0.
                int hora = Integer.parseInt(arrHoraFinal[0]);
                int minutos = Integer.parseInt(arrHoraFinal[1]);

                SharedPreferences.Editor editor = dbNotificaciones.edit();
                if (mediaManana_switchMaterial.isChecked()) {
                    editor.putBoolean("mediaMananaStatus", true);
                    // Id 5 is mediaManana's alarm id.
                    nuevaNotificacion(hora, minutos, 5);
                }else{
                    editor.putBoolean("mediaMananaStatus",false);
                    // Removes the alarm with id 5.
                    cancelarNotificacion(5);
                }
                editor.apply();
                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // Reload so the row reflects the stored state.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // Notificacion comida
            comida_switchMaterial.setOnClickListener(view -> {
                // Se separan los digitos de la hora y minuto
                String[] arrHoraFinal = comidaHora.split(":");
                // Splits comidaHora, e.g. the default "14:00" gives 14 and 0.
                int hora = Integer.parseInt(arrHoraFinal[0]);
                int minutos = Integer.parseInt(arrHoraFinal[1]);

                SharedPreferences.Editor editor = dbNotificaciones.edit();
                if (comida_switchMaterial.isChecked()) {
                    editor.putBoolean("comidaStatus", true);
                    // Id 6 is comida's alarm id.
                    nuevaNotificacion(hora, minutos, 6);
                }else{
                    editor.putBoolean("comidaStatus",false);
                    // Removes the alarm with id 6.
                    cancelarNotificacion(6);
                }
                editor.apply();
                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // Reload so the row reflects the stored state.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // Notificacion merienda
            merienda_switchMaterial.setOnClickListener(view -> {
                // Se separan los digitos de la hora y minuto
                String[] arrHoraFinal = meriendaHora.split(":");
                // Splits meriendaHora, e.g. the default "18:00" gives 18 and 0.
                int hora = Integer.parseInt(arrHoraFinal[0]);
                int minutos = Integer.parseInt(arrHoraFinal[1]);

                SharedPreferences.Editor editor = dbNotificaciones.edit();
                if (merienda_switchMaterial.isChecked()) {
                    editor.putBoolean("meriendaStatus", true);
                    // Id 7 is merienda's alarm id.
                    nuevaNotificacion(hora, minutos, 7);
                }else{
                    editor.putBoolean("meriendaStatus",false);
                    // Removes the alarm with id 7.
                    cancelarNotificacion(7);
                }
                editor.apply();
                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // Reload so the row reflects the stored state.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // Notificacion cena
            cena_switchMaterial.setOnClickListener(view -> {
                // Se separan los digitos de la hora y minuto
                String[] arrHoraFinal = cenaHora.split(":");
                // Splits cenaHora, e.g. the default "22:00" gives 22 and 0.
                int hora = Integer.parseInt(arrHoraFinal[0]);
                int minutos = Integer.parseInt(arrHoraFinal[1]);

                SharedPreferences.Editor editor = dbNotificaciones.edit();
                if (cena_switchMaterial.isChecked()) {
                    editor.putBoolean("cenaStatus", true);
                    // Id 8 is cena's alarm id, the last of the range 2 to 8 used here.
                    nuevaNotificacion(hora, minutos, 8);
                }else{
                    editor.putBoolean("cenaStatus",false);
                    // Removes the alarm with id 8.
                    cancelarNotificacion(8);
                }
                editor.apply();

                // Recargamos el fragmento para ver la configuración del switch.
                Fragment fragmentNotificaciones = new FragmentNotificaciones();
                // Reload so the row reflects the stored state.
                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
            });

            // **************** CLICK ****************

            // Modificar hora: diarioComidas
            diarioComidas_textView_hora.setOnClickListener(view -> {

                // A new dialog is built on every tap, so the fields always start from the label's
                // current text.
                AlertDialog alertDialogHora = new AlertDialog.Builder(getActivity()).create();
                // Inflated with a null parent because the dialog supplies the container once
                // setView is called.
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_hora, null);

                EditText editTextHora = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora);
                EditText editTextMinutos = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_minutos);
                ImageView imgViewCorrect = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk);

                // Se guarda en un nuevo array el tiempo de la alarma (digito uno y digito 2, sin los dos puntos)
                String[] arrHoraFinal = diarioComidas_textView_hora.getText().toString().split(":");

                // Se coloca el texto en los campos.
                editTextHora.setText(arrHoraFinal[0]);
                // Pre-fills the editors from the label, which holds the stored "H:MM" string, so
                // "15:30" puts 15 and 30 into the two fields.
                editTextMinutos.setText(arrHoraFinal[1]);

                // The tick image acts as the save button; the dialog has no standard buttons.
                imgViewCorrect.setOnClickListener(view1 -> {
                    String hora = editTextHora.getText().toString();
                    String minutos = editTextMinutos.getText().toString();
                    int intHora;
                    int intMinutos;

                    // Requires at least two characters in each field, so "7" is rejected with the
                    // digits message while "07" and "30" pass.
                    if (hora.length() != 0 && hora.length() != 1 && minutos.length() != 0 && minutos.length() != 1) {
                        // Parsing follows the length check, so it never sees an empty string.
                        intHora = Integer.parseInt(hora);
                        intMinutos = Integer.parseInt(minutos);

                        // Range check: "25" gives 25, which is not below 24, so the invalid-data
                        // message is shown. "123" passes the length test but fails here too.
                        if (intHora < 24 && intMinutos < 60) {
                            // The typed strings, not the parsed numbers, are joined, so the stored
                            // and shown text keeps the user's digits as entered, e.g. "07" and
                            // "30" give "07:30".
                            String horaFinal = hora + ":" + minutos;

                            // MODIFICAR HORA EN SHARED_PREFERENCE.
                            SharedPreferences.Editor editor = dbNotificaciones.edit();
                            // Saves the new time under the same key that onCreateView reads on the
                            // next load.
                            editor.putString("diarioComidasHora", horaFinal);
                            editor.apply();

                            // Updates the label right away; the reload below would also show it.
                            diarioComidas_textView_hora.setText(horaFinal);

                            // MODIFICAMOS ALARMA EN ALARM_MANAGER.
                            if (diarioComidas_switchMaterial.isChecked()) {
                                // Hay que modificar la alarma (la hora de la alarma).
                                 nuevaNotificacion(intHora, intMinutos, 2);
                            }

                            // Dismissed before the replacement so the dialog does not outlive the
                            // fragment that opened it.
                            alertDialogHora.dismiss();
                            // Refrescamos para ver cambios en la ventana.
                            Fragment fragmentNotificaciones = new FragmentNotificaciones();
                            // The reload gives the diarioComidas switch handler the new time;
                            // without it, a later toggle would schedule the old time.
                            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();

                        } else {
                            // Shown for hours of 24 or more or minutes of 60 or more; the dialog
                            // stays open for correction.
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_datos_no_correctos), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Shown when a field has fewer than two characters; nothing is saved.
                        Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_error_digitos_hora), Toast.LENGTH_SHORT).show();
                    }

                });

                // The custom layout must be attached before show for it to appear in the dialog.
                alertDialogHora.setView(popupMsg);
                alertDialogHora.show();
            });

            // Modificar hora: registroPeso
            registroPeso_textView_hora.setOnClickListener(view -> {

                // Same editor as for diarioComidas, here for registroPeso.
                AlertDialog alertDialogHora = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_hora, null);

                EditText editTextHora = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora);
                EditText editTextMinutos = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_minutos);
                ImageView imgViewCorrect = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk);

                // Se guarda en un nuevo array el tiempo de la alarma (digito uno y digito 2, sin los dos puntos)
                String[] arrHoraFinal = registroPeso_textView_hora.getText().toString().split(":");

                // Se coloca el texto en los campos.
                editTextHora.setText(arrHoraFinal[0]);
                // Pre-fills hour and minute from the registroPeso label.
                editTextMinutos.setText(arrHoraFinal[1]);

                // Save handler for registroPeso's time.
                imgViewCorrect.setOnClickListener(view1 -> {
                    String hora = editTextHora.getText().toString();
                    String minutos = editTextMinutos.getText().toString();
                    int intHora;
                    int intMinutos;

                    // Same rule as above: each field needs at least two characters.
                    if (hora.length() != 0 && hora.length() != 1 && minutos.length() != 0 && minutos.length() != 1) {
                        intHora = Integer.parseInt(hora);
                        intMinutos = Integer.parseInt(minutos);

                        // Hours 0 to 23 and minutes 0 to 59 pass, given they parse.
                        if (intHora < 24 && intMinutos < 60) {
                            // Joins the raw strings, e.g. "19" and "45" give "19:45".
                            String horaFinal = hora + ":" + minutos;

                            // MODIFICAR HORA EN SHARED_PREFERENCE.
                            SharedPreferences.Editor editor = dbNotificaciones.edit();
                            // Stored under registroPesoHora for the next load.
                            editor.putString("registroPesoHora", horaFinal);
                            editor.apply();

                            // Shows the new time at once.
                            registroPeso_textView_hora.setText(horaFinal);

                            // MODIFICAMOS ALARMA EN ALARM_MANAGER.
                            if (registroPeso_switchMaterial.isChecked()) {
                                // Hay que modificar la alarma (la hora de la alarma).
                                 nuevaNotificacion(intHora, intMinutos, 3);
                            }

                            // Closes the dialog before reloading.
                            alertDialogHora.dismiss();
                            // Refrescamos para ver cambios en la ventana.
                            Fragment fragmentNotificaciones = new FragmentNotificaciones();
                            // Reload so the switch handler captures the new time.
                            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();

                        } else {
                            // Range failure; nothing is stored.
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_datos_no_correctos), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Too few characters; nothing is stored.
                        Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_error_digitos_hora), Toast.LENGTH_SHORT).show();
                    }

                });

                // Attaches the editor layout, then shows it.
                alertDialogHora.setView(popupMsg);
                alertDialogHora.show();
            });

            // Modificar hora: desayuno
            desayuno_textView_hora.setOnClickListener(view -> {

                // Same editor, for desayuno.
                AlertDialog alertDialogHora = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_hora, null);

                EditText editTextHora = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora);
                EditText editTextMinutos = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_minutos);
                ImageView imgViewCorrect = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk);

                // Se guarda en un nuevo array el tiempo de la alarma (digito uno y digito 2, sin los dos puntos)
                String[] arrHoraFinal = desayuno_textView_hora.getText().toString().split(":");

                // Se coloca el texto en los campos.
                editTextHora.setText(arrHoraFinal[0]);
                // Pre-fills from the desayuno label.
                editTextMinutos.setText(arrHoraFinal[1]);

                // Save handler for desayuno's time.
                imgViewCorrect.setOnClickListener(view1 -> {
                    String hora = editTextHora.getText().toString();
                    String minutos = editTextMinutos.getText().toString();
                    int intHora;
                    int intMinutos;

                    // Each field needs at least two characters.
                    if (hora.length() != 0 && hora.length() != 1 && minutos.length() != 0 && minutos.length() != 1) {
                        intHora = Integer.parseInt(hora);
                        intMinutos = Integer.parseInt(minutos);

                        // Range check for a 24-hour time.
                        if (intHora < 24 && intMinutos < 60) {
                            // Raw strings joined with ':'.
                            String horaFinal = hora + ":" + minutos;

                            // MODIFICAR HORA EN SHARED_PREFERENCE.
                            SharedPreferences.Editor editor = dbNotificaciones.edit();
                            // Stored under desayunoHora.
                            editor.putString("desayunoHora", horaFinal);
                            editor.apply();

                            // Shows the new time at once.
                            desayuno_textView_hora.setText(horaFinal);

                            // MODIFICAMOS ALARMA EN ALARM_MANAGER.
                            if (desayuno_switchMaterial.isChecked()) {
                                // Hay que modificar la alarma (la hora de la alarma).
                                nuevaNotificacion(intHora, intMinutos, 4);
                            }

                            // Closes the dialog before reloading.
                            alertDialogHora.dismiss();
                            // Refrescamos para ver cambios en la ventana.
                            Fragment fragmentNotificaciones = new FragmentNotificaciones();
                            // Reload so the captured desayunoHora is the new value.
                            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();

                        } else {
                            // Range failure message.
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_datos_no_correctos), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Length failure message.
                        Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_error_digitos_hora), Toast.LENGTH_SHORT).show();
                    }

                });

                // Attaches the layout and shows the dialog.
                alertDialogHora.setView(popupMsg);
                alertDialogHora.show();
            });

            // Modificar hora: mediaManana
            mediaManana_textView_hora.setOnClickListener(view -> {

                // Same editor, for mediaManana.
                AlertDialog alertDialogHora = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_hora, null);

                EditText editTextHora = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora);
                EditText editTextMinutos = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_minutos);
                ImageView imgViewCorrect = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk);

                // Se guarda en un nuevo array el tiempo de la alarma (digito uno y digito 2, sin los dos puntos)
                String[] arrHoraFinal = mediaManana_textView_hora.getText().toString().split(":");

                // Se coloca el texto en los campos.
                editTextHora.setText(arrHoraFinal[0]);
                // Pre-fills from the mediaManana label.
                editTextMinutos.setText(arrHoraFinal[1]);

                // Save handler for mediaManana's time.
                imgViewCorrect.setOnClickListener(view1 -> {
                    String hora = editTextHora.getText().toString();
                    String minutos = editTextMinutos.getText().toString();
                    int intHora;
                    int intMinutos;

                    // Each field needs at least two characters.
                    if (hora.length() != 0 && hora.length() != 1 && minutos.length() != 0 && minutos.length() != 1) {
                        intHora = Integer.parseInt(hora);
                        intMinutos = Integer.parseInt(minutos);

                        // Range check for a 24-hour time.
                        if (intHora < 24 && intMinutos < 60) {
                            // Raw strings joined with ':'.
                            String horaFinal = hora + ":" + minutos;

                            // MODIFICAR HORA EN SHARED_PREFERENCE.
                            SharedPreferences.Editor editor = dbNotificaciones.edit();
                            // Stored under mediaMananaHora.
                            editor.putString("mediaMananaHora", horaFinal);
                            editor.apply();

                            // Shows the new time at once.
                            mediaManana_textView_hora.setText(horaFinal);

                            // MODIFICAMOS ALARMA EN ALARM_MANAGER.
                            if (mediaManana_switchMaterial.isChecked()) {
                                // Hay que modificar la alarma (la hora de la alarma).
                                nuevaNotificacion(intHora, intMinutos, 5);
                            }

                            // Closes the dialog before reloading.
                            alertDialogHora.dismiss();
                            // Refrescamos para ver cambios en la ventana.
                            Fragment fragmentNotificaciones = new FragmentNotificaciones();
                            // Reload to refresh the captured time.
                            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();

                        } else {
                            // Range failure message.
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_datos_no_correctos), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Length failure message.
                        Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_error_digitos_hora), Toast.LENGTH_SHORT).show();
                    }

                });

                // Attaches the layout and shows the dialog.
                alertDialogHora.setView(popupMsg);
                alertDialogHora.show();
            });

            // Modificar hora: comida
            comida_textView_hora.setOnClickListener(view -> {

                // Same editor, for comida.
                AlertDialog alertDialogHora = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_hora, null);

                EditText editTextHora = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora);
                EditText editTextMinutos = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_minutos);
                ImageView imgViewCorrect = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk);

                // Se guarda en un nuevo array el tiempo de la alarma (digito uno y digito 2, sin los dos puntos)
                String[] arrHoraFinal = comida_textView_hora.getText().toString().split(":");

                // Se coloca el texto en los campos.
                editTextHora.setText(arrHoraFinal[0]);
                // Pre-fills from the comida label.
                editTextMinutos.setText(arrHoraFinal[1]);

                // Save handler for comida's time.
                imgViewCorrect.setOnClickListener(view1 -> {
                    String hora = editTextHora.getText().toString();
                    String minutos = editTextMinutos.getText().toString();
                    int intHora;
                    int intMinutos;

                    // Each field needs at least two characters.
                    if (hora.length() != 0 && hora.length() != 1 && minutos.length() != 0 && minutos.length() != 1) {
                        intHora = Integer.parseInt(hora);
                        intMinutos = Integer.parseInt(minutos);

                        // Range check for a 24-hour time.
                        if (intHora < 24 && intMinutos < 60) {
                            // Raw strings joined with ':'.
                            String horaFinal = hora + ":" + minutos;

                            // MODIFICAR HORA EN SHARED_PREFERENCE.
                            SharedPreferences.Editor editor = dbNotificaciones.edit();
                            // Stored under comidaHora.
                            editor.putString("comidaHora", horaFinal);
                            editor.apply();

                            // Shows the new time at once.
                            comida_textView_hora.setText(horaFinal);

                            // MODIFICAMOS ALARMA EN ALARM_MANAGER.
                            if (comida_switchMaterial.isChecked()) {
                                // Hay que modificar la alarma (la hora de la alarma).
                                nuevaNotificacion(intHora, intMinutos,6);
                            }

                            // Closes the dialog before reloading.
                            alertDialogHora.dismiss();
                            // Refrescamos para ver cambios en la ventana.
                            Fragment fragmentNotificaciones = new FragmentNotificaciones();
                            // Reload to refresh the captured time.
                            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();

                        } else {
                            // Range failure message.
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_datos_no_correctos), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Length failure message.
                        Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_error_digitos_hora), Toast.LENGTH_SHORT).show();
                    }

                });

                // Attaches the layout and shows the dialog.
                alertDialogHora.setView(popupMsg);
                alertDialogHora.show();
            });

            // Modificar hora: merienda
            merienda_textView_hora.setOnClickListener(view -> {

                // Same editor, for merienda.
                AlertDialog alertDialogHora = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_hora, null);

                EditText editTextHora = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora);
                EditText editTextMinutos = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_minutos);
                ImageView imgViewCorrect = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk);

                // Se guarda en un nuevo array el tiempo de la alarma (digito uno y digito 2, sin los dos puntos)
                String[] arrHoraFinal = merienda_textView_hora.getText().toString().split(":");

                // Se coloca el texto en los campos.
                editTextHora.setText(arrHoraFinal[0]);
                // Pre-fills from the merienda label.
                editTextMinutos.setText(arrHoraFinal[1]);

                // Save handler for merienda's time.
                imgViewCorrect.setOnClickListener(view1 -> {
                    String hora = editTextHora.getText().toString();
                    String minutos = editTextMinutos.getText().toString();
                    int intHora;
                    int intMinutos;

                    // Each field needs at least two characters.
                    if (hora.length() != 0 && hora.length() != 1 && minutos.length() != 0 && minutos.length() != 1) {
                        intHora = Integer.parseInt(hora);
                        intMinutos = Integer.parseInt(minutos);

                        // Range check for a 24-hour time.
                        if (intHora < 24 && intMinutos < 60) {
                            // Raw strings joined with ':'.
                            String horaFinal = hora + ":" + minutos;

                            // MODIFICAR HORA EN SHARED_PREFERENCE.
                            SharedPreferences.Editor editor = dbNotificaciones.edit();
                            // Stored under meriendaHora.
                            editor.putString("meriendaHora", horaFinal);
                            editor.apply();

                            // Shows the new time at once.
                            merienda_textView_hora.setText(horaFinal);

                            // MODIFICAMOS ALARMA EN ALARM_MANAGER.
                            if (merienda_switchMaterial.isChecked()) {
                                // Hay que modificar la alarma (la hora de la alarma).
                                nuevaNotificacion(intHora, intMinutos, 7);
                            }

                            // Closes the dialog before reloading.
                            alertDialogHora.dismiss();
                            // Refrescamos para ver cambios en la ventana.
                            Fragment fragmentNotificaciones = new FragmentNotificaciones();
                            // Reload to refresh the captured time.
                            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();

                        } else {
                            // Range failure message.
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_datos_no_correctos), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Length failure message.
                        Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_error_digitos_hora), Toast.LENGTH_SHORT).show();
                    }

                });

                // Attaches the layout and shows the dialog.
                alertDialogHora.setView(popupMsg);
                alertDialogHora.show();
            });

            // Modificar hora: cena
            cena_textView_hora.setOnClickListener(view -> {

                // Same editor, for cena.
                AlertDialog alertDialogHora = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_hora, null);

                EditText editTextHora = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora);
                EditText editTextMinutos = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_minutos);
                ImageView imgViewCorrect = popupMsg.findViewById(R.id.fragmento_notificaciones_mod_hora_btnOk);

                // Se guarda en un nuevo array el tiempo de la alarma (digito uno y digito 2, sin los dos puntos)
                String[] arrHoraFinal = cena_textView_hora.getText().toString().split(":");

                // Se coloca el texto en los campos.
                editTextHora.setText(arrHoraFinal[0]);
                // Pre-fills from the cena label.
                editTextMinutos.setText(arrHoraFinal[1]);

                // Save handler for cena's time.
                imgViewCorrect.setOnClickListener(view1 -> {
                    String hora = editTextHora.getText().toString();
                    String minutos = editTextMinutos.getText().toString();
                    int intHora;
                    int intMinutos;

                    // Each field needs at least two characters.
                    if (hora.length() != 0 && hora.length() != 1 && minutos.length() != 0 && minutos.length() != 1) {
                        intHora = Integer.parseInt(hora);
                        intMinutos = Integer.parseInt(minutos);

                        // Range check for a 24-hour time.
                        if (intHora < 24 && intMinutos < 60) {
                            // Raw strings joined with ':'.
                            String horaFinal = hora + ":" + minutos;

                            // MODIFICAR HORA EN SHARED_PREFERENCE.
                            SharedPreferences.Editor editor = dbNotificaciones.edit();
                            // Stored under cenaHora.
                            editor.putString("cenaHora", horaFinal);
                            editor.apply();

                            // Shows the new time at once.
                            cena_textView_hora.setText(horaFinal);

                            // MODIFICAMOS ALARMA EN ALARM_MANAGER.
                            if (cena_switchMaterial.isChecked()) {
                                // Hay que modificar la alarma (la hora de la alarma).
                                nuevaNotificacion(intHora, intMinutos, 8);
                            }

                            // Closes the dialog before reloading.
                            alertDialogHora.dismiss();
                            // Refrescamos para ver cambios en la ventana.
                            Fragment fragmentNotificaciones = new FragmentNotificaciones();
                            // Reload to refresh the captured time.
                            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();

                        } else {
                            // Range failure message.
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_datos_no_correctos), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Length failure message.
                        Toast.makeText(getActivity(), getResources().getString(R.string.fragment_notificaciones_alarma_error_digitos_hora), Toast.LENGTH_SHORT).show();
                    }

                });

                // Attaches the layout and shows the dialog.
                alertDialogHora.setView(popupMsg);
                alertDialogHora.show();
            });

            // Modificar mensaje: desayuno
            desayuno_textView_description.setOnClickListener(view -> {
                // Message editors share one layout and differ only in the title, the default text
                // and the preference key. Saving changes only the stored text and sets no alarm.
                AlertDialog alertDialogMsg = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_msg, null);

                TextView nombreNotificacion = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_titulo);
                ImageView mod_msg_btnOk = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_btnOk);
                EditText mod_msg_editText = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_editMsgEt);

                // The title names the meal whose message is being edited.
                nombreNotificacion.setText(getResources().getString(R.string.desayuno));
                // With no saved message, the editor starts from the alert_receiver default
                // description for desayuno, so the user edits the default text instead of starting
                // from a blank field.
                if (desayunoMsg.equals("")) mod_msg_editText.setText(getResources().getString(R.string.alert_receiver_descripcion_desayuno));
                else mod_msg_editText.setText(desayunoMsg);

                // Saves whatever is in the field, with no length check.
                mod_msg_btnOk.setOnClickListener(view1 -> {
                    String msg = mod_msg_editText.getText().toString();

                    // MODIFICAR Mensaje EN SHARED_PREFERENCE.
                    SharedPreferences.Editor editor = dbNotificaciones.edit();
                    // An empty string can be stored here; the next load then treats it as no
                    // custom message, keeping the layout text on the row and the default text in
                    // this editor.
                    editor.putString("desayunoMsg", msg);
                    editor.apply();

                    // Dismissed before the reload replaces the fragment.
                    alertDialogMsg.dismiss();
                    // Refrescamos para ver cambios en la ventana.
                    Fragment fragmentNotificaciones = new FragmentNotificaciones();
                    // Reload so the row shows the new message and later edits start from it.
                    getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
                });

                // Attaches the layout and shows the dialog.
                alertDialogMsg.setView(popupMsg);
                alertDialogMsg.show();
            });

            // Modificar mensaje: mediaManana
            mediaManana_textView_description.setOnClickListener(view -> {
                // Same message editor, for mediaManana.
                AlertDialog alertDialogMsg = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_msg, null);

                TextView nombreNotificacion = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_titulo);
                ImageView mod_msg_btnOk = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_btnOk);
                EditText mod_msg_editText = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_editMsgEt);

                // Title for the mediaManana message.
                nombreNotificacion.setText(getResources().getString(R.string.media_manana));
                // An empty stored message falls back to the mediaManana default description.
                if (mediaMananaMsg.equals("")) mod_msg_editText.setText(getResources().getString(R.string.alert_receiver_descripcion_media_manana));
                else mod_msg_editText.setText(mediaMananaMsg);

                // Saves the field's text as it is.
                mod_msg_btnOk.setOnClickListener(view1 -> {
                    String msg = mod_msg_editText.getText().toString();

                    // MODIFICAR Mensaje EN SHARED_PREFERENCE.
                    SharedPreferences.Editor editor = dbNotificaciones.edit();
                    // Stored under mediaMananaMsg; an empty value means the default text on the
                    // next load.
                    editor.putString("mediaMananaMsg", msg);
                    editor.apply();

                    // Closes the dialog before reloading.
                    alertDialogMsg.dismiss();
                    // Refrescamos para ver cambios en la ventana.
                    Fragment fragmentNotificaciones = new FragmentNotificaciones();
                    // Reload to show the new message.
                    getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
                });

                // Attaches the layout and shows the dialog.
                alertDialogMsg.setView(popupMsg);
                alertDialogMsg.show();
            });

            // Modificar mensaje: comida
            comida_textView_description.setOnClickListener(view -> {
                // Same message editor, for comida.
                AlertDialog alertDialogMsg = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_msg, null);

                TextView nombreNotificacion = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_titulo);
                ImageView mod_msg_btnOk = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_btnOk);
                EditText mod_msg_editText = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_editMsgEt);

                // Title for the comida message.
                nombreNotificacion.setText(getResources().getString(R.string.comida));
                // An empty stored message falls back to the comida default description.
                if (comidaMsg.equals("")) mod_msg_editText.setText(getResources().getString(R.string.alert_receiver_descripcion_comida));
                else mod_msg_editText.setText(comidaMsg);

                // Saves the field's text as it is.
                mod_msg_btnOk.setOnClickListener(view1 -> {
                    String msg = mod_msg_editText.getText().toString();

                    // MODIFICAR Mensaje EN SHARED_PREFERENCE.
                    SharedPreferences.Editor editor = dbNotificaciones.edit();
                    // Stored under comidaMsg.
                    editor.putString("comidaMsg", msg);
                    editor.apply();

                    // Closes the dialog before reloading.
                    alertDialogMsg.dismiss();
                    // Refrescamos para ver cambios en la ventana.
                    Fragment fragmentNotificaciones = new FragmentNotificaciones();
                    // Reload to show the new message.
                    getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
                });

                // Attaches the layout and shows the dialog.
                alertDialogMsg.setView(popupMsg);
                alertDialogMsg.show();
            });

            // Modificar mensaje: merienda
            merienda_textView_description.setOnClickListener(view -> {
                // Same message editor, for merienda.
                AlertDialog alertDialogMsg = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_msg, null);

                TextView nombreNotificacion = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_titulo);
                ImageView mod_msg_btnOk = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_btnOk);
                EditText mod_msg_editText = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_editMsgEt);

                // Title for the merienda message.
                nombreNotificacion.setText(getResources().getString(R.string.merienda));
                // An empty stored message falls back to the merienda default description.
                if (meriendaMsg.equals("")) mod_msg_editText.setText(getResources().getString(R.string.alert_receiver_descripcion_merienda));
                else mod_msg_editText.setText(meriendaMsg);

                // Saves the field's text as it is.
                mod_msg_btnOk.setOnClickListener(view1 -> {
                    String msg = mod_msg_editText.getText().toString();

                    // MODIFICAR Mensaje EN SHARED_PREFERENCE.
                    SharedPreferences.Editor editor = dbNotificaciones.edit();
                    // Stored under meriendaMsg.
                    editor.putString("meriendaMsg", msg);
                    editor.apply();

                    // Closes the dialog before reloading.
                    alertDialogMsg.dismiss();
                    // Refrescamos para ver cambios en la ventana.
                    Fragment fragmentNotificaciones = new FragmentNotificaciones();
                    // Reload to show the new message.
                    getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
                });

                // Attaches the layout and shows the dialog.
                alertDialogMsg.setView(popupMsg);
                alertDialogMsg.show();
            });

            // Modificar mensaje: cena
            cena_textView_description.setOnClickListener(view -> {
                // Same message editor, for cena.
                AlertDialog alertDialogMsg = new AlertDialog.Builder(getActivity()).create();
                View popupMsg = getActivity().getLayoutInflater().inflate(R.layout.fragment_notificaciones_mod_msg, null);

                TextView nombreNotificacion = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_titulo);
                ImageView mod_msg_btnOk = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_btnOk);
                EditText mod_msg_editText = popupMsg.findViewById(R.id.fragment_notificaciones_mod_msg_editMsgEt);

                // Title for the cena message.
                nombreNotificacion.setText(getResources().getString(R.string.cena));
                // An empty stored message falls back to the cena default description.
                if (cenaMsg.equals("")) mod_msg_editText.setText(getResources().getString(R.string.alert_receiver_descripcion_cena));
                else mod_msg_editText.setText(cenaMsg);

                // Saves the field's text as it is.
                mod_msg_btnOk.setOnClickListener(view1 -> {
                    String msg = mod_msg_editText.getText().toString();

                    // MODIFICAR Mensaje EN SHARED_PREFERENCE.
                    SharedPreferences.Editor editor = dbNotificaciones.edit();
                    // Stored under cenaMsg.
                    editor.putString("cenaMsg", msg);
                    editor.apply();

                    // Closes the dialog before reloading.
                    alertDialogMsg.dismiss();
                    // Refrescamos para ver cambios en la ventana.
                    Fragment fragmentNotificaciones = new FragmentNotificaciones();
                    // Reload to show the new message.
                    getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
                });

                // Attaches the layout and shows the dialog.
                alertDialogMsg.setView(popupMsg);
                alertDialogMsg.show();
            });


        } else {

            // Cargamos de nuevo el Fragmento si se pasa por esta zona sin getActivity()
            Fragment fragmentNotificaciones = new FragmentNotificaciones();
            // With no activity, no handlers are attached and the blocks keep their layout
            // visibility; a new instance is committed so the screen is built again.
            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentNotificaciones).commit();
        }

        // The view is returned in both branches; in the no-activity branch it is the bare inflated
        // layout.
        return vista;

    }
}
