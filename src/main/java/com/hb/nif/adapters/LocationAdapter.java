/*
 * Lists locations as rows in which one location can be chosen with a radio button, and keeps that
 * choice in the shared Coffee object. Each bind sets the radio's checked state from Coffee's
 * stored location id and tags the radio with its Location. A tap on the row checks the radio, and
 * the checked-change listener then writes the new location id, name and address into Coffee,
 * rebinds the list and asks the fragment's HomeActivity to refresh. Each row also lists the
 * location's areas, rebuilt from scratch on every bind.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hb.coffee.model.Area;
import com.hb.coffee.model.Location;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.LocationFragment;
import com.hb.nif.R;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

    private List<Location> locations;

    private Coffee coffee;

    private LayoutInflater mInflater;
    /**
     * Supplies the activity for the refresh call and for preferences, and is flagged through
     * shouldRefresh when the chosen location changes.
     */
    private LocationFragment locationFrgament;

    public LocationAdapter(LocationFragment locationFragment, Coffee coffee, List<Location> locations) {

        this.coffee = coffee;
        this.locations = locations;
        this.locationFrgament = locationFragment;

        // The inflater is taken from the fragment's activity, so it is only set when the fragment
        // is attached at construction.
        if (locationFragment.getActivity() != null) {

            mInflater = (LayoutInflater) locationFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Exceptions while binding are printed and swallowed, and the row is returned as far as it
        // got bound.
        try {

            LocationAdapter.ViewHolder holder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.row_location, null);

                holder = new ViewHolder();

                holder.txtLocationName = (TextView) convertView.findViewById(R.id.txtLocationName);
                holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
                holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
                holder.imgCheckmark = (RadioButton) convertView.findViewById(R.id.checkMark);
                holder.lnrAreas = (LinearLayout) convertView.findViewById(R.id.lnrAreas);

                convertView.setTag(holder);

            } else {

                holder = (LocationAdapter.ViewHolder) convertView.getTag();
            }

            if (locations != null && locations.size() > 0) {

                Location location = (Location) getItem(position);

                if (location != null) {

                    // The tag is set before setChecked below. On a recycled row the previous
                    // listener is still attached and reads this tag, so any callback it fires sees
                    // the new location. The radio is checked only when the ids already match, so
                    // such a callback changes nothing.
                    holder.imgCheckmark.setTag(location);
                    holder.txtLocationName.setText(location.getLocation());
                    // The clicked view is the row itself, whose tag is the holder; checking an
                    // unchecked radio fires the checked-change listener, while tapping the row
                    // that is already chosen does nothing.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LocationAdapter.ViewHolder mHolder = (LocationAdapter.ViewHolder) v.getTag();

                            if (!mHolder.imgCheckmark.isChecked())
                                mHolder.imgCheckmark.setChecked(true);
                        }
                    });

                    holder.txtAddress.setText(location.getStreetName() + ", " + location.getPostalCode() + ", " + location.getCity());

                    String distance = location.getDistance();

                    holder.txtDistance.setText(distance);

                    // A case-insensitive match of ids decides which row shows as chosen.
                    if (coffee.getLocationId().equalsIgnoreCase(location.getId())) {

                        holder.imgCheckmark.setChecked(true);

                    } else {

                        holder.imgCheckmark.setChecked(false);
                    }

                    // Only a check acts, not an uncheck, and only when the tagged location differs
                    // from the stored one. For example, if Coffee holds id A and the row for B is
                    // tapped, B's id, name and an address of name, street and city are stored,
                    // notifyDataSetChanged rebinds so A's row unchecks, and the home activity
                    // refreshes.
                    holder.imgCheckmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if (isChecked) {

                                Location location = (Location) buttonView.getTag();

                                if (!coffee.getLocationId().equalsIgnoreCase(location.getId())) {

                                    coffee.setLocationId(location.getId());
                                    coffee.setLocation(location.getLocation());

                                    coffee.setProfileFullAddress(location.getLocation() + ", " + location.getStreetName() + ", " + location.getCity());

                                    notifyDataSetChanged();

                                    locationFrgament.shouldRefresh = true;
                                    ((HomeActivity) locationFrgament.getActivity()).refresh(true);


                                }
                            }
                        }
                    });

                    List<Area> areas = location.getAreas();

                    // Cleared first because a recycled row still holds the previous location's
                    // area views.
                    holder.lnrAreas.removeAllViews();

                    if (areas.size() > 0) {

                        for (int i = 0; i < areas.size(); i++) {

                            // Each area gets its own inflated view. Its label depends on the name:
                            // either of the two meeting room names shows the second of them, the
                            // name Automater shows a string resource, and any other name is shown
                            // as given.
                            View view = mInflater.inflate(R.layout.row_location_area, null);

                            if (!TextUtils.isEmpty(areas.get(i).getName()) && (areas.get(i).getName().equalsIgnoreCase("Meeting Room") || areas.get(i).getName().equalsIgnoreCase("M\u00f8derumsbooking"))) {

                                ((TextView) view.findViewById(R.id.txtAreaName)).setText("M\u00f8derumsbooking");

                            } else if(!TextUtils.isEmpty(areas.get(i).getName()) && areas.get(i).getName().equalsIgnoreCase("Automater")){
                                ((TextView) view.findViewById(R.id.txtAreaName)).setText(locationFrgament.getResources().getString(R.string.automater));
                            } else {

                                ((TextView) view.findViewById(R.id.txtAreaName)).setText(areas.get(i).getName());
                            }

                            // Meeting room areas are hidden for local logins
                            if (!TextUtils.isEmpty(areas.get(i).getName()) && (areas.get(i).getName().equalsIgnoreCase("Meeting Room") || areas.get(i).getName().equalsIgnoreCase("M\u00f8derumsbooking"))) {

                                // The flag comes from the default shared preferences; a flag that
                                // was never stored counts as false, so the meeting room area is
                                // shown.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(locationFrgament.getActivity());

                                if (!prefs.getBoolean("isLoginLocal", false))
                                    holder.lnrAreas.addView(view);

                            } else {

                                holder.lnrAreas.addView(view);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the first equal location's index, which equals the position unless an equal
        // location appears earlier in the list.
        return locations.indexOf(getItem(position));
    }

    private class ViewHolder {

        TextView txtLocationName, txtAddress, txtDistance;
        RadioButton imgCheckmark;
        LinearLayout lnrAreas;
    }
}
