/*
 * Shows the user's weight log from the peso_estadisticas database: a list of all entries, newest
 * first, under a header that holds a line chart of the last 30 entries in time order and a notice
 * hidden once today's weight is recorded. onCreateView runs the queries once, building
 * FragmentProgresoEntidad rows for FragmentProgresoAdaptador and PointValue points for the chart.
 * The floating button opens a dialog that checks and inserts a weight, then replaces this fragment
 * with a new instance so every query runs again. Weights are stored as text and parsed with
 * Double.parseDouble when read back.
 */
package net.quadero.dietadash;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class FragmentProgreso extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vistaPrincipal = inflater.inflate(R.layout.fragment_progreso, container, false);

        // Without an activity there is no Context for the database or dialogs, so the else branch
        // only requests a fresh instance in the host container.
        if (getActivity() != null)
        {
            //obtener base datos
            try (AdminSQL adminFragmento = new AdminSQL(getActivity(), "peso_estadisticas", null, 1)) {
                SQLiteDatabase datosPeso = adminFragmento.getWritableDatabase();

                //boton agregar registro de peso
                FloatingActionButton fab = vistaPrincipal.findViewById(R.id.fab);
                fab.setOnClickListener(listener ->
                {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    View vista2 = getActivity().getLayoutInflater().inflate(R.layout.fragment_progreso_add, null);
                    EditText peso = vista2.findViewById(R.id.fragmento_progreso_addRegistroEt);
                    ImageView okBTN = vista2.findViewById(R.id.fragmento_progreso_addRegistroBtnOk);
                    okBTN.setOnClickListener(guardado ->
                    {
                        SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
                        String fechaStr = fecha.format(new Date());

                        // A decimal comma is stored as a point. The list and the chart read the
                        // weight back with Double.parseDouble, so text that is not a plain number
                        // is rejected.
                        String pesoStr = peso.getText().toString().replace(',', '.');
                        // Passes "72", "72.", "72.5" and ".5"; fails on "72.5.1", "-3", letters or
                        // empty text, which shows the toast and leaves the dialog open because
                        // dismiss is reached only on success.
                        if (pesoStr.matches("\\d+\\.?\\d*|\\.\\d+")) //si peso tiene valor
                        {
                            //inicializar base de datos
                            try (AdminSQL adminInsertarDato = new AdminSQL(getActivity(), "peso_estadisticas", null, 1)) {
                                SQLiteDatabase datosAgregar = adminInsertarDato.getWritableDatabase();

                                //Datos separados por columna
                                ContentValues insertarDatos = new ContentValues();
                                insertarDatos.put("fecha", fechaStr);
                                // The normalized text is what is stored, e.g. input "72,5" is
                                // saved as "72.5".
                                insertarDatos.put("peso", pesoStr);

                                //Insertar datos en tabla objetivo
                                datosAgregar.insert("peso_estadisticas", null, insertarDatos);

                                //cerrar dialog
                                alert.dismiss();

                                //recargar fragmento
                                FragmentProgreso progreso = new FragmentProgreso();
                                // The new instance reruns all queries, so the new entry shows at
                                // the top of the list and as the last chart point.
                                getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, progreso).commit();
                            }
                        }
                        else { //si peso no tiene valor
                            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_progreso_noValidos), Toast.LENGTH_SHORT).show();
                        }
                    });

                    alert.setView(vista2);
                    alert.show();
                });

                //lista con scroll para todos los registros
                ListView listaProgreso = vistaPrincipal.findViewById(R.id.fragmento_progreso_lista);
                //arraylist de entidades
                ArrayList<FragmentProgresoEntidad> registros = new ArrayList<>();
                //inflar cabecera en lista principal de fragmento
                View cabeceraDialog = getLayoutInflater().inflate(R.layout.fragment_progreso_header, listaProgreso,false);
                //mostrar grafica dentro del espacio de la cabecera de la lista
                LineChartView chart = cabeceraDialog.findViewById(R.id.fragment_progreso_chart);
                //ocultar aviso si ya hay registro del dia
                LinearLayout validador = cabeceraDialog.findViewById(R.id.fragment_progreso_ln_noRegistroHoy);

                // grafica
                List<PointValue> valoresPeso = new ArrayList<>();
                // valoresPeso is still empty here; it is filled from the second query further
                // down.
                Line grafica = new Line(valoresPeso).setColor(Color.parseColor("#343a3f"));


                //ordenar registros de mayor a menor
                Cursor ordenados = datosPeso.rawQuery("select id,fecha,peso from peso_estadisticas order by id desc", null);


                // Only the newest row is checked: the date part of its stamp is compared with
                // today's date in the same day/month/year format, so any entry made today, at any
                // time, hides the notice.
                if(ordenados.getCount()!=0)
                {
                    ordenados.moveToFirst();
                    // Splitting on the spaced dash leaves the date in element 0 and the time in
                    // element 1.
                    String[] fechaPeso = ordenados.getString(1).split(" - ");
                    SimpleDateFormat diaFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    String fechaActual = diaFecha.format(new Date());

                    if (fechaPeso[0].equals(fechaActual)) //comparar si hay algun registro del dia actual
                    {
                    validador.setVisibility(View.GONE);
                    }
                }
                //si hay datos en la tabla
                if (ordenados.moveToFirst())
                {


                    do
                    {
                        int peso_id = ordenados.getInt(0);
                        String peso_fecha = ordenados.getString(1);
                        double pesoPrecise = Double.parseDouble(ordenados.getString(2));
                        // Truncated, not rounded, to two decimals: 72.456 shows as "72.45 Kg" and
                        // 72.5 shows as "72.50 Kg".
                        BigDecimal pesoPreciso = BigDecimal.valueOf(pesoPrecise).setScale(2, RoundingMode.DOWN);
                        String peso_peso = pesoPreciso + " Kg";

                        FragmentProgresoEntidad datos = new FragmentProgresoEntidad(peso_fecha, peso_peso, peso_id);
                        registros.add(datos);
                    }
                    while(ordenados.moveToNext()); //mientras haya registros en tabla
                }
                ordenados.close();


                //mostrar grafica con los 30 ultimos registros de la lista
                Cursor ordenados2 = datosPeso.rawQuery("select id,peso from (select id,peso from peso_estadisticas order by id desc limit 30) order by id asc ", null);
                if(ordenados2.moveToFirst()) //mover cursor a primera posicion
                {
                    // The x value is the entry's index among those rows, from 0 up to at most 29,
                    // not its date, so points are spaced evenly whatever the gaps between entries.
                    int i = 0;
                    do
                    {
                        // The chart uses the full stored value, unlike the list, which truncates
                        // to two decimals.
                        float peso_grafica = (float) Double.parseDouble(ordenados2.getString(1));
                        valoresPeso.add(new PointValue(i,peso_grafica));
                        i++;
                    }
                    while(ordenados2.moveToNext()); //mientras haya registros en tabla
                }

                ordenados2.close();

                List<Line> lineasGrafica = new ArrayList<>();
                lineasGrafica.add(grafica);
                LineChartData datosGrafica = new LineChartData();
                datosGrafica.setLines(lineasGrafica);

                Axis ejeY = new Axis();
                ejeY.setTextColor(Color.parseColor("#343a3f"));

                datosGrafica.setAxisYLeft(ejeY);
                chart.setLineChartData(datosGrafica);
                // The chart's maximum viewport is copied and applied as both the maximum and the
                // current viewport, so the visible area covers the whole data range.
                Viewport viewport = new Viewport(chart.getMaximumViewport());
                chart.setMaximumViewport(viewport);
                chart.setCurrentViewport(viewport);
                // Added before setAdapter; the header takes ListView position 0 above the weight
                // entries.
                listaProgreso.addHeaderView(cabeceraDialog);

                //adaptador personalizado
                FragmentProgresoAdaptador adaptador = new FragmentProgresoAdaptador(getActivity(),registros);
                listaProgreso.setAdapter(adaptador); //establecer adaptador al listview
            } }
        else
        {
            // Returns the inflated layout empty while a new instance is committed to the host
            // container.
            FragmentProgreso progreso = new FragmentProgreso();
            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, progreso).commit();
        }
        return vistaPrincipal;
    }
}
