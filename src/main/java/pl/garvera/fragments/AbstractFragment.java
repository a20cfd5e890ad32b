package pl.garvera.fragments;

import android.support.v4.app.Fragment;

/**
 * Bazowa klasa dla widoków w aplikacji.
 */
public abstract class AbstractFragment extends Fragment {
}
