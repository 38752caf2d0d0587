/*
 * Binds a list of charging posts to list rows, one row per post, showing its title, address,
 * distance and up to four socket icons. The inflater comes from the fragment's activity at
 * construction. getView takes a row's ViewHolder from the view tag, rebinds the text, then resets
 * the socket icons and sets them again from the post's socket list. getCount, getItem and
 * getItemId all read the list field, which is the list passed to the constructor, so changes to
 * that list show on the next rebind.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.coffee.model.CarChargingPostSocket;
import com.hb.coffee.model.CarChargingPosts;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.R;
import com.hb.nif.carcharging.ChargingStationFragment;

import java.util.List;

public class ChargingStationAdapter extends BaseAdapter {

    /**
     * Backing list, held as passed in; every position lookup goes straight to it.
     */
    private List<CarChargingPosts> carChargingPostsList;
    private LayoutInflater mInflater;
    private Coffee coffee;
    private ChargingStationFragment chargingFragment;

    public ChargingStationAdapter(ChargingStationFragment chargingFragment, Coffee coffee, List<CarChargingPosts> carChargingPostsList) {
        this.coffee = coffee;
        this.carChargingPostsList = carChargingPostsList;
        this.chargingFragment = chargingFragment;

        // mInflater stays null when the fragment is detached; getView then inflates from the
        // parent's context.
        if (chargingFragment.getActivity() != null) {
            mInflater = (LayoutInflater) chargingFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any other exception in binding is printed and swallowed, leaving the row partly bound.
        try {
            ViewHolder holder;

            // A new row is inflated and its views are looked up once; the holder stored as the tag
            // lets recycled rows skip the findViewById calls.
            if (convertView == null) {

                convertView = (mInflater != null ? mInflater : LayoutInflater.from(parent.getContext())).inflate(R.layout.row_charging_stations, null);

                holder = new ViewHolder();

                holder.txtStationName = (TextView) convertView.findViewById(R.id.txtStationName);
                holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
                holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);

                holder.imgRound1 = (ImageView) convertView.findViewById(R.id.imageR1);
                holder.imgRound2 = (ImageView) convertView.findViewById(R.id.imageR2);
                holder.imgRound3 = (ImageView) convertView.findViewById(R.id.imageR3);
                holder.imgRound4 = (ImageView) convertView.findViewById(R.id.imageR4);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The position indexes straight into the backing list, so it must be below getCount.
            CarChargingPosts mcarChargingPost = (CarChargingPosts) getItem(position);

            String title = mcarChargingPost.getPostTitle();

            // The fixed prefix is removed wherever it occurs in the title, since replace drops
            // every occurrence; a title made of the prefix followed by a station name shows just
            // the station name. An empty or null title is set as it is.
            if (!TextUtils.isEmpty(title) && title.contains("EVergreen ladestander - ")) {
                title = title.replace("EVergreen ladestander - ", "");
            }

            holder.txtStationName.setText(title);
            // Street, house and city are joined with commas; a null part shows as the text null
            // through string concatenation.
            holder.txtAddress.setText(mcarChargingPost.getPostStreet() + ", " + mcarChargingPost.getPostHouse() + ", " + mcarChargingPost.getPostCity());

            holder.txtDistance.setText(mcarChargingPost.getPostDistance());

            List<CarChargingPostSocket> sockets = mcarChargingPost.getSocketList();

            // All icons are hidden first, so a recycled row keeps no icons from an earlier post.
            holder.imgRound1.setVisibility(View.GONE);
            holder.imgRound2.setVisibility(View.GONE);
            holder.imgRound3.setVisibility(View.GONE);
            holder.imgRound4.setVisibility(View.GONE);

            if (sockets != null && sockets.size() > 0) {

                // Each socket is matched to an icon by its parsed number, not by its list index: a
                // socket numbered 2 sets the second icon wherever it sits in the list. Numbers
                // outside 1 to 4 show nothing, and if two sockets share a number the later one
                // sets that icon's drawable.
                for (int i = 0; i < sockets.size(); i++) {

                    CarChargingPostSocket socket = sockets.get(i);

                    if (socket != null) {

                        int socketNo;
                        // A socket number that is null or not an integer skips just that socket;
                        // the remaining sockets still get their icons.
                        try {
                            socketNo = Integer.parseInt(socket.getSocketNumber());
                        } catch (NumberFormatException nfe) {
                            continue;
                        }

                        // Status "3" shows the online drawable; every other status, including
                        // empty or missing, shows offline.
                        if ("3".equalsIgnoreCase(socket.getSocketStatus())) {

                            // For example, a socket numbered 3 with status "3" makes the third
                            // icon visible with the online drawable.
                            if (socketNo == 1) {
                                holder.imgRound1.setVisibility(View.VISIBLE);
                                holder.imgRound1.setBackgroundResource(R.drawable.online);
                            } else if (socketNo == 2) {
                                holder.imgRound2.setVisibility(View.VISIBLE);
                                holder.imgRound2.setBackgroundResource(R.drawable.online);
                            } else if (socketNo == 3) {
                                holder.imgRound3.setVisibility(View.VISIBLE);
                                holder.imgRound3.setBackgroundResource(R.drawable.online);
                            } else if (socketNo == 4) {
                                holder.imgRound4.setVisibility(View.VISIBLE);
                                holder.imgRound4.setBackgroundResource(R.drawable.online);
                            }
                        } else {

                            if (socketNo == 1) {
                                holder.imgRound1.setVisibility(View.VISIBLE);
                                holder.imgRound1.setBackgroundResource(R.drawable.offline);
                            } else if (socketNo == 2) {
                                holder.imgRound2.setVisibility(View.VISIBLE);
                                holder.imgRound2.setBackgroundResource(R.drawable.offline);
                            } else if (socketNo == 3) {
                                holder.imgRound3.setVisibility(View.VISIBLE);
                                holder.imgRound3.setBackgroundResource(R.drawable.offline);
                            } else if (socketNo == 4) {
                                holder.imgRound4.setVisibility(View.VISIBLE);
                                holder.imgRound4.setBackgroundResource(R.drawable.offline);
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
        return carChargingPostsList.size();
    }

    @Override
    public Object getItem(int position) {
        return carChargingPostsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the index of the first equal post, so the id equals the position unless
        // an equal post appears earlier in the list.
        return carChargingPostsList.indexOf(getItem(position));
    }

    /**
     * Caches a row's views; it is created once per inflated row and kept as that row's tag.
     */
    private class ViewHolder {

        TextView txtStationName, txtAddress, txtDistance;

        ImageView imgRound1, imgRound2, imgRound3, imgRound4;
    }
}
