/*
 * Fragment whose only work is inflating the fragment_explicacion layout, without attaching it to
 * the container.
 */
package net.quadero.dietadash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentExplicacion extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_explicacion, container, false);
    }
}
