/*
 * Inflates the fragment_otra_dieta layout as this fragment's view, without attaching it to the
 * container, and adds no further behaviour.
 */
package net.quadero.dietadash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentOtraDieta extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otra_dieta, container, false);
    }
}
