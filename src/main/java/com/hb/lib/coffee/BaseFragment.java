package com.hb.lib.coffee;

import android.support.v4.app.Fragment;

/**
 * Base of the screens shown in HomeActivity's container. HomeActivity calls update() on the
 * screen in front when the data it shows has changed (the "update_data" broadcast).
 */
public abstract class BaseFragment extends Fragment {

    public abstract void update();
}
