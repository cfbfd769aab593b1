/*
 * Forwards a tapped drawer row's position to selectItem, which checks that row, closes the drawer
 * and notifies the host activity.
 */
package com.zalrazo.quakey;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    DrawerItemClickListener(NavigationDrawerFragment pmain) {
        this.fragment = pmain;
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.fragment.selectItem(position);
    }
}
