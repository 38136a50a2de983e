package net.quadero.dietadash;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Home screen. On first run it seeds 30 diet days into dias_menus_dietas and reloads itself.
 * Afterwards it lists those days under a header, shows a no-progress notice, and counts
 * consecutive days of use for a reminder notification.
 */
public class FragmentInicio extends Fragment {

    /**
     * Set on pause, so that returning to this screen replaces it with a fresh instance and
     * rebuilds the list from the database with the current day states.
     */
    private boolean allowRefresh = false;

    @Override
    public void onResume() {
        super.onResume();

        if(allowRefresh) {
            FragmentInicio fragmentInicio = new FragmentInicio();
            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentInicio).commit();
            // The new instance starts with the flag false, so its own first onResume does not
            // trigger another reload.
            allowRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(!allowRefresh) {
            allowRefresh = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Infleamos la vista

        View rootView = inflater.inflate(R.layout.fragment_inicio, container, false);

        //Preferencias
        if(getActivity() != null) {

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("seguimiento_dieta", Context.MODE_PRIVATE);
            // dia_actual defaults to 1 and fecha_creacion to an empty string when no diet has been
            // created yet.
            int getDiaActual = sharedPreferences.getInt("dia_actual", 1);
            String getFecha = sharedPreferences.getString("fecha_creacion", "");


            // The helper is closed when this block ends, on both the seeding and the display path.
            try (AdminSQL admin = new AdminSQL(getActivity(), "dias_menus_dietas", null, 1)) {
                SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

                // An empty result means there is no diet yet, either on first run or after a
                // reset. The seeding branch then fills the table; otherwise the rows are listed.
                Cursor cursor = BaseDeDatos.rawQuery("select id,dia_finalizado from dias_menus_dietas", null);

                //Creamos el adaptador para el listView y el arrayList
                ArrayList<FragmentInicioEntidadLista> listaAdaptador = new ArrayList<>();

                //Si la consulta no devuelve nada
                if (cursor.getCount() == 0) {

                    //La tabla se asegurará de que no haya nada por si salta algún error (modificaciones por ejemplo)
                    BaseDeDatos.execSQL("delete from dias_menus_dietas");

                    //Borramos las secuencias autoincrementables
                    BaseDeDatos.execSQL("delete from sqlite_sequence where name='dias_menus_dietas'");

                    //Llamamos a la clase donde están las específicas de las dietas y creamos un array por cada comida
                    listaComidas allcomidas = new listaComidas();

                    int[] diaDesayunoResult = allcomidas.dietaDesayuno;
                    int[] diaMedioResult = allcomidas.dietaMediaManana;
                    int[] diaComidaResult = allcomidas.dietaComida;
                    int[] diaMeriendaResult = allcomidas.dietaMerienda;
                    int[] diaCenaResult = allcomidas.dietaCena;

                    //Comprobamos el número de opciones que tiene cada comida
                    int totalDesayuno = diaDesayunoResult.length - 1;
                    int totalMedio = diaMedioResult.length - 1;
                    int totalComida = diaComidaResult.length - 1;
                    int totalMerienda = diaMeriendaResult.length - 1;
                    int totalCena = diaCenaResult.length - 1;

                    //Ahora guardaremos la fecha actual para que quede registrado cuando comenzó la dieta
                    String myFormat = "dd/MM/yyyy";
                    // Stored as dd/MM/yyyy in the device locale, and shown as-is in the header.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.getDefault());
                    String fechaCreacion = dateFormat.format(new Date());

                    //Guardaremos en las variables la fecha de creación y el día actual
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("dia_actual", 1);
                    editor.putString("fecha_creacion", fechaCreacion);
                    editor.apply();

                    // Each meal id starts at 1 and, with total = length - 1, cycles through
                    // 1..length-1, so index 0 of the arrays is never stored. With a 6-entry array
                    // the ids go 1,2,3,4,5,1,2,... An array of length 1 or 2 stores 1 every day.
                    int usarDesayuno = 1;
                    int usarMedio = 1;
                    int usarComida = 1;
                    int usarMerienda = 1;
                    int usarCena = 1;

                    //Creamos la dieta que durará 30 días y la rellenamos en la base de datos
                    for (int i = 1; i <= 30; i++) {

                        // Because sqlite_sequence was cleared above, the row inserted in iteration
                        // i gets id i. The listing relies on this when it compares row ids with
                        // dia_actual.
                        ContentValues contentValues = new ContentValues();

                        // Each day starts with empty "_editado" texts, the list ids chosen for its
                        // five meals, and dia_finalizado 0 (not completed).
                        contentValues.put("id_fase_dieta", 0);
                        contentValues.put("desayuno_editado", "");
                        contentValues.put("desayuno_id_lista", usarDesayuno);
                        contentValues.put("media_manana_editado", "");
                        contentValues.put("media_manana_id_lista", usarMedio);
                        contentValues.put("comida_editado", "");
                        contentValues.put("comida_id_lista", usarComida);
                        contentValues.put("merienda_editado", "");
                        contentValues.put("merienda_id_lista", usarMerienda);
                        contentValues.put("cena_editado", "");
                        contentValues.put("cena_id_lista", usarCena);
                        contentValues.put("dia_finalizado", 0);

                        //Ingresamos lo que hemos rellenado anteriormente
                        BaseDeDatos.insert("dias_menus_dietas", null, contentValues);

                        //En cada una de los días debemos cambiar de comidas para que no sean los mismos días todos los menús
                        usarDesayuno = usarDesayuno + 1;
                        usarMedio = usarMedio + 1;
                        usarComida = usarComida + 1;
                        usarMerienda = usarMerienda + 1;
                        usarCena = usarCena + 1;

                        //Si algunas de las comidas del día se pasan del número de la lista debemos de resetearlo
                        if (usarDesayuno > totalDesayuno) {
                            usarDesayuno = 1;
                        }
                        if (usarMedio > totalMedio) {
                            usarMedio = 1;
                        }
                        if (usarComida > totalComida) {
                            usarComida = 1;
                        }
                        if (usarMerienda > totalMerienda) {
                            usarMerienda = 1;
                        }
                        if (usarCena > totalCena) {
                            usarCena = 1;
                        }
                    }

                    //Lo cerramos
                    BaseDeDatos.close();

                    //Y creamos el fragment para recargarlo
                    FragmentInicio fragmentInicio = new FragmentInicio();
                    // The list is not built in this pass. The new instance runs onCreateView
                    // again, finds the 30 rows and takes the display branch, while the rootView
                    // returned here stays empty.
                    getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentInicio).commit();

                } else {        /*LA DIETA YA EXISTE Y SE MUESTRA NORMALMENTE, OBTENEMOS TODOS LOS DÍAS*/

                    /********************************** FRAGMENT DIETA PRINCIPAL ***********************************************************************/

                    /*Añadiremos un listview para mostrar los días, marcando los completados, el día actual y los
                     *no realizados e incluyendo la duración de la dieta y la fecha de inicio en el header*/

                    ListView lstInicio = rootView.findViewById(R.id.fragment_inicio_principal_lista_dias);

                    //inflamos la cabecera de la listview (solo se muestra una vez)
                    View header = getLayoutInflater().inflate(R.layout.fragment_inicio_objetos_lista_header, lstInicio, false);

                    //Variable para contol de visibilidad del layout de mensaje
                    LinearLayout lnlMsgProgreso = header.findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso);
                    ImageView lnlCloseMsgProgreso = header.findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso_closeLnl);

                    //Declaramos elementos de la cabecera del listView
                    LinearLayout btnReload = header.findViewById(R.id.fragment_inicio_lnl_reloadDieta);
                    TextView duracion = header.findViewById(R.id.fragment_inicio_tvDuracionDieta);
                    TextView fechaInicio = header.findViewById(R.id.fragment_inicio_tvFechaInicio);
                    LinearLayout btnCompleted = header.findViewById(R.id.fragment_inicio_lnlDietaCompletada);

                    //Control de preferencias para mensaje aviso sin actualizaciones en progreso
                    SharedPreferences prefNoProgreso = getActivity().getSharedPreferences("dbAjustes", Context.MODE_PRIVATE);
                    // Holds the dd/MM/yyyy date on which the user closed the no-progress notice,
                    // or an empty string if it was never closed.
                    String prefFechaNoProgreso = prefNoProgreso.getString("fechaAvisoNoProgreso", "");

                    //Obtenemos fecha actual
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    Date currentDate = new Date();
                    // This uses the same format as the stored dates, so plain string equality
                    // compares calendar days.
                    String fechaActualPref = sdf.format(currentDate);

                    //Cargamos esta acción para que al pulsar sobre el mensaje cambie el BottomNavigationMenu al indicado
                    lnlMsgProgreso.setOnClickListener(view -> {
                        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
                        bottomNavigationView.setSelectedItemId(R.id.nav_progreso); //cargamos el navView en el apartado nav_progreso
                    });

                    //Cargamos este apartado para el cerrar el mensaje
                    lnlCloseMsgProgreso.setOnClickListener(view -> {
                        //aplicaremos la fecha actual para que no vuelva a salir este mensaje
                        SharedPreferences.Editor editor = prefNoProgreso.edit();
                        // Closing hides the notice only for today. It comes back on a later day if
                        // no weight has been logged for that day.
                        editor.putString("fechaAvisoNoProgreso", fechaActualPref);
                        editor.apply();

                        lnlMsgProgreso.setVisibility(View.GONE);
                    });

                    //Comprobación para mensajes informativo sin progreso en la dieta

                    try (AdminSQL adminSQL = new AdminSQL(getActivity(), "peso_estadisticas", null, 1)) {
                        SQLiteDatabase db = adminSQL.getReadableDatabase();

                        // Takes the latest weight entry by id. Its fecha is stored as "date -
                        // time", and only the date part is compared with today.
                        Cursor fila = db.rawQuery("select fecha, peso from peso_estadisticas order by id desc limit 1", null);

                        // The notice is shown when no weight is logged for today (or none exists
                        // at all) and it was not dismissed today.
                        if (fila.getCount() == 0) {
                            if (prefFechaNoProgreso.equals(fechaActualPref)) {
                                lnlMsgProgreso.setVisibility(View.GONE);
                            } else {
                                lnlMsgProgreso.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fila.moveToFirst();
                            String fechaUltima = fila.getString(0).split(" - ")[0];
                            if (fechaUltima.equals(fechaActualPref)) {
                                lnlMsgProgreso.setVisibility(View.GONE);
                            } else {
                                if (prefFechaNoProgreso.equals(fechaActualPref)) {
                                    lnlMsgProgreso.setVisibility(View.GONE);
                                } else {
                                    lnlMsgProgreso.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        //Cerramos el cursor
                        fila.close();
                    }

                    // A dia_actual above 30 means every day has been passed. The completed banner
                    // is shown in addition to the list.
                    if (getDiaActual > 30) {
                        //Establecemos la visibilidad a Visible el layout que muestra: Dieta Completada
                        btnCompleted.setVisibility(View.VISIBLE);
                    }

                    //Editamos los elementos
                    duracion.setText(30 + " " + getResources().getString(R.string.fragment_inicio_header_duracionDiasDieta));
                    fechaInicio.setText(getFecha);

                    //Permitimos que cuando seleccione este botón se reinice la dieta
                    btnReload.setOnClickListener(view -> {

                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                        builder.setTitle(getResources().getString(R.string.fragment_inicio_header_deleteDietaTitulo)); //mensaje para avisar al usuario que perderá todo el progreso de la dieta
                        builder.setMessage(getResources().getString(R.string.fragment_inicio_header_deleteDietaMsg));

                        //Obligamos a pulsar un botón del alert dialog
                        builder.setCancelable(false);

                        // An empty handler, so the dialog just closes and nothing changes.
                        builder.setNegativeButton(R.string.fragment_inicio_header_deleteDietaNo, (dialog, which) -> { /*Sin acción al pulsar (continua como estaba)*/ });

                        builder.setPositiveButton(R.string.fragment_inicio_header_deleteDietaSi, (dialog, which) -> {

                            //Restablecemos preferencias
                            SharedPreferences.Editor editor1 = sharedPreferences.edit();
                            // The table is emptied next, so the reload takes the seeding branch,
                            // which writes dia_actual 1 and today's date again.
                            editor1.putInt("dia_actual", 0);
                            editor1.putString("fecha_creacion", "");
                            editor1.apply();

                            //Ahora borramos todos los campos de la base de datos
                            //Hacemos la consulta a la base de datos para que en la función borremos todo en la tabla que estamos
                            try (AdminSQL adminTablasCurso1 = new AdminSQL(getActivity(), "dias_menus_dietas", null, 1)) {
                                SQLiteDatabase database = adminTablasCurso1.getWritableDatabase();

                                //La tabla se asegurará de que no haya nada por si salta algún error (modificaciones por ejemplo)
                                database.execSQL("delete from dias_menus_dietas");

                                //Borramos las secuencias autoincrementables
                                database.execSQL("delete from sqlite_sequence where name='dias_menus_dietas'");

                                //Ahora que todo está eliminado cargamos de nuevo el fragmento actual para que se hagan todas las consultas correspondientes
                                FragmentInicio fragmentInicio1 = new FragmentInicio();
                                // The new instance finds the emptied table and seeds a fresh
                                // 30-day diet.
                                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentInicio1).commit();
                            }
                        });
                        //Finalmente mostramos todo el dialog
                        builder.show();
                    });

                    //Realizamos la consulta y editamos las listas
                    if (cursor.moveToFirst()) {

                        do {

                            //Dia en el que nos encontramos
                            int diaID = cursor.getInt(0);

                            //Si tiene 0 no está completado
                            int diaFinalizado = cursor.getInt(1);

                            // The current day is checked first, so it is highlighted even if
                            // completed and never shows the trophy. Rows with a dia_finalizado
                            // other than 0 or 1 are left out of the list.
                            if (diaID == getDiaActual) {
                                listaAdaptador.add(new FragmentInicioEntidadLista(diaID, false, true));
                            } else if (diaFinalizado == 0) {
                                listaAdaptador.add(new FragmentInicioEntidadLista(diaID, false, false));
                            } else if (diaFinalizado == 1) {
                                listaAdaptador.add(new FragmentInicioEntidadLista(diaID, true, false));
                            }

                        } while (cursor.moveToNext());
                    }

                /*Nos vamos al adaptador de entidades para que lo cree y le decimos el nombre del adaptador que usaremos
                 *(cuando pulsemos a un ítem se leerá mediante el get al igual que en el recycler)*/

                    FragmentInicioAdaptadorLista adaptadorLista = new FragmentInicioAdaptadorLista(getActivity(), listaAdaptador);

                    //Establecemos la cabecera del listview
                    lstInicio.addHeaderView(header);

                    //Y lo establecemos directamente al listView
                    lstInicio.setAdapter(adaptadorLista);

                    //Establecemos el botón

                    lstInicio.setOnItemClickListener((parent, view, position, id) -> {

                        //La cabecera ocupa la posición 0, así que al pulsarla no lanzamos el intent
                        if(position != 0) {

                            //Lanzaremos el intent de igual manera que en el fragment de diario personal
                            //Recogemos la posición según aparezca en la lista (sin contar con la cabecera ya que sino las posiciones no coincidirían entre adaptador y base de datos)
                            Intent pasarID = new Intent(getActivity(), SeguimientoDieta.class);

                            //Pasamos el ID del día (dbDiaID, el mismo que en la base de datos)
                            //Por la cabecera le restamos 1 a la posición
                            pasarID.putExtra("idDB", listaAdaptador.get(position - 1).getDbDiaID());
                            startActivity(pasarID); //Lanzamos el intent
                        }
                    });

                    /*Ahora comprobamos los días seguidos de uso para enviar el recordatorio*/

                    //Declaramos el sharedpreference con el name == dbNotificaciones y cargamos el número de notificaciones
                    SharedPreferences sharedPrefActualizacion = getActivity().getSharedPreferences("dbNotificaciones", Context.MODE_PRIVATE);

                    //Nos cargamos los datos que tenemos almacenados de la preference
                    //Comprobamos fechas para enviar recordatorio diario
                    boolean disponibleDias = sharedPrefActualizacion.getBoolean("recordDiasStatus", false);
                    // recordDiasContador counts consecutive days on which this screen was opened.
                    // recordDiasUltimaFecha is the last day counted.
                    int contadorNotificaciones = sharedPrefActualizacion.getInt("recordDiasContador", 0);
                    String fechaUltima = sharedPrefActualizacion.getString("recordDiasUltimaFecha", "");

                    if (disponibleDias) {
                        //Obtenemos la fecha actual y la fecha de ayer, lo convertiremos a string para comparar solo la fecha (dd/mm/yyyy)
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                        Date actual = new Date();
                        // This is 24 hours before now. It is formatted like today so that only the
                        // calendar date is compared.
                        long ayer = currentDate.getTime() + TimeUnit.DAYS.toMillis(-1);

                        String myFechaActualString = format.format(actual);
                        String myFechaAyerString = format.format(new Date(ayer));

                        // Opening again on the same day changes nothing. Opening on the day after
                        // the last counted day adds one. Any other gap, including first use with
                        // an empty date, restarts the count at 1 with today's date.
                        SharedPreferences.Editor editor = sharedPrefActualizacion.edit();

                        //Comprobamos si la última fecha es la de ayer o la de hoy
                        if (fechaUltima.equals(myFechaAyerString) || fechaUltima.equals(myFechaActualString)) {
                            //Si la fecha de ayer es igual permitimos sumar a las notificaciones
                            if (fechaUltima.equals(myFechaAyerString)) {
                                //Sumamos un día al contador ya que la última fecha es la de ayer
                                int notificacionesNuevas = contadorNotificaciones + 1;

                                //Cuando tengamos al menos 2 días seguidos lanzaremos la notificación
                                if (notificacionesNuevas > 1) {

                                    //Establecemos la notificación y cambiamos valores de shared preferences
                                    editor.putString("recordDiasUltimaFecha", myFechaActualString);
                                    // The reminder fires from the second consecutive day on. For
                                    // example, a counter of 1 yesterday becomes 2 today, and the
                                    // notification text contains 2. The counter is saved before
                                    // any permission check.
                                    editor.putInt("recordDiasContador", notificacionesNuevas);
                                    editor.apply();

                                    // Notification channels exist only from Android 8 (O). Earlier
                                    // versions ignore the channel id given to the builder.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        String CHANNEL_ID = "record_dias";
                                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                                        NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);
                                        notificationManager.createNotificationChannel(channel);
                                    }

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), getResources().getString(R.string.fragment_inicio_notificacion_channel));
                                    builder.setContentTitle(getResources().getString(R.string.fragment_inicio_notificacion_dias_titulo));
                                    builder.setContentText(getResources().getString(R.string.fragment_inicio_notificacion_dias_contenido_1) + " " + notificacionesNuevas + " " + getResources().getString(R.string.fragment_inicio_notificacion_dias_contenido_2));
                                    builder.setSmallIcon(R.drawable.ic_baseline_edit_note_24);

                                    // From Android 13 (TIRAMISU) POST_NOTIFICATIONS must be
                                    // granted at runtime. Without it nothing is posted, but the
                                    // counter has already been updated.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                            // The fixed id 1 makes each new reminder replace the
                                            // previous one instead of stacking.
                                            NotificationManagerCompat.from(getActivity()).notify(1, builder.build());
                                        }
                                    } else {
                                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED) {
                                            NotificationManagerCompat.from(getActivity()).notify(1, builder.build());
                                        }
                                    }
                                } else {
                                    //Guardamos la fecha actual y el nuevo contador sin lanzar la notificación
                                    editor.putString("recordDiasUltimaFecha", myFechaActualString);
                                    editor.putInt("recordDiasContador", notificacionesNuevas);
                                    editor.apply();
                                }
                            }
                        } else {
                            //Si la última fecha no es ni la de ayer ni la de hoy se reestablecen los valores
                            editor.putString("recordDiasUltimaFecha", myFechaActualString);
                            editor.putInt("recordDiasContador", 1);
                            editor.apply();
                        }
                    }
                }
                // The cursor is closed after either branch, once the rows have been read into
                // listaAdaptador.
                cursor.close();
            }
        } else {
            //Cargamos el fragment desde 0 si la actividad devuelve null
            FragmentInicio fragmentInicio1 = new FragmentInicio();
            // Without an activity, no preferences or database can be opened. A new instance
            // replaces this one, and the empty layout is returned.
            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragmentInicio1).commit();
        }

        return rootView;
    }
}
