package net.quadero.dietadash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

/**
 * Adapter for the day list. Each row shows the day label plus the row id, a trophy only on
 * completed days, and a highlighted background on the current day.
 */
public class FragmentInicioAdaptadorLista extends BaseAdapter {

    private final Context context;
    private final ArrayList<FragmentInicioEntidadLista> listItems;

    public FragmentInicioAdaptadorLista(Context context, ArrayList<FragmentInicioEntidadLista> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FragmentInicioEntidadLista item = (FragmentInicioEntidadLista) getItem(position);

        // A fresh row is inflated on every call, so the hidden trophy and the highlight set below
        // never carry over to another day's row.
        convertView =  LayoutInflater.from(context).inflate(R.layout.fragment_inicio_objetos_lista, null);

        TextView numeroDia = convertView.findViewById(R.id.fragment_inicio_objetosLista_tvDia);
        ImageView trofeo = convertView.findViewById(R.id.fragment_inicio_objetosLista_iconComplete);
        LinearLayout layout = convertView.findViewById(R.id.fragment_inicio_objetosLista_lnl);

        //Declaramos los variables que se pondrán en el listview
        int dbDiaID = item.getDbDiaID();
        boolean completado = item.getDiaCompletado();
        boolean actual = item.getDiaActual();

        numeroDia.setText(context.getResources().getString(R.string.fragment_inicio_header_dia) + " " + dbDiaID);

        //Si el día no está completado le establecemos a View Gone para que no se muestre el trofeo
        if(!completado) {
            // The trophy is only ever hidden here. Completed rows keep whatever visibility the
            // layout gives it.
            trofeo.setVisibility(View.GONE);
        }

        //En el caso de que sea el día actual le cargamos el background para que se destaque
        if(actual) {
            // Only the current day gets the primary rounded background. Other rows keep the
            // layout's default look.
            layout.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.esquinas_redondeadas_primary, null));
            // White text is paired with the primary background so the day label stays readable.
            numeroDia.setTextColor(ContextCompat.getColor(context, R.color.Blanco)); //El texto lo tenemos que poner blanco (se ve mejor con el fondo)
        }

        return convertView;
    }
}
