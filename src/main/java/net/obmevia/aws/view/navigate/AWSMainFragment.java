package net.obmevia.aws.view.navigate;

import android.support.v4.app.Fragment;

/**
 * Fragment type of the base screens' main and slide-menu panes.
 */
public class AWSMainFragment extends Fragment {
}
