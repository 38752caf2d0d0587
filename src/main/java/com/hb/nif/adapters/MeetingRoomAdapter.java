/*
 * Shows meeting rooms as the rows of a single section in a sectioned list, with a status header
 * wherever room availability starts a new group and a divider line hidden at group ends.
 * getRowView reads each room and the room before it from the room list, so rooms of equal
 * availability that sit next to each other share one header. For the dividers to fall at the end
 * of the available group, availableRoomListSize must give the count of leading available rows.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.customviews.headerlistview.SectionAdapter;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.Room;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.R;
import com.hb.nif.meetingroom.MeetingRoomFragment;

import java.util.List;

public class MeetingRoomAdapter extends SectionAdapter {

    private List<Room> rooms;
    private List<Location> locations;

    private MeetingRoomFragment context;

    private Coffee coffee;

    private LayoutInflater mInflater;
    /**
     * Count of rows in the available group; the row at this count minus one hides its divider.
     */
    private int availableRoomListSize;

    public MeetingRoomAdapter(MeetingRoomFragment context, Coffee coffee, List<Room> rooms, int availableRoomListSize) {

        super();
        this.context = context;
        this.rooms = rooms;
        this.coffee = coffee;
        this.availableRoomListSize = availableRoomListSize;

        if (context.getActivity() != null) {

            mInflater = (LayoutInflater) context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int numberOfSections() {
        return 1;
    }

    /**
     * Every room is a row of the one section.
     */
    @Override
    public int numberOfRows(int section) {
        return rooms.size();
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {

        MeetingRoomAdapter.ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.row_meeting_room, null);

            holder = new MeetingRoomAdapter.ViewHolder();

            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtStatusTitle);

            holder.relTitle = (RelativeLayout) convertView.findViewById(R.id.relHeader);
            holder.txtRoomName = (TextView) convertView.findViewById(R.id.txtRoomName);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txtRoomAvailableTimeStatus);

            convertView.setTag(holder);
        } else {

            holder = (MeetingRoomAdapter.ViewHolder) convertView.getTag();
        }

        // The row indexes straight into the room list with no section offset, which works because
        // there is only one section.
        Room room = rooms.get(row);

        // The first row's header is hidden first, then shown for a known availability.
        if (row == 0) {

            holder.relTitle.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(room.getRoomAvaibility())) {

                if (room.getRoomAvaibility().equalsIgnoreCase("available")) {

                    holder.relTitle.setVisibility(View.VISIBLE);
                    holder.txtTitle.setText(context.getString(R.string.available));

                } else if (room.getRoomAvaibility().equalsIgnoreCase("unavailable")) {

                    holder.relTitle.setVisibility(View.VISIBLE);
                    holder.txtTitle.setText(context.getString(R.string.occupied));
                }
            }
        } else {

            // A header is shown where the availability changes from the previous row
            if (!TextUtils.isEmpty(room.getRoomAvaibility()) && !room.getRoomAvaibility().equalsIgnoreCase(rooms.get(row - 1).getRoomAvaibility())) {

                // For example, availabilities available, available, unavailable give a header with
                // the available string on row 0, a header with the occupied string on row 2, and a
                // hidden header on row 1. A null previous availability counts as a change.
                if (room.getRoomAvaibility().equalsIgnoreCase("available")) {

                    holder.relTitle.setVisibility(View.VISIBLE);
                    holder.txtTitle.setText(context.getString(R.string.available));

                } else if (room.getRoomAvaibility().equalsIgnoreCase("unavailable")) {

                    holder.relTitle.setVisibility(View.VISIBLE);
                    holder.txtTitle.setText(context.getString(R.string.occupied));
                }

            } else {

                holder.relTitle.setVisibility(View.GONE);
            }
        }

        // For example, with five rooms and availableRoomListSize 3, rows 2 and 4 hide the divider
        // and rows 0, 1 and 3 show it. A size of 0 matches no row, so only the last row hides it.
        if (row == availableRoomListSize - 1) {

            convertView.findViewById(R.id.viewlastline).setVisibility(View.INVISIBLE);

        } else if (row == rooms.size() - 1) {

            if (convertView.findViewById(R.id.viewlastline).getVisibility() == View.VISIBLE) {

                convertView.findViewById(R.id.viewlastline).setVisibility(View.INVISIBLE);
            }
        } else {

            convertView.findViewById(R.id.viewlastline).setVisibility(View.VISIBLE);
        }

        holder.txtRoomName.setText(room.getName());
        holder.txtStatus.setText(room.getRoomStatus());

        // A status starting with the literal prefix checked here gets the offline drawable; any
        // other status, including an empty or null one, gets online.
        if (!TextUtils.isEmpty(room.getRoomStatus()) && room.getRoomStatus().startsWith("Unavavaible")) {

            convertView.findViewById(R.id.imgAvailableTag).setBackgroundResource(R.drawable.offline);

        } else {

            convertView.findViewById(R.id.imgAvailableTag).setBackgroundResource(R.drawable.online);
        }

        return convertView;
    }

    /**
     * Returns null for every row; getRowView reads rooms from the list itself.
     */
    @Override
    public Object getRowItem(int section, int row) {
        return null;
    }

    private class ViewHolder {

        TextView txtTitle, txtRoomName, txtStatus;
        RelativeLayout relTitle;

        ImageView imgAvailableTag;
    }
}
